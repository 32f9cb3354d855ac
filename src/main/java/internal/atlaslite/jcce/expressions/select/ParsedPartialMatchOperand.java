package internal.atlaslite.jcce.expressions.select;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/** Represents the arguments provided for a <code>partial match operation</code>. A partial
 * match operand contains a value that performs partial matching upon a given operation. The operand can contain the
 * wildcard characters &quot;*&quot; and &quot;?&quot;. The &quot;?&quot; character matches a single character and
 * the &quot;*&quot; matches zero or more characters. To cause the wildcard behavior not to be used the wildcard
 * characters are escaped by preceding the character with the backslash character.
 */
public class ParsedPartialMatchOperand implements Iterable<ParsedPartialMatchOperand.ArgumentPart> {

    /**
     * Escaping with '\\' applies to the next character, whatever it is.
     */
    private static final char SINGLE_CHAR_WILDCARD = '?';
    private static final char MULTI_CHAR_WILDCARD = '*';
    private static final char ESCAPE_CHAR = '\\';

    private static final String SINGLE_CHAR_WILDCARD_STR = String.valueOf(SINGLE_CHAR_WILDCARD);
    private static final String MULTI_CHAR_WILDCARD_STR = String.valueOf(MULTI_CHAR_WILDCARD);

    /** The contained parts that compose the attribute. */
    private final List <ArgumentPart> m_parts;

    /**
     * Parses data into literal and wildcard parts. Throws ExpressionParseException on two '*' in a
     * row. An empty string gives no parts and compiles to an empty pattern.
     */
    public ParsedPartialMatchOperand(final String data) throws ExpressionParseException {
        final ArrayList <ArgumentPart> parts = new ArrayList ();

        // Parse the data
        parse (parts, data);

        // The list is unmodifiable so that iterator and getParts cannot change the parsed form.
        m_parts = Collections.unmodifiableList (parts);
    }

    public ParsedPartialMatchOperand(final ParsedPartialMatchOperand data) {
        final List <ArgumentPart> parts = new ArrayList ();

        // Copy the parts
        for (final ArgumentPart part: data.getParts()) {
            parts.add (part.copyOf());
        }

        m_parts = Collections.unmodifiableList (parts);
    }

    /** Iterates through each {@link ArgumentPart ArgumentPart}. */
    @SuppressWarnings(
        {
            "unchecked"
        })
    public Iterator <ArgumentPart> iterator() {
        return m_parts.iterator();
    }

    /** Returns the list of parts backing this function. */
    protected Collection <? extends ArgumentPart> getParts() {
        return m_parts;
    }

    /** Returns the number of parts backing this object. */
    public int size() {
        return m_parts.size();
    }

    /** Returns the pattern matcher for this partial match operation.
     *
     * @param caseInsensitive <code>true</code> if the pattern is to be case insensitive.
     * @return The pattern for matching strings.
     */
    public Pattern toPattern(
        final boolean caseInsensitive
    ) {
        final StringBuilder result = new StringBuilder();

        // Build the pattern from the parts
        for (final ArgumentPart part: this) {
            if (part.isLiteral()) {
                // Escape the characters that are special in regular expressions
                escapeForRegEx (result, part.getLiteralValue());
            }
            else if (part.isSingleCharWildcard()) {
                // The single wildcard becomes ".", which matches exactly one character. So "a?"
                // matches "ab" but not "a".
                result.append (".");
            }
            else {
                result.append (".*");
            }
        }

        // Build the pattern
        int flags = Pattern.MULTILINE|Pattern.DOTALL;

        if (caseInsensitive) {
            flags |= Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE;
        }

        // The pattern is not anchored. Whether a match must cover the whole string depends on
        // whether the caller uses matches() or find().
        return Pattern.compile (result.toString(), flags);
    }

    // Escapes a string such that it is interpretted literally
    private static void escapeForRegEx(
        final StringBuilder data,
        final String literal
    ) {
        for (int i = 0; i < literal.length(); ++i) {
            final char c = literal.charAt (i);

            // The characters in REGEX_SPECIAL_CHARS are escaped, so '+', '|', '*' and '?' in a
            // literal match themselves.
            if (REGEX_SPECIAL_CHARS.indexOf (c) >= 0) {
                data.append ('\\');
            }

            data.append (c);
        }
    }

