/*
 * Result for a single value, as returned by attribute checks, adding to the item and validity
 * whether the value exists, whether it is out of range, and the value itself. The main constructor
 * enforces consistent combinations: a missing value has no validity, range or value; an existing
 * invalid value has a value but no range; an existing valid value has a value and a defined range.
 * When exists is UNDEFINED, none of these checks apply. Each subclass fixes one allowed
 * combination.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.util.HashCodeUtil;

import java.security.InvalidParameterException;

public class ValidationResultValue
    extends ValidationResult
{
    private TernaryValue m_exists = TernaryValue.UNDEFINED;
    private TernaryValue m_outOfRange = TernaryValue.UNDEFINED;
    private ValidationValueString m_value = null;

    //// Public methods
    
    public TernaryValue exists()
    {
        return m_exists;
    }
    
    public TernaryValue outOfRange()
    {
        return m_outOfRange;
    }
    
    public ValidationValueString getValue()
    {
        return m_value;
    }      
    
    //// Internal methods

    protected ValidationResultValue(ValidationItem validationItem,
                                    TernaryValue exists,
                                    TernaryValue valid)
    {
        // Passes outOfRange UNDEFINED and a null value, so exists TRUE with valid TRUE or FALSE
        // always throws here, because both need a value. ValidationResultValueDoesNotExist reaches
        // the main constructor through this one.
        this(validationItem, exists, valid, TernaryValue.UNDEFINED, null);
    }
    
    protected ValidationResultValue(ValidationItem validationItem,
                                    TernaryValue exists,
                                    TernaryValue valid,
                                    TernaryValue outOfRange)
    {
        // Takes an explicit range but no value, so exists TRUE with valid TRUE or FALSE throws
        // here too, and exists FALSE still requires outOfRange UNDEFINED.
        this(validationItem, exists, valid, outOfRange, null);
    }

    protected ValidationResultValue(ValidationItem validationItem,
                                    TernaryValue exists,
                                    TernaryValue valid,
                                    ValidationValueString value)
    {
        // Defaults outOfRange to FALSE, so it fits exists TRUE with valid TRUE and a non-null
        // value. Exists FALSE, or valid FALSE, throws because those cases need outOfRange
        // UNDEFINED.
        this(validationItem, exists, valid, TernaryValue.FALSE, value);
    }
    
    protected ValidationResultValue(ValidationItem validationItem,
                                    TernaryValue exists,
                                    TernaryValue valid,
                                    TernaryValue outOfRange,
                                    ValidationValueString value)
    {
        super(validationItem, valid);
        
        m_exists = exists;
        m_outOfRange = outOfRange;
        m_value = value;
        
        // A null value passes here; whether it must be null or non-null depends on exists and
        // valid below.
        if((null == m_exists) || (null == m_outOfRange))
        {
            throw new InvalidParameterException("\"exists\", \"outOfRange\" or \"value\" cannot be null.");
        }

        if(TernaryValue.FALSE == m_exists)
        {
            // A missing value has no validity, no range and no value.
            
            if(   (TernaryValue.UNDEFINED != m_outOfRange)
               || (TernaryValue.UNDEFINED != valid)
               || (null != m_value) )
            {
                throw new InvalidParameterException("If \"exists\" == FALSE, then \"valid\" and \"outOfRange\" must be UNDEFINED. A value must not exist.");
            }
        }
        else if(TernaryValue.TRUE == m_exists)
        {
            // A TRUE exists with UNDEFINED validity matches neither branch and is accepted with
            // any range and value.
            if(TernaryValue.FALSE == valid)
            {
                // An existing but invalid value has no range.
                
                if((TernaryValue.UNDEFINED != m_outOfRange) || (null == m_value))
                {
                    throw new InvalidParameterException("If \"exists\" == TRUE and \"valid\" == FALSE, then \"outOfRange\" must be UNDEFINED. A value must exist.");
                }
            }
            else if(TernaryValue.TRUE == valid)
            {
                // An existing and valid value must have a determined range.
                
                if(TernaryValue.UNDEFINED == m_outOfRange)
                {
                    throw new InvalidParameterException("If \"exists\" == TRUE and \"valid\" == TRUE, then \"outOfRange\" must be TRUE or FALSE.");
                }
                else if(null == m_value)
                {
                    throw new InvalidParameterException("If \"exists\" == TRUE and \"valid\" == TRUE, then a value must exist.");
                }
            }
        }
    }
    
    //// Implementation
    
    public int hashCode()
    {
        int hashCode = super.hashCode();
        
        hashCode = HashCodeUtil.hash(hashCode, this.exists());
        hashCode = HashCodeUtil.hash(hashCode, this.outOfRange());
        hashCode = HashCodeUtil.hash(hashCode, this.getValue());

        return hashCode;
    }
    
    public boolean equals(Object other)
    {
        // Compares only exists, outOfRange and the value, not the item or validity, so new
        // ValidationResultValueDoesNotExist(someItem) used as a pattern equals every
        // does-not-exist result. Values are equal when they are the same reference or both null,
        // unequal when just one is null, and otherwise compared with ValidationValueString.equals.
        if(other instanceof ValidationResultValue)
        {
            boolean raw = true;
            
            if(    (this.outOfRange() != ((ValidationResultValue)other).outOfRange())
                || (this.exists() != ((ValidationResultValue)other).exists()) )
            {
                raw = false;
            }
            else
            {
                if(this.getValue() == ((ValidationResultValue)other).getValue())
                {
                    // Equal values. Move on.
                    
                    raw = true;
                }
                else if((null == this.getValue()) || (null == ((ValidationResultValue)other).getValue()))
                {
                    // Not equal because just one value is null. Move on.
                    
                    raw = false;
                }
                else
                {
                    // Not equal if the values are not equal
                    
                    raw = this.getValue().equals(((ValidationResultValue)other).getValue());
                }
            }
            
            return raw;
        }
        
        return false;
    }
}
