/*
 * Exercises Template through a small subclass that keeps the text in a field and serves resources
 * from a map. One test loads a file and a resource, then compares apply, which only swaps plain
 * markers, with advancedApply, which also evaluates IFCONTENT and !IFCONTENT statements. The other
 * covers nested statements with escaped quotes, and the exceptions for a marker key holding a
 * colon, an unterminated statement and an unknown resource.
 */
package internal.atlaslite.jcce.convenience;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Templates loaded from a file or a resource, with plain and conditional substitution.
 */
class TemplateTest
{
    /**
     * Keeps the template text in memory and serves named resources from a map, as a caller's
     * subclass does.
     */
    static final class TextTemplate extends Template
    {
        private String m_text;
        private final Map<String, String> m_resources = new HashMap<>();

        @Override
        protected String getOriginalTemplate()
        {
            return m_text;
        }

        @Override
        protected void setOriginalTemplate(final String text)
        {
            m_text = text;
        }

        @Override
        protected InputStream loadFromResource(final String resource)
        {
            String text = m_resources.get(resource);
            // A missing resource yields null, which loadResource reports as an IOException, as the
            // last assertion of the second test expects.
            return null == text ? null : new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    void loadedTemplatesApplyPlainAndConditionalMarkers(@TempDir final Path dir) throws Exception
    {
        File file = dir.resolve("mail.txt").toFile();
        Files.writeString(file.toPath(), "Dear ${name},#{IFCONTENT:${dept}:\" of ${dept}\"}#{!IFCONTENT:${dept}:\" (no department)\"} caf\u00e9",
                          StandardCharsets.UTF_8);
        TextTemplate template = new TextTemplate();
        template.load(file);

        Map<String, String> markers = new HashMap<>();
        markers.put("${name}", "Ann");
        markers.put("${dept}", "Sales");
        assertEquals("Dear Ann, of Sales caf\u00e9", template.advancedApply(markers));
        markers.put("${dept}", "");
        // An empty value counts as no content, so the !IFCONTENT branch is chosen instead of the
        // IFCONTENT one.
        assertEquals("Dear Ann, (no department) caf\u00e9", template.advancedApply(markers));
        // apply replaces only the given markers and leaves both statements, including the ${dept}
        // inside them, as literal text.
        assertEquals("Dear Bo,#{IFCONTENT:${dept}:\" of ${dept}\"}#{!IFCONTENT:${dept}:\" (no department)\"} caf\u00e9",
                     template.apply(Map.of("${name}", "Bo")));

        TextTemplate fromResource = new TextTemplate();
        fromResource.m_resources.put("greeting", "Hi ${name}");
        fromResource.loadResource("greeting");
        assertEquals("Hi Ann", fromResource.apply(Map.of("${name}", "Ann")));
    }

    @Test
    void nestedEscapedAndInvalidStatements() throws Exception
    {
        TextTemplate template = new TextTemplate();
        template.setOriginalTemplate("[#{IFCONTENT:a:\"A#{IFCONTENT:b:\" \\\"B\\\"\"}\"}]");
        assertEquals("[A \"B\"]", template.advancedApply(Map.of("a", "1", "b", "2")));
        assertEquals("[A]", template.advancedApply(Map.of("a", "1")));
        // Without a, the outer statement is dropped together with the nested one, even though b
        // has content.
        assertEquals("[]", template.advancedApply(Map.of("b", "2")));

        // A marker key containing a colon, the separator inside statements, is rejected.
        assertThrows(IllegalArgumentException.class, () -> template.advancedApply(Map.of("a:b", "1")));
        template.setOriginalTemplate("X #{IFCONTENT:a:\"never closed}");
        assertThrows(ParseException.class, () -> template.advancedApply(Map.of("a", "1")));
        assertThrows(IOException.class, () -> new TextTemplate().loadResource("missing"));
    }
}