    // Parses the data
    private void parse(
        final List <ArgumentPart> data,
        final String newValue
    ) throws ExpressionParseException {
        final StringBuilder sb = new StringBuilder();

        for (int i = 0; i < newValue.length(); ++i) {
            char c = newValue.charAt (i);
            // '\0' serves as "no character" both at end of input and after a wildcard. A trailing
            // '\\' is therefore dropped, and a literal NUL in the input is never kept.
            char next = (i + 1 < newValue.length()) ? newValue.charAt (i + 1) : '\0';

            switch (c) {
            case ESCAPE_CHAR:
                // The escaped character is taken literally. For example, "a\\*b" gives the single
                // literal "a*b".
                c = next;
                ++i;
                break;
            case SINGLE_CHAR_WILDCARD:
            case MULTI_CHAR_WILDCARD:
                // Flushes the pending literal first so the parts stay in input order.
                if (sb.length() > 0) {
                    data.add (new LiteralPart (sb.toString()));
                    sb.delete (0, sb.length());
                }

                if (c == SINGLE_CHAR_WILDCARD) {
                    data.add (SingleWildcardPart.INSTANCE);
                }
                else {
                    // Only a '*' directly after another '*' is rejected. "*?*" is accepted.
                    if (!data.isEmpty() && data.get (data.size() - 1).isMultiCharWildcard()) {
                        throw new ExpressionParseException ("Multi-character match wildcard character '" +
                                                            MULTI_CHAR_WILDCARD +
                                                            "' may not appear sequentially in \"" +
                                                            newValue +
                                                            "\".");
                    }

                    data.add (MultiWildcardPart.INSTANCE);
                }
                // Clears c so the wildcard is not also appended as literal text.
                c = '\0';
                break;
            }

            if (c != '\0') {
                sb.append (c);
            }
        }

        if (sb.length() > 0) {
            data.add (new LiteralPart (sb.toString()));
        }
    }

    // Escape characters for the sake of regular expressions
    private static final String REGEX_SPECIAL_CHARS = "\\.{}()^$[]+|*?";

    /** Returns the hash-code for this object. The hash-code is calculated as <code>HashCodeUtil.hash( 0, getParts() )</code>.
     * @return An <code>int</code> containing the hash-code.
     * @see HashCodeUtil
     */
    @Override
    public int hashCode() {
        // The hash covers the parts in order, matching equals.
        return HashCodeUtil.hash (0, getParts());
    }

    /** Returns the result of comparing this object with another object. This object is equal to another object if they are the same object-reference
     * or if they are of the same type with the same parameters (returns <code>true</code> if and only if the <code>obj</code> parameter is an
     * instance of this class and <code>CollectionUtil.equals( getParts(), obj.getParts() )</code>.
     *
     * @param obj The object to compare to.
     * @return <code>true</code> if the objects are the same; <code>false</code> otherwise.
     * @see CollectionUtil
     */
    @Override
    public boolean equals(
        final Object obj
    ) {
        if (this != obj) {
            if (obj instanceof ParsedPartialMatchOperand) {
                return CollectionUtil.equals (getParts(), ((ParsedPartialMatchOperand)obj).getParts());
            }

            return false;
        }

        return true;
    }

    /** Returns this partial match operation as the string provided for the value.
     * @return The string providing the partial match operation.
     */
    public String toString() {
        // Literal parts re-escape their wildcard and escape characters, so parsing the result
        // gives an equal operand.
        final StringBuilder sb = new StringBuilder();

        for (final ArgumentPart part: getParts()) {
            sb.append (part);
        }

        return sb.toString();
    }

    /** An object that provides for the parts that compose a {@link ParsedPartialMatchOperand ParsedPartialMatchOperand}. */
    public static abstract class ArgumentPart {

        /** Returns a copy of this part; wildcard parts are shared. */
        ArgumentPart copyOf() {
            if (isLiteral()) {
                return new LiteralPart ((LiteralPart)this);
            }

            return this;
        }

