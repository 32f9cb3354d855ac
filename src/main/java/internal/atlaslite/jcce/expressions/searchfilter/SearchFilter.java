/*
 * Parses a template string into an ordered list of literal text and named value references, then
 * fills the references from a SourceAttrValues lookup to build a search filter string. The
 * constructor splits the text once into Constant and ValueReference parts. toString(values) walks
 * them in order, appending constants verbatim and, for each reference, the first value of that
 * name with filter special characters escaped. getValueNames reports which names a caller must
 * supply. The part list is filled only in the constructors, and equality and hashing go by the
 * parts.
 */
package internal.atlaslite.jcce.expressions.searchfilter;

import internal.atlaslite.jcce.expressions.select.SourceAttrValues;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;

public class SearchFilter {
    private static final char DELIM = '@';
    private static final char LBRACKET = '{';
    private static final char RBRACKET = '}';

    /**
     * Parts in text order; the parser never yields two adjacent Constants, because literal text is
     * flushed only at a reference or at the end.
     */
    private final Collection<Part> parts;

    /**
     * Single left-to-right scan, with bInValue tracking whether the scan is inside "@{...}". For
     * example "(cn=@{name})" yields Constant "(cn=", ValueReference "name" and Constant ")". Each
     * malformed reference throws InvalidNameReference carrying the whole expression.
     */
    public SearchFilter(String expression) throws IllegalArgumentException {
        parts = new ArrayList<Part>();

        boolean bInValue = false;
        StringBuilder sbPart = new StringBuilder();
        for (int i = 0; i < expression.length(); ++i) {
            final char c = expression.charAt(i);
            if (c == DELIM) {
                // A doubled '@' is a literal '@', inside a name as well as outside; the extra ++i
                // skips the second one.
                final boolean bEscaped = i + 1 < expression.length() && expression.charAt(i + 1) == DELIM;

                if (bEscaped) {
                    sbPart.append(c);
                    ++i;
                }
                else if (i + 1 < expression.length() && expression.charAt(i + 1) == LBRACKET) {
                    // References cannot nest, so "@{" inside a name is rejected.
                    if (bInValue) {
                        throw new InvalidNameReference(expression);
                    }
                    // Flush pending text first so the Constant precedes the reference; an empty
                    // buffer, as with a leading "@{", adds no empty Constant.
                    if (sbPart.length() > 0) {
                        parts.add(new Constant(sbPart.toString()));
                        sbPart.setLength(0);
                    }
                    bInValue = true;
                    ++i;
                }
                else {
                    // A lone '@' followed by neither '@' nor '{', including one at the very end,
                    // is invalid.
                    throw new InvalidNameReference(expression);
                }
            }
            else if (c == RBRACKET && bInValue) {
                // Inside a name "}}" is a literal '}', so "@{a}}b}" names "a}b"; outside a
                // reference '}' is ordinary text.
                final boolean bEscaped = i + 1 < expression.length() && expression.charAt(i + 1) == RBRACKET;

                if (bEscaped) {
                    sbPart.append(c);
                    ++i;
                }
                else if (sbPart.length() == 0) {
                    throw new InvalidNameReference(expression);
                }
                else {
                    parts.add(new ValueReference(sbPart.toString()));
                    sbPart.setLength(0);
                    bInValue = false;
                }
            }
            else {
                sbPart.append(c);
            }
        }

        // At end of input, an unclosed reference is invalid whether or not it has name text, as in
        // "x@{" or "x@{a"; otherwise leftover text becomes the final Constant.
        if (sbPart.length() > 0) {
            if (bInValue) {
                throw new InvalidNameReference(expression);
            }
            parts.add(new Constant(sbPart.toString()));
        }
        else if (bInValue) {
            throw new InvalidNameReference(expression);
        }
    }

    /**
     * Each part is replaced by its copyOf, so the new filter holds its own part objects with the
     * same strings.
     */
    public SearchFilter(
        final SearchFilter src
    ) {
        parts = new ArrayList<Part>(src.getParts().size());

        for (final Part part: src.getParts()) {
            parts.add(part.copyOf());
        }
    }

