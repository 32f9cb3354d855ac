package internal.atlaslite.jcce.expressions.select;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Reads the end-user names of the {@link Operator}s from their resource bundle.
 */
class OperatorTest
{
    @Test
    void endUserNamesComeFromTheBundle()
    {
        String[] names = {"and", "or", "not", "equal", "less than", "less than or equal", "greater than",
            "greater than or equal", "partial match", "not null"};
        for (Operator operator : Operator.values())
        {
            assertEquals(names[operator.ordinal()], operator.getLocalizedString(Locale.ENGLISH), operator.name());
        }
        // A locale without its own bundle falls back to the English names
        assertEquals("less than", Operator.LESS_THAN.getLocalizedString(Locale.JAPANESE));
    }
}
