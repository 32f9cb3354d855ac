/*
 * Checks that an identity schema decides how attribute text is compared when an expression is
 * evaluated. DIRECTORY wraps the null schema and reports createTimestamp and loginCount as
 * numbers, giving the time stamp the LDAP time converter. The evaluate helper fills a
 * MapEvaluationObject with both attributes as strings and runs the expression on it. The same
 * expression thus passes or fails depending on which schema reads the values.
 */
package internal.atlaslite.jcce.identity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.expressions.select.builder.SelectExpressionBuilder;
import internal.atlaslite.jcce.expressions.select.eval.EvaluationSchema.ValueType;
import internal.atlaslite.jcce.expressions.select.eval.ExpressionEvaluator;
import internal.atlaslite.jcce.expressions.select.eval.ExpressionEvaluator.MultiValueMethod;
import internal.atlaslite.jcce.expressions.select.eval.MapEvaluationObject;
import internal.atlaslite.jcce.expressions.select.eval.ValueConverter;
import internal.atlaslite.jcce.ldap.jndi.LdapDateTimeToNumber;

import org.junit.jupiter.api.Test;

/**
 * Evaluates expressions with identity schemas: {@link NullIdentitySchema} and a directory-like
 * {@link IdentitySchemaWrapper} that types a time stamp and a counter.
 */
class IdentitySchemaTest
{
    /**
     * A directory's schema: createTimestamp holds LDAP generalized time, loginCount a number.
     */
    private static final IdentitySchema DIRECTORY = new IdentitySchemaWrapper(NullIdentitySchema.INSTANCE)
    {
        @Override
        public ValueType getValueType(String key)
        {
            // Only these two keys are typed as numbers; any other key keeps the type the wrapped
            // null schema gives it.
            return ("createTimestamp".equals(key) || "loginCount".equals(key)) ? ValueType.NUMBER : super.getValueType(key);
        }

        @Override
        public ValueConverter<Long> getNumberConverter(String key)
        {
            // loginCount gets no converter here, so it takes the one the wrapped schema returns.
            return "createTimestamp".equals(key) ? LdapDateTimeToNumber.LDAP_DATE_TIME_TO_NUMBER : super.getNumberConverter(key);
        }
    };

    /**
     * Evaluate an expression against a target object read with a schema.
     */
    private static boolean evaluate(IdentitySchema schema, SelectExpression expr, String created, String count) throws Exception
    {
        // Both values go in as text; the schema passed in decides whether they are read as numbers
        // or compared as strings.
        MapEvaluationObject target = new MapEvaluationObject(schema).with("createTimestamp", created).with("loginCount", count);
        return new ExpressionEvaluator(expr, schema, schema, MultiValueMethod.MATCH_ANY).evaluate(new MapEvaluationObject(schema), target);
    }

    @Test
    void schemaTypesDriveTheComparison() throws Exception
    {
        // Both terms must hold: the time stamp at or after the bound, and more than 9 logins.
        SelectExpression expr = SelectExpressionBuilder.newGeneralInstance()
            .target("createTimestamp").greaterThanOrEqual().value("20200101000000Z")
            .and().target("loginCount").greaterThan().value(9).toExpression();

        // 00:30 at +0100 is 23:30 the day before in UTC
        assertTrue(evaluate(DIRECTORY, expr, "20200101013000+0100", "10"));
        assertFalse(evaluate(DIRECTORY, expr, "20200101003000+0100", "10"));
        // The time passes but 9 is not greater than 9, so the conjunction fails.
        assertFalse(evaluate(DIRECTORY, expr, "20200101013000+0100", "9"));
        // The null schema compares text: "10" sorts before "9"
        assertFalse(evaluate(NullIdentitySchema.INSTANCE, expr, "20200101013000+0100", "10"));
    }

    @Test
    void ldapTimeConverterReadsBothFormsAndWritesUtc()
    {
        LdapDateTimeToNumber converter = LdapDateTimeToNumber.LDAP_DATE_TIME_TO_NUMBER;
        Long midnight = converter.convert("20200101000000Z");
        // The Z form is read as UTC and turned into milliseconds since the epoch.
        assertEquals(1577836800000L, midnight);
        // With +0100 the local hour is one ahead of UTC, so this names the same instant and gives
        // the same number.
        assertEquals(midnight, converter.convert("20200101010000+0100"));
        // Text in neither LDAP form is read as ISO-8601
        assertEquals(midnight, converter.convert("2020-01-01T00:00:00Z"));
        // An unreadable value yields null rather than an exception.
        assertNull(converter.convert("2020-13-01"));
        // Writing back gives the Z form in UTC.
        assertEquals("20200101000000Z", converter.convertToString(midnight));
        assertFalse(converter.isStandardFormat());
    }
}
