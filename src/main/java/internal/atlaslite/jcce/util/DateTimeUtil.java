package internal.atlaslite.jcce.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Useful constants for specifying common days, months, years and measurements.
 *
 * Convenient formats for date-time outputs
 *
 * Convenient methods for formatting/printing out time/duration in different
 * units.
 */
public class DateTimeUtil {

    public static final TimeZone GMT = TimeZone.getTimeZone("GMT");
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    public static final long HOURS_ONE_DAY = (long) 24;

    public static final long DAYS_ONE_WEEK = (long) 7;
    public static final long DAYS_ONE_MONTH = (long) 30;
    public static final long DAYS_ONE_YEAR = (long) 365;

    public static final long WEEKS_ONE_YEAR = (long) 52;

    public static final long YEARS_ONE_CENTURY = (long) 100;

    public static final long CENTURY_ONE_MILLENIUM = (long) 10;

    public static final long NANOSECONDS_ONE_SECOND = 1000000000L;
    public static final long NANOSECONDS_ONE_MILLISECOND = (long) 1000000;
    public static final long NANOSECONDS_ONE_MICROSECOND = (long) 1000;
    public static final long NANOSECONDS_ONE_MINUTE = 60000000000L;
    public static final long NANOSECONDS_ONE_HOUR = 3600000000000L;
    public static final long NANOSECONDS_ONE_DAY = 86400000000000L;

    public static final long MICROSECONDS_ONE_SECOND = (long) 1000000;
    public static final long MILLISECONDS_MULTIPLIER = (long) 1000;

    public static final long MILLISECONDS_ONE = (long) 1;
    public static final long MILLISECONDS_FIVE = (long) 5;
    public static final long MILLISECONDS_TEN = (long) 10;
    public static final long MILLISECONDS_TWENTY = (long) 20;
    public static final long MILLISECONDS_ONEHUNDRED = (long) 100;
    public static final long MILLISECONDS_FIVEHUNDRED = (long) 500;

    public static final long MILLISECONDS_ONE_SECOND = (long) 1000;

    public static final long MILLISECONDS_TWO_SECONDS = MILLISECONDS_ONE_SECOND * 2;
    public static final long MILLISECONDS_FIVE_SECONDS = MILLISECONDS_ONE_SECOND * 5;
    public static final long MILLISECONDS_TEN_SECONDS = MILLISECONDS_ONE_SECOND * 10;
    public static final long MILLISECONDS_FIFTEEN_SECONDS = MILLISECONDS_ONE_SECOND * 15;
    public static final long MILLISECONDS_TWENTY_SECONDS = MILLISECONDS_ONE_SECOND * 20;
    public static final long MILLISECONDS_THIRTY_SECONDS = MILLISECONDS_ONE_SECOND * 30;
    public static final long MILLISECONDS_FOURTY_SECONDS = MILLISECONDS_ONE_SECOND * 40;
    public static final long MILLISECONDS_FIFTY_SECONDS = MILLISECONDS_ONE_SECOND * 50;

    public static final long MILLISECONDS_ONE_MINUTE = MILLISECONDS_ONE_SECOND * 60;
    public static final long MILLISECONDS_TWO_MINUTES = MILLISECONDS_ONE_MINUTE * 2;
    public static final long MILLISECONDS_FIVE_MINUTES = MILLISECONDS_ONE_MINUTE * 5;
    public static final long MILLISECONDS_TEN_MINUTES = MILLISECONDS_ONE_MINUTE * 10;
    public static final long MILLISECONDS_TWENTY_MINUTES = MILLISECONDS_ONE_MINUTE * 20;
    public static final long MILLISECONDS_THIRTY_MINUTES = MILLISECONDS_ONE_MINUTE * 30;
    public static final long MILLISECONDS_FOURTY_MINUTES = MILLISECONDS_ONE_MINUTE * 40;
    public static final long MILLISECONDS_FIFTY_MINUTES = MILLISECONDS_ONE_MINUTE * 50;

    public static final long MILLISECONDS_ONE_HOUR = MILLISECONDS_ONE_MINUTE * 60;
    public static final long MILLISECONDS_FIVE_HOURS = MILLISECONDS_ONE_HOUR * 5;
    public static final long MILLISECONDS_TEN_HOURS = MILLISECONDS_ONE_HOUR * 10;

