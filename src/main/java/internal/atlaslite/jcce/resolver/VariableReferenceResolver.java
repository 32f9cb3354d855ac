package internal.atlaslite.jcce.resolver;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableReferenceResolver {

    // -------------------------------------------------- static references

    private static final Pattern PATTERN = Pattern.compile("(\\$\\{([^\\}]+)\\})");
    /**
     * Anchored form of PATTERN: the whole text must be one reference.
     */
    private static final Pattern PATTERN_FULL_REF = Pattern.compile("^(\\$\\{([^\\}]+)\\})$");
    private static final int REFERENCE_GROUP = 1;
    private static final int VARIABLE_NAME_GROUP = 2;
    private static final String EMPTY_STRING = "";

    // -------------------------------------------------- public API

    /**
     * Resolves variable references within the specified string, using
     * system properties and environment variables.
     * 
     * @param value the string containing variable references
     *
     * @return the input string with substitutions made
     */
    public static String resolveReferences(String value) {
        return resolveReferences(value, null);
    }

    /**
     * Resolves variable references within the specified string, using the
     * specified properties, then system properties and environment variables.
     *
     * @param value the string containing variable references
     * @param properties the properties used to resolve variable references
     *
     * @return the input string with substitutions made
     */
    public static String resolveReferences(String value, Properties properties) {

        if (value == null || value.isEmpty()) {
            return value;
        }

        Matcher matcher = PATTERN.matcher(value);
        if (matcher.find()) {
            StringBuffer sb = new StringBuffer();
            do {
                int pos = matcher.start(REFERENCE_GROUP);
                // A preceding '$' marks the escape "$${name}": the inner "${name}" is written
                // literally without its first '$', so "$${a}" becomes "${a}". The first '$' was
                // already copied as text before the match.
                if (pos > 0 && value.charAt(pos - 1) == '$') {
                    matcher.appendReplacement(
                            sb,
                            Matcher.quoteReplacement(
                                matcher.group(REFERENCE_GROUP).substring(1)
                            )
                    );
                } else {
                    String variable = matcher.group(VARIABLE_NAME_GROUP);
                    String deflt = null;
                    if (variable.contains(":")) {
                        // Splits at the first colon, so "${a:b:c}" looks up "a" with the default
                        // "b:c".
                        deflt = variable.substring(variable.indexOf(":") + 1);
                        variable = variable.substring(0, variable.indexOf(":")); 
                    }
                    String result = (properties != null) ? properties.getProperty(variable) : null;
                    // Lookup order is given properties, then system properties, then environment;
                    // an undefined value in one source falls through to the next.
                    if (!StringUtil.isDefined(result)) {
                        result = System.getProperty(variable);
                        if (!StringUtil.isDefined(result)) {
                            result = System.getenv(variable);
                            if (!StringUtil.isDefined(result)) {
                                if (StringUtil.isDefined(deflt)) {
                                    result = deflt;
                                } else {
                                    // An unresolved reference with no default becomes an empty
                                    // string, not left in place.
                                    result = EMPTY_STRING;
                                }
                            }
                        }
                    }
                    matcher.appendReplacement(
                            sb,
                            Matcher.quoteReplacement(result)
                    );
                }
            } while (matcher.find());
            matcher.appendTail(sb);
            value = sb.toString();
        }
        return value;

    }

    /**
     * Tests a string to determine if there are any variable references.
     * @param value the value to test
     * @return true if there are variable references, or false if none
     */
    public static boolean anyReferences(String value) {
        boolean result = false;
        if (value != null && !value.isEmpty()) {
            Matcher matcher = PATTERN.matcher(value);
            if (matcher.find()) {
                do {
                    int pos = matcher.start(REFERENCE_GROUP);
                    // Escaped references ("$${...}") do not count; true on the first unescaped
                    // one.
                    if (pos == 0 || value.charAt(pos - 1) != '$') {
                        result = true;
                        break;
                    }
                } while (matcher.find());
            }
        }
        return result;
    }

    /**
     * Escapes any variable references by converting the initial beginning
     * sequence "${" into "$${".
     * 
     * @param value the value to inspect
     * 
     * @return the value that has been updated to reflect escaped variable
     *  references
     */
    public static String escapeReferences(String value) {
        if (StringUtil.isDefined(value)) {
            Matcher m = PATTERN.matcher(value);
            if (m.find()) {
                StringBuffer sb = new StringBuffer();
                StringBuilder matcher = new StringBuilder();
                do {
                    int pos = m.start(REFERENCE_GROUP);
                    // Already escaped references are not matched for replacement and are copied
                    // unchanged by the next appendReplacement or appendTail.
                    if (pos < 1 || value.charAt(pos - 1) != '$') {
                        String name = m.group(VARIABLE_NAME_GROUP);
                        matcher.setLength(0);
                        matcher.append("$${").append(name).append('}');
                        m.appendReplacement(sb, Matcher.quoteReplacement(matcher.toString()));
                    }
                } while (m.find());
                m.appendTail(sb);
                value = sb.toString();
            }
        }
        return value;
    }

    /**
     * Parses the specified string into a {@link ParsedReference} object.
     * If the string does not exactly match the format {@code ${variable}}
     * or {@code ${variable:defaultValue}}, this method will return null.
     * 
     * @param text the string to parse
     * 
     * @return the parsed reference object, or null if the input string
     *  does not match the required state
     */
    public static ParsedReference parseReference(String text) {
        if (!StringUtil.isDefined(text)) {
            return null;
        }
        
        Matcher m = PATTERN_FULL_REF.matcher(text);
        if (!m.matches()) {
            return null;
        }
        
        int pos = m.start(REFERENCE_GROUP);
        // With the anchored pattern the match always starts at index 0, so this test never rejects
        // anything.
        if (pos > 0 && text.charAt(pos - 1) == '$') {
            return null;
        }
        
        String name;
        String deflt = null;
        
        name = m.group(VARIABLE_NAME_GROUP);
        if (name.contains(":")) {
            deflt = name.substring(name.indexOf(":") + 1);
            name = name.substring(0, name.indexOf(":")); 
        }
        
       return new ParsedReference(name, deflt);
    }
    
    // -------------------------------------------------- supporting classes

    /**
     * Represents a reference variable.
     */
    public static class ParsedReference 
    implements HasBuildString {
        
        private final String m_propertyName;
        private final String m_defaultValue;
        
        // -------------------------------------------------- constructors
        
        private ParsedReference(String propertyName, String defaultValue) {
            m_propertyName = propertyName;
            // An empty default such as in "${a:}" is passed through StringUtil.notEmpty and is not
            // stored as given.
            m_defaultValue = StringUtil.notEmpty(defaultValue);
        }
        
        // -------------------------------------------------- public API
        
        /**
         * Retrieves the name of the referenced property.
         * @return the name of the referenced property
         */
        public String getPropertyName() {
            return m_propertyName;
        }
        
        /**
         * Retrieves the default value defined for the reference.
         * 
         * @return the default value defined for the reference
         */
        public String getDefaultValue() {
            return m_defaultValue;
        }

        // -------------------------------------------------- HasBuildString implementation

        @Override
        public StringBuilder buildString(StringBuilder sb, int indent) {
            sb.append(StringUtil.getSpaces(indent)).append(getPropertyName());
            if (StringUtil.isDefined(getDefaultValue())) {
                sb.append(':').append(getDefaultValue());
            }
            return sb;
        }

        @Override
        public final String toString() {
            return buildString(new StringBuilder(32), 0).toString();
        }
    } // end of ParsedReference class
    
} // end of VariableReferenceResolver class
