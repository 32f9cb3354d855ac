/*
 * Checks, in one test, how CEFMessageBuilder turns a CEFHeader and key/value pairs into one CEF
 * line, and how CEFSeverity maps logging levels and XML text to severities. The builder needs
 * writeHeader first and only once. Each writeExtensionField returns the builder so calls chain,
 * and toString gives the finished line. The Header double supplies fixed values whose product name
 * needs escaping, and only the severity is chosen per call.
 */
package internal.atlaslite.jcce.cef;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.logging.Level;

import org.junit.jupiter.api.Test;

/**
 * Tests CEF lines built by {@link CEFMessageBuilder} from a caller's {@link CEFHeader}: the
 * header, the extension pairs and their escaping.
 */
class CEFMessageBuilderTest
{
    /**
     * A caller's header whose product name holds a separator and a backslash.
     */
    static final class Header implements CEFHeader
    {
        private final String m_severity;

        Header(String severity)
        {
            m_severity = severity;
        }

        @Override
        public String getDeviceVendor()
        {
            return "Acme";
        }

        @Override
        public String getDeviceProduct()
        {
            // Holds a pipe and a backslash so the test can see both escaped in the header, where
            // they come out as \| and \\.
            return "Gate|way\\1";
        }

        @Override
        public String getDeviceVersion()
        {
            return "2.1";
        }

        @Override
        public String getDeviceEventClassId()
        {
            return "100";
        }

        @Override
        public String getName()
        {
            return "Login failed";
        }

        @Override
        public String getSeverity()
        {
            return m_severity;
        }
    }

    @Test
    void buildsEscapedLine()
    {
        CEFMessageBuilder builder = new CEFMessageBuilder();
        // Writing a pair before any header must fail, so the builder enforces
        // header-then-extensions order.
        assertThrows(IllegalStateException.class, () -> builder.writeExtensionField("a", "b"));

        // WARNING maps to 5, which the expected line shows after Login failed, so the -1 default
        // is not returned here.
        String severity = Integer.toString(CEFSeverity.fromLevel(Level.WARNING, -1));
        builder.writeHeader(new Header(severity))
            .writeExtensionField("suser", "  bob smith  ")
            .writeExtensionField("msg", "a=b\\c|d\r\nnext")
            .writeExtensionField("cnt", 3)
            .writeExtensionField("", "skipped")
            .writeExtensionField("rt", 1700000000000L);
        // Trace: suser is trimmed to bob smith. In msg, = and backslash are escaped and CR LF
        // become the two-character texts \r and \n, while the pipe stays bare. The int 3 and the
        // long are written in decimal, and the pair with an empty key leaves nothing.
        assertEquals("CEF:0|Acme|Gate\\|way\\\\1|2.1|100|Login failed|5|"
            + "suser=bob smith msg=a\\=b\\\\c|d\\r\\nnext cnt=3 rt=1700000000000", builder.toString());
        // A second header after extensions also throws.
        assertThrows(IllegalStateException.class, () -> builder.writeHeader(new Header("5")));

        // spaces before an escaped character stay in place
        CEFMessageBuilder sum = new CEFMessageBuilder();
        sum.writeHeader(new Header("5")).writeExtensionField("msg", " 1 + 1 = 2 ");
        // Trimming drops only the outer spaces; the inner space before = survives next to its
        // escape.
        assertTrue(sum.toString().endsWith("|msg=1 + 1 \\= 2"), sum.toString());

        assertEquals(CEFSeverity.VERY_HIGH, CEFSeverity.fromLevel(Level.SEVERE, CEFSeverity.UNKNOWN));
        assertEquals(CEFSeverity.UNKNOWN, CEFSeverity.fromLevel(Level.OFF, CEFSeverity.UNKNOWN));
        // fromXml is called on a severity constant and parses 8 to HIGH.
        assertEquals(CEFSeverity.HIGH, CEFSeverity.UNKNOWN.fromXml("8"));
    }
}
