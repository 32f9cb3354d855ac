/*
 * Converts LDAP generalized-time strings to epoch milliseconds and back, choosing the parse
 * pattern from the last character and falling back to the parent converter when parsing fails.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.expressions.select.eval.convert.DateTimeToNumber;

import java.text.ParseException;
import java.util.Date;

public class LdapDateTimeToNumber extends DateTimeToNumber {

    public static final LdapDateTimeToNumber LDAP_DATE_TIME_TO_NUMBER =
            new LdapDateTimeToNumber();

    /**
     * Pattern with a literal Z, used for Z-suffixed input and for all formatting.
     */
    private static final String LDAP_DATETIME_FORMAT_Z = "yyyyMMddHHmmss'Z'";

    /**
     * Pattern for a numeric zone offset, such as +hhmm, after the seconds.
     */
    private static final String LDAP_DATETIME_FORMAT_OFFSET = "yyyyMMddHHmmssZ";

    @Override
    public boolean isStandardFormat() {
        return false;
    }

    /**
     * Strings of length 0 or 1 give null. Text ending in Z uses the literal-Z pattern, and
     * anything else is tried with the offset pattern. A ParseException from either hands the
     * string to the parent convert.
     */
    @Override
    public Long convert(String str) {
        if ((str == null) || (str.length() <= 1)) {
            return null;
        }

        String patt = LDAP_DATETIME_FORMAT_Z;

        if (str.charAt(str.length() - 1) != 'Z') {
            patt = LDAP_DATETIME_FORMAT_OFFSET;
        }

        try {
            return getFormatter(patt).parse(str).getTime();
        } catch (ParseException pEx) {
            return super.convert(str);
        }
    }

    @Override
    public String convertToString(Long val) {
        // Null is formatted as 0 milliseconds, the epoch, rather than rejected.
        if (val == null) {
            val = 0L;
        }

        return getFormatter(LDAP_DATETIME_FORMAT_Z).format(new Date(val));
    }
}
