package internal.atlaslite.jcce.expressions.select.eval;

import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.expressions.select.structure.SelectExpressionImpl;

/**
 * Evaluates a select expression against a source and a target object. The evaluator tree is built
 * once, from the expression and the schemas of the two sides, and can be evaluated many times.
 */
public class ExpressionEvaluator {
    /**
     * How attributes with several values are compared.
     */
    public enum MultiValueMethod {
        /** Compare only the first value of each side. */
        MATCH_FIRST,

        /** Every left value must match some right value. */
        MATCH_ALL,

        /** Some left value must match some right value. */
        MATCH_ANY,

        /** Both sides must have as many values, matching in order. */
        MATCH_EXACT
    }

    /** Root of the evaluator tree. */
    private final Evaluator m_evaluator;

    /** How attributes with several values are compared. */
    private final MultiValueMethod m_valueMethod;

    /**
     * Build an evaluator for an expression.
     *
     * @param expr The expression, as built by the builder, XML or tree factories.
     * @param sourceSchema Schema of the source object.
     * @param targetSchema Schema of the target object.
     * @param valueMethod How attributes with several values are compared.
     */
    public ExpressionEvaluator(final SelectExpression expr, final EvaluationSchema sourceSchema,
                               final EvaluationSchema targetSchema, final MultiValueMethod valueMethod) {
        // The cast requires the builder's implementation; any other SelectExpression fails here
        // with ClassCastException. The tree is built once and reused by every evaluate call.
        m_evaluator = Evaluator.construct((SelectExpressionImpl) expr, sourceSchema, targetSchema);
        // Stored unchecked; a null method is kept as is.
        m_valueMethod = valueMethod;
    }

    /**
     * Get how attributes with several values are compared.
     *
     * @return The multi-value method.
     */
    public MultiValueMethod getValueMethod() {
        return m_valueMethod;
    }

    /**
     * Evaluate the expression.
     *
     * @param source The source object.
     * @param target The target object.
     * @return Whether the objects satisfy the expression.
     * @throws ExpressionEvaluationException If a numeric attribute has no readable value.
     */
    public boolean evaluate(final EvaluationObject source, final EvaluationObject target) throws ExpressionEvaluationException {
        // Passes this evaluator so the tree can read the multi-value method; source and target go
        // to the tree unchanged on every call.
        return m_evaluator.evaluate(this, source, target);
    }
}
