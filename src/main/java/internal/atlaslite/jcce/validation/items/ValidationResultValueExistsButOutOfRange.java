/*
 * Result for a value that is present and valid but outside its range: exists, valid and outOfRange
 * all TRUE; value required.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.TernaryValue;

public class ValidationResultValueExistsButOutOfRange
    extends ValidationResultValue
{
    public ValidationResultValueExistsButOutOfRange(ValidationItem validationItem,
                                                    ValidationValueString value)
    {
        super(validationItem, TernaryValue.TRUE, TernaryValue.TRUE, TernaryValue.TRUE, value);
    }
}
