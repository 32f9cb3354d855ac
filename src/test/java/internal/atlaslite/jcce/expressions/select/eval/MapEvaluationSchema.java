package internal.atlaslite.jcce.expressions.select.eval;

import internal.atlaslite.jcce.expressions.select.eval.convert.DateTimeToNumber;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * A caller's schema for the tests: attributes are text unless declared number, date-time (a number
 * read through {@link DateTimeToNumber}) or big integer.
 */
public class MapEvaluationSchema
    implements EvaluationSchema
{
    /** Value type of each declared attribute. */
    private final Map<String, ValueType> m_types = new HashMap<>();

    /** Number converter of each date-time attribute. */
    private final Map<String, ValueConverter<Long>> m_converters = new HashMap<>();

    /**
     * Declare attributes compared as numbers.
     *
     * @param names The attribute names.
     * @return This schema.
     */
    public MapEvaluationSchema number(final String... names)
    {
        for (final String name : names)
        {
            m_types.put(name, ValueType.NUMBER);
        }
        return this;
    }

    /**
     * Declare an attribute holding a date-time, compared as a number through a converter.
     *
     * @param name The attribute name.
     * @param converter The converter between its text and milliseconds.
     * @return This schema.
     */
    public MapEvaluationSchema dateTime(final String name, final ValueConverter<Long> converter)
    {
        // A date-time is typed NUMBER; only the converter stored with it sets it apart from a
        // plain number.
        m_types.put(name, ValueType.NUMBER);
        m_converters.put(name, converter);
        return this;
    }

    /**
     * Declare an attribute compared as a big integer.
     *
     * @param name The attribute name.
     * @return This schema.
     */
    public MapEvaluationSchema bigInteger(final String name)
    {
        m_types.put(name, ValueType.BIG_INTEGER);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public ValueType getValueType(final String attrName)
    {
        // Undeclared attributes are text.
        return m_types.getOrDefault(attrName, ValueType.STRING);
    }

    /** {@inheritDoc} */
    @Override
    public ValueConverter<Long> getNumberConverter(final String attrName)
    {
        // Null for every attribute not declared through dateTime; MapEvaluationObject then falls
        // back to the plain number converter.
        return m_converters.get(attrName);
    }

    /** {@inheritDoc} */
    @Override
    public ValueConverter<BigInteger> getBigIntegerConverter(final String attrName)
    {
        // Always null: MapEvaluationObject parses big integers itself.
        return null;
    }
}