    public static final long MILLISECONDS_ONE_DAY = MILLISECONDS_ONE_HOUR * HOURS_ONE_DAY;
    public static final long MILLISECONDS_TWO_DAYS = MILLISECONDS_ONE_DAY * 2;
    public static final long MILLISECONDS_THREE_DAYS = MILLISECONDS_ONE_DAY * 3;
    public static final long MILLISECONDS_FOUR_DAYS = MILLISECONDS_ONE_DAY * 4;
    public static final long MILLISECONDS_FIVE_DAYS = MILLISECONDS_ONE_DAY * 5;
    public static final long MILLISECONDS_SIX_DAYS = MILLISECONDS_ONE_DAY * 6;
    public static final long MILLISECONDS_SEVEN_DAYS = MILLISECONDS_ONE_DAY * 7;

    /**
     * One week is the same value as seven days.
     */
    public static final long MILLISECONDS_ONE_WEEK = MILLISECONDS_SEVEN_DAYS;
    public static final long MILLISECONDS_TWO_WEEKS = MILLISECONDS_SEVEN_DAYS * 2;
    public static final long MILLISECONDS_THREE_WEEKS = MILLISECONDS_SEVEN_DAYS * 3;

    /**
     * A month is fixed at 30 days and a year at 365 days, with no calendar rules applied. The same
     * holds for the SECONDS and MINUTES month and year constants.
     */
    public static final long MILLISECONDS_ONE_MONTH = MILLISECONDS_ONE_DAY * 30;
    public static final long MILLISECONDS_ONE_YEAR = MILLISECONDS_ONE_DAY * 365;

    public static final long SECONDS_TEN = (long) 10;

    public static final long SECONDS_ONE_MINUTE = (long) 60;
    public static final long SECONDS_TEN_MINUTES = (long) 600;
    public static final long SECONDS_ONE_HOUR = (long) 3600;
    public static final long SECONDS_ONE_DAY = (long) 86400;
    public static final long SECONDS_TWO_DAYS = (long) 172800;

    public static final long SECONDS_ONE_WEEK = SECONDS_ONE_DAY * 7;
    public static final long SECONDS_ONE_MONTH = SECONDS_ONE_DAY * 30;
    public static final long SECONDS_ONE_YEAR = SECONDS_ONE_DAY * 365;
    public static final long SECONDS_TEN_YEARS = SECONDS_ONE_YEAR * 10;

    public static final long MINUTES_ONE = (long) 1;
    public static final long MINUTES_TWO = (long) 2;
    public static final long MINUTES_FIVE = (long) 5;
    public static final long MINUTES_TEN = (long) 10;
    public static final long MINUTES_THIRTY = (long) 30;
    public static final long MINUTES_ONE_HOUR = (long) 60;

    public static final long MINUTES_ONE_DAY = MINUTES_ONE_HOUR * 24;
    public static final long MINUTES_ONE_WEEK = MINUTES_ONE_DAY * 7;
    public static final long MINUTES_ONE_MONTH = MINUTES_ONE_DAY * 30;
    public static final long MINUTES_ONE_YEAR = MINUTES_ONE_DAY * 365;

    /**
     * These are shared static instances. Every caller formats with the same objects and the same
     * time zone setting, so getTime and getCurrentTime format while holding the format's lock.
     */
    public static final SimpleDateFormat DF_YMD = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat DF_YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat DF_YMDHMSM = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSSS");
    public static final SimpleDateFormat DF_MDHMS = new SimpleDateFormat("MM-dd HH:mm:ss");
    public static final SimpleDateFormat DF_MDHMSM = new SimpleDateFormat("MM-dd HH:mm:ss SSSS");
    public static final SimpleDateFormat DF_HMS = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat DF_HMSM = new SimpleDateFormat("HH:mm:ss SSSS");
    public static final SimpleDateFormat DF_YMDatHMSZ = new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm:ss SSSS z");
    public static final SimpleDateFormat DF_YMDTHMSZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static {
        DF_YMDTHMSZ.setTimeZone(UTC);
    }

