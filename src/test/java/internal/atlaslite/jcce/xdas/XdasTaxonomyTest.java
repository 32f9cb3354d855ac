package internal.atlaslite.jcce.xdas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Tests how audit configurations and entries name XDAS event types and outcomes: dotted values or
 * constant names.
 */
class XdasTaxonomyTest
{
    @Test
    void readsDottedValuesAndNames()
    {
        XdasTaxonomy auth = XdasTaxonomy.fromString("0.0.2.4");
        assertEquals(XdasTaxonomy.XDAS_AE_AUTHENTICATE_ACCOUNT, auth);
        // The last two parts become the high and low byte: 2 * 256 + 4 = 0x0204.
        assertEquals(0x0204, auth.getValue());
        assertEquals("0.0.2.4", auth.toString());
        // Constant names are matched in lower case too.
        assertEquals(auth, XdasTaxonomy.fromString("xdas_ae_authenticate_account"));
        assertEquals(auth, XdasTaxonomy.XDAS_UNKNOWN.fromXml(auth.toXml()));

        // anything unknown or malformed is XDAS_UNKNOWN, never null; a lone number is not a value
        for (String bad : new String[] {null, "0.0.2", "9.9.9.9", "4"})
        {
            // The input is the failure message, so a null or malformed value shows in the report.
            assertEquals(XdasTaxonomy.XDAS_UNKNOWN, XdasTaxonomy.fromString(bad), bad);
        }

        // Outcomes take dotted values as well.
        assertTrue(XdasOutcome.fromString("1.1").isFailure());
        assertEquals(XdasOutcome.XDAS_OUT_SUCCESS, XdasOutcome.fromString("0"));
        assertEquals(XdasOutcome.XDAS_OUT_UNKNOWN, XdasOutcome.fromString("x"));
    }
}
