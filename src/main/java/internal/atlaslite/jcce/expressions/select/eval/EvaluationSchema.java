package internal.atlaslite.jcce.expressions.select.eval;

import java.math.BigInteger;

/**
 * Describes how the attributes of an evaluation object are compared: the value type of each
 * attribute and the converters that turn constant text into that type.
 */
public interface EvaluationSchema {
    /**
     * Types an attribute value can be compared as.
     */
    enum ValueType {
        /** Compared as text, ignoring case. */
        STRING,

        /** Compared as a long number. */
        NUMBER,

        /** Compared as an arbitrary-size integer. */
        BIG_INTEGER
    }

    /**
     * Get the comparison type of an attribute.
     *
     * @param attrName Name of the attribute.
     * @return The value type; {@link ValueType#STRING} for an unknown attribute.
     */
    ValueType getValueType(String attrName);

    /**
     * Get the converter for the text of a {@link ValueType#NUMBER} attribute.
     *
     * @param attrName Name of the attribute.
     * @return The converter, or null to use the default number converter.
     */
    ValueConverter<Long> getNumberConverter(String attrName);

    /**
     * Get the converter for the text of a {@link ValueType#BIG_INTEGER} attribute.
     *
     * @param attrName Name of the attribute.
     * @return The converter, or null to use the default big-integer converter.
     */
    ValueConverter<BigInteger> getBigIntegerConverter(String attrName);
}
