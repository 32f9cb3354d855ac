package internal.atlaslite.jcce.expressions.select.eval;

import java.math.BigInteger;
import java.util.Collection;

/**
 * An object whose attribute values an expression is evaluated against. The caller supplies the
 * source and the target objects.
 */
public interface EvaluationObject {
    /**
     * Get the values of an attribute as text.
     *
     * @param attrName Name of the attribute.
     * @return The values; empty, never null, when the attribute has none.
     */
    Collection<? extends String> getStringValue(String attrName);

    /**
     * Get the values of an attribute as numbers, converted as the schema's number converter does.
     *
     * @param attrName Name of the attribute.
     * @return The values; empty, never null, when the attribute has none.
     * @throws Exception If the values cannot be read or converted; evaluation reports the
     *         attribute as missing.
     */
    Collection<? extends Long> getNumberValue(String attrName) throws Exception;

    /**
     * Get the values of an attribute as big integers, converted as the schema's converter for the
     * attribute does. Also called for {@link EvaluationSchema.ValueType#NUMBER} attributes that
     * are compared with {@link EvaluationSchema.ValueType#BIG_INTEGER} ones.
     *
     * @param attrName Name of the attribute.
     * @return The values; empty, never null, when the attribute has none.
     * @throws Exception If the values cannot be read or converted; evaluation reports the
     *         attribute as missing.
     */
    Collection<? extends BigInteger> getBigIntegerValue(String attrName) throws Exception;
}