    /**
     * Every placeholder begins with "%". Start and end area markers come in pairs, one pair for
     * each unit.
     */
    public static final String DURATION_PLACEHOLDER_MILLISECONDS = "%I";
    public static final String DURATION_PLACEHOLDER_SECONDS = "%S";
    public static final String DURATION_PLACEHOLDER_MINUTES = "%M";
    public static final String DURATION_PLACEHOLDER_HOURS = "%H";
    public static final String DURATION_PLACEHOLDER_DAYS = "%D";
    public static final String DURATION_PLACEHOLDER_START_REMOVAL_AREA_DAYS = "%[";
    public static final String DURATION_PLACEHOLDER_END_REMOVAL_AREA_DAYS = "%]";
    public static final String DURATION_PLACEHOLDER_START_REMOVAL_AREA_HOURS = "%{";
    public static final String DURATION_PLACEHOLDER_END_REMOVAL_AREA_HOURS = "%}";
    public static final String DURATION_PLACEHOLDER_START_REMOVAL_AREA_MINUTES = "%<";
    public static final String DURATION_PLACEHOLDER_END_REMOVAL_AREA_MINUTES = "%>";
    public static final String DURATION_PLACEHOLDER_START_REMOVAL_AREA_SECONDS = "%(";
    public static final String DURATION_PLACEHOLDER_END_REMOVAL_AREA_SECONDS = "%)";
    public static final String DURATION_PLACEHOLDER_START_REMOVAL_AREA_MILLISECONDS = "%!";
    public static final String DURATION_PLACEHOLDER_END_REMOVAL_AREA_MILLISECONDS = "%@";

    /**
     * Each unit sits in its own removal area, so a zero unit drops out with its label. For
     * example, 90061001 ms gives "1D 1H 1M 1S 1Ms", and 60000 ms gives "1M " with its trailing
     * space.
     */
    public static final String DURATION_FORMAT_DEFAULT
            = DURATION_PLACEHOLDER_START_REMOVAL_AREA_DAYS
            + DURATION_PLACEHOLDER_DAYS + "D "
            + DURATION_PLACEHOLDER_END_REMOVAL_AREA_DAYS
            + DURATION_PLACEHOLDER_START_REMOVAL_AREA_HOURS
            + DURATION_PLACEHOLDER_HOURS + "H "
            + DURATION_PLACEHOLDER_END_REMOVAL_AREA_HOURS
            + DURATION_PLACEHOLDER_START_REMOVAL_AREA_MINUTES
            + DURATION_PLACEHOLDER_MINUTES + "M "
            + DURATION_PLACEHOLDER_END_REMOVAL_AREA_MINUTES
            + DURATION_PLACEHOLDER_START_REMOVAL_AREA_SECONDS
            + DURATION_PLACEHOLDER_SECONDS + "S "
            + DURATION_PLACEHOLDER_END_REMOVAL_AREA_SECONDS
            + DURATION_PLACEHOLDER_START_REMOVAL_AREA_MILLISECONDS
            + DURATION_PLACEHOLDER_MILLISECONDS + "Ms"
            + DURATION_PLACEHOLDER_END_REMOVAL_AREA_MILLISECONDS;

    /**
     * Return the time between the given timeStart and timeEnd.
     *
     * @param timeStart
     * @param timeEnd
     * @return duration formatted with DURATION_FORMAT_DEFAULT.
     */
    public static String getDuration(long timeStart, long timeEnd) {
        // This uses the default layout, so zero units are left out and "Ms" is kept only when
        // nothing larger is shown.
        return getDuration(timeStart, timeEnd, DURATION_FORMAT_DEFAULT);
    }

    /**
     * Return the time between the given timeStart and timeEnd.
     *
     * @param timeStart
     * @param timeEnd
     * @param pattern
     * @return
     */
    public static String getDuration(long timeStart, long timeEnd, String pattern) {
        // The difference is end minus start, so a start later than the end gives a result with a
        // leading "-".
        return getDuration(timeEnd - timeStart, pattern);
    }

    /**
     * Return the duration of the given milliseconds.
     *
     * @param milliseconds
     * @return
     */
    public static String getDuration(long milliseconds) {
        // The milliseconds argument may be negative, and the result then carries a leading "-".
        return getDuration(milliseconds, DURATION_FORMAT_DEFAULT);
    }

