/*
 * Builds small Properties objects from key/value pairs and checks the typed getters with their
 * defaults, prefix filtering, merging and combining. It then checks the -Dname=value command-line
 * form in both directions, and key=value line replacement in raw text. Each case compares against
 * an exact expected value.
 */
package internal.atlaslite.jcce.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Typed reads, prefix filters, merging and the -Dname=value and key=value text forms of
 * properties.
 */
class PropertiesUtilTest
{
    /**
     * Reads the arguments in pairs of key then value, so the count must be even.
     */
    private static Properties properties(final String... keyValues)
    {
        Properties properties = new Properties();
        for (int i = 0; i < keyValues.length; i += 2)
        {
            properties.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return properties;
    }

    @Test
    void typedReadsFiltersAndMerges()
    {
        Properties properties = properties("db.port", "5432", "db.size", "3000000000", "db.ssl", "TRUE", "db.name", "", "web.port", "80");

        assertEquals(5432, PropertiesUtil.getIntegerProperty(properties, "db.port", 1));
        // 3000000000 is above the int maximum of 2147483647, so the integer read falls back to 7,
        // while the long read below returns the value.
        assertEquals(7, PropertiesUtil.getIntegerProperty(properties, "db.size", 7));
        assertEquals(3000000000L, PropertiesUtil.getLongProperty(properties, "db.size", 7L));
        assertTrue(PropertiesUtil.getBooleanProperty(properties, "db.ssl", false));
        // An empty value returns the default, as does a null Properties.
        assertEquals("main", PropertiesUtil.getProperty(properties, "db.name", "main"));
        assertEquals("main", PropertiesUtil.getProperty(null, "db.name", "main"));

        // Matching keys keep their whole name, prefix included, and an empty value is kept.
        assertEquals(Map.of("db.port", "5432", "db.size", "3000000000", "db.ssl", "TRUE", "db.name", ""),
                     PropertiesUtil.getPrefixedProperties(properties, "db."));
        assertEquals(List.of("80"), List.copyOf(PropertiesUtil.getProperties(properties, "web.")));

        Properties target = properties("web.port", "8080", "extra", "x");
        // With false, the existing "8080" in the target stays and only missing keys are added.
        // With true, below, the source value replaces it.
        PropertiesUtil.mergeProperties(properties, target, false);
        assertEquals("8080", target.getProperty("web.port"));
        assertEquals("5432", target.getProperty("db.port"));
        PropertiesUtil.mergeProperties(properties, target, true);
        assertEquals("80", target.getProperty("web.port"));
        // The key exists only in the defaults of the source Properties, and the test expects it to
        // be merged.
        PropertiesUtil.mergeProperties(new Properties(properties("inherited", "i")), target, false);
        assertEquals("i", target.getProperty("inherited"));

        // When both arguments hold "b", the later argument's value wins.
        Properties combined = PropertiesUtil.combineProperties(properties("a", "1", "b", "2"), properties("b", "3"));
        assertEquals(properties("a", "1", "b", "3"), combined);
    }

    @Test
    void commandLineAndKeyValueTextForms() throws Exception
    {
        // " two words" is trimmed to "two words". "-Dnovalue" has no '=' and "-Dx=1=2" has two,
        // and the test expects both to be dropped.
        assertEquals(Map.of("a", "1", "b", "two words"),
                     PropertiesUtil.parseCommandLineStyleArguments(" -Da=1  -Db= two words -Dnovalue -Dx=1=2"));
        Properties properties = properties("k", "v");
        assertEquals("-Dk=v", PropertiesUtil.toCommandLineStyleArguments(properties));
        assertEquals(Map.of("k", "v"), PropertiesUtil.parseCommandLineStyleArguments(PropertiesUtil.toCommandLineStyleArguments(properties)));

        String text = "# port=1\nmyport=2\nport = 3\nport=4\nlast=5";
        // The comment line and "myport" are left alone. "port = 3" matches despite its spaces, and
        // only that first match is replaced, so "port=4" stays.
        assertEquals("# port=1\nmyport=2\nport=40\nport=4\nlast=5", PropertiesUtil.replaceProperty(text, "port", "port=40", null));
        assertEquals("a=9\nlast=50", PropertiesUtil.replaceProperty(PropertiesUtil.replaceProperty("a=1\nlast=5", "last", "last=50", null), "a", "a=9", null));
        Exception missing = new IllegalStateException("no such key");
        // When the key is absent, the exception passed in is thrown as it is. With null, the text
        // comes back unchanged.
        assertSame(missing, assertThrows(IllegalStateException.class, () -> PropertiesUtil.replaceProperty(text, "absent", "x", missing)));
        assertEquals(text, PropertiesUtil.replaceProperty(text, "absent", "x", null));
        // Every pair is followed by the separator, including the last one.
        assertEquals("k=v;", PropertiesUtil.toStringProperties(properties, "=", ";"));
    }
}
