/*
 * Element result with validity fixed to TRUE, carrying the given count.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.TernaryValue;

public class ValidationResultElementMatchedCardinality
    extends ValidationResultElement
{
    public ValidationResultElementMatchedCardinality(ValidationItem validationItem,
                                                     int count)
    {
        super(validationItem, TernaryValue.TRUE, count);
    }
}
