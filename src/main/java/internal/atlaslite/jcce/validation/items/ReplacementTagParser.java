package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.util.StringUtil;

/**
 * Used for reading from configuration files tags that indicate that a value should not be used for a tag or attribute that is consumed by the Atlas Client, and is that value must be replaced with another value.
 * 
 */
public class ReplacementTagParser
{
    /** Replacement tag - beginning substring. */
    private static final String REPLACEMENT_TAG_PREFIX            = "$[REPLACE";

    /** Replacement tag - terminating substring. */
    private static final String REPLACEMENT_TAG_POSTFIX           = "]";

    /** The replacement value (contents within the replacement tag), unspecified. */
    private static final String UNSPECIFIED_VALUE                 = "[Unspecified Replacement Value]";

    /**
     * Given a value, evaluate to see if the value encodes a REPLACEMENT TAG, and if so, then extract and return the REPLACEMENT VALUE. The REPLACEMENT TAG looks like: $[REPLACE replacement value] or $[REPLACE] and indicates that the original value should never be used by the caller (like the Atlas Client), but that the returned replacement value must be used instead.
     * @param value The value, must not be <code>null</code>, may contain surrounding whitespace.
     * @return If the value is a replacement tag, return the value within the replacement tag; otherwise, null which indicates that there is no replacement tag.
     */
    public static String parse(String value)
    {
        // A null value raises NullPointerException; surrounding whitespace is ignored.
        String trimmed = value.trim();
        if (trimmed.startsWith(REPLACEMENT_TAG_PREFIX) && trimmed.endsWith(REPLACEMENT_TAG_POSTFIX))
        {
            // Strips the prefix and the closing bracket, then trims: "$[REPLACE abc ]" yields
            // "abc".
            trimmed = trimmed.substring(REPLACEMENT_TAG_PREFIX.length(), trimmed.length() - REPLACEMENT_TAG_POSTFIX.length()).trim();
            if (!StringUtil.isDefined(trimmed))
            {
                // An empty tag, such as "$[REPLACE]", still signals replacement, so it returns
                // placeholder text rather than null, which would mean no tag.
                trimmed = UNSPECIFIED_VALUE;
            }
            return trimmed;
        }
        else
            return null;
    }
}
