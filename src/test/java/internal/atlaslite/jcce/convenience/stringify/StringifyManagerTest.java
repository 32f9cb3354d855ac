/*
 * Checks the shared StringifyManager against one value of each built-in kind, from text and
 * numbers to dates, classes, arrays and null. It then registers a named bundle holding one extra
 * Stringifier. That stringifier wins for the values it handles while the bundle is registered, and
 * the built-in result comes back once the bundle is removed.
 */
package internal.atlaslite.jcce.convenience.stringify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * Turns values of each registered type into display strings, and lets a bundle of added
 * stringifiers take precedence until it is unregistered.
 */
class StringifyManagerTest
{
    /**
     * The instance is shared, so any bundle registered here must be unregistered, or it changes
     * the results seen by other tests.
     */
    private static final StringifyManager MANAGER = StringifyManager.getInstance();

    @Test
    void eachRegisteredTypeIsStringified()
    {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(86400000L);

        assertEquals("plain", MANAGER.stringify("plain"));
        assertEquals("built", MANAGER.stringify(new StringBuilder("built")));
        assertEquals("true", MANAGER.stringify(Boolean.TRUE));
        assertEquals("42", MANAGER.stringify(42));
        assertEquals("3246523572363462.437523462435", MANAGER.stringify(new BigDecimal("3246523572363462.437523462435")));
        // Dates and calendars come out as their epoch milliseconds; the calendar below is set to
        // one day.
        assertEquals("1000", MANAGER.stringify(new Date(1000L)));
        assertEquals("86400000", MANAGER.stringify(calendar));
        assertEquals("java.lang.String", MANAGER.stringify(String.class));
        assertEquals("abc", MANAGER.stringify(new char[] {'a', 'b', 'c'}));
        assertEquals("a, b", MANAGER.stringify(new String[] {"a", "b"}));
        // A byte array becomes a hex dump row: the byte range label, the hex bytes padded to a
        // full row, then a character column where the non-printable 0x0a shows as a dot.
        assertEquals("[1-16] 0a 41 ff " + " ".repeat(41) + ".A\u00ff\n", MANAGER.stringify(new byte[] {0x0a, 0x41, (byte)0xff}));
        assertEquals("null", MANAGER.stringify(null));
        assertEquals("java.lang.Object", MANAGER.stringify(new Object()));
    }

    @Test
    void bundlesTakePrecedenceUntilUnregistered()
    {
        Stringifier masked = new Stringifier()
        {
            @Override
            public boolean handles(final Object obj)
            {
                return obj instanceof Integer;
            }

            @Override
            public String stringify(final Object obj)
            {
                return "#" + obj;
            }
        };

        // A blank bundle name is refused.
        assertFalse(MANAGER.register(List.of(masked), ""));
        assertTrue(MANAGER.register(List.of(masked), "masks"));
        try
        {
            assertTrue(MANAGER.isRegistered("masks"));
            assertEquals("#7", MANAGER.stringify(7));
            assertEquals("7", MANAGER.stringify(7L));
        }
        finally
        {
            MANAGER.unregister("masks");
        }
        assertFalse(MANAGER.isRegistered("masks"));
        assertEquals("7", MANAGER.stringify(7));
    }
}
