package internal.atlaslite.jcce.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.convenience.Duet;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * Tests the {@link StringUtil} rules that its callers rest on.
 */
class StringUtilTest
{
    @Test
    void splitsJoinsAndEdits()
    {
        // PropertiesUtil.parseCommandLineStyleArguments counts the pieces, so empty ones are kept
        assertEquals(List.of("", "a=1 ", "b=2"), StringUtil.divideString("-Da=1 -Db=2", "-D", false));
        // A trailing separator gives a trailing empty piece.
        assertEquals(List.of("a", "", "b", ""), StringUtil.divideString("a,,b,", ",", false));
        // HtmlUtil.fixTaggedString: each tag is a piece of its own, and the pieces join back to the text
        List<String> pieces = StringUtil.divideString("a<b>c</b><b>", new String[] {"<b>", "</b>"});
        // Unlike the variant above, no empty piece appears between adjacent tags or after the last
        // one.
        assertEquals(List.of("a", "<b>", "c", "</b>", "<b>"), pieces);
        assertEquals("a<b>c</b><b>", StringUtil.toSingleString(pieces, ""));
        // JWT scope: a space-separated string without empty tokens; DevLog trims its tokens
        assertEquals("openid email", StringUtil.toSingleString(List.of("openid", "email"), " "));
        assertEquals(List.of("openid", "email"), StringUtil.fromSingleString(" openid  email ", " "));
        // Only separators give an empty list.
        assertTrue(StringUtil.fromSingleString(",,", ",").isEmpty());
        // With true, tokens are trimmed and blank ones dropped.
        assertEquals(List.of("a", "b"), StringUtil.fromSingleString(" a , ,b ", ",", true));

        // Template.apply: literal keys, replacements not scanned again
        assertEquals("1+1", StringUtil.replaceSubString("${x}+${x}", "${x}", "1"));
        // The replacement contains the key, yet each "a" becomes "aa" once: 2 characters give 4.
        assertEquals("aaaa", StringUtil.replaceSubString("aa", "a", "aa"));
        // DateTimeUtil.getDuration loops while a start marker is left, so one without an end goes too
        assertEquals("1H ", StringUtil.removeBoundedAreas("%[0D %]1H %[0D %]", "%[", "%]"));
        assertEquals("1H ", StringUtil.removeBoundedAreas("1H %[0D ", "%[", "%]"));
        // PropertiesUtil replaces from the key to the end of its line
        String text = "a=1\r\nkey=old\r\nz=2";
        // "a=1\r\n" is five characters, so offset 5 is the start of the key line. The second bound
        // is 11, the last character before "\r\n".
        Duet<Integer, Integer> bounds = StringUtil.getLineBounds(text, 5, StringUtil.UTF_8,
            StringUtil.LineBoundDirection.RIGHT);
        assertEquals("a=1\r\nkey=new\r\nz=2",
            text.substring(0, bounds.first) + "key=new" + text.substring(bounds.second + 1));
        // Offset 15 lies in the last line. With no line break after it, the second bound is the
        // last index, 16.
        assertEquals(Integer.valueOf(text.length() - 1), StringUtil.getLineBounds(text, 15, StringUtil.UTF_8,
            StringUtil.LineBoundDirection.RIGHT).second);
    }

    @Test
    void comparesAndReadsValues()
    {
        assertTrue(StringUtil.areReferencesEqual(null, null));
        assertFalse(StringUtil.areReferencesEqual(null, ""));
        // Content is compared across CharSequence types.
        assertTrue(StringUtil.areReferencesEqual("ab", new StringBuilder("ab")));
        // HasId.COMPARATOR: a consistent order with nulls, and no case folding
        assertEquals(0, StringUtil.compareReferences(null, null));
        // Null sorts to one fixed side in both argument orders.
        assertEquals(-Integer.signum(StringUtil.compareReferences(null, "a")),
            Integer.signum(StringUtil.compareReferences("a", null)));
        assertTrue(StringUtil.compareReferences("A", "a") != 0);
        // Header and algorithm maps look keys up ignoring case
        Map<String, String> map = new TreeMap<String, String>(StringUtil.CASE_IGNORE_COMPARATOR);
        map.put("Content-Type", "text/plain");
        assertEquals("text/plain", map.get("content-TYPE"));

        // ConfigNamedValues reads the true spellings; anything else, null too, is false
        assertTrue(StringUtil.parseBoolean(" Yes ", StringUtil.TRUE_POSSIBILITIES));
        assertTrue(StringUtil.parseBoolean("ON", StringUtil.TRUE_POSSIBILITIES));
        assertFalse(StringUtil.parseBoolean(null, StringUtil.TRUE_POSSIBILITIES));
        assertFalse(StringUtil.parseBoolean("no", StringUtil.TRUE_POSSIBILITIES));
        // JsonPathConsumer.forward: the default only for text that is neither true nor false
        assertTrue(StringUtil.parseBoolean("TRUE", false));
        assertFalse(StringUtil.parseBoolean("false", true));
        // Text that is neither true nor false gives the default.
        assertTrue(StringUtil.parseBoolean("maybe", true));

        // VariableReferenceResolver: an empty value is not stored as given
        assertNull(StringUtil.notEmpty(""));
        assertEquals("x", StringUtil.notEmpty("x"));
        assertFalse(StringUtil.isDefined(null));
        // An empty builder is not defined, just like null.
        assertFalse(StringUtil.isDefined(new StringBuilder()));
    }
}
