/*
 * Element result with validity fixed to FALSE, carrying the given count.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.TernaryValue;

public class ValidationResultElementUnMatchedCardinality
    extends ValidationResultElement
{
    public ValidationResultElementUnMatchedCardinality(ValidationItem validationItem,
                                                       int count)
    {
        super(validationItem, TernaryValue.FALSE, count);
    }
}