    /**
     * Return the duration of the given milliseconds.
     *
     * @param milliseconds
     * @param pattern
     * @return
     */
    public static String getDuration(long milliseconds, String pattern) {

        // The sign is taken off first so that every component is worked out from the magnitude. A
        // single "-" goes in front at the end, so -1500 gives "-1S 500Ms".
        boolean isNegative = milliseconds < 0;
        milliseconds = Math.abs(milliseconds);

        long MS = milliseconds % MILLISECONDS_ONE_SECOND;
        long S = 0;
        long M = 0;
        long H = 0;
        long D = 0;

        // Each unit is split into the next larger one only once it reaches that size. Days take up
        // everything from 24 hours on, so 49 hours gives D=2 and H=1, with no months or years.
        if (MILLISECONDS_ONE_SECOND <= milliseconds) {
            S = milliseconds / MILLISECONDS_ONE_SECOND;
            if (SECONDS_ONE_MINUTE <= S) {
                M = S / SECONDS_ONE_MINUTE;
                S = S % SECONDS_ONE_MINUTE;
                if (MINUTES_ONE_HOUR <= M) {
                    H = M / MINUTES_ONE_HOUR;
                    M = M % MINUTES_ONE_HOUR;
                    if (HOURS_ONE_DAY <= H) {
                        D = H / HOURS_ONE_DAY;
                        H = H % HOURS_ONE_DAY;
                    }
                }
            }
        }

        // Placeholders are filled in before any area is removed. The removal checks below test the
        // numeric D, H, M, S and MS, not the text.
        String result = pattern.replace(DURATION_PLACEHOLDER_MILLISECONDS, "" + MS);
        result = result.replace(DURATION_PLACEHOLDER_SECONDS, "" + S);
        result = result.replace(DURATION_PLACEHOLDER_MINUTES, "" + M);
        result = result.replace(DURATION_PLACEHOLDER_HOURS, "" + H);
        result = result.replace(DURATION_PLACEHOLDER_DAYS, "" + D);

        // A pattern may hold the same removal area more than once. The loop repeats until no start
        // marker for days is left.
        if (0 == D) {
            int remStart = result.indexOf(DURATION_PLACEHOLDER_START_REMOVAL_AREA_DAYS);
            while (-1 != remStart) {
                result = StringUtil.removeBoundedAreas(result, DURATION_PLACEHOLDER_START_REMOVAL_AREA_DAYS, DURATION_PLACEHOLDER_END_REMOVAL_AREA_DAYS);
                remStart = result.indexOf(DURATION_PLACEHOLDER_START_REMOVAL_AREA_DAYS);
            }
        }

        if (0 == H) {
            int remStart = result.indexOf(DURATION_PLACEHOLDER_START_REMOVAL_AREA_HOURS);
            while (-1 != remStart) {
                result = StringUtil.removeBoundedAreas(result, DURATION_PLACEHOLDER_START_REMOVAL_AREA_HOURS, DURATION_PLACEHOLDER_END_REMOVAL_AREA_HOURS);
                remStart = result.indexOf(DURATION_PLACEHOLDER_START_REMOVAL_AREA_HOURS);
            }
        }

        if (0 == M) {
            int remStart = result.indexOf(DURATION_PLACEHOLDER_START_REMOVAL_AREA_MINUTES);
            while (-1 != remStart) {
                result = StringUtil.removeBoundedAreas(result, DURATION_PLACEHOLDER_START_REMOVAL_AREA_MINUTES, DURATION_PLACEHOLDER_END_REMOVAL_AREA_MINUTES);
                remStart = result.indexOf(DURATION_PLACEHOLDER_START_REMOVAL_AREA_MINUTES);
            }
        }

        if (0 == S) {
            int remStart = result.indexOf(DURATION_PLACEHOLDER_START_REMOVAL_AREA_SECONDS);
            while (-1 != remStart) {
                result = StringUtil.removeBoundedAreas(result, DURATION_PLACEHOLDER_START_REMOVAL_AREA_SECONDS, DURATION_PLACEHOLDER_END_REMOVAL_AREA_SECONDS);
                remStart = result.indexOf(DURATION_PLACEHOLDER_START_REMOVAL_AREA_SECONDS);
            }
        }

        // Milliseconds are dropped only when some larger unit is shown. A zero duration therefore
        // still gives "0Ms" rather than an empty string.
        if (0 == MS && (0 != D || 0 != H || 0 != M || 0 != S)) {
            int remStart = result.indexOf(DURATION_PLACEHOLDER_START_REMOVAL_AREA_MILLISECONDS);
            while (-1 != remStart) {
                result = StringUtil.removeBoundedAreas(result, DURATION_PLACEHOLDER_START_REMOVAL_AREA_MILLISECONDS, DURATION_PLACEHOLDER_END_REMOVAL_AREA_MILLISECONDS);
                remStart = result.indexOf(DURATION_PLACEHOLDER_START_REMOVAL_AREA_MILLISECONDS);
            }
        }

        // Areas whose unit was non-zero are kept. Only their bare markers are removed here, so no
        // marker text reaches the output.
        result = result.replace(DURATION_PLACEHOLDER_START_REMOVAL_AREA_DAYS, "");
        result = result.replace(DURATION_PLACEHOLDER_END_REMOVAL_AREA_DAYS, "");
        result = result.replace(DURATION_PLACEHOLDER_START_REMOVAL_AREA_HOURS, "");
        result = result.replace(DURATION_PLACEHOLDER_END_REMOVAL_AREA_HOURS, "");
        result = result.replace(DURATION_PLACEHOLDER_START_REMOVAL_AREA_MINUTES, "");
        result = result.replace(DURATION_PLACEHOLDER_END_REMOVAL_AREA_MINUTES, "");
        result = result.replace(DURATION_PLACEHOLDER_START_REMOVAL_AREA_SECONDS, "");
        result = result.replace(DURATION_PLACEHOLDER_END_REMOVAL_AREA_SECONDS, "");
        result = result.replace(DURATION_PLACEHOLDER_START_REMOVAL_AREA_MILLISECONDS, "");
        result = result.replace(DURATION_PLACEHOLDER_END_REMOVAL_AREA_MILLISECONDS, "");

        if (isNegative) {
            result = "-" + result;
        }

        return result;
    }

