/*
 * Base for operator nodes, unary and binary, that are themselves operands, so one expression can
 * nest inside another. It stores the operator and reports type EXPRESSION for every subclass. It
 * extends Operand's equality, which already compares type and attribute groupings, with an
 * operator check, and subclasses then compare their own operands.
 */
package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.util.HashCodeUtil;

public abstract class SelectExpressionImpl
	extends Operand
	implements SelectExpression, MatchingExpression
{
	/*****************************************************************
	 * Member Variables
	 *****************************************************************/
	
	/**
	 * Expression operator.
	 */
	private final Operator m_operator;
	
	
	/*****************************************************************
	 * Constructors and Initialization
	 *****************************************************************/
	
	/**
	 * Constructor.
	 * 
	 * @param operator operator
	 */
	protected SelectExpressionImpl(Operator operator) {
		m_operator = operator;
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param other
	 */
	protected SelectExpressionImpl(SelectExpressionImpl other) {
		// Operand's copy constructor stores nothing, so the operator is the only state this
		// constructor copies.
		super(other);
		m_operator = other.getOperator();
	}
	
	/*****************************************************************
	 * Accessors
	 *****************************************************************/
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Type getType() {
		return (Type.EXPRESSION);
	}

	/**
	 * Obtains the operator of this expression.
	 * 
	 * @return expression operator
	 */
	public Operator getOperator() {
		return (m_operator);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		int code = super.hashCode();
		code = HashCodeUtil.hash(code,getOperator());
		return (code);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return (false);
		
		if (obj instanceof SelectExpressionImpl) {
			// Operator is an enum, since the subclasses switch on its constants, so == is an exact
			// constant comparison.
			return (getOperator()==((SelectExpressionImpl)obj).getOperator());
		} else {
			return (false);
		}
	}
}
