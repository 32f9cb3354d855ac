/*
 * Holds a literal string value as an operand inside binary or unary expressions. It overrides
 * neither attribute-name method, so it inherits Operand's empty source and target groupings and
 * adds nothing when an AND or OR coalesces names. Its equality and hash therefore rest on the
 * operand type plus the stored value, and copyOfOperand carries that value into the new instance.
 */
package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * Represents a constant operand in an expression.
 */
public class Constant
	extends Operand
{
	/*****************************************************************
	 * Member Variables
	 *****************************************************************/
	
	/**
	 * Constant value.
	 */
	private final String m_value;
	
	/*****************************************************************
	 * Constructors and Initialization
	 *****************************************************************/
	
	/**
	 * Constructor.
	 *  
	 * @param value
	 */
	public Constant(String value) {
		m_value = value;
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param other
	 */
	public Constant(Constant other) {
		// String is immutable, so the copy can share the other constant's value with no separate
		// storage.
		super(other);
		m_value = other.getValue();
	}
	
	/*****************************************************************
	 * Accessories
	 *****************************************************************/
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Type getType() {
		return (Type.CONSTANT);
	}
	
	/**
	 * Obtains the constant value.
	 * 
	 * @return constant value
	 */
	public String getValue() {
		return (m_value);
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
		// Mixes the value into the base hash of type and attribute groupings, matching the extra
		// check in equals so that equal constants hash alike.
		code = HashCodeUtil.hash(code,getValue());
		return (code);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return (false);
		
		if (obj instanceof Constant) {
			Constant other = (Constant)obj;
			if (!StringUtil.areReferencesEqual(getValue(),other.getValue()))
				return (false);
		} else {
			return (false);
		}
		
		return (true);
	}
	
	/*****************************************************************
	 * Operand Implementation
	 *****************************************************************/

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Operand copyOfOperand() {
		return (new Constant(this));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Wraps the value in double quotes, so a value abc prints as "abc". This keeps it apart
		// from attribute names, which print as s[...] or t[...].
		return ('"' + getValue() + '"');
	}
}