    /**
     * Get current time with the given format.
     *
     * @param outputFormat
     * @return
     */
    public static String getCurrentTime(DateFormat outputFormat) {
        // The current time is formatted through the given format, including its time zone.
        synchronized (outputFormat) {
            return outputFormat.format(new Date(System.currentTimeMillis()));
        }
    }

    /**
     * Get time with the given format.
     *
     * @param outputFormat
     * @param timeInMillis
     * @return
     */
    public static String getTime(DateFormat outputFormat, long timeInMillis) {
        synchronized (outputFormat) {
            return outputFormat.format(new Date(timeInMillis));
        }
    }

    /**
     * Get time with the given format.
     *
     * @param outputFormat
     * @param time
     * @return
     */
    public static String getTime(DateFormat outputFormat, Calendar time) {
        // Only the instant of the calendar is used. Its own time zone is replaced by the one in
        // the format.
        synchronized (outputFormat) {
            return outputFormat.format(time.getTime());
        }
    }

    /**
     * Convert exact seconds to milliseconds.
     *
     * @param seconds
     * @return
     */
    public static long secondsToMillis(long seconds) {
        return seconds * MILLISECONDS_ONE_SECOND;
    }

    /**
     * Convert exact milliseconds to seconds.
     *
     * @param milliseconds
     * @return
     */
    public static long millisToSeconds(long milliseconds) {
        // Integer division truncates toward zero, so 1999 gives 1 and -1500 gives -1.
        return milliseconds / MILLISECONDS_ONE_SECOND;
    }

    /**
     * Convert the input time value to milliseconds if it is not yet in
     * milliseconds. This is used to fix the input values with different time
     * units. The threshold to specify if the input is milliseconds is 100.
     *
     * @param timeValue
     * @return
     */
    public static long secondsOrMillisToMillis(long timeValue) {
        // 100 is the threshold below which a value is read as seconds.
        return secondsOrMillisToMillis(timeValue, DateTimeUtil.MILLISECONDS_ONEHUNDRED);
    }

    /**
     * Convert the input time value to milliseconds if it is not yet in
     * milliseconds. This is used to fix the input values with different time
     * units.
     *
     * @param timeValue
     * @param threshold
     * @return
     */
    public static long secondsOrMillisToMillis(long timeValue, long threshold) {
        // A value below the threshold is taken to be seconds, and any other value is taken to be
        // milliseconds. With the default threshold of 100, 30 becomes 30000 while 150 stays 150.
        // Every negative value is below a positive threshold, so it is multiplied.
        if (timeValue < threshold) {
            timeValue *= DateTimeUtil.MILLISECONDS_MULTIPLIER;
        }

        return timeValue;
    }

    /**
     * Convert the input time value from milliseconds to seconds if it is given
     * in milliseconds. This is used to fix the input values with different time
     * units. The threshold to specify if the input is milliseconds is 100.
     *
     * @param timeValue
     * @return
     */
    public static int secondsOrMillisToSeconds(long timeValue) {
        // 100 is the threshold below which a value is read as seconds before conversion.
        return secondsOrMillisToSeconds(timeValue, DateTimeUtil.MILLISECONDS_ONEHUNDRED);
    }

