/*
 * Evaluates expressions built with the general builder against map-backed source and target
 * objects, where the schema decides how each comparison is made: age as a number, created as a
 * date-time turned into a number by DateTimeToNumber, serial as a big integer, and any other
 * attribute as text. The tests cover a nested expression with wildcards and a source reference,
 * the four ways of combining multi-valued attributes, missing or unconvertible values, how mixed
 * operand types pick a comparison, and which pattern characters partial match treats as special.
 */
package internal.atlaslite.jcce.expressions.select.eval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.expressions.select.builder.SelectExpressionBuilder;
import internal.atlaslite.jcce.expressions.select.eval.ExpressionEvaluator.MultiValueMethod;
import internal.atlaslite.jcce.expressions.select.eval.convert.DateTimeToNumber;

import org.junit.jupiter.api.Test;

/**
 * Evaluates expressions built with {@link SelectExpressionBuilder} against map-backed objects, as a
 * caller of the select area does.
 */
class ExpressionEvaluatorTest
{
    /** Schema of both sides: age is a number, created a date-time, serial a big integer. */
    private static final MapEvaluationSchema SCHEMA = new MapEvaluationSchema()
        .number("age").dateTime("created", DateTimeToNumber.DATE_TIME_CONVERTER).bigInteger("serial");

    /**
     * (t[cn] *= "j*h?" OR t[age] >= 18) AND NOT (t[created] < "2020-01-01T00:00:00Z" AND t[dept] = s[dept])
     */
    private static SelectExpression nested() throws Exception
    {
        // The date limit is passed as text and compared with created through that attribute's
        // number converter, while 18 is passed as a number constant.
        return SelectExpressionBuilder.newGeneralInstance()
            .lparen().target("cn").like().value("j*h?").or().target("age").greaterThanOrEqual().value(18).rparen()
            .and().not()
            .lparen().target("created").lessThan().value("2020-01-01T00:00:00Z")
            .and().target("dept").equal().source("dept").rparen()
            .toExpression();
    }

    /**
     * Build a target object.
     */
    private static MapEvaluationObject target(String cn, String age, String created, String dept)
    {
        // Each attribute gets exactly one text value, and conversion to numbers happens only when
        // the evaluator asks the object for it.
        return new MapEvaluationObject(SCHEMA).with("cn", cn).with("age", age).with("created", created).with("dept", dept);
    }

    /**
     * Evaluate an expression with MATCH_ANY.
     */
    private static boolean evaluate(SelectExpression expr, EvaluationObject source, EvaluationObject target) throws Exception
    {
        // The source object is passed before the target, matching the s[] and t[] sides of the
        // expression.
        return new ExpressionEvaluator(expr, SCHEMA, SCHEMA, MultiValueMethod.MATCH_ANY).evaluate(source, target);
    }

    @Test
    void evaluatesNestedExpressionOverTextNumbersAndDateTimes() throws Exception
    {
        SelectExpression expr = nested();
        // Only dept is set on the source, since it is the one source attribute the expression
        // reads.
        MapEvaluationObject source = new MapEvaluationObject(SCHEMA).with("dept", "Sales");

        // cn matches the pattern; created is not before 2020, so the NOT holds
        assertTrue(evaluate(expr, source, target("John", "9", "2021-06-01T00:00:00Z", "sales")));
        // neither cn nor age (9 < 18 as numbers, though "9" >= "18" as text)
        assertFalse(evaluate(expr, source, target("Mary", "9", "2021-06-01T00:00:00Z", "sales")));
        // Age 18 satisfies t[age] >= 18 numerically, so the OR holds even though Mary does not
        // match j*h?.
        assertTrue(evaluate(expr, source, target("Mary", "18", "2021-06-01T00:00:00Z", "sales")));
        // created before 2020 and dept equal ignoring case: the NOT fails
        assertFalse(evaluate(expr, source, target("John", "30", "2019-12-31T23:59:59.999Z", "SALES")));
        // Support differs from Sales, so the inner AND fails and the NOT holds again despite the
        // early date.
        assertTrue(evaluate(expr, source, target("John", "30", "2019-12-31T23:59:59.999Z", "Support")));
    }

    @Test
    void multiValueMethodsCombineValuesDifferently() throws Exception
    {
        // Compares the target's tags with the source's, which hold a and then b.
        SelectExpression expr = SelectExpressionBuilder.newGeneralInstance().target("tags").equal().source("tags").toExpression();
        MapEvaluationObject source = new MapEvaluationObject(SCHEMA).with("tags", "a", "b");
        // From the expected table: MATCH_FIRST compares only the first values (a with a passes, b
        // with a fails). MATCH_ALL holds when both sides carry the same values in any order.
        // MATCH_ANY holds on any shared value. MATCH_EXACT also needs the same order, so b,a fails
        // where a,b passes.
        String[][] targets = {{"a", "c"}, {"b", "a"}, {"a", "b"}, {"c", "d"}};
        // Per target: MATCH_FIRST, MATCH_ALL, MATCH_ANY, MATCH_EXACT
        boolean[][] expected = {
            {true, false, true, false},
            {false, true, true, false},
            {true, true, true, true},
            {false, false, false, false}};
        MultiValueMethod[] methods = {MultiValueMethod.MATCH_FIRST, MultiValueMethod.MATCH_ALL,
            MultiValueMethod.MATCH_ANY, MultiValueMethod.MATCH_EXACT};
        for (int t = 0; t < targets.length; ++t)
        {
            for (int m = 0; m < methods.length; ++m)
            {
                ExpressionEvaluator evaluator = new ExpressionEvaluator(expr, SCHEMA, SCHEMA, methods[m]);
                // The failure message names the method and the target values, so a wrong cell of
                // the table can be located.
                assertEquals(expected[t][m], evaluator.evaluate(source, new MapEvaluationObject(SCHEMA).with("tags", targets[t])),
                    methods[m] + " " + String.join(",", targets[t]));
            }
        }
    }