    /**
     * Replaces backslash, '*', '(', ')' and NUL with a backslash and two hex digits of the
     * character code, so "a*b" becomes "a\2ab".
     */
    private static String escapeFilterValue(
        final String value
    ) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < value.length(); ++i) {
            final char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }

        return sb.toString();
    }

    protected Collection<? extends Part> getParts() {
        return parts;
    }

    public static String escapeNameReference(
        final String value
    ) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < value.length(); ++i) {
            final char c = value.charAt(i);
            if (c == DELIM) {
                sb.append(DELIM);
            }
            else if (c == RBRACKET) {
                sb.append(RBRACKET);
            }

            sb.append(c);
        }

        return sb.toString();
    }

    /**
     * Names come from ValueReference parts in text order, duplicates kept, so "@{a}@{a}" gives [a,
     * a]; Constants return null and are skipped.
     */
    public Collection<String> getValueNames() {
        Collection<String> result = new ArrayList<String>(parts.size());

        for (final Part part: getParts()) {
            if (part.getValueName() != null) {
                result.add(part.getValueName());
            }
        }

        return result;
    }

    /**
     * Every part appends to one shared builder; references read their values from the given
     * lookup.
     */
    public String toString(
        final SourceAttrValues values
    ) {
        StringBuilder result = new StringBuilder();

        for (final Part part: getParts()) {
            part.toString(result, values);
        }

        return result.toString();
    }

    /**
     * Constants appear as their stored text and references as "@{name}".
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        for (final Part part: getParts()) {
            result.append(part);
        }

        return result.toString();
    }

    @Override
    public int hashCode() {
        int result = 0;

        for (final Part part: getParts()) {
            result = HashCodeUtil.hash(result, part.hashCode());
        }

        return result;
    }

    @Override
    public boolean equals(
        final Object obj
    ) {
        // Equal to itself or to another SearchFilter whose parts CollectionUtil.equals accepts;
        // any other type is unequal.
        if (this != obj) {
            if (obj instanceof SearchFilter) {
                return CollectionUtil.equals(getParts(), ((SearchFilter)obj).getParts());
            }

            return false;
        }

        return true;
    }

    private abstract class Part {
        /** If this part references a value name then this method will return the value name */
        public String getValueName() {
            return null;
        }

        public abstract void toString(StringBuilder sb, SourceAttrValues src);

        public abstract Part copyOf();
    }

    private class Constant extends Part {
        private final String value;

        Constant(
            final String value
        ) {
            this.value = value;
        }

        public void toString(StringBuilder sb, SourceAttrValues src) {
            sb.append(value);
        }

        public String toString() {
            return value;
        }

        /**
         * Hash of the text, or 0 for null, in line with equals comparing the text of two
         * Constants.
         */
        public int hashCode() {
            return (toString() != null) ? toString().hashCode() : 0;
        }

        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof Constant) {
                    return StringUtil.areReferencesEqual(toString(), obj.toString());
                }

                return false;
            }

            return true;
        }

        public Part copyOf() {
            return new Constant(value);
        }
    }

    /**
     * Stands for "@{name}" and is replaced by a looked-up value when the filter is rendered.
     */
    private class ValueReference extends Part {
        private final String name;

        ValueReference(
            final String name
        ) {
            this.name = name;
        }

        public String getValueName() {
            return name;
        }

        public void toString(StringBuilder sb, SourceAttrValues src) {
            // Appends only the first value of a multi-valued attribute, with filter special
            // characters escaped.
            sb.append(escapeFilterValue(String.valueOf(CollectionUtil.getFirst(src.getValues(getValueName())))));
        }

        public String toString() {
            StringBuilder result = new StringBuilder();

            result.append(DELIM);
            result.append(LBRACKET);
            result.append(getValueName());
            result.append(RBRACKET);

            return result.toString();
        }

        public int hashCode() {
            return (getValueName() != null) ? getValueName().hashCode() : 0;
        }

        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof ValueReference) {
                    return StringUtil.areReferencesEqual(getValueName(), ((ValueReference)obj).getValueName());
                }

                return false;
            }

            return true;
        }

        public Part copyOf() {
            return new ValueReference(name);
        }
    }

    /**
     * Thrown for every parse error; the message repeats the expression and states the "@{name}"
     * and "@@" rules.
     */
    private static class InvalidNameReference extends IllegalArgumentException {
        InvalidNameReference(
            final String expression
        ) {
            super("Search filter \"" +
                  expression +
                  "\" is invalid. Name references must be of the form \"" +
                  DELIM +
                  LBRACKET +
                  "name" +
                  RBRACKET +
                  "\"." +
                  "If a literal '" +
                  DELIM +
                  "' is needed double it: \"" +
                  DELIM +
                  DELIM +
                  '"');
        }
    }
}