    /**
     * Convert the input time value from milliseconds to seconds if it is given
     * in milliseconds, rounding up partial seconds. This is used to fix the
     * input values with different time units.
     *
     * @param timeValue
     * @param threshold
     * @return
     */
    public static int secondsOrMillisToSeconds(long timeValue, long threshold) {
        // The value is first brought to milliseconds, so an input of 30 under the default
        // threshold becomes 30000 and then 30 seconds.
        timeValue = secondsOrMillisToMillis(timeValue, threshold);
        // The seconds count is narrowed to int after the division.
        int seconds = (int) (timeValue / MILLISECONDS_ONE_SECOND);
        // Partial seconds round up, so 1500 ms gives 2 and 1001 ms gives 2. A remainder of zero or
        // below adds nothing.
        if (timeValue % MILLISECONDS_ONE_SECOND > 0) {
            seconds++;
        }
        return seconds;
    }

    /**
     * Time duration formatter. Returns a formatted string for a time duration.
     * Time is expressed in "X.XXXs" format if under a minute, in "Xm X.XXXs"
     * format if under an hour, in "Xh Xm X.XXXs" if under a day, or in
     * "Xd Xh Xm X.XXXs" otherwise, where "X" digits are decimal digits. A
     * non-positive value under a minute is written as the plain number.
     *
     * @param periodMillis Time duration in milliseconds.
     * @return A "Xd Xh Xm X.XXXs" formatted string for the given input value.
     */
    public static String toTersePeriod(long periodMillis) {
        // Days are the largest unit, so periods longer than a month still print as days.
        StringBuilder sb = new StringBuilder();
        toTersePeriod(sb, periodMillis);
        return sb.toString();
    }

    /**
     * Time duration formatter. Appends a formatted string for a time duration.
     * Time is expressed in "X.XXXs" format if under a minute, in "Xm X.XXXs"
     * format if under an hour, in "Xh Xm X.XXXs" if under a day, or in
     * "Xd Xh Xm X.XXXs" otherwise, where "X" digits are decimal digits. A
     * non-positive value under a minute is appended as the plain number.
     *
     * @param sb StringBuilder to append the result to.
     * @param periodMillis Time duration in milliseconds. Negative time is
     * allowed but may not be properly formatted in this implementation.
     */
    public static void toTersePeriod(StringBuilder sb, long periodMillis) {
        // This flag stays true until a unit has been written. It then forces every smaller unit to
        // be written, each after a space.
        boolean foundMostSignificant = true;

        // Once a larger unit has been written, every smaller unit is written as well, even when it
        // is zero. For example, 3600000 gives "1h 0m 0.000s".
        if (periodMillis >= (86400 * 1000)) {
            long days = periodMillis / (86400 * 1000);
            periodMillis = periodMillis % (86400 * 1000);
            sb.append(days).append('d');
            foundMostSignificant = false;
        }
        if (!foundMostSignificant || periodMillis >= (3600 * 1000)) {
            long hours = periodMillis / (3600 * 1000);
            periodMillis = periodMillis % (3600 * 1000);
            if (!foundMostSignificant) {
                sb.append(' ');
            }
            sb.append(hours).append('h');
            foundMostSignificant = false;
        }
        if (!foundMostSignificant || periodMillis >= (60 * 1000)) {
            long minutes = periodMillis / (60 * 1000);
            periodMillis = periodMillis % (60 * 1000);
            if (!foundMostSignificant) {
                sb.append(' ');
            }
            sb.append(minutes).append('m');
            foundMostSignificant = false;
        }
        // Seconds are written when a larger unit was written or when the remaining value is
        // positive. Otherwise a zero or negative value below a minute is appended as the raw
        // number, so 0 gives "0" and -5 gives "-5".
        if (foundMostSignificant && periodMillis > 0 || foundMostSignificant == false) {
            long seconds = periodMillis / 1000;
            long millis = periodMillis % 1000;
            if (!foundMostSignificant) {
                sb.append(' ');
            }
            sb.append(seconds).append('.');
            // The milliseconds are padded to three digits, so 5 ms gives "0.005s" and 45 ms gives
            // "0.045s".
            if (millis < 100) {
                sb.append('0');
            }
            if (millis < 10) {
                sb.append('0');
            }
            sb.append(millis).append('s');
        } else {
            sb.append(periodMillis);
        }
    }