    @Test
    void missingNumericValueRaisesWhileMissingTextIsFalse() throws Exception
    {
        MapEvaluationObject source = new MapEvaluationObject(SCHEMA);
        SelectExpression age = SelectExpressionBuilder.newGeneralInstance().target("age").greaterThan().value(10).toExpression();

        // A numeric comparison with no target age raises MissingValueException, whose message
        // names the attribute.
        MissingValueException missing = assertThrows(MissingValueException.class,
            () -> evaluate(age, source, new MapEvaluationObject(SCHEMA)));
        assertTrue(missing.getMessage().contains("age"));
        // A value the object cannot convert is reported the same way, with the object's failure as cause
        MissingValueException bad = assertThrows(MissingValueException.class,
            () -> evaluate(age, source, new MapEvaluationObject(SCHEMA).with("age", "ten")));
        // Here ten makes the object's getNumberValue throw IllegalArgumentException, which the
        // evaluator keeps as the cause.
        assertInstanceOf(IllegalArgumentException.class, bad.getCause());

        SelectExpression cn = SelectExpressionBuilder.newGeneralInstance().target("cn").equal().value("x").toExpression();
        // A text comparison with a missing value is false rather than an error.
        assertFalse(evaluate(cn, source, new MapEvaluationObject(SCHEMA)));

        // NOT_NULL fails while cn is absent and holds once it is set.
        SelectExpression present = SelectExpressionBuilder.newGeneralInstance().notNull().target("cn").toExpression();
        assertFalse(evaluate(present, source, new MapEvaluationObject(SCHEMA)));
        assertTrue(evaluate(present, source, new MapEvaluationObject(SCHEMA).with("cn", "x")));
    }

    @Test
    void comparisonTypeFollowsTheSchema() throws Exception
    {
        // Source values: age 5, read as a number, and cn 10, read as text.
        MapEvaluationObject source = new MapEvaluationObject(SCHEMA).with("age", "5").with("cn", "10");

        // A constant the number converter rejects makes the comparison textual
        SelectExpression text = SelectExpressionBuilder.newGeneralInstance().target("age").equal().value("ten").toExpression();
        // Because ten does not convert to a number, the constant and age compare as text, and TEN
        // still equals ten since text comparison here ignores case.
        assertTrue(evaluate(text, source, new MapEvaluationObject(SCHEMA).with("age", "TEN")));

        // NUMBER against BIG_INTEGER compares as big integers
        SelectExpression big = SelectExpressionBuilder.newGeneralInstance().target("serial").greaterThan().source("age").toExpression();
        // 10^20 exceeds the largest long, so only a big-integer comparison can order it against 5:
        // the positive value is greater, its negative is not.
        assertTrue(evaluate(big, source, new MapEvaluationObject(SCHEMA).with("serial", "100000000000000000000")));
        assertFalse(evaluate(big, source, new MapEvaluationObject(SCHEMA).with("serial", "-100000000000000000000")));

        // NUMBER against text compares as text: "9" sorts after "10"
        SelectExpression mixed = SelectExpressionBuilder.newGeneralInstance().target("age").greaterThan().source("cn").toExpression();
        // Compared as text, 9 sorts after 10 because the first character 9 is greater than 1, so 9
        // > 10 holds.
        assertTrue(evaluate(mixed, source, new MapEvaluationObject(SCHEMA).with("age", "9")));
    }

    @Test
    void partialMatchTreatsOnlyWildcardsAsSpecial() throws Exception
    {
        MapEvaluationObject source = new MapEvaluationObject(SCHEMA);
        // Characters such as + and |, special in regular expressions, stand for themselves in this
        // pattern, and case is ignored.
        SelectExpression plus = SelectExpressionBuilder.newGeneralInstance().target("cn").like().value("a+b|c").toExpression();
        assertTrue(evaluate(plus, source, new MapEvaluationObject(SCHEMA).with("cn", "A+B|C")));
        // aab|c fails, so + does not repeat the preceding a.
        assertFalse(evaluate(plus, source, new MapEvaluationObject(SCHEMA).with("cn", "aab|c")));
        // c alone fails, so | does not start an alternative.
        assertFalse(evaluate(plus, source, new MapEvaluationObject(SCHEMA).with("cn", "c")));

        // '?' stands for exactly one character
        SelectExpression one = SelectExpressionBuilder.newGeneralInstance().target("cn").like().value("a?").toExpression();
        assertTrue(evaluate(one, source, new MapEvaluationObject(SCHEMA).with("cn", "ab")));
        // A single a fails because ? needs one character to stand for.
        assertFalse(evaluate(one, source, new MapEvaluationObject(SCHEMA).with("cn", "a")));

        // Escaped wildcards match themselves
        SelectExpression escaped = SelectExpressionBuilder.newGeneralInstance().target("cn").like().value("a\\*b\\?").toExpression();
        assertTrue(evaluate(escaped, source, new MapEvaluationObject(SCHEMA).with("cn", "a*b?")));
        // Unescaped, * and ? would accept aXbY, but escaped they demand the literal characters.
        assertFalse(evaluate(escaped, source, new MapEvaluationObject(SCHEMA).with("cn", "aXbY")));
        assertFalse(evaluate(escaped, source, new MapEvaluationObject(SCHEMA).with("cn", "b")));
    }
}
