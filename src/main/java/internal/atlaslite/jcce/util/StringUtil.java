package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.convenience.Duet;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.logging.driver.shared.impl.TimeFormatConfiguration;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Static string helpers: tests, conversions, split and join, indentation, and the
 * "Label: value" line builders used by the {@code buildString} methods and by
 * {@link LogMessageBuilder} based logging.
 * <p>
 * The builder methods take an indent level; each level is one space (see {@link #getSpaces(int)}).
 * Every builder method writes whole lines, each ending with {@code '\n'}.
 */
public final class StringUtil
{
    /**
     * The UTF-8 charset, the default charset of this code base.
     */
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    /**
     * The US-ASCII charset.
     */
    public static final Charset US_ASCII = StandardCharsets.US_ASCII;

    /**
     * Case-sensitive string order; null sorts after every non-null value.
     */
    public static final Comparator<String> CASE_COMPARATOR = Comparator.nullsLast(Comparator.naturalOrder());

    /**
     * Case-insensitive string order (as {@link String#CASE_INSENSITIVE_ORDER}); null sorts after
     * every non-null value.
     */
    public static final Comparator<String> CASE_IGNORE_COMPARATOR = Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER);

    /**
     * Case-insensitive order that folds whole Unicode code points, so "Id" and "id" compare equal;
     * the same as {@link #CASE_IGNORE_COMPARATOR}, as String's case-insensitive order folds
     * supplementary characters too.
     */
    public static final Comparator<String> UNICODE_CASE_COMPARATOR = CASE_IGNORE_COMPARATOR;

    /**
     * Case-sensitive order of character sequences by content; null sorts after every non-null
     * value.
     */
    public static final Comparator<CharSequence> CS_CASE_COMPARATOR = Comparator.nullsLast(CharSequence::compare);

    /**
     * Case-insensitive order of character sequences by content (as
     * {@link String#CASE_INSENSITIVE_ORDER}); null sorts after every non-null value.
     */
    public static final Comparator<CharSequence> CS_CASE_IGNORE_COMPARATOR =
        Comparator.nullsLast(( s1, s2 ) -> String.CASE_INSENSITIVE_ORDER.compare(s1.toString(), s2.toString()));

    /**
     * The spellings read as true (compared ignoring case): "true", "yes", "on" and "1".
     */
    public static final Collection<String> TRUE_POSSIBILITIES = List.of("true", "yes", "on", "1");

    /* The spellings read as false (compared ignoring case). */
    private static final Collection<String> FALSE_POSSIBILITIES = List.of("false", "no", "off", "0");

    /* Separator used when joining without an explicit separator. */
    private static final String DEFAULT_SEPARATOR = ", ";

    /* Marker added where text was cut short. */
    private static final String ELLIPSIS = "...";

    /* Length kept by toStringEllipsis(StringBuilder, CharSequence). */
    private static final int DEFAULT_ELLIPSIS_LENGTH = 32;

    /* Text shown in place of a sensitive value. */
    private static final String SENSITIVE_MASK = "********";

    /* Date format of log entries (the logging drivers' default time format). */
    private static final DateTimeFormatter LOG_DATE_FORMAT =
        DateTimeFormatter.ofPattern(TimeFormatConfiguration.DEFAULT_TIME_FORMAT_STRING);

    /* Date format of toStringDate, as DateTimeUtil.DF_YMDHMS. */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The part of a line that {@link #getLineBounds} returns, seen from the index given.
     */
    public enum LineBoundDirection
    {
        /** From the index to the end of the line. */
        RIGHT
    }

    // not instantiable
    private StringUtil( )
    {
    }

    /* ---------- Tests and comparisons ---------- */

    /**
     * Tests that a character sequence holds text.
     *
     * @param s The sequence, may be null.
     * @return true if s is neither null nor empty.
     */
    public static boolean isDefined( final CharSequence s )
    {
        // Whitespace-only text counts as defined.
        return ( null != s ) && ( 0 != s.length() );
    }

    /**
     * Maps the empty string to null.
     *
     * @param s The string, may be null.
     * @return null if s is null or empty, otherwise s.
     */
    public static String notEmpty( final String s )
    {
        return isDefined(s) ? s : null;
    }

    /**
     * Null-safe content equality.
     *
     * @param s1 First sequence, may be null.
     * @param s2 Second sequence, may be null.
     * @return true if both are null, or both hold the same characters.
     */
    public static boolean areReferencesEqual( final CharSequence s1, final CharSequence s2 )
    {
        // Identity covers both-null and the same instance without comparing chars.
        if ( s1 == s2 )
        {
            return true;
        }
        if ( ( null == s1 ) || ( null == s2 ) )
        {
            return false;
        }
        // Compares content across types, so a String and a StringBuilder holding the same chars
        // are equal, which String.equals would deny.
        return 0 == CharSequence.compare(s1, s2);
    }

    /**
     * Null-safe equality ignoring case.
     *
     * @param s1 First string, may be null.
     * @param s2 Second string, may be null.
     * @return true if both are null, or both are equal ignoring case.
     */
    public static boolean areReferencesEqualIgnoreCase( final String s1, final String s2 )
    {
        if ( s1 == s2 )
        {
            return true;
        }
        if ( ( null == s1 ) || ( null == s2 ) )
        {
            return false;
        }
        return s1.equalsIgnoreCase(s2);
    }

    /**
     * Null-safe case-sensitive comparison; null sorts after every non-null value.
     *
     * @param s1 First string, may be null.
     * @param s2 Second string, may be null.
     * @return negative, zero or positive as s1 sorts before, with or after s2.
     */
    public static int compareReferences( final String s1, final String s2 )
    {
        return CASE_COMPARATOR.compare(s1, s2);
    }

    /**
     * Tests whether any of the given characters occurs in s.
     *
     * @param s The text, may be null.
     * @param chars The characters to look for, may be null.
     * @return true if at least one of chars occurs in s.
     */
    public static boolean containsAnyOf( final CharSequence s, final char[] chars )
    {
        // Null text or a null char list gives false rather than an exception.
        if ( ( null == s ) || ( null == chars ) )
        {
            return false;
        }
        for ( int i = 0; i < s.length(); i++ )
        {
            if ( contains(chars, s.charAt(i)) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests that s is not empty and that each char is an ASCII letter, an ASCII digit or one of
     * the extra chars.
     *
     * @param s The text, may be null.
     * @param extra Further allowed chars, may be null.
     * @return true if s is defined and holds only allowed chars.
     */
    public static boolean isAlphaNumericPlus( final CharSequence s, final char[] extra )
    {
        // Empty text fails even though it holds no forbidden char.
        if ( false == isDefined(s) )
        {
            return false;
        }
        for ( int i = 0; i < s.length(); i++ )
        {
            final char c = s.charAt(i);
            // Only ASCII ranges count; Character.isLetterOrDigit would also let in letters and
            // digits of other scripts.
            if ( false == ( isAsciiLetter(c) || isAsciiDigit(c) || contains(extra, c) ) )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Tests that s is not empty and that each char is an ASCII digit or one of the extra chars.
     *
     * @param s The text, may be null.
     * @param extra Further allowed chars, may be null.
     * @return true if s is defined and holds only allowed chars.
     */
    public static boolean isNumericPlus( final CharSequence s, final char[] extra )
    {
        if ( false == isDefined(s) )
        {
            return false;
        }
        for ( int i = 0; i < s.length(); i++ )
        {
            final char c = s.charAt(i);
            // The position of an extra char is not checked: with extra '-', both "1-2-" and "--"
            // pass.
            if ( false == ( isAsciiDigit(c) || contains(extra, c) ) )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Tests that every char of s is below 0x80.
     *
     * @param s The text, may be null.
     * @return false for null, true for the empty string or all-ASCII text.
     */
    public static boolean isASCII( final CharSequence s )
    {
        // Unlike isAlphaNumericPlus, the empty string passes here and only null fails.
        if ( null == s )
        {
            return false;
        }
        for ( int i = 0; i < s.length(); i++ )
        {
            // Works on chars, so every surrogate half of a supplementary character fails the test.
            if ( s.charAt(i) >= 0x80 )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Exact (case-sensitive, null-safe) membership test.
     *
     * @param s The string to look for, may be null.
     * @param set The candidates, may be null.
     * @return true if set holds a string equal to s.
     */
    public static boolean isStringIn( final String s, final String[] set )
    {
        // Arrays.asList wraps the array without copying it.
        return ( null != set ) && isStringIn(s, Arrays.asList(set));
    }

    /**
     * Exact (case-sensitive, null-safe) membership test.
     *
     * @param s The string to look for, may be null.
     * @param set The candidates, may be null.
     * @return true if set holds a string equal to s.
     */
    public static boolean isStringIn( final String s, final Collection<? extends String> set )
    {
        if ( null != set )
        {
            for ( final String candidate : set )
            {
                // Null-safe compare, so a null entry in set matches a null s.
                if ( areReferencesEqual(s, candidate) )
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests whether s ends with the suffix.
     *
     * @param s The text, may be null.
     * @param suffix The suffix, may be null.
     * @return true if both are non-null and s ends with suffix (always true for an empty suffix).
     */
    public static boolean terminatedBy( final CharSequence s, final String suffix )
    {
        // The length check comes first so that offset below is never negative.
        if ( ( null == s ) || ( null == suffix ) || ( suffix.length() > s.length() ) )
        {
            return false;
        }
        // E.g. "file.txt" with ".txt": offset 8 - 4 = 4, and chars 4..7 are compared.
        final int offset = s.length() - suffix.length();
        for ( int i = 0; i < suffix.length(); i++ )
        {
            if ( s.charAt(offset + i) != suffix.charAt(i) )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Tests whether s ends with a line break ('\n', "\r\n" or a lone '\r').
     *
     * @param s The text, may be null.
     * @return true if the last char of s is '\n' or '\r'.
     */
    public static boolean terminatedByCrLf( final CharSequence s )
    {
        return 0 != terminatedByHowManyCrLf(s);
    }

    /**
     * Counts the line breaks at the end of s; "\r\n" counts as one, as does a lone '\n' or '\r'.
     *
     * @param s The text, may be null.
     * @return the number of trailing line breaks, 0 for null.
     */
    public static int terminatedByHowManyCrLf( final CharSequence s )
    {
        int count = 0;
        // Starts at the last char; null gives -1, so the loop does not run and the count is 0.
        int i = ( null != s ) ? s.length() - 1 : -1;
        while ( i >= 0 )
        {
            final char c = s.charAt(i);
            if ( '\n' == c )
            {
                // Scanning backwards, "\r\n" is taken as one break; "a\r\n\n" counts 2, and
                // "a\n\r" also counts 2.
                i -= ( i > 0 && '\r' == s.charAt(i - 1) ) ? 2 : 1;
            }
            else if ( '\r' == c )
            {
                // A lone '\r' is one break.
                i--;
            }
            else
            {
                break;
            }
            count++;
        }
        return count;
    }

    /**
     * Looks left of index for the first significant char.
     *
     * @param s The text.
     * @param index The scan starts at the char before this index.
     * @param skipWhitespace Whether whitespace that is in neither list is passed over.
     * @param acceptStart The result when the start of s is reached.
     * @param stopChars Chars that end the scan with false, may be null.
     * @param matchChars Chars that end the scan with true, may be null.
     * @return true if a match char is found first, or the start is reached and acceptStart is set.
     */
    public static boolean prefixedBy( final String s, final int index, final boolean skipWhitespace,
                                      final boolean acceptStart, final List<Character> stopChars,
                                      final List<Character> matchChars )
    {
        // An index beyond the text is clamped to its end; a negative index skips the loop and
        // gives acceptStart. s must not be null.
        for ( int i = Math.min(index, s.length()) - 1; i >= 0; i-- )
        {
            // scanResult tests match chars before stop chars, so a char in both lists ends the
            // scan with true.
            final Boolean found = scanResult(s.charAt(i), skipWhitespace, stopChars, matchChars);
            if ( null != found )
            {
                return found.booleanValue();
            }
        }
        return acceptStart;
    }

    /**
     * Looks right of lastIndex for the first significant char.
     *
     * @param s The text.
     * @param lastIndex The scan starts at the char after this index.
     * @param skipWhitespace Whether whitespace that is in neither list is passed over.
     * @param acceptEnd The result when the end of s is reached.
     * @param stopChars Chars that end the scan with false, may be null.
     * @param matchChars Chars that end the scan with true, may be null.
     * @return true if a match char is found first, or the end is reached and acceptEnd is set.
     */
    public static boolean postfixedBy( final String s, final int lastIndex, final boolean skipWhitespace,
                                       final boolean acceptEnd, final List<Character> stopChars,
                                       final List<Character> matchChars )
    {
        // A negative lastIndex is clamped, so lastIndex -1 scans from the first char.
        for ( int i = Math.max(lastIndex + 1, 0); i < s.length(); i++ )
        {
            final Boolean found = scanResult(s.charAt(i), skipWhitespace, stopChars, matchChars);
            if ( null != found )
            {
                return found.booleanValue();
            }
        }
        return acceptEnd;
    }

    /**
     * Finds the bounds of the part of the line holding index that runs from index to the end of
     * the line. A line ends before '\n' or '\r'.
     *
     * @param s The text, may be null.
     * @param index A char index inside s.
     * @param cs The charset of the text; the bounds are char indexes of s, so it does not change
     *        the result.
     * @param direction Which part of the line to bound.
     * @return inclusive char indexes (index, last char of the line); both -1 when index is outside
     *         s or on a line break.
     */
    public static Duet<Integer, Integer> getLineBounds( final String s, final int index, final Charset cs,
                                                       final LineBoundDirection direction )
    {
        // An index on a line break gives (-1, -1) rather than an empty span.
        if ( ( null == s ) || ( index < 0 ) || ( index >= s.length() ) || isLineBreak(s.charAt(index)) )
        {
            return new Duet<Integer, Integer>(-1, -1);
        }
        int second = index;
        while ( second + 1 < s.length() && false == isLineBreak(s.charAt(second + 1)) )
        {
            second++;
        }
        // E.g. "ab\ncd": index 0 gives (0, 1), index 3 gives (3, 4).
        return new Duet<Integer, Integer>(index, second);
    }

    /* ---------- Conversions ---------- */

    /**
     * Encodes text with a charset.
     *
     * @param s The text, may be null.
     * @param cs The charset.
     * @return the bytes, or null for null text.
     */
    public static byte[] toBytes( final CharSequence s, final Charset cs )
    {
        // String.getBytes replaces chars the charset cannot map with its replacement bytes instead
        // of throwing.
        return ( null == s ) ? null : s.toString().getBytes(cs);
    }

    /**
     * Encodes text as UTF-8.
     *
     * @param s The text, may be null.
     * @return the bytes, or null for null text.
     */
    public static byte[] toUTF8Bytes( final CharSequence s )
    {
        return toBytes(s, UTF_8);
    }

    /**
     * Encodes chars as UTF-8 without making a String of them (for passwords); the encoder's
     * working buffer is cleared.
     *
     * @param chars The chars, may be null.
     * @return the bytes, or null for null input.
     */
    public static byte[] toUTF8Bytes( final char[] chars )
    {
        if ( null == chars )
        {
            return null;
        }
        // CharBuffer.wrap does not copy, so the caller's char array is left as it is and stays the
        // caller's to clear. Charset.encode replaces malformed input, such as a lone surrogate,
        // instead of throwing.
        final ByteBuffer buffer = UTF_8.encode(CharBuffer.wrap(chars));
        // Sized by remaining, not by the backing array, which may hold spare capacity past the
        // encoded bytes.
        final byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        // A buffer without an accessible array cannot be cleared here; the returned copy is never
        // cleared and belongs to the caller.
        if ( buffer.hasArray() )
        {
            // Clears the whole backing array, spare capacity included.
            Arrays.fill(buffer.array(), (byte) 0);
        }
        return bytes;
    }

    /**
     * Decodes UTF-8 bytes.
     *
     * @param bytes The bytes, may be null.
     * @return the text, or null for null input.
     */
    public static String toUTF8String( final byte[] bytes )
    {
        return toString(bytes, UTF_8);
    }

    /**
     * Decodes bytes with a charset.
     *
     * @param bytes The bytes, may be null.
     * @param cs The charset.
     * @return the text, or null for null input.
     */
    public static String toString( final byte[] bytes, final Charset cs )
    {
        // Malformed bytes decode to replacement chars rather than throwing.
        return ( null == bytes ) ? null : new String(bytes, cs);
    }

    /**
     * Looks up a charset by name.
     *
     * @param name The charset name; null or empty gives {@link #UTF_8}.
     * @return the charset.
     * @throws IllegalArgumentException (as {@link Charset#forName(String)}) for an illegal or
     *         unsupported name.
     */
    public static Charset getCharset( final String name )
    {
        // The empty string goes to UTF-8 instead of reaching Charset.forName, which would reject
        // it as an illegal name.
        return isDefined(name) ? Charset.forName(name) : UTF_8;
    }

    /**
     * Returns the Unicode code points of the text.
     *
     * @param s The text, may be null.
     * @return the code points; empty for null.
     */
    public static int[] codePoints( final CharSequence s )
    {
        // A surrogate pair yields one value, so the array can be shorter than s.length().
        return ( null == s ) ? new int[0] : s.codePoints().toArray();
    }

    /**
     * Lenient boolean parse: true for one of {@link #TRUE_POSSIBILITIES} (ignoring case and
     * surrounding whitespace), otherwise false.
     *
     * @param s The text, may be null.
     * @return the value.
     */
    public static boolean parseBoolean( final String s )
    {
        // Anything not recognised, "false" and null included, gives false.
        return parseBoolean(s, TRUE_POSSIBILITIES);
    }

    /**
     * Boolean parse with a default: true for a true spelling ("true", "yes", "on", "1"), false for
     * a false spelling ("false", "no", "off", "0"), ignoring case and surrounding whitespace.
     *
     * @param s The text, may be null.
     * @param dflt The result for null or unrecognised text.
     * @return the value.
     */
    public static boolean parseBoolean( final String s, final boolean dflt )
    {
        // UNDEFINED marks unrecognised text so that it maps to dflt instead of to false.
        final TernaryValue value = validBoolean(s, TernaryValue.UNDEFINED);
        return ( TernaryValue.UNDEFINED == value ) ? dflt : ( TernaryValue.TRUE == value );
    }

    /**
     * Tests whether s is one of the given true spellings (ignoring case and surrounding
     * whitespace).
     *
     * @param s The text, may be null.
     * @param trueValues The spellings read as true, may be null.
     * @return true if s matches one of trueValues; false for null.
     */
    public static boolean parseBoolean( final String s, final Collection<String> trueValues )
    {
        if ( ( null == s ) || ( null == trueValues ) )
        {
            return false;
        }
        // String.trim strips only chars up to ' ', so " YES " is true while text padded with other
        // Unicode spaces is not.
        final String trimmed = s.trim();
        for ( final String candidate : trueValues )
        {
            // A null candidate just fails to match, since equalsIgnoreCase(null) is false.
            if ( trimmed.equalsIgnoreCase(candidate) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Classifies a boolean spelling: "true", "yes", "on", "1" give TRUE, "false", "no", "off",
     * "0" give FALSE (ignoring case and surrounding whitespace).
     *
     * @param s The text, may be null.
     * @param dflt The result for null or unrecognised text.
     * @return TRUE, FALSE or dflt.
     */
    public static TernaryValue validBoolean( final String s, final TernaryValue dflt )
    {
        // True spellings are tried first; the two lists share no spelling, so a text matches at
        // most one of them.
        if ( parseBoolean(s, TRUE_POSSIBILITIES) )
        {
            return TernaryValue.TRUE;
        }
        if ( parseBoolean(s, FALSE_POSSIBILITIES) )
        {
            return TernaryValue.FALSE;
        }
        return dflt;
    }

    /**
     * Substitutes {0}, {1}... in a {@link MessageFormat} pattern. Placeholders without an argument
     * are left as they are.
     *
     * @param pattern The pattern, may be null.
     * @param args The arguments.
     * @return the formatted text, or null for a null pattern.
     */
    public static String format( final String pattern, final Object... args )
    {
        // MessageFormat treats single quotes as quoting: in "it's {0}" the quote starts a quoted
        // part and {0} is not replaced, so write '' for a literal quote. Numbers use the default
        // locale, e.g. 1234 becomes "1,234" in English locales. A malformed pattern throws
        // IllegalArgumentException.
        return ( null == pattern ) ? null : MessageFormat.format(pattern, args);
    }

    /**
     * Formats a time in the log format, e.g. "2024-05-01T13:45:10.123+0200" (local time zone).
     *
     * @param millis Milliseconds since the epoch.
     * @return the formatted time.
     */
    public static String formatLogDate( final long millis )
    {
        // The system zone is read on every call, so a change of the default zone takes effect at
        // once.
        return LOG_DATE_FORMAT.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    /**
     * Returns the text to show in place of a secret, a fixed mask that does not reveal the length.
     *
     * @param value The secret, may be null.
     * @return null for null, otherwise the mask (also for the empty string).
     */
    public static String displaySensitive( final Object value )
    {
        // The empty string is masked too, so the mask never shows whether a secret is empty.
        return ( null == value ) ? null : SENSITIVE_MASK;
    }

    /**
     * Builds a loggable name from an object's id and display name: "id (display name)", or only
     * the one that is defined when the other is undefined or the same.
     *
     * @param <T> An object with an id and a display name.
     * @param o The object, may be null.
     * @return the loggable name, or null for null.
     */
    public static <T extends HasId & HasDisplayName> String buildLoggableName( final T o )
    {
        if ( null == o )
        {
            return null;
        }
        final String id = o.getId();
        final String name = o.getDisplayName();
        // An undefined or repeated name gives the id alone, which may itself be null or empty;
        // e.g. id "u1" with name "Main" gives "u1 (Main)".
        if ( false == isDefined(name) || name.equals(id) )
        {
            return id;
        }
        if ( false == isDefined(id) )
        {
            return name;
        }
        return id + " (" + name + ")";
    }

    /* ---------- Split, join and edit ---------- */

    /**
     * Joins the elements' text with ", ".
     *
     * @param c The elements, may be null; null elements give "null".
     * @return the joined text, "" for an empty collection, null for null.
     */
    public static String toSingleString( final Collection<?> c )
    {
        return toSingleString(c, DEFAULT_SEPARATOR);
    }

    /**
     * Joins the elements' text with a separator.
     *
     * @param c The elements, may be null; null elements give "null".
     * @param separator The separator; null means "".
     * @return the joined text, "" for an empty collection, null for null.
     */
    public static String toSingleString( final Collection<?> c, final String separator )
    {
        if ( null == c )
        {
            return null;
        }
        // String.valueOf turns null elements into "null"; a null separator is replaced because
        // Collectors.joining rejects null.
        return c.stream().map(String::valueOf).collect(Collectors.joining(( null != separator ) ? separator : ""));
    }

    /**
     * Joins the elements' text with ", " and cuts the result as {@link #toStringEllipsis(String, int)}.
     *
     * @param c The elements, may be null.
     * @param maxLength The maximum length of the result.
     * @return the joined text, null for null.
     */
    public static String toSingleString( final Collection<?> c, final int maxLength )
    {
        // The full join is built before cutting, even for a small limit.
        return toStringEllipsis(toSingleString(c), maxLength);
    }

    /**
     * Joins the elements' text with ", ".
     *
     * @param a The elements, may be null.
     * @return the joined text, "" for an empty array, null for null.
     */
    public static String toSingleString( final Object[] a )
    {
        return toSingleString(a, DEFAULT_SEPARATOR);
    }

    /**
     * Joins the elements' text with a separator.
     *
     * @param a The elements, may be null.
     * @param separator The separator; null means "".
     * @return the joined text, "" for an empty array, null for null.
     */
    public static String toSingleString( final Object[] a, final String separator )
    {
        // Arrays.asList wraps the array without copying it.
        return ( null == a ) ? null : toSingleString(Arrays.asList(a), separator);
    }

    /**
     * Splits text at each occurrence of a separator and drops the empty tokens.
     *
     * @param s The text, may be null.
     * @param separator The separator; null or empty keeps s whole.
     * @return a new modifiable list of the non-empty tokens; empty for null or empty text.
     */
    public static List<String> fromSingleString( final String s, final String separator )
    {
        return fromSingleString(s, separator, false);
    }

    /**
     * Splits text at each occurrence of a separator, optionally trims the tokens, and drops the
     * empty ones.
     *
     * @param s The text, may be null.
     * @param separator The separator; null or empty keeps s whole.
     * @param trim Whether each token is trimmed (before the empty ones are dropped).
     * @return a new modifiable list of the non-empty tokens; empty for null or empty text.
     */
    public static List<String> fromSingleString( final String s, final String separator, final boolean trim )
    {
        final List<String> tokens = divideString(s, separator, trim);
        // Runs after trimming, so whitespace-only tokens are dropped only when trim is set: "a,
        // ,b" on "," keeps " " when trim is false.
        tokens.removeIf(token -> false == isDefined(token));
        return tokens;
    }

    /**
     * Splits text at each occurrence of a separator, keeping every piece, including empty ones at
     * the start, between two separators and at the end ("a,,b," gives "a", "", "b", "").
     *
     * @param s The text, may be null.
     * @param separator The separator; null or empty keeps s whole.
     * @param trim Whether each piece is trimmed.
     * @return a new modifiable list of the pieces; empty for null, one empty piece for "".
     */
    public static List<String> divideString( final String s, final String separator, final boolean trim )
    {
        final List<String> pieces = new ArrayList<String>();
        if ( null == s )
        {
            return pieces;
        }
        // Needed because indexOf("") matches at every position and start would never advance, so
        // the loop below would not end.
        if ( false == isDefined(separator) )
        {
            pieces.add(trim ? s.trim() : s);
            return pieces;
        }
        int start = 0;
        int found = s.indexOf(separator);
        while ( -1 != found )
        {
            final String piece = s.substring(start, found);
            pieces.add(trim ? piece.trim() : piece);
            // The search resumes after the separator, so matches do not overlap: "aaa" on "aa"
            // gives "", "a".
            start = found + separator.length();
            found = s.indexOf(separator, start);
        }
        // The last piece is always added, so n separators give n + 1 pieces.
        final String last = s.substring(start);
        pieces.add(trim ? last.trim() : last);
        return pieces;
    }

    /**
     * Cuts text into pieces so that every occurrence of a token is a piece of its own; the text
     * between tokens forms the other pieces (empty ones are left out). Where tokens overlap, the
     * earliest occurrence wins, and the longest token at the same place.
     *
     * @param s The text, may be null.
     * @param tokens The tokens, may be null; null and empty tokens are ignored.
     * @return a new modifiable list of the pieces, in order; joined they give s.
     */
    public static List<String> divideString( final String s, final String[] tokens )
    {
        final List<String> pieces = new ArrayList<String>();
        // Unlike the separator form, empty text gives an empty list, not one empty piece.
        if ( false == isDefined(s) )
        {
            return pieces;
        }
        int start = 0;
        int pos = 0;
        while ( pos < s.length() )
        {
            String match = null;
            if ( null != tokens )
            {
                for ( final String token : tokens )
                {
                    // At one position the longest token wins; among tokens of equal length the
                    // first in the array is kept.
                    if ( isDefined(token) && s.startsWith(token, pos)
                         && ( null == match || token.length() > match.length() ) )
                    {
                        match = token;
                    }
                }
            }
            if ( null == match )
            {
                pos++;
            }
            else
            {
                // No empty piece is made between adjacent tokens.
                if ( pos > start )
                {
                    pieces.add(s.substring(start, pos));
                }
                pieces.add(match);
                // Matched text is skipped, so a token starting inside it is not seen: tokens "ab"
                // and "bc" cut "abc" into "ab", "c".
                pos += match.length();
                start = pos;
            }
        }
        if ( start < s.length() )
        {
            pieces.add(s.substring(start));
        }
        return pieces;
    }

    /**
     * Replaces every literal occurrence of find, scanning left to right (replacements are not
     * scanned again).
     *
     * @param s The text, may be null.
     * @param find The text to find; null or empty leaves s unchanged.
     * @param replacement The replacement; null means "".
     * @return the new text, or null for null.
     */
    public static String replaceSubString( final String s, final String find, final String replacement )
    {
        // An empty find must be caught here, since String.replace("", x) would insert x between
        // every pair of chars.
        if ( ( null == s ) || false == isDefined(find) )
        {
            return s;
        }
        // String.replace is literal, so no regex meaning applies to find or replacement.
        return s.replace(find, ( null != replacement ) ? replacement : "");
    }

    /**
     * Removes every area that runs from a start marker through the next end marker, markers
     * included. A start marker with no end marker after it is removed with the rest of the text.
     *
     * @param s The text, may be null.
     * @param start The start marker; null or empty leaves s unchanged.
     * @param end The end marker; null or empty leaves s unchanged.
     * @return the new text, or null for null.
     */
    public static String removeBoundedAreas( final String s, final String start, final String end )
    {
        if ( ( null == s ) || false == isDefined(start) || false == isDefined(end) )
        {
            return s;
        }
        final StringBuilder sb = new StringBuilder(s.length());
        int from = 0;
        // E.g. "a<x>b<y>c" with "<" and ">" gives "abc". Start markers inside an area are not
        // counted: "a<<b>c>d" gives "ac>d".
        int areaStart = s.indexOf(start);
        while ( -1 != areaStart )
        {
            sb.append(s, from, areaStart);
            // The end marker is searched only after the start marker, so the two cannot share
            // chars.
            final int areaEnd = s.indexOf(end, areaStart + start.length());
            if ( -1 == areaEnd )
            {
                // An unclosed area drops everything from its start marker on: "a<b" gives "a".
                return sb.toString();
            }
            from = areaEnd + end.length();
            areaStart = s.indexOf(start, from);
        }
        sb.append(s, from, s.length());
        return sb.toString();
    }

    /**
     * Deletes every occurrence of a char.
     *
     * @param s The text, may be null.
     * @param c The char to delete.
     * @return the new text, or null for null.
     */
    public static String removeChar( final String s, final char c )
    {
        return ( null == s ) ? null : s.replace(String.valueOf(c), "");
    }

    /**
     * Removes repeated strings from a list in place, keeping the first occurrence of each.
     *
     * @param list The list, may be null.
     */
    public static void removeDuplicateStrings( final List<String> list )
    {
        if ( null != list )
        {
            final Set<String> seen = new HashSet<String>();
            // Set.add returns false for a repeat; HashSet takes null, so repeated nulls are
            // removed as well.
            list.removeIf(s -> false == seen.add(s));
        }
    }

    /**
     * Limits text to maxLength chars: longer text is cut and ends with "..." (within the limit;
     * a limit below 4 just cuts).
     *
     * @param s The text, may be null.
     * @param maxLength The maximum length of the result; negative means no limit.
     * @return the text, shortened if needed, or null for null.
     */
    public static String toStringEllipsis( final String s, final int maxLength )
    {
        // Text that fits is returned unchanged; a limit of 0 turns non-empty text into "".
        if ( ( null == s ) || ( maxLength < 0 ) || ( s.length() <= maxLength ) )
        {
            return s;
        }
        // A limit of 3 or less leaves no room for "...", e.g. "abcdef" with 3 gives "abc", while 4
        // gives "a...".
        if ( maxLength <= ELLIPSIS.length() )
        {
            return s.substring(0, maxLength);
        }
        // E.g. "abcdefgh" with 6 keeps 6 - 3 = 3 chars and gives "abc...".
        return s.substring(0, maxLength - ELLIPSIS.length()) + ELLIPSIS;
    }

    /**
     * Joins the elements' text with ", " and cuts the result as {@link #toStringEllipsis(String, int)}.
     *
     * @param c The elements, may be null.
     * @param maxLength The maximum length of the result; negative means no limit.
     * @return the text, or null for null.
     */
    public static String toStringEllipsis( final Collection<?> c, final int maxLength )
    {
        return toSingleString(c, maxLength);
    }

    /**
     * Appends text limited to 32 chars (as {@link #toStringEllipsis(String, int)}).
     *
     * @param sb The target.
     * @param s The text, may be null ("null" is appended).
     * @return sb.
     */
    public static StringBuilder toStringEllipsis( final StringBuilder sb, final CharSequence s )
    {
        // StringBuilder.append writes "null" for a null result.
        return sb.append(toStringEllipsis(( null != s ) ? s.toString() : null, DEFAULT_ELLIPSIS_LENGTH));
    }

    /**
     * Appends a "Label: value" line with the value limited to maxLength chars (as
     * {@link #toStringEllipsis(String, int)}).
     *
     * @param sb The target.
     * @param label The label.
     * @param value The value, may be null.
     * @param maxLength The maximum length of the value; negative means no limit.
     * @param indent The indent level.
     * @return sb.
     */
    public static StringBuilder toStringEllipsis( final StringBuilder sb, final String label, final String value,
                                                  final int maxLength, final int indent )
    {
        // A null value is written as "null".
        return line(sb, label, toStringEllipsis(value, maxLength), indent);
    }

    /* ---------- Indentation ---------- */

    /**
     * Returns the indentation for a level: one space per level.
     *
     * @param n The level; zero or less gives "".
     * @return n spaces.
     */
    public static String getSpaces( final int n )
    {
        // The guard is needed because String.repeat throws on a negative count.
        return ( n > 0 ) ? " ".repeat(n) : "";
    }

    /**
     * Returns the indentation for a nesting level; the same as {@link #getSpaces(int)}, so it lines
     * up with {@link #appendWithIndent(StringBuilder, String, int)}.
     *
     * @param level The level; zero or less gives "".
     * @return the indentation.
     */
    public static String getIndent( final int level )
    {
        return getSpaces(level);
    }

    /**
     * Appends multi-line text; every line after the first is indented to the level. The first line
     * is not indented (the caller has done that). A trailing line break is kept but not followed by
     * an indent.
     *
     * @param sb The target.
     * @param text The text, may be null (nothing is appended).
     * @param indent The indent level of the following lines.
     */
    public static void appendWithIndent( final StringBuilder sb, final String text, final int indent )
    {
        if ( null == text )
        {
            return;
        }
        final String spaces = getSpaces(indent);
        final int length = text.length();
        for ( int i = 0; i < length; i++ )
        {
            final char c = text.charAt(i);
            sb.append(c);
            // A '\r' followed by '\n' is not a line end on its own, so "a\r\nb" at level 2 gives
            // "a\r\n  b" with no indent inside the pair.
            final boolean lineEnd = ( '\n' == c ) || ( '\r' == c && ( i + 1 == length || '\n' != text.charAt(i + 1) ) );
            // No indent after a trailing break, so the next appended line does not start with
            // stray spaces.
            if ( lineEnd && i + 1 < length )
            {
                sb.append(spaces);
            }
        }
    }

    /**
     * Appends multi-line text to a log message builder, as
     * {@link #appendWithIndent(StringBuilder, String, int)}.
     *
     * @param b The builder, may be null (nothing is written).
     * @param text The text, may be null.
     * @param indent The indent level of the following lines.
     */
    public static void appendWithIndent( final LogMessageBuilder b, final String text, final int indent )
    {
        // write tests the builder first, so no text is built when it is not loggable.
        write(b, LogMessageBuilder::isLoggable, sb -> appendWithIndent(sb, text, indent));
    }

    /* ---------- buildString helpers on StringBuilder ---------- */

    /**
     * Appends a header line with the simple class name of o, e.g. "  CoreException:".
     *
     * @param sb The target.
     * @param o The object, may be null ("null" is written).
     * @param indent The indent level.
     * @return sb.
     */
    public static StringBuilder toStringSimpleClass( final StringBuilder sb, final Object o, final int indent )
    {
        // A header line ends with ':' and no value, as label writes it.
        return label(sb, simpleClassName(o), indent);
    }

    /**
     * Appends a header line "Label:".
     *
     * @param sb The target.
     * @param label The label.
     * @param indent The indent level.
     * @return sb.
     */
    public static StringBuilder toString( final StringBuilder sb, final String label, final int indent )
    {
        return label(sb, label, indent);
    }

    /**
     * Appends a line "Label: value" for a value of any type. A {@link HasBuildString} value is
     * written as a "Label:" line followed by its own buildString one level deeper (its last line
     * ended if left open); an array shows its elements; anything else (text, a number, a boolean...)
     * its toString().
     *
     * @param sb The target.
     * @param label The label.
     * @param value The value, may be null ("null" is written).
     * @param indent The indent level.
     * @return sb.
     */
    public static StringBuilder toString( final StringBuilder sb, final String label, final Object value, final int indent )
    {
        if ( value instanceof HasBuildString )
        {
            // A nested value gets a header of its own, and its lines start one level deeper.
            label(sb, label, indent);
            return nested(sb, (HasBuildString) value, indent + 1);
        }
        return line(sb, label, valueText(value), indent);
    }

    /**
     * Appends a line "Label: value" (as {@link #toString(StringBuilder, String, Object, int)})
     * unless value equals dflt (null-safe equals).
     *
     * @param sb The target.
     * @param label The label.
     * @param value The value, may be null.
     * @param dflt The value that is not written, may be null.
     * @param indent The indent level.
     * @return sb.
     */
    public static StringBuilder toString( final StringBuilder sb, final String label, final Object value,
                                          final Object dflt, final int indent )
    {
        return ObjectUtil.areReferencesEqual(value, dflt) ? sb : toString(sb, label, value, indent);
    }

    /**
     * Appends the entries of a string map: for each entry a line "KeyLabel: key" and, one level
     * deeper, a line "ValueLabel: value".
     *
     * @param sb The target.
     * @param keyLabel The label of the keys.
     * @param valueLabel The label of the values.
     * @param map The map, may be null (nothing is written).
     * @param indent The indent level of the key lines.
     * @return sb.
     */
    public static StringBuilder toString( final StringBuilder sb, final String keyLabel, final String valueLabel,
                                          final Map<String, String> map, final int indent )
    {
        if ( null != map )
        {
            for ( final Map.Entry<String, String> entry : map.entrySet() )
            {
                // Each entry takes two lines, the value one level below its key.
                line(sb, keyLabel, entry.getKey(), indent);
                line(sb, valueLabel, entry.getValue(), indent + 1);
            }
        }
        return sb;
    }

    /**
     * Appends the buildString of an object, ending its last line if it was left open.
     *
     * @param sb The target.
     * @param o The object, may be null (nothing is written).
     * @param indent The indent level.
     * @return sb.
     */
    public static StringBuilder toString( final StringBuilder sb, final HasBuildString o, final int indent )
    {
        // A null object writes nothing, unlike the labelled form, which writes "null".
        return ( null == o ) ? sb : nested(sb, o, indent);
    }

    /**
     * Appends the buildString of each element, in order.
     *
     * @param sb The target.
     * @param c The elements, may be null; null elements are skipped.
     * @param indent The indent level.
     * @return sb.
     */
    public static StringBuilder toString( final StringBuilder sb, final Collection<? extends HasBuildString> c,
                                          final int indent )
    {
        if ( null != c )
        {
            for ( final HasBuildString o : c )
            {
                toString(sb, o, indent);
            }
        }
        return sb;
    }

    /**
     * Appends one "key: value" line per map entry (values as
     * {@link #toString(StringBuilder, String, Object, int)}).
     *
     * @param sb The target.
     * @param map The map, may be null (nothing is written).
     * @param indent The indent level.
     * @return sb.
     */
    public static StringBuilder toString( final StringBuilder sb, final Map<?, ?> map, final int indent )
    {
        if ( null != map )
        {
            for ( final Map.Entry<?, ?> entry : map.entrySet() )
            {
                // A null key is shown as "null"; HasBuildString values are nested as in the
                // labelled form.
                toString(sb, String.valueOf(entry.getKey()), entry.getValue(), indent);
            }
        }
        return sb;
    }

    /**
     * Appends a "Label:" line and then each item one level deeper: a {@link HasBuildString} item
     * by its buildString, any other item as a line of its text.
     *
     * @param sb The target.
     * @param label The label.
     * @param items The items, may be null (only the label is written).
     * @param indent The indent level of the label.
     * @return sb.
     */
    public static StringBuilder toStringLabeled( final StringBuilder sb, final String label, final Iterable<?> items,
                                                 final int indent )
    {
        // The label is written even when items is null or empty.
        label(sb, label, indent);
        if ( null != items )
        {
            for ( final Object item : items )
            {
                if ( item instanceof HasBuildString )
                {
                    nested(sb, (HasBuildString) item, indent + 1);
                }
                else
                {
                    // message indents every line of multi-line item text, not only the first.
                    message(sb, valueText(item), indent + 1);
                }
            }
        }
        return sb;
    }

    /**
     * Appends a line "Label: ********" for a secret (see {@link #displaySensitive(Object)}).
     *
     * @param sb The target.
     * @param label The label.
     * @param value The secret, may be null ("null" is written).
     * @param indent The indent level.
     * @return sb.
     */
    public static StringBuilder toStringSensitive( final StringBuilder sb, final String label, final Object value,
                                                   final int indent )
    {
        return line(sb, label, displaySensitive(value), indent);
    }

    /**
     * Appends a line "Label: loggable name" instead of the object's full dump.
     *
     * @param sb The target.
     * @param label The label.
     * @param o The object, may be null ("null" is written).
     * @param indent The indent level.
     * @return sb.
     */
    public static StringBuilder toStringAbbreviated( final StringBuilder sb, final String label, final HasLoggableName o,
                                                     final int indent )
    {
        return line(sb, label, loggableName(o), indent);
    }

    /**
     * Appends one line per element holding its loggable name.
     *
     * @param sb The target.
     * @param c The elements, may be null (nothing is written).
     * @param indent The indent level.
     * @return sb.
     */
    public static StringBuilder toStringAbbreviated( final StringBuilder sb, final Collection<? extends HasLoggableName> c,
                                                     final int indent )
    {
        if ( null != c )
        {
            for ( final HasLoggableName o : c )
            {
                // A null element gives a line "null", which keeps one line per element.
                message(sb, loggableName(o), indent);
            }
        }
        return sb;
    }

    /**
     * Appends a line "Label: size" with a readable byte size (as {@link ByteUtil#toReadableSize(long)}).
     *
     * @param sb The target.
     * @param label The label.
     * @param bytes The size in bytes.
     * @param indent The indent level.
     * @return sb.
     */
    public static StringBuilder toStringSize( final StringBuilder sb, final String label, final long bytes, final int indent )
    {
        return line(sb, label, ByteUtil.toReadableSize(bytes), indent);
    }

    /**
     * Appends a line "Label: period" with a readable duration (as
     * {@link DateTimeUtil#toTersePeriod(long)}, e.g. "1m 5.000s").
     *
     * @param sb The target.
     * @param label The label.
     * @param millis The duration in milliseconds.
     * @param indent The indent level.
     * @return sb.
     */
    public static StringBuilder toStringPeriod( final StringBuilder sb, final String label, final long millis, final int indent )
    {
        return line(sb, label, DateTimeUtil.toTersePeriod(millis), indent);
    }

    /**
     * Appends a line "Label: yyyy-MM-dd HH:mm:ss" (local time zone).
     *
     * @param sb The target.
     * @param label The label.
     * @param millis The time in milliseconds since the epoch.
     * @param indent The indent level.
     * @return sb.
     */
    public static StringBuilder toStringDate( final StringBuilder sb, final String label, final long millis, final int indent )
    {
        // DateTimeFormatter is immutable and thread-safe, so the shared static instance needs no
        // locking.
        return line(sb, label, DATE_FORMAT.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault())), indent);
    }

    /**
     * Appends a line "Label: time" in the log format (see {@link #formatLogDate(long)}).
     *
     * @param sb The target.
     * @param label The label.
     * @param millis The time in milliseconds since the epoch.
     * @param indent The indent level.
     * @return sb.
     */
    public static StringBuilder toStringLogDate( final StringBuilder sb, final String label, final long millis, final int indent )
    {
        return line(sb, label, formatLogDate(millis), indent);
    }

    /**
     * Appends a header line "Label:".
     *
     * @param sb The target.
     * @param label The label.
     * @param indent The indent level.
     * @return sb.
     */
    public static StringBuilder label( final StringBuilder sb, final String label, final int indent )
    {
        // Always ends with ":\n" and no trailing space.
        return sb.append(getSpaces(indent)).append(label).append(":\n");
    }

    /**
     * Appends an indented line of free text; the lines of multi-line text are all indented.
     *
     * @param sb The target.
     * @param text The text, may be null ("null" is written).
     * @param indent The indent level.
     * @return sb.
     */
    public static StringBuilder message( final StringBuilder sb, final String text, final int indent )
    {
        // The first line is indented here; appendWithIndent indents the following ones.
        sb.append(getSpaces(indent));
        appendWithIndent(sb, String.valueOf(text), indent);
        // The break is added even when text already ends with one, so "a\n" gives an extra empty
        // line; "a\nb" at level 2 gives "  a\n  b\n".
        return sb.append('\n');
    }

    /* ---------- LogMessageBuilder helpers ---------- */

    /**
     * Writes a header line "Label:" (when the builder is loggable).
     *
     * @param b The builder, may be null (nothing is written).
     * @param label The label.
     * @param indent The indent level.
     */
    public static void label( final LogMessageBuilder b, final String label, final int indent )
    {
        // Like the helpers below, it builds no text unless the test accepts the builder.
        write(b, LogMessageBuilder::isLoggable, sb -> label(sb, label, indent));
    }

    /**
     * Writes a header line "Label:" when terse output is loggable.
     *
     * @param b The builder, may be null.
     * @param label The label.
     * @param indent The indent level.
     */
    public static void labelTerse( final LogMessageBuilder b, final String label, final int indent )
    {
        write(b, LogMessageBuilder::isLoggableTerse, sb -> label(sb, label, indent));
    }

    /**
     * Writes a header line "Label:" when verbose output is loggable.
     *
     * @param b The builder, may be null.
     * @param label The label.
     * @param indent The indent level.
     */
    public static void labelVerbose( final LogMessageBuilder b, final String label, final int indent )
    {
        write(b, LogMessageBuilder::isLoggableVerbose, sb -> label(sb, label, indent));
    }

    /**
     * Writes a header line "Label:" when debug output is loggable.
     *
     * @param b The builder, may be null.
     * @param label The label.
     * @param indent The indent level.
     */
    public static void labelDebug( final LogMessageBuilder b, final String label, final int indent )
    {
        write(b, LogMessageBuilder::isLoggableDebug, sb -> label(sb, label, indent));
    }

    /**
     * Writes an indented line of free text when terse output is loggable.
     *
     * @param b The builder, may be null.
     * @param text The text.
     * @param indent The indent level.
     */
    public static void messageTerse( final LogMessageBuilder b, final String text, final int indent )
    {
        write(b, LogMessageBuilder::isLoggableTerse, sb -> message(sb, text, indent));
    }

    /**
     * Writes an indented line of free text when verbose output is loggable.
     *
     * @param b The builder, may be null.
     * @param text The text.
     * @param indent The indent level.
     */
    public static void messageVerbose( final LogMessageBuilder b, final String text, final int indent )
    {
        write(b, LogMessageBuilder::isLoggableVerbose, sb -> message(sb, text, indent));
    }

    /**
     * Writes an indented line of free text when the test accepts the builder, e.g.
     * {@code builder -> builder.isLoggable(Level.WARNING)}.
     *
     * @param b The builder, may be null.
     * @param test Decides whether the line is written.
     * @param text The text.
     * @param indent The indent level.
     */
    public static void messageLoggable( final LogMessageBuilder b, final Predicate<LogMessageBuilder> test,
                                        final String text, final int indent )
    {
        write(b, test, sb -> message(sb, text, indent));
    }

    /**
     * Writes a line "Label: value" (when the builder is loggable), formatted as
     * {@link #toString(StringBuilder, String, Object, int)}.
     *
     * @param b The builder, may be null (nothing is written).
     * @param label The label.
     * @param value The value, may be null.
     * @param indent The indent level.
     */
    public static void toString( final LogMessageBuilder b, final String label, final Object value, final int indent )
    {
        write(b, LogMessageBuilder::isLoggable, sb -> toString(sb, label, value, indent));
    }

    /**
     * Writes a line "Label: value" when terse output is loggable.
     *
     * @param b The builder, may be null.
     * @param label The label.
     * @param value The value, may be null.
     * @param indent The indent level.
     */
    public static void toStringTerse( final LogMessageBuilder b, final String label, final Object value, final int indent )
    {
        write(b, LogMessageBuilder::isLoggableTerse, sb -> toString(sb, label, value, indent));
    }

    /**
     * Writes a line "Label: value" when verbose output is loggable.
     *
     * @param b The builder, may be null.
     * @param label The label.
     * @param value The value, may be null.
     * @param indent The indent level.
     */
    public static void toStringVerbose( final LogMessageBuilder b, final String label, final Object value, final int indent )
    {
        write(b, LogMessageBuilder::isLoggableVerbose, sb -> toString(sb, label, value, indent));
    }

    /**
     * Writes a line "Label: value" when verbose output is loggable and value does not equal dflt
     * (null-safe equals).
     *
     * @param b The builder, may be null.
     * @param label The label.
     * @param value The value, may be null.
     * @param dflt The value that is not written, may be null.
     * @param indent The indent level.
     */
    public static void toStringVerbose( final LogMessageBuilder b, final String label, final Object value,
                                        final Object dflt, final int indent )
    {
        write(b, LogMessageBuilder::isLoggableVerbose, sb -> toString(sb, label, value, dflt, indent));
    }

    /**
     * Writes a line "Label: ********" for a secret (when the builder is loggable).
     *
     * @param b The builder, may be null (nothing is written).
     * @param label The label.
     * @param value The secret, may be null ("null" is written).
     * @param indent The indent level.
     */
    public static void toStringSensitive( final LogMessageBuilder b, final String label, final Object value, final int indent )
    {
        write(b, LogMessageBuilder::isLoggable, sb -> toStringSensitive(sb, label, value, indent));
    }

    /**
     * Writes a line "Label: ********" for a secret when verbose output is loggable.
     *
     * @param b The builder, may be null.
     * @param label The label.
     * @param value The secret, may be null ("null" is written).
     * @param indent The indent level.
     */
    public static void toStringSensitiveVerbose( final LogMessageBuilder b, final String label, final Object value,
                                                 final int indent )
    {
        write(b, LogMessageBuilder::isLoggableVerbose, sb -> toStringSensitive(sb, label, value, indent));
    }

    /**
     * Writes a line "Label: loggable name" (when the builder is loggable).
     *
     * @param b The builder, may be null (nothing is written).
     * @param label The label.
     * @param o The object, may be null.
     * @param indent The indent level.
     */
    public static void toStringAbbreviated( final LogMessageBuilder b, final String label, final HasLoggableName o,
                                            final int indent )
    {
        write(b, LogMessageBuilder::isLoggable, sb -> toStringAbbreviated(sb, label, o, indent));
    }

    /**
     * Writes a line "Label: loggable name" when verbose output is loggable.
     *
     * @param b The builder, may be null.
     * @param label The label.
     * @param o The object, may be null.
     * @param indent The indent level.
     */
    public static void toStringAbbreviatedVerbose( final LogMessageBuilder b, final String label, final HasLoggableName o,
                                                   final int indent )
    {
        write(b, LogMessageBuilder::isLoggableVerbose, sb -> toStringAbbreviated(sb, label, o, indent));
    }

    /**
     * Writes a line "Label: period" with a readable duration when terse output is loggable.
     *
     * @param b The builder, may be null.
     * @param label The label.
     * @param millis The duration in milliseconds.
     * @param indent The indent level.
     */
    public static void toStringPeriodTerse( final LogMessageBuilder b, final String label, final long millis, final int indent )
    {
        write(b, LogMessageBuilder::isLoggableTerse, sb -> toStringPeriod(sb, label, millis, indent));
    }

    /**
     * Writes a line "Label: period" with a readable duration when verbose output is loggable.
     *
     * @param b The builder, may be null.
     * @param label The label.
     * @param millis The duration in milliseconds.
     * @param indent The indent level.
     */
    public static void toStringPeriodVerbose( final LogMessageBuilder b, final String label, final long millis,
                                              final int indent )
    {
        write(b, LogMessageBuilder::isLoggableVerbose, sb -> toStringPeriod(sb, label, millis, indent));
    }

    /**
     * Writes a line "Label: value" when the test accepts the builder and value does not equal
     * dflt (null-safe equals).
     *
     * @param b The builder, may be null.
     * @param test Decides whether the line is written.
     * @param label The label.
     * @param value The value, may be null.
     * @param dflt The value that is not written, may be null.
     * @param indent The indent level.
     */
    public static void toStringLoggable( final LogMessageBuilder b, final Predicate<LogMessageBuilder> test,
                                         final String label, final String value, final String dflt, final int indent )
    {
        // The value check runs first, so the builder's test is not called when the value equals
        // dflt.
        write(b, builder -> false == areReferencesEqual(value, dflt) && test.test(builder),
              sb -> toString(sb, label, value, indent));
    }

    /**
     * Writes a line "Label: value" when the test accepts the builder and value differs from dflt.
     *
     * @param b The builder, may be null.
     * @param test Decides whether the line is written.
     * @param label The label.
     * @param value The value.
     * @param dflt The value that is not written.
     * @param indent The indent level.
     */
    public static void toStringLoggable( final LogMessageBuilder b, final Predicate<LogMessageBuilder> test,
                                         final String label, final long value, final long dflt, final int indent )
    {
        // The long is boxed and written through valueText, so it shows as its decimal text.
        write(b, builder -> value != dflt && test.test(builder), sb -> toString(sb, label, value, indent));
    }

    /* ---------- Private helpers ---------- */

    /* Writes the lines that fill into a new StringBuilder to b, if b is set and the test accepts it. */
    private static void write( final LogMessageBuilder b, final Predicate<LogMessageBuilder> test,
                               final Consumer<StringBuilder> fill )
    {
        // A null builder short-circuits, so the test never sees null.
        if ( null != b && test.test(b) )
        {
            // The lines are collected first and handed to b in a single append.
            final StringBuilder sb = new StringBuilder();
            fill.accept(sb);
            b.append(sb);
        }
    }

    /* Appends "<indent>Label: value\n". */
    private static StringBuilder line( final StringBuilder sb, final String label, final String value, final int indent )
    {
        // StringBuilder.append writes "null" for a null label or value.
        return sb.append(getSpaces(indent)).append(label).append(": ").append(value).append('\n');
    }

    /* Appends o.buildString and ends its last line if it wrote text without a final line break. */
    private static StringBuilder nested( final StringBuilder sb, final HasBuildString o, final int indent )
    {
        // The length taken before lets the check below tell whether buildString wrote anything.
        final int before = sb.length();
        o.buildString(sb, indent);
        // The break is added only when buildString wrote text; an earlier open line is left as it
        // is when nothing was written.
        if ( sb.length() > before && false == terminatedByCrLf(sb) )
        {
            sb.append('\n');
        }
        return sb;
    }

    /* Text of a value: arrays show their elements, null gives "null". */
    private static String valueText( final Object value )
    {
        if ( ( null != value ) && value.getClass().isArray() )
        {
            // Wrapping lets deepToString handle primitive arrays too; the outer brackets are cut.
            final String text = Arrays.deepToString(new Object[] { value });
            // E.g. int[] {1, 2} is wrapped to give "[[1, 2]]", and cutting the outer brackets
            // leaves "[1, 2]".
            return text.substring(1, text.length() - 1);
        }
        return String.valueOf(value);
    }

    /* The loggable name, or "null". */
    private static String loggableName( final HasLoggableName o )
    {
        return ( null == o ) ? "null" : o.getLoggableName();
    }

    /* Simple class name; the full name for anonymous classes, "null" for null. */
    private static String simpleClassName( final Object o )
    {
        if ( null == o )
        {
            return "null";
        }
        final String name = o.getClass().getSimpleName();
        // getSimpleName is empty for anonymous classes, so the binary name, such as "Outer$1", is
        // used instead.
        return isDefined(name) ? name : o.getClass().getName();
    }

    /* Result of one scan step of prefixedBy/postfixedBy: TRUE, FALSE, or null to go on. */
    private static Boolean scanResult( final char c, final boolean skipWhitespace, final List<Character> stopChars,
                                       final List<Character> matchChars )
    {
        // Match chars are tested before stop chars, so a char in both lists counts as a match.
        if ( null != matchChars && matchChars.contains(c) )
        {
            return Boolean.TRUE;
        }
        if ( null != stopChars && stopChars.contains(c) )
        {
            return Boolean.FALSE;
        }
        // Whitespace is passed over only when it is in neither list.
        if ( skipWhitespace && Character.isWhitespace(c) )
        {
            return null;
        }
        // Any other char ends the scan with false, even one in neither list.
        return Boolean.FALSE;
    }

    /**
     * A lone '\r' is a line break too, as in terminatedByHowManyCrLf.
     */
    private static boolean isLineBreak( final char c )
    {
        return ( '\n' == c ) || ( '\r' == c );
    }

    private static boolean isAsciiLetter( final char c )
    {
        return ( c >= 'a' && c <= 'z' ) || ( c >= 'A' && c <= 'Z' );
    }

    private static boolean isAsciiDigit( final char c )
    {
        return c >= '0' && c <= '9';
    }

    /**
     * A null array contains nothing; a linear scan is used, as these lists are short.
     */
    private static boolean contains( final char[] chars, final char c )
    {
        if ( null != chars )
        {
            for ( final char candidate : chars )
            {
                if ( candidate == c )
                {
                    return true;
                }
            }
        }
        return false;
    }
}