    /**
     * Time duration formatter. Appends a formatted string for a time duration.
     * Time is expressed in "X.XXXXXXXXXs" format if under a minute, in
     * "Xm X.XXXXXXXXXs" format if under an hour, in "Xh Xm X.XXXXXXXXXs" if
     * under a day, or in "Xd Xh Xm X.XXXXXXXXXs" otherwise, where "X" digits
     * are decimal digits. A non-positive value under a minute is appended as
     * the plain number.
     *
     * @param sb StringBuilder to append the result to.
     * @param periodNanos Time duration in nanoseconds. Negative time is
     * allowed but may not be properly formatted in this implementation.
     */
    public static void toTersePeriodNanos(StringBuilder sb, long periodNanos) {
        // This uses the same layout rules as the millisecond form, with a nine-digit fraction
        // instead of three.
        boolean foundMostSignificant = true;

        // The trailing L makes the whole product a long, so one day becomes 86400000000000
        // nanoseconds without int overflow.
        if (periodNanos >= (86400 * 1000 * 1000000L)) {
            long days = periodNanos / (86400 * 1000 * 1000000L);
            periodNanos = periodNanos % (86400 * 1000 * 1000000L);
            sb.append(days).append('d');
            foundMostSignificant = false;
        }
        if (!foundMostSignificant || periodNanos >= (3600 * 1000 * 1000000L)) {
            long hours = periodNanos / (3600 * 1000 * 1000000L);
            periodNanos = periodNanos % (3600 * 1000 * 1000000L);
            if (!foundMostSignificant) {
                sb.append(' ');
            }
            sb.append(hours).append('h');
            foundMostSignificant = false;
        }
        if (!foundMostSignificant || periodNanos >= (60 * 1000 * 1000000L)) {
            long minutes = periodNanos / (60 * 1000 * 1000000L);
            periodNanos = periodNanos % (60 * 1000 * 1000000L);
            if (!foundMostSignificant) {
                sb.append(' ');
            }
            sb.append(minutes).append('m');
            foundMostSignificant = false;
        }
        // This uses the same rule as the millisecond form. A zero or negative value below a minute
        // is appended as the raw number of nanoseconds.
        if (foundMostSignificant && periodNanos > 0 || foundMostSignificant == false) {
            long seconds = periodNanos / (1000 * 1000000L);
            long nanos = periodNanos % (1000 * 1000000L);
            if (!foundMostSignificant) {
                sb.append(' ');
            }
            sb.append(seconds).append('.');
            // The fraction is padded to nine digits, so 5 ns gives "0.000000005s" and 1500000 ns
            // gives "0.001500000s".
            if (nanos < 100000000L) {
                sb.append('0');
            }
            if (nanos < 10000000L) {
                sb.append('0');
            }
            if (nanos < 1000000L) {
                sb.append('0');
            }
            if (nanos < 100000L) {
                sb.append('0');
            }
            if (nanos < 10000L) {
                sb.append('0');
            }
            if (nanos < 1000L) {
                sb.append('0');
            }
            if (nanos < 100L) {
                sb.append('0');
            }
            if (nanos < 10L) {
                sb.append('0');
            }
            sb.append(nanos).append('s');
        } else {
            sb.append(periodNanos);
        }
    }

    /**
     * Group 1 is the optional minus sign, group 2 the digits, and group 3 the optional unit letter
     * in either case. matches() must cover the whole string, so spaces, a plus sign or a decimal
     * point are rejected.
     */
    private static final Pattern PERIOD_PATTERN = Pattern.compile("(-)?([0-9]+)([dDhHmMsS])?");

    /**
     * Check for a valid time period value/string. The accepted period string
     * is in the following pattern: [-][0-9]+[dhms]? where: [-] is optional
     * negative, [0-9]+ is the value, [dhms]? is the optional value specifier:
     * d = day, h = hour, m = minute, and s = seconds.
     *
     * @param periodStr
     * @return
     */
    public static boolean isPeriodValid(String periodStr) {
        boolean toReturn;
        // The whole string must match, and an undefined string is never valid.
        toReturn = StringUtil.isDefined(periodStr) && PERIOD_PATTERN.matcher(periodStr).matches();
        return toReturn;
    }

    /**
     * Check whether the given string is a valid time period value/string that
     * carries a unit suffix. The accepted period string is in the following
     * pattern: [-][0-9]+[dhms]? where: [-] is optional negative, [0-9]+ is the
     * value, [dhms]? is the value specifier: d = day, h = hour, m = minute,
     * and s = seconds.
     *
     * @param periodStr
     * @return
     */
    public static boolean isPeriodSuffixed(String periodStr) {
        if (StringUtil.isDefined(periodStr)) {
            Matcher periodMatcher = PERIOD_PATTERN.matcher(periodStr);
            // Group 3 is non-null only when a unit letter follows the digits, so "10" is valid but
            // not suffixed, while "10m" is both.
            return (periodMatcher.matches() && (periodMatcher.group(3) != null));
        } else {
            return false;
        }
    }

