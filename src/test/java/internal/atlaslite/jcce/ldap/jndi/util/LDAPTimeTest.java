package internal.atlaslite.jcce.ldap.jndi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;

import org.junit.jupiter.api.Test;

/**
 * Parses LDAP time strings with {@link LDAPTime}.
 */
class LDAPTimeTest
{
    private static Instant parse(final String time) throws Exception
    {
        // Compares instants rather than calendar fields, so the expected values hold whatever the
        // JVM's default zone is.
        return LDAPTime.getTime(time).toInstant();
    }

    @Test
    void parsesOffsetsTwoDigitYearsAndFractions() throws Exception
    {
        // noon at five hours behind UTC is 17:00 UTC
        assertEquals(Instant.parse("2020-01-01T17:00:00Z"), parse("20200101120000-0500"));
        // a two-digit year of 99 is 1999
        assertEquals(Instant.parse("1999-12-31T23:59:58Z"), parse("991231235958Z"));
        // five hundredths of a second are 50 ms
        assertEquals(Instant.parse("2020-01-01T12:00:00.050Z"), parse("20200101120000.05Z"));
    }
}
