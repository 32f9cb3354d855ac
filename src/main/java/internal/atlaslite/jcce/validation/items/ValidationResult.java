/*
 * Base of every validation outcome, pairing the item that produced it with a three-state validity.
 * The constructor throws InvalidParameterException when either is null, so every instance has
 * both. Equality requires equal items, by the item's equals, and the same validity.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.util.HashCodeUtil;

import java.security.InvalidParameterException;

public abstract class ValidationResult
{
    private TernaryValue m_valid = TernaryValue.UNDEFINED;
    private ValidationItem m_validationItem;

    //// Public methods
    
    public TernaryValue valid()
    {
        return m_valid;
    }
    
    public ValidationItem validationItem()
    {
        return m_validationItem;
    }      
    
    //// Internal methods

    protected ValidationResult(ValidationItem validationItem,
                               TernaryValue valid)
    {
        super();
        
        m_validationItem = validationItem;
        m_valid = valid;
        
        // The fields are assigned before this check, but the exception keeps any instance with a
        // null item or validity from being created.
        if((null == m_validationItem) || (null == m_valid))
        {
            throw new InvalidParameterException("\"validationItem\" or \"valid\" cannot be null.");
        }
    }
    
    //// Implementation
    
    public int hashCode()
    {
        int hashCode = super.hashCode();
        
        hashCode = HashCodeUtil.hash(hashCode, this.validationItem());
        hashCode = HashCodeUtil.hash(hashCode, this.valid());

        return hashCode;
    }
    
    public boolean equals(Object other)
    {
        if(this == other)
        {
            return true;
        }
        
        if(other instanceof ValidationResult)
        {
            // Item comparison delegates to this result's item, so a ValidationItemAny here equals
            // any other item.
            return this.validationItem().equals(((ValidationResult)other).validationItem()) && (this.valid() == ((ValidationResult)other).valid());
        }
        
        return false;
    }
}
