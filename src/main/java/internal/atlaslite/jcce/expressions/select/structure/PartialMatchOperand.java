/*
 * Wraps a partial-match pattern that is parsed once, at construction, into a
 * ParsedPartialMatchOperand, so bad syntax surfaces as ExpressionParseException before any
 * expression tree holds it. Like Constant, it inherits Operand's empty source and target
 * groupings. That is why AND and OR coalescing treat a partial-match side as having no matching
 * attributes. Equality and hashing add the parsed value on top of the type and grouping checks
 * from Operand.
 */
package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.expressions.select.ExpressionParseException;
import internal.atlaslite.jcce.expressions.select.ParsedPartialMatchOperand;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;

/**
 * Represents a PARTIAL MATCH operand in an expression.
 */
public class PartialMatchOperand
	extends Operand
{
	/*****************************************************************
	 * Member Variables
	 *****************************************************************/
	
	/**
	 * Constant partial value.
	 */
	private final ParsedPartialMatchOperand m_value;
	
	/*****************************************************************
	 * Constructors and Initialization
	 *****************************************************************/
	
	/**
	 * Constructor.
	 *  
	 * @param value
	 * @throws ExpressionParseException invalid syntax in the partial match operand
	 */
	public PartialMatchOperand(String value) throws ExpressionParseException {
		// Parsing happens here rather than on first use, so any instance that exists already holds
		// a successfully parsed pattern.
		m_value = new ParsedPartialMatchOperand(value);
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param other
	 */
	public PartialMatchOperand(PartialMatchOperand other) {
		super(other);
		// The copy passes the other's already-parsed value, not text, to a
		// ParsedPartialMatchOperand constructor. It therefore gets its own instance and declares
		// no ExpressionParseException.
		m_value = new ParsedPartialMatchOperand(other.getValue());
	}
	
	/*****************************************************************
	 * Accessories
	 *****************************************************************/
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Type getType() {
		return (Type.PARTIAL_MATCH);
	}
	
	/**
	 * Obtains the constant value.
	 * 
	 * @return constant value
	 */
	public ParsedPartialMatchOperand getValue() {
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
		
		if (obj instanceof PartialMatchOperand) {
			PartialMatchOperand other = (PartialMatchOperand)obj;
			// Parsed values are compared through ObjectUtil, so equality depends on how
			// ParsedPartialMatchOperand defines its own equals.
			if (!ObjectUtil.areReferencesEqual(getValue(),other.getValue()))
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
		return (new PartialMatchOperand(this));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return ('"' + m_value.toString() + '"');
	}
}