    /**
     * Parse a period string and return it in the given unit. If it cannot be
     * parsed, default value is returned. It is expecting a period string like
     * on the following pattern: [-]?[0-9]+[dhms]? where, "[-]?" is the
     * optional negative sign, "[0-9]+" is the numeric value, and "[dhms]?" is
     * the optional length indicator: d = day, h = hour, m = minute, and
     * s = seconds. A value without indicator is taken as being in defaultUnit.
     *
     * @param periodStr
     * @param defaultUnit
     * @param defaultValue
     * @return
     */
    public static long parsePeriod(String periodStr, TimeUnit defaultUnit, long defaultValue) {
        // Values with no unit letter are read in the same unit as the result.
        return parsePeriod(periodStr, defaultUnit, defaultUnit, defaultValue);
    }

    /**
     * Parse a period string and return it in defaultUnit. If it cannot be
     * parsed, default value is returned. It is expecting a period string like
     * on the following pattern: [-]?[0-9]+[dhms]? where, "[-]?" is the
     * optional negative sign, "[0-9]+" is the numeric value, and "[dhms]?" is
     * the optional length indicator: d = day, h = hour, m = minute, and
     * s = seconds.
     *
     * @param periodStr
     * @param defaultUnit unit of the returned value; seconds if null.
     * @param targetUnit unit of a value given without length indicator;
     * defaultUnit if null.
     * @param defaultValue
     * @return
     */
    public static long parsePeriod(String periodStr, TimeUnit defaultUnit, TimeUnit targetUnit, long defaultValue) {
        // The default value is returned as given, with no unit conversion, when the string is
        // undefined or does not match the pattern.
        long toReturn = defaultValue;

        if (StringUtil.isDefined(periodStr)) {
            // The null units are resolved only once the string is known to be defined.
            if (defaultUnit == null) {
                defaultUnit = TimeUnit.SECONDS;
            }
            if (targetUnit == null) {
                targetUnit = defaultUnit;
            }

            Matcher m = PERIOD_PATTERN.matcher(periodStr);
            if (m.matches()) {
                // The sign is held apart from the number and applied after the unit conversion.
                boolean isNegative = (m.group(1) != null);
                toReturn = NumberUtil.parseLong(m.group(2), defaultValue);

                String lastChar = m.group(3);
                // Conversion is skipped only when there is no suffix and both units are the same.
                // In that case the parsed number is already in the result unit.
                if (lastChar != null || targetUnit != defaultUnit) {
                    //get the unit of the parsed value based on letter qualifier
                    TimeUnit valueFromUnit = targetUnit;
                    if (lastChar != null) {
                        switch (lastChar) {
                            case "d":
                            case "D": //day
                                valueFromUnit = TimeUnit.DAYS;
                                break;
                            case "h":
                            case "H": //hour
                                valueFromUnit = TimeUnit.HOURS;
                                break;
                            case "m":
                            case "M": //minute
                                valueFromUnit = TimeUnit.MINUTES;
                                break;
                            case "s":
                            case "S": //seconds
                                valueFromUnit = TimeUnit.SECONDS;
                                break;
                            default:
                                // The pattern admits only d, h, m and s in either case, so this
                                // branch cannot be reached through matches().
                                throw new IllegalStateException("Unsupported period value suffix '" + lastChar + "'.");
                        }
                    }
                    // TimeUnit conversions truncate toward zero, and on overflow they stop at
                    // Long.MAX_VALUE. So "30s" read into MINUTES gives 0, and "2h" into SECONDS
                    // gives 7200.
                    switch (defaultUnit) {
                        case NANOSECONDS:
                            toReturn = valueFromUnit.toNanos(toReturn);
                            break;
                        case MICROSECONDS:
                            toReturn = valueFromUnit.toMicros(toReturn);
                            break;
                        case MILLISECONDS:
                            toReturn = valueFromUnit.toMillis(toReturn);
                            break;
                        case SECONDS:
                            toReturn = valueFromUnit.toSeconds(toReturn);
                            break;
                        case MINUTES:
                            toReturn = valueFromUnit.toMinutes(toReturn);
                            break;
                        case HOURS:
                            toReturn = valueFromUnit.toHours(toReturn);
                            break;
                        case DAYS:
                            toReturn = valueFromUnit.toDays(toReturn);
                            break;
                        default:
                            throw new IllegalStateException("Unhandled TimeUnit enum");
                    }
                }

                // The sign is applied to the converted value, so "-2h" in SECONDS gives -7200.
                if (isNegative) {
                    toReturn *= -1;
                }
            }
        }

        return toReturn;
    }

}
