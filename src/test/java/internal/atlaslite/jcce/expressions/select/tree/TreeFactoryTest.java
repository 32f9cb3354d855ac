/*
 * Converts expressions to ExpNode trees with TreeFactory and back, checking that the rebuilt
 * expression evaluates like the original on a set of targets. It also checks that fromTree drops
 * nodes that a factory's mode cannot use. A logical node left with one child collapses into that
 * child, and null comes back when the only node is dropped. Finally it checks that the node
 * constructors reject ill-formed operands up front.
 */
package internal.atlaslite.jcce.expressions.select.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.expressions.select.builder.SelectExpressionBuilder;
import internal.atlaslite.jcce.expressions.select.eval.ExpressionEvaluator;
import internal.atlaslite.jcce.expressions.select.eval.ExpressionEvaluator.MultiValueMethod;
import internal.atlaslite.jcce.expressions.select.eval.MapEvaluationObject;
import internal.atlaslite.jcce.expressions.select.eval.MapEvaluationSchema;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Turns expressions into editable trees and back with {@link TreeFactory}.
 */
class TreeFactoryTest
{
    /** age and level are numbers. */
    private static final MapEvaluationSchema SCHEMA = new MapEvaluationSchema().number("age", "level");

    /**
     * Evaluate an expression against a target object.
     */
    private static boolean evaluate(SelectExpression expr, MapEvaluationObject target) throws Exception
    {
        // The source object is empty because only target attributes are read.
        return new ExpressionEvaluator(expr, SCHEMA, SCHEMA, MultiValueMethod.MATCH_ANY)
            .evaluate(new MapEvaluationObject(SCHEMA), target);
    }

    @Test
    void treeRoundTripEvaluatesTheSame() throws Exception
    {
        // (t[cn] *= "j*h?" OR 18 <= t[age]) AND NOT (5 < t[level])
        SelectExpression expr = SelectExpressionBuilder.newGeneralInstance()
            .lparen().target("cn").like().value("j*h?").or().value(18).lessThanOrEqual().target("age").rparen()
            .and().not().lparen().value(5).lessThan().target("level").rparen()
            .toExpression();
        TreeFactory<SelectExpression> factory = TreeFactory.newGeneralInstance();
        // toTree and then fromTree on the same factory give the copy whose results are compared
        // with the original's.
        SelectExpression copy = factory.fromTree(factory.toTree(expr));

        // Each row is cn, age, level. Tracing John, 1, 6: John matches j*h?, but 5 < 6 makes the
        // NOT false, so the row expects false. With level 5 instead, 5 < 5 fails and the NOT
        // holds.
        String[][] targets = {{"John", "1", "1"}, {"Mary", "18", "1"}, {"Mary", "17", "1"}, {"John", "1", "5"}, {"John", "1", "6"}};
        // Mary with age 18 passes through 18 <= 18, while age 17 leaves the OR false.
        boolean[] expected = {true, true, false, true, false};
        for (int i = 0; i < targets.length; ++i)
        {
            MapEvaluationObject target = new MapEvaluationObject(SCHEMA)
                .with("cn", targets[i][0]).with("age", targets[i][1]).with("level", targets[i][2]);
            assertEquals(expected[i], evaluate(expr, target), Arrays.toString(targets[i]));
            // The copy's string form is part of the message, so a disagreeing row shows how the
            // round trip rebuilt the expression.
            assertEquals(expected[i], evaluate(copy, target), copy + " " + Arrays.toString(targets[i]));
        }
    }

    @Test
    void normalizingDropsNodesTheModeCannotUse() throws Exception
    {
        TreeFactory<SelectExpression> general = TreeFactory.newGeneralInstance();
        // An empty attribute name makes this node unusable, so fromTree drops it.
        ExpNode unnamed = general.newRelationalNode(general.newTargetAttrOperand(""), Operator.EQUAL, general.newConstantOperand("2"));
        ExpNode valid = general.newRelationalNode(general.newTargetAttrOperand("a"), Operator.EQUAL, general.newConstantOperand("1"));
        // With the unnamed child gone, the AND has a single child and comes back as that
        // comparison alone.
        assertEquals("=(t[a],\"1\")", general.fromTree(general.newLogicalNode(Operator.AND, Arrays.asList(unnamed, valid))).toString());
        // When the only node is dropped, fromTree returns null.
        assertNull(general.fromTree(general.newUnaryOperandNode(Operator.NOT_NULL, general.newTargetAttrOperand(""))));

        // Matching trees keep only comparisons of a target attribute with a source attribute or constant
        TreeFactory<MatchingExpression> matching = TreeFactory.newMatchingInstance();
        // A comparison whose only attribute is a source attribute is dropped by the matching
        // factory.
        ExpNode sourceOnly = matching.newRelationalNode(matching.newSourceAttrOperand("x"), Operator.EQUAL, matching.newConstantOperand("1"));
        ExpNode mixed = matching.newRelationalNode(matching.newSourceAttrOperand("b"), Operator.LESS_THAN, matching.newTargetAttrOperand("a"));
        // The mixed comparison survives with its source operand kept first, and the one-child OR
        // collapses to it.
        assertEquals("<(s[b],t[a])",
            matching.fromTree(matching.newLogicalNode(Operator.OR, Arrays.asList(sourceOnly, mixed))).toString());

        // The node constructors throw IllegalArgumentException for NOT with two children, NOT_NULL
        // on a constant, and a comparison of two constants.
        assertThrows(IllegalArgumentException.class, () -> general.newLogicalNode(Operator.NOT, Arrays.asList(valid, valid)));
        assertThrows(IllegalArgumentException.class, () -> general.newUnaryOperandNode(Operator.NOT_NULL, general.newConstantOperand("1")));
        assertThrows(IllegalArgumentException.class,
            () -> general.newRelationalNode(general.newConstantOperand("1"), Operator.EQUAL, general.newConstantOperand("2")));
    }
}
