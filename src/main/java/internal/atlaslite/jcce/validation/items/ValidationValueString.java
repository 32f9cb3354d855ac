package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * Value wrapper compared by string content, with a wildcard shortcut for the any-value singleton.
 */
public class ValidationValueString extends ValidationValue
{
	// state
	private String m_sValue;
	
	public ValidationValueString(String sValue)
	{
		m_sValue = sValue;
	}
	
	public String getValue()
	{
		return m_sValue;
	}

	@Override
	public int hashCode()
	{
		// Mixes a class-based seed with the string so equal strings in the same value type hash
		// alike.
		return HashCodeUtil.hash(ValidationValueString.class.hashCode(), getValue());
	}

	@Override
	public boolean equals(Object obj)
	{
		// Keeps comparison symmetric with the wildcard, whose own equals is always true.
		if(obj instanceof ValidationValueAny)
		{
			// anything is equal to this object
			return true;
		}
		if(obj instanceof ValidationValueString)
		{
			ValidationValueString vvs = (ValidationValueString) obj;
			// Both values null counts as equal when the util treats two nulls as matching.
			if(StringUtil.areReferencesEqual(getValue(), vvs.getValue()))
			{
				return true;
			}
		}
		
		return false;
	}
}
