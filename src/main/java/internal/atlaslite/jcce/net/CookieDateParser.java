/*
 * Turns a cookie date string, such as an Expires value, into epoch milliseconds in GMT. tokenize
 * splits the text on delimiter characters. parseDate then offers each token to checkTime,
 * checkDay, checkMonth and checkYear in that order, and each check fills one part of a shared
 * ParsedDate. Once all four parts are found, they are combined into an instant.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CookieDateParser {
    private static final String DELIMITERS = "[\\x09\\x20-\\x2f\\x3b-\\x40\\x5b-\\x60\\x7b-\\x7e]";
    /**
     * The class covers tab and the ASCII punctuation ranges. Digits, letters and ':' are left out,
     * so a time such as 08:49:37 stays one token.
     */
    private static final String DELIMITER_SPLITTER = "[\\x09\\x20-\\x2f\\x3b-\\x40\\x5b-\\x60\\x7b-\\x7e]+";
    private static final Pattern DELIMITER_TRIM = Pattern.compile("[\\x09\\x20-\\x2f\\x3b-\\x40\\x5b-\\x60\\x7b-\\x7e]?(.+)[\\x09\\x20-\\x2f\\x3b-\\x40\\x5b-\\x60\\x7b-\\x7e]?");
    /**
     * Hours, minutes and seconds each take one or two digits, so 8:49:37 gives 8, 49 and 37.
     * Anything after a following non-digit is ignored.
     */
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})(?:\\D[^\\x00]*)?");
    private static final Pattern DAY = Pattern.compile("(\\d{1,2})(?:\\\\D[^\\\\x00]*)?");
    /**
     * Matching ignores case and allows trailing text, so "November" matches with group 1 "Nov".
     */
    private static final Pattern MONTH = Pattern.compile("(?i)((?:jan)|(?:feb)|(?:mar)|(?:apr)|(?:may)|(?:jun)|(?:jul)|(?:aug)|(?:sep)|(?:oct)|(?:nov)|(?:dec))(?:[^\\x00]*)?");
    private static final Pattern YEAR = Pattern.compile("(\\d{2}|\\d{4})(?:\\\\D[^\\\\x00]*)?");
    private static final ZoneId GMT = ZoneId.of("GMT");
    /**
     * The case-ignoring comparator lets the mixed-case group from MONTH, such as "NOV", still find
     * its entry.
     */
    private static final Map<? extends String, ? extends Integer> MONTH_TO_ORDINAL = CollectionUtil.finalTreeMap(
            StringUtil.CASE_IGNORE_COMPARATOR,
            CollectionUtil.newEntry("jan", 1),
            CollectionUtil.newEntry("feb", 2),
            CollectionUtil.newEntry("mar", 3),
            CollectionUtil.newEntry("apr", 4),
            CollectionUtil.newEntry("may", 5),
            CollectionUtil.newEntry("jun", 6),
            CollectionUtil.newEntry("jul", 7),
            CollectionUtil.newEntry("aug", 8),
            CollectionUtil.newEntry("sep", 9),
            CollectionUtil.newEntry("oct", 10),
            CollectionUtil.newEntry("nov", 11),
            CollectionUtil.newEntry("dec", 12));

    // tracks the different components of what ultimately gets converted to a date and time
    private static class ParsedDate implements HasBuildString {
        public int hour, minute, second; // time
        public int day;                  // 1..31
        /**
         * The -1 values mark month and year as not yet set, while the time fields start at 0.
         */
        public int month = -1;           // 1..12 (Jan == 1, Feb == 2, ...)
        public int year = -1;

        /**
         * @param sb is the destination buffer
         * @param indent how many spaces to indent of new lines generated for building
         *
         * @return is generally the input instance so that chaining can be used
         *
         * no newline is inserted at the end
         */
        @Override
        public StringBuilder buildString(final StringBuilder sb, final int indent) {
            // Hour
            StringUtil.toString(sb, "Hour", hour, indent);

            // Minute
            StringUtil.toString(sb, "Minute", minute, indent);

            // Second
            StringUtil.toString(sb, "Second", second, indent);

            // Day
            StringUtil.toString(sb, "Day", day, 0, indent);

            // Month
            StringUtil.toString(sb, "Month", month, -1, indent);

            // Year
            StringUtil.toString(sb, "Year", year, -1, indent);

            return sb;
        }


        /**
         * @return a flat string representation of the object
         *
         * should not have a line terminator at the end
         *
         * should generally wrap {@link #buildString(StringBuilder, int)}.  If the object contains a collection then
         * the elements of the collection should be accessed and not call {@link Collection#toString()}
         */
        @Override
        public final String toString() {
            return (buildString(new StringBuilder(128), 0)).toString();
        }
    }

    /**
     * The result is milliseconds since the epoch. For "Sun, 06 Nov 1994 08:49:37 GMT" the tokens
     * are Sun, 06, Nov, 1994, 08:49:37 and GMT. This sets day 6, month 11, year 1994 and time
     * 08:49:37, and "Sun" and "GMT" are ignored.
     */
    public static long parseDate(final String dateStr) throws IllegalArgumentException {
        if (!StringUtil.isDefined(dateStr)) {
            throw new IllegalArgumentException("Date string may not be null or empty");
        }

        boolean fdTime = false, fdDay = false, fdMonth = false, fdYear = false;
        final ParsedDate date = new ParsedDate();
        for (final String token : tokenize(dateStr)) {
            // Short-circuiting skips a check once its part has been found, so the first matching
            // token wins and later ones cannot overwrite it. The order matters: a two-digit token
            // is taken as the day before it can be a year. A check that matches but is out of
            // range, such as "32" while the day is unset, throws instead of falling through to the
            // next check.
            if (
                    (!fdTime && (fdTime = checkTime(token, date)))
                 || (!fdDay && (fdDay = checkDay(token, date)))
                 || (!fdMonth && (fdMonth = checkMonth(token, date)))
                 || (!fdYear && (fdYear = checkYear(token, date)))
               ) {
                continue;
            }
        }

        // These checks run only after every token has been seen, so a missing part is reported
        // only if no token supplied it.
        if (!fdTime) {
            throw new IllegalArgumentException("No time found");
        }

        if (!fdDay) {
            throw new IllegalArgumentException("No day-of-month found");
        }

        if (!fdMonth) {
            throw new IllegalArgumentException("No month found");
        }

        if (!fdYear) {
            throw new IllegalArgumentException("No year found");
        }

        // ZonedDateTime.of throws a DateTimeException for a day that does not exist in the month,
        // such as 31 with month 2.
        return Instant.from(ZonedDateTime.of(date.year, date.month, date.day, date.hour, date.minute, date.second, 0, GMT)).toEpochMilli();
    }

    private static boolean checkTime(final String token, final ParsedDate date) {
        final Matcher m = TIME.matcher(token);
        if (!m.matches()) {
            return false;
        }

        date.hour = Integer.parseInt(m.group(1));
        date.minute = Integer.parseInt(m.group(2));
        date.second = Integer.parseInt(m.group(3));

        // The time pattern allows up to 99 in each field, so the ranges are checked here.
        if (date.hour > 23) {
            throw new IllegalArgumentException("Invalid hours value: " + date.hour);
        }

        if (date.minute > 59) {
            throw new IllegalArgumentException("Invalid minutes value: " + date.minute);
        }

        if (date.second > 59) {
            throw new IllegalArgumentException("Invalid seconds value: " + date.second);
        }

        return true;
    }

    private static boolean checkDay(final String token, final ParsedDate date) {
        final Matcher m = DAY.matcher(token);
        if (!m.matches()) {
            return false;
        }

        date.day = Integer.parseInt(m.group(1));
        // Only 1..31 is checked here, and the real length of the month is checked when the date is
        // built.
        if ((date.day < 1) || (date.day > 31)) {
            throw new IllegalArgumentException("Invalid day-of-month value: " + date.day);
        }

        return true;
    }

    private static boolean checkMonth(final String token, final ParsedDate date) {
        final Matcher m = MONTH.matcher(token);
        if (!m.matches()) {
            return false;
        }

        // A null lookup cannot follow a successful match, because the map has an entry for every
        // alternative in MONTH.
        final Integer v = MONTH_TO_ORDINAL.get(m.group(1));
        if (v == null) {
            throw new IllegalStateException("Bad month match in parse cookie date");
        }

        date.month = v;
        return true;
    }

    private static boolean checkYear(final String token, final ParsedDate date) {
        final Matcher m = YEAR.matcher(token);
        if (!m.matches()) {
            return false;
        }

        int year = Integer.parseInt(m.group(1));

        // Two-digit years are widened: 70..99 maps to 1970..1999 and 0..69 maps to 2000..2069. For
        // example, "94" becomes 1994 and "05" becomes 2005.
        if ((70 <= year) && (year <= 99)) {
            year += 1900;
        } else if ((0 <= year) && (year <= 69)) {
            year += 2000;
        }

        // Four-digit years below 1601, such as "1600", are rejected.
        if (year < 1601) {
            throw new IllegalArgumentException("Invalid year value: " + m.group(1));
        }

        date.year = year;
        return true;
    }

    /**
     * Splits input string into list of tokens with respect to delimiters
     * @param   inputString string to be tokenized
     * @return list of tokens
     */
    private static Collection<? extends String> tokenize(String inputString) {
        // trim extra delimiters
        final Matcher trimMatcher = DELIMITER_TRIM.matcher(inputString);
        // The greedy group keeps any trailing delimiter, so only one leading delimiter is dropped.
        // split then discards trailing empty tokens, and an empty leading token matches none of
        // the checks.
        if (trimMatcher.matches()) {
            inputString = trimMatcher.group(1);
        }

        return Arrays.asList(inputString.split(DELIMITER_SPLITTER));
    }
}
