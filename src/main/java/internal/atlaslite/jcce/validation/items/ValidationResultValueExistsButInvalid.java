/*
 * Result for a present value that failed validation: valid FALSE, range UNDEFINED; a null value
 * makes the constructor throw.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.TernaryValue;

public class ValidationResultValueExistsButInvalid
    extends ValidationResultValue
{
    public ValidationResultValueExistsButInvalid(ValidationItem validationItem,
                                                 ValidationValueString value)
    {
        super(validationItem, TernaryValue.TRUE, TernaryValue.FALSE, TernaryValue.UNDEFINED, value);
    }
}
