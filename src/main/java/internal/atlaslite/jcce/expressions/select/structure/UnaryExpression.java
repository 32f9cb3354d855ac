package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;

import java.util.Collection;

/**
 * Represents a unary expression in an object-matching expression.
 */
public class UnaryExpression
	extends SelectExpressionImpl
{
	/*****************************************************************
	 * Member Variables
	 *****************************************************************/
	
	/**
	 * Operand of expression.
	 */
	private final Operand m_operand;
	
	/*****************************************************************
	 * Constructors and Initialization
	 *****************************************************************/
	
	/**
	 * Constructor.
	 * 
	 * @param operator operator applied to the operand
	 * @param operand operand
	 * @throws IllegalArgumentException unsupported operator
	 */
	public UnaryExpression(Operator operator,
	                       Operand operand)
				throws IllegalArgumentException
	{
		super(validate(operator));
		m_operand = operand;
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param other other UnaryExpression
	 */
	public UnaryExpression(UnaryExpression other) {
		// The stored operator was validated when the original was built, so validating it again
		// cannot fail.
		super(other.getOperator());
		// The operand is copied deeply, so the copy shares no operand node with the original.
		m_operand = other.getOperand().copyOfOperand();
	}
	
	/*****************************************************************
	 * Accessors
	 *****************************************************************/
	
	/**
	 * Obtains the operand of this expression.
	 * 
	 * @return operand of this expression
	 */
	public Operand getOperand() {
		return (m_operand);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(getOperator().toShortString()).append('(').
		       append(getOperand().toString()).append(')');
		return (buffer.toString());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<? extends Collection<String>> getSourceAttributeNames() {
		// Attribute groups pass through unchanged; wrapping an operand in NOT does not change its
		// grouping.
		return (getOperand().getSourceAttributeNames());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<? extends Collection<String>> getTargetAttributeNames() {
		return (getOperand().getTargetAttributeNames());
	}
	
	/*****************************************************************
	 * Utilities
	 *****************************************************************/
	
	/**
	 * Validates an operator supported by a unary expression.
	 * 
	 * @param operator
	 * @return validated operator
	 * @throws IllegalArgumentException unsupported operator
	 */
	private static Operator validate(Operator operator)
		throws IllegalArgumentException
	{
		// Only NOT and NOT_NULL are accepted; any other operator makes the constructor throw
		// before anything is stored.
		switch (operator) {
			case NOT :
			case NOT_NULL :
				return (operator);
			
			default :
				break;
		}
		
		throw new IllegalArgumentException("Invalid unary expression operator " + operator);
	}

	/******************************************************
	 * Object Methods
	 ******************************************************/

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		int code = super.hashCode();
		code = HashCodeUtil.hash(code,getOperand());
		return (code);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return (false);
		
		if (obj instanceof UnaryExpression) {
			// The base check already matched operator and attribute groups; the operand itself
			// decides the rest.
			if (!ObjectUtil.areReferencesEqual(getOperand(),((UnaryExpression)obj).getOperand()))
				return (false);
		} else {
			return (false);
		}
		
		return (true);
	}

	/******************************************************
	 * Operand Implementation - Copy Methods
	 ******************************************************/
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SelectExpression copyOf() {
		return new UnaryExpression(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Operand copyOfOperand() {
		return new UnaryExpression(this);
	}
}
