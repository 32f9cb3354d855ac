package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;

import java.util.Collection;

/**
 * Base class for binary expressions such as:
 * X and Y
 * X <= 10
 * 
 * This class does not support mutation or decomposition/construction
 * operations.
 */
public abstract class BinaryExpression
	extends SelectExpressionImpl
{
	/*****************************************************************
	 * Member Variables
	 *****************************************************************/
	
	/**
	 * Left-hand-side operand.
	 */
	private final Operand m_lhs;
	
	/**
	 * Right-hand-side operand.
	 */
	private final Operand m_rhs;
	
	/*****************************************************************
	 * Constructors and Initialization
	 *****************************************************************/
	
	/**
	 * Constructor.
	 * 
	 * @param lhs left-hand-side operand
	 * @param operator operator
	 * @param rhs right-hand-side operand
	 */
	protected BinaryExpression(Operand lhs,
	                           Operator operator,
	                           Operand rhs)
	{
		super(operator);
		m_lhs = lhs;
		m_rhs = rhs;
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param other
	 */
	protected BinaryExpression(BinaryExpression other) {
		super(other);
		// Both operands are copied deeply through copyOfOperand, so the copy shares no operand
		// nodes with the original.
		m_lhs = other.getLhs().copyOfOperand();
		m_rhs = other.getRhs().copyOfOperand();
	}
	
	/*****************************************************************
	 * Accessors
	 *****************************************************************/
	
	/**
	 * Obtains the left-hand-side operand.
	 * 
	 * @return left-hand-side operand
	 */
	public Operand getLhs() {
		return (m_lhs);
	}
	
	/**
	 * Obtains the right-hand-side operand.
	 * 
	 * @return right-hand-side operand
	 */
	public Operand getRhs() {
		return (m_rhs);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<? extends Collection<String>> getSourceAttributeNames() {
		// Each subclass decides through coalesce how the two operands' groups combine: AND crosses
		// them, OR unites them, relational merges them into one group.
		return (coalesce(getLhs().getSourceAttributeNames(),
		                 getRhs().getSourceAttributeNames()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<? extends Collection<String>> getTargetAttributeNames() {
		return (coalesce(getLhs().getTargetAttributeNames(),
		                 getRhs().getTargetAttributeNames()));
	}
	
	/*****************************************************************
	 * Utilities
	 *****************************************************************/
	
	/**
	 * Coalesces the specified collections.
	 * 
	 * @param lhsNames
	 * @param rhsNames
	 * @return coalesced set of names
	 */
	protected abstract Collection<? extends Collection<String>> coalesce(Collection<? extends Collection<String>> lhsNames,
	                                                                     Collection<? extends Collection<String>> rhsNames);
	
	/*****************************************************************
	 * Translation
	 *****************************************************************/

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		int code = super.hashCode();
		code = HashCodeUtil.hash(code,getLhs());
		code = HashCodeUtil.hash(code,getRhs());
		return (code);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// The base check already compares type, attribute groups and operator, so only the
		// operands remain to compare here.
		if (!super.equals(obj))
			return (false);
		
		if (obj instanceof BinaryExpression) {
			// Operand order matters: X and Y is not equal to Y and X even though their attribute
			// groups may match.
			if (!ObjectUtil.areReferencesEqual(getLhs(),((BinaryExpression)obj).getLhs()))
				return (false);
			if (!ObjectUtil.areReferencesEqual(getRhs(),((BinaryExpression)obj).getRhs()))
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
		StringBuilder buffer = new StringBuilder();
		// The output is prefix form, for example an AND of s[a] and t[b] prints as its short
		// operator string followed by (s[a],t[b]).
		buffer.append(getOperator().toShortString()).append('(').
		       append(getLhs().toString()).append(',').
		       append(getRhs().toString()).append(')');
		return (buffer.toString());
	}
}
