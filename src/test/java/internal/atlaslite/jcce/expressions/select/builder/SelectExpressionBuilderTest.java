/*
 * Builds select expressions from fluent token calls, where toExpression parses the token sequence.
 * The tests check that an already built expression can be embedded with expression() without
 * losing its grouping, and that ill-formed sequences fail with ExpressionParseException. Results
 * are checked both through the prefix string form and by evaluating against map-backed objects.
 */
package internal.atlaslite.jcce.expressions.select.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.expressions.select.ExpressionParseException;
import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.expressions.select.eval.ExpressionEvaluator;
import internal.atlaslite.jcce.expressions.select.eval.ExpressionEvaluator.MultiValueMethod;
import internal.atlaslite.jcce.expressions.select.eval.MapEvaluationObject;
import internal.atlaslite.jcce.expressions.select.eval.MapEvaluationSchema;

import org.junit.jupiter.api.Test;

/**
 * Builds expressions token by token and from sub-expressions with {@link SelectExpressionBuilder}.
 */
class SelectExpressionBuilderTest
{
    /** Every attribute is text. */
    private static final MapEvaluationSchema SCHEMA = new MapEvaluationSchema();

    /**
     * Evaluate an expression against a target object.
     */
    private static boolean evaluate(SelectExpression expr, MapEvaluationObject target) throws Exception
    {
        // Both schema arguments are the same all-text schema, and the source object is empty,
        // because these expressions read only target attributes.
        return new ExpressionEvaluator(expr, SCHEMA, SCHEMA, MultiValueMethod.MATCH_ANY)
            .evaluate(new MapEvaluationObject(SCHEMA), target);
    }

    @Test
    void subExpressionKeepsItsGrouping() throws Exception
    {
        // a = 1 OR (b = 2 AND c = 3)
        SelectExpression or = SelectExpressionBuilder.newGeneralInstance()
            .target("a").equal().value("1").or()
            .lparen().target("b").equal().value("2").and().target("c").equal().value("3").rparen()
            .toExpression();
        // Replaying a whole expression through expression() must give the same prefix string as
        // the original.
        SelectExpression replayed = SelectExpressionBuilder.newGeneralInstance().expression(or).toExpression();
        assertEquals(or.toString(), replayed.toString());
        MapEvaluationObject onlyA = new MapEvaluationObject(SCHEMA).with("a", "1");
        // With only a set, a = 1 makes the outer OR true, while the missing b and c compare false.
        // If the grouping were lost and read as (a = 1 OR b = 2) AND c = 3, the result would be
        // false.
        assertTrue(evaluate(replayed, onlyA));

        // NOT (a = 1 AND b = 2), embedded after another comparison
        SelectExpression not = SelectExpressionBuilder.newGeneralInstance()
            .not().lparen().target("a").equal().value("1").and().target("b").equal().value("2").rparen()
            .toExpression();
        SelectExpression embedded = SelectExpressionBuilder.newGeneralInstance()
            .target("d").equal().value("4").and().expression(not).toExpression();
        // In the prefix form the embedded NOT appears unchanged as the second operand of the AND,
        // and constants are quoted.
        assertEquals("&(=(t[d],\"4\")," + not + ")", embedded.toString());
        // b = 9 makes the inner AND false, so the NOT holds, and d = 4 completes the match.
        assertTrue(evaluate(embedded, new MapEvaluationObject(SCHEMA).with("a", "1").with("b", "9").with("d", "4")));
        // a = 1 and b = 2 make the inner AND true, so the NOT fails and with it the whole
        // expression.
        assertFalse(evaluate(embedded, new MapEvaluationObject(SCHEMA).with("a", "1").with("b", "2").with("d", "4")));
    }

    @Test
    void malformedTokenSequencesAreRejected()
    {
        // An unclosed left parenthesis, then a stray right parenthesis, then no tokens at all are
        // each rejected.
        assertThrows(ExpressionParseException.class, () -> SelectExpressionBuilder.newGeneralInstance()
            .lparen().target("a").equal().value("1").toExpression());
        assertThrows(ExpressionParseException.class, () -> SelectExpressionBuilder.newGeneralInstance()
            .target("a").equal().value("1").rparen().toExpression());
        assertThrows(ExpressionParseException.class, () -> SelectExpressionBuilder.newGeneralInstance().toExpression());
        // NOT of a bare attribute, two comparisons without an operator, two constants
        assertThrows(ExpressionParseException.class, () -> SelectExpressionBuilder.newGeneralInstance()
            .not().target("a").toExpression());
        assertThrows(ExpressionParseException.class, () -> SelectExpressionBuilder.newGeneralInstance()
            .target("a").equal().value("1").target("b").equal().value("2").toExpression());
        assertThrows(ExpressionParseException.class, () -> SelectExpressionBuilder.newGeneralInstance()
            .value("1").equal().value("2").toExpression());
        // A partial match needs a valid pattern on one side
        assertThrows(ExpressionParseException.class, () -> SelectExpressionBuilder.newGeneralInstance()
            .target("a").like().target("b").toExpression());
        // The pattern x** is rejected as invalid even though its other side is a target attribute.
        assertThrows(ExpressionParseException.class, () -> SelectExpressionBuilder.newGeneralInstance()
            .target("a").like().value("x**").toExpression());
        // Matching expressions compare a target attribute with a source attribute or a constant
        assertThrows(ExpressionParseException.class, () -> SelectExpressionBuilder.newMatchingInstance()
            .source("a").equal().value("1").toExpression());
        // A not-null test on a source attribute is rejected as well, so the attribute under test
        // must be a target one.
        assertThrows(ExpressionParseException.class, () -> SelectExpressionBuilder.newMatchingInstance()
            .notNull().source("a").toExpression());
    }
}
