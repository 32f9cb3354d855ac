package internal.atlaslite.jcce.resolver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.resolver.VariableReferenceResolver.ParsedReference;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Resolves ${name} and ${name:default} references from given properties, system properties,
 * the environment and defaults.
 */
class VariableReferenceResolverTest
{
    /**
     * Cleared in the finally so later resolutions do not see it.
     */
    private static final String SYSTEM_KEY = "jcce.test.resolver.port";

    @Test
    void referencesResolveFromPropertiesSystemEnvironmentAndDefaults()
    {
        Properties properties = new Properties();
        properties.setProperty("host", "db1");
        System.setProperty(SYSTEM_KEY, "5432");
        try
        {
            // host comes from the given properties, the port from the system property, and db
            // falls back to its default main.
            assertEquals("jdbc://db1:5432/main", VariableReferenceResolver.resolveReferences("jdbc://${host}:${" + SYSTEM_KEY + "}/${db:main}", properties));
            properties.setProperty(SYSTEM_KEY, "1");
            // Given properties win over both the system property and the default: 1, not 5432 or
            // 9.
            assertEquals("1", VariableReferenceResolver.resolveReferences("${" + SYSTEM_KEY + ":9}", properties));
            // With no properties passed, the system property is used.
            assertEquals("5432", VariableReferenceResolver.resolveReferences("${" + SYSTEM_KEY + "}"));
        }
        finally
        {
            System.clearProperty(SYSTEM_KEY);
        }
        // Names defined nowhere else resolve from the environment.
        assertEquals(System.getenv("PATH"), VariableReferenceResolver.resolveReferences("${PATH}", properties));
        // An undefined reference with no default resolves to nothing.
        assertEquals("[]", VariableReferenceResolver.resolveReferences("[${jcce.test.resolver.undefined}]", properties));
        // $$ keeps a reference literal. The default runs from the first colon on, so it is a:b.
        assertEquals("${host} db1 a:b", VariableReferenceResolver.resolveReferences("$${host} ${host} ${none:a:b}", properties));
    }

    @Test
    void referencesAreDetectedEscapedAndParsed()
    {
        assertTrue(VariableReferenceResolver.anyReferences("x ${a}"));
        // Escaped references do not count.
        assertFalse(VariableReferenceResolver.anyReferences("$${a} plain"));
        assertFalse(VariableReferenceResolver.anyReferences(null));

        String escaped = VariableReferenceResolver.escapeReferences("${a} and $${b} and ${c:d}");
        // Only unescaped references get a second $; an already escaped one is left as it is.
        assertEquals("$${a} and $${b} and $${c:d}", escaped);
        // The already escaped b loses its escape too, so this is not an exact round trip.
        assertEquals("${a} and ${b} and ${c:d}", VariableReferenceResolver.resolveReferences(escaped));

        ParsedReference reference = VariableReferenceResolver.parseReference("${a:b:c}");
        assertEquals("a", reference.getPropertyName());
        assertEquals("b:c", reference.getDefaultValue());
        // An empty default after the colon reads as no default.
        assertNull(VariableReferenceResolver.parseReference("${a:}").getDefaultValue());
        // Only text that is a whole reference parses; leading text gives null.
        assertNull(VariableReferenceResolver.parseReference("x${a}"));
    }
}
