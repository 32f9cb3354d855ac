package internal.atlaslite.jcce.expressions.select.eval;

import internal.atlaslite.jcce.expressions.select.eval.convert.BigIntegerConverter;
import internal.atlaslite.jcce.expressions.select.eval.convert.NumberConverter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A caller's evaluation object for the tests: attribute values are held as text and converted on
 * request with the converters its schema names, as the {@link EvaluationObject} contract asks.
 */
public class MapEvaluationObject
    implements EvaluationObject
{
    /** Schema naming each attribute's converter. */
    private final EvaluationSchema m_schema;

    /** Text values of each attribute. */
    private final Map<String, List<String>> m_values = new HashMap<>();

    /**
     * Create an object without values.
     *
     * @param schema Schema naming each attribute's converter.
     */
    public MapEvaluationObject(final EvaluationSchema schema)
    {
        m_schema = schema;
    }

    /**
     * Set the values of an attribute.
     *
     * @param name The attribute name.
     * @param values Its values as text.
     * @return This object.
     */
    public MapEvaluationObject with(final String name, final String... values)
    {
        // Values keep the order given, which the MATCH_FIRST and MATCH_EXACT tests rely on.
        // Calling with no values stores an empty list, the same as an unset attribute.
        m_values.put(name, Arrays.asList(values));
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public Collection<? extends String> getStringValue(final String attrName)
    {
        // An unset attribute yields an empty collection, never null; the evaluator treats that as
        // a missing value.
        return m_values.getOrDefault(attrName, Collections.emptyList());
    }

    /** {@inheritDoc} */
    @Override
    public Collection<? extends Long> getNumberValue(final String attrName)
    {
        final ValueConverter<Long> schemaConverter = m_schema.getNumberConverter(attrName);
        // Only date-time attributes have a converter in the schema; all others use the plain
        // number converter.
        final ValueConverter<Long> converter = (null == schemaConverter) ? NumberConverter.CONVERTER : schemaConverter;
        final List<Long> result = new ArrayList<>();
        for (final String text : getStringValue(attrName))
        {
            final Long value = converter.convert(text);
            // A null result means the text could not be read. Throwing here is what the evaluator
            // reports as MissingValueException, with this exception as its cause.
            if (null == value)
            {
                throw new IllegalArgumentException("Not a number: " + text);
            }
            result.add(value);
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public Collection<? extends BigInteger> getBigIntegerValue(final String attrName)
    {
        // A NUMBER attribute, date-times included, is widened from its longs so that its converter
        // still applies; a date-time's text would not parse as an integer.
        if (EvaluationSchema.ValueType.NUMBER == m_schema.getValueType(attrName))
        {
            final List<BigInteger> result = new ArrayList<>();
            for (final Long value : getNumberValue(attrName))
            {
                result.add(BigInteger.valueOf(value.longValue()));
            }
            return result;
        }
        final List<BigInteger> result = new ArrayList<>();
        for (final String text : getStringValue(attrName))
        {
            final BigInteger value = new BigIntegerConverter().convert(text);
            if (null == value)
            {
                throw new IllegalArgumentException("Not an integer: " + text);
            }
            result.add(value);
        }
        return result;
    }
}
