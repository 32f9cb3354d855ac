package internal.atlaslite.jcce.expressions.select.eval.convert;

import internal.atlaslite.jcce.expressions.select.eval.ValueConverter;
import internal.atlaslite.jcce.util.DateTimeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Converts between ISO-8601 UTC date-time text, such as <code>2021-03-04T05:06:07.123Z</code>,
 * and milliseconds since the epoch. Subclasses for other text forms parse and format through
 * {@link #getFormatter(String)}.
 */
public class DateTimeToNumber implements ValueConverter<Long> {
    /** Shared instance for ISO-8601 text. */
    public static final DateTimeToNumber DATE_TIME_CONVERTER = new DateTimeToNumber();

    /**
     * Formatters by pattern, one map per thread because date formats are not thread safe.
     */
    private static final ThreadLocal<Map<String, DateFormat>> FORMATTERS = ThreadLocal.withInitial(HashMap::new);

    /**
     * Construct a converter.
     */
    public DateTimeToNumber() {
    }

    /**
     * Parse ISO-8601 date-time text in UTC.
     *
     * @param text The text to convert.
     * @return Milliseconds since the epoch, or null if the text is null or not such a date-time.
     */
    @Override
    public Long convert(final String text) {
        if (null == text) {
            return null;
        }
        try {
            // Needs the trailing Z or offset form, e.g. "1970-01-01T00:00:01Z" gives 1000. An
            // instant too far off for a long in milliseconds raises ArithmeticException, which
            // also gives null.
            return Long.valueOf(Instant.parse(text).toEpochMilli());
        } catch (DateTimeParseException | ArithmeticException e) {
            return null;
        }
    }

    /**
     * Format as ISO-8601 date-time text in UTC; milliseconds are written only when not zero.
     *
     * @param value Milliseconds since the epoch.
     * @return The text, or null for a null value.
     */
    public String convertToString(final Long value) {
        // ISO_INSTANT writes the fraction in groups of three digits only when not zero: 1000 gives
        // "1970-01-01T00:00:01Z", 1500 gives "1970-01-01T00:00:01.500Z".
        return null == value ? null : DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(value.longValue()));
    }

    /**
     * Whether the text form is the standard ISO-8601 one.
     *
     * @return <code>true</code> here; subclasses with another text form return <code>false</code>.
     */
    public boolean isStandardFormat() {
        return true;
    }

    /**
     * Get a strict date format for a pattern, in UTC, cached for the calling thread.
     *
     * @param pattern A {@link SimpleDateFormat} pattern.
     * @return The format; use it on the calling thread only.
     */
    protected DateFormat getFormatter(final String pattern) {
        // Each thread has its own map, so a cached format is never shared between threads; entries
        // stay for the thread's lifetime.
        final Map<String, DateFormat> formatters = FORMATTERS.get();
        DateFormat formatter = formatters.get(pattern);
        if (null == formatter) {
            formatter = new SimpleDateFormat(pattern, Locale.ROOT);
            // A fixed UTC zone keeps results independent of the JVM default; non-lenient parsing
            // rejects fields such as month 13 instead of rolling them over.
            formatter.setTimeZone(DateTimeUtil.UTC);
            formatter.setLenient(false);
            formatters.put(pattern, formatter);
        }
        return formatter;
    }
}
