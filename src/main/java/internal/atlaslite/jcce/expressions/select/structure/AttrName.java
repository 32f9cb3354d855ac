package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * Represents an attribute name operand in an expression.
 */
public abstract class AttrName
	extends Operand
{
	/*****************************************************************
	 * Member Variables
	 *****************************************************************/
	
	/**
	 * Name of attribute.
	 */
	private final String m_name;
	
	/*****************************************************************
	 * Constructors and Initialization
	 *****************************************************************/
		
	/**
	 * Constructor.
	 *  
	 * @param name
	 */
	protected AttrName(String name) {
		// The name is stored as given; nothing here rejects null or empty names.
		m_name = name;
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param other
	 */
	protected AttrName(AttrName other) {
		super(other);
		// Strings are immutable, so sharing the name with the original is enough for a distinct
		// copy.
		m_name = other.getName();
	}
	
	/*****************************************************************
	 * Accessories
	 *****************************************************************/
	
	/**
	 * Obtains the name of the attribute.
	 * 
	 * @return attribute name
	 */
	public String getName() {
		return (m_name);
	}
		
	/*****************************************************************
	 * Translation
	 *****************************************************************/

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		int code = super.hashCode();
		code = HashCodeUtil.hash(code,getName());
		return (code);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return (false);
		
		if (obj instanceof AttrName) {
			AttrName other = (AttrName)obj;
			// Names are compared with the string helper, after the base class has already matched
			// type and attribute groups.
			if (!StringUtil.areReferencesEqual(getName(),other.getName()))
				return (false);
		} else {
			return (false);
		}
		
		return (true);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return (getName());
	}
	
}
