/*
 * Result for element definitions that also carries a count. Validity must be TRUE or FALSE, never
 * UNDEFINED. Equality looks at counts only: two element results are equal when either count is
 * ELEMENT_COUNT_ANY or the counts match.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.util.HashCodeUtil;

import java.security.InvalidParameterException;

public abstract class ValidationResultElement
    extends ValidationResult
{
    /**
     * Integer.MIN_VALUE serves as a wildcard count. A pattern with this count equals an element
     * result of count 3, while counts 2 and 3 are unequal.
     */
    public static final int ELEMENT_COUNT_ANY = Integer.MIN_VALUE;
    
    private int m_count;
    
    //// Public methods

    public int count()
    {
        return m_count;
    }
    
    //// Internal methods
    
    protected ValidationResultElement(ValidationItem validationItem,
                                      TernaryValue valid,
                                      int count)
    {
        super(validationItem, valid);
        
        m_count = count;
        
        // The superclass already rejects null; here UNDEFINED is rejected too, after the count has
        // been stored.
        if(TernaryValue.UNDEFINED == valid)
        {
            throw new InvalidParameterException("\"valid\" must be TRUE or FALSE.");
        }
    }
    
    //// Implementation
    
    public int hashCode()
    {
        int hashCode = super.hashCode();
        
        hashCode = HashCodeUtil.hash(hashCode, this.count());

        return hashCode;
    }
    
    public boolean equals(Object other)
    {
        if(other instanceof ValidationResultElement)
        {
            if(    (ELEMENT_COUNT_ANY == this.count())
                || (ELEMENT_COUNT_ANY == ((ValidationResultElement)other).count())
                || (this.count() == ((ValidationResultElement)other).count()) )
            {
                return true;
            }
        }
        
        return false;
    }
}