        /** Returns <code>true</code> if this part contains a literal string. */
        public boolean isLiteral() {
            return false;
        }

        /** If this part contains a literal string, this method returns the string; otherwise this method returns <code>null</code>. */
        public String getLiteralValue() {
            return null;
        }

        /** Returns <code>true</code> if this part is a single-character wildcard. */
        public boolean isSingleCharWildcard() {
            return false;
        }

        /** Returns <code>true</code> if this part is a multi-character wildcard. */
        public boolean isMultiCharWildcard() {
            return false;
        }

        /** Returns the hash code for this object. */
        public int hashCode() {
            int result = 0;

            // Every distinguishing property goes into the hash, so parts that are equal under
            // equals have equal hashes.
            result = HashCodeUtil.hash (result, isLiteral());
            result = HashCodeUtil.hash (result, getLiteralValue());
            result = HashCodeUtil.hash (result, isSingleCharWildcard());
            result = HashCodeUtil.hash (result, isMultiCharWildcard());

            return result;
        }

        /** Returns <code>true</code> if two instances of this object are equal. */
        public boolean equals(
            final Object obj
        ) {
            if (this != obj) {
                if (obj instanceof ArgumentPart) {
                    // Compares by the part's properties rather than its class, so any two single
                    // wildcards are equal.
                    return isLiteral() == ((ArgumentPart)obj).isLiteral() &&
                    StringUtil.areReferencesEqual (getLiteralValue(), ((ArgumentPart)obj).getLiteralValue()) &&
                    isSingleCharWildcard() == ((ArgumentPart)obj).isSingleCharWildcard() &&
                    isMultiCharWildcard() == ((ArgumentPart)obj).isMultiCharWildcard();
                }

                return false;
            }

            return true;
        }
    }

    /** Represents a literal portion of an argument in a partial match operation. */
    private static class LiteralPart extends ArgumentPart {
        private final String m_value;

        LiteralPart(
            final String value
        ) {
            m_value = value;
        }

        LiteralPart(
            final LiteralPart part
        ) {
            m_value = part.getLiteralValue();
        }

        /** Returns <code>true</code> all literal parts return <code>true</code> for this operation. */
        public boolean isLiteral() {
            return true;
        }

        public String getLiteralValue() {
            return m_value;
        }

        /** Returns the string of this part, with wildcard and escape characters escaped. */
        public String toString() {
            // For example, the value "a*b" prints as "a\\*b". A null value prints as "".
            if (m_value != null) {
                final StringBuilder sb = new StringBuilder();

                for (int i = 0; i < m_value.length(); ++i) {
                    final char c = m_value.charAt (i);

                    switch (c) {
                    case SINGLE_CHAR_WILDCARD:
                    case MULTI_CHAR_WILDCARD:
                    case ESCAPE_CHAR:
                        sb.append (ESCAPE_CHAR);
                        break;
                    }

                    sb.append (c);
                }

                return sb.toString();
            }

            return "";
        }
    }

    /** Represents a single-character wildcard character in a partial match operation. A single-character wildcard
     * argument is represented by the <code>?</code> character. */
    private static class SingleWildcardPart extends ArgumentPart {
        static final SingleWildcardPart INSTANCE = new SingleWildcardPart();

        /** Always returns <code>true</code>. */
        public boolean isSingleCharWildcard() {
            return true;
        }

        /** Returns the string &quot;?&quot;. */
        public String toString() {
            return SINGLE_CHAR_WILDCARD_STR;
        }
    }

    /** Represents a multiple-character wildcard character in a partial match operation. A multi-character wildcard
     * argument is represented by the <code>*</code> character. */
    private static class MultiWildcardPart extends ArgumentPart {
        static final MultiWildcardPart INSTANCE = new MultiWildcardPart();

        /** Always returns <code>true</code>. */
        public boolean isMultiCharWildcard() {
            return true;
        }

        /** Returns the string &quot;*&quot;. */
        public String toString() {
            return MULTI_CHAR_WILDCARD_STR;
        }
    }
}
