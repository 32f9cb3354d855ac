/*
 * Result for a present, valid, in-range value: exists and valid TRUE, outOfRange FALSE; a null
 * value makes the constructor throw.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.TernaryValue;

public class ValidationResultValueExistsAndValid
    extends ValidationResultValue
{
    public ValidationResultValueExistsAndValid(ValidationItem validationItem,
                                               ValidationValueString value)
    {
        super(validationItem, TernaryValue.TRUE, TernaryValue.TRUE, TernaryValue.FALSE, value);
    }
}
