/*
 * Result for an absent value: exists is FALSE, and validity, range and value stay UNDEFINED or
 * null.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.TernaryValue;

public class ValidationResultValueDoesNotExist
    extends ValidationResultValue
{
    public ValidationResultValueDoesNotExist(ValidationItem validationItem)
    {
        super(validationItem, TernaryValue.FALSE, TernaryValue.UNDEFINED);
    }
}
