/*
 * Checks that every Operator constant reads its end-user name, description and sample expression
 * from a resource bundle, with English as the fallback locale. Expected names are looked up by
 * each constant's ordinal, so they follow the enum's declaration order.
 */
package internal.atlaslite.jcce.expressions.select;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Reads the end-user names, descriptions and expressions of the {@link Operator}s from their
 * resource bundle.
 */
class OperatorTest
{
    @Test
    void endUserNamesComeFromTheBundle()
    {
        // Kept in the enum's declaration order. Adding or reordering constants needs a matching
        // change here, and a constant past the end of the array would throw
        // ArrayIndexOutOfBoundsException.
        String[] names = {"and", "or", "not", "equal", "less than", "less than or equal", "greater than",
            "greater than or equal", "partial match", "not null"};
        for (Operator operator : Operator.values())
        {
            assertEquals(names[operator.ordinal()], operator.getLocalizedString(Locale.ENGLISH), operator.name());
        }
        // A locale without its own bundle falls back to the English names
        assertEquals("less than", Operator.LESS_THAN.getLocalizedString(Locale.JAPANESE));
    }

    @Test
    void descriptionsAndExpressionsComeFromTheBundle()
    {
        for (Operator operator : Operator.values())
        {
            assertNotNull(operator.getLocalizedDescription(Locale.ENGLISH), operator.name());
            assertNotNull(operator.getLocalizedExpression(Locale.ENGLISH, "a", "b"), operator.name());
        }
        // The operands passed in appear in the phrase: EQUAL puts its word between the two, and
        // NOT takes the single operand.
        assertEquals("a equals b", Operator.EQUAL.getLocalizedExpression(Locale.ENGLISH, "a", "b"));
        assertEquals("not a", Operator.NOT.getLocalizedExpression(Locale.ENGLISH, "a"));
    }
}
