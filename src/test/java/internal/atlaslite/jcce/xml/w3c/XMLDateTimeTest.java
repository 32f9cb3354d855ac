/*
 * Checks that XMLDateTime writes instants as UTC xs:dateTime text in whole seconds and that
 * decoding applies zone offsets. decode() chains decoding and encoding so every expectation reads
 * as UTC text.
 */
package internal.atlaslite.jcce.xml.w3c;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import internal.atlaslite.jcce.xml.exception.XmlDateInvalidException;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * Tests the xs:dateTime encoding and decoding of {@link XMLDateTime}, in UTC.
 */
class XMLDateTimeTest
{
    private static String decode(final String s) throws XmlDateInvalidException
    {
        return XMLDateTime.xmlEncodeTimeDateString(XMLDateTime.xmlDecodeTimeDateString(s));
    }

    @Test
    void encodesAndDecodesWithZoneOffsets() throws Exception
    {
        // 2021-03-04T05:06:07.890Z
        assertEquals("2021-03-04T05:06:07Z", XMLDateTime.xmlEncodeTimeDateString(1614834367890L));
        // Encoding dropped the 890 ms, so decoding the text gives 1614834367000, not the original
        // value.
        assertEquals(1614834367000L, XMLDateTime.xmlDecodeTimeDateString("2021-03-04T05:06:07Z").getTimeInMillis());

        // '+' is ahead of UTC, '-' behind; fractions are dropped
        assertEquals("2021-03-04T08:00:00Z", decode("2021-03-04T10:00:00+02:00"));
        // -05:30 is five and a half hours behind UTC, so 10:00 there is 15:30 UTC; likewise 10:00
        // at +02:00 is 08:00.
        assertEquals("2021-03-04T15:30:00Z", decode("2021-03-04T10:00:00.123-05:30"));

        // a calendar in another zone is written as the same instant in UTC
        final Calendar local = new GregorianCalendar(TimeZone.getTimeZone("GMT+02:00"));
        local.setTimeInMillis(1614834367000L);
        // Same millis as the first case, so the GMT+02:00 zone leaves no trace in the output.
        assertEquals("2021-03-04T05:06:07Z", new XMLDateTime(local).getXmlEncodedTimeDate());
    }

    @Test
    void rejectsMalformedInput()
    {
        // A short seconds field and non-digit hours both throw instead of yielding a date.
        assertThrows(XmlDateInvalidException.class, () -> XMLDateTime.xmlDecodeTimeDateString("2021-03-04T05:06:0"));
        assertThrows(XmlDateInvalidException.class, () -> XMLDateTime.xmlDecodeTimeDateString("2021-03-04Tab:06:07Z"));
    }
}
