package internal.atlaslite.jcce.expressions.select;

import internal.atlaslite.jcce.i18n.resources.ClassResources;

import java.util.Locale;

/** Operators that can be used within select expressions. */
public enum Operator {
    /** The logical <code>AND</code> operator. */
    AND("&", true),

    /** The logical <code>OR</code> operator. */
    OR("|", true),

    /** The logical <code>NOT</code> operator. */
    NOT("!", true),

    /** The <code>equality</code> operator. */
    EQUAL("="),

    /** The <code>less than</code> operator. */
    LESS_THAN("<"),

    /** The <code>less than or equal</code> operator. */
    LESS_THAN_OR_EQUAL("<="),

    /** The <code>greater than</code> operator. */
    GREATER_THAN(">"),

    /** The <code>greater than or equal</code> operator. */
    GREATER_THAN_OR_EQUAL(">="),

    /** The <code>partial match</code> operator. */
    PARTIAL_MATCH("*="),

    /** The <code>non-null</code> operator. */
    NOT_NULL("!null");

    private final String shortName;
    private final boolean logical;

    /**
     * Localized text is looked up under the enum constant name. getLocalizedExpression uses the
     * key name() + ".formatted", so renaming a constant breaks its resource keys.
     */
    private static final ClassResources RESOURCES = new ClassResources(Operator.class);

    Operator(
        final String symbol
    ) {
        this(symbol, false);
    }

    /**
     * logical is true only for AND, OR and NOT.
     */
    Operator(
        final String symbol,
        final boolean logical
    ) {
        shortName = symbol;
        this.logical = logical;
    }

    /** Returns a short name for this enumeration. */
    public String toShortString() {
        return shortName;
    }

    /** Returns <code>true</code> if this operator is a logical operator. */
    public boolean isLogical() {
        return logical;
    }

    /** Returns the localized string for this operator. */
    public String getLocalizedString(
        final Locale locale
    ) {
        return RESOURCES.getSelectorString(name(), locale);
    }

    /** Returns the localized description of this operator. */
    public String getLocalizedDescription(
        final Locale locale
    ) {
        return RESOURCES.getDescriptionString(name(), locale);
    }

    /** Returns a localized expression for this operator, formatted with the given operands.
     *
     * @param locale The locale to use for localization.
     * @param operands The operands to format into the expression.
     * @return A string containing the formatted expression.
     */
    public String getLocalizedExpression(
        final Locale locale,
        final String... operands
    ) {
        return RESOURCES.getString(name() + ".formatted", locale, operands);
    }
}
