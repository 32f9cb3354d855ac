package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.expressions.select.SelectExpression;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Represents a relational expression, such as X < Y, within an object-matching expression.
 */
public class RelationalExpression
	extends BinaryExpression
{
	/*****************************************************************
	 * Constructors and Initialization
	 *****************************************************************/
	
	/**
	 * Constructor.
	 * 
	 * @param lhs left-hand-side operand
	 * @param operator relational operator
	 * @param rhs right-hand-side operand
	 * @throws IllegalArgumentException unsupported operator
	 */
	public RelationalExpression(Operand lhs,
	                            Operator operator,
	                            Operand rhs)
				throws IllegalArgumentException
	{
		// The operator is checked before the base constructor runs, so an unsupported operator
		// never produces an object.
		super(lhs,validate(operator),rhs);
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param other other RelationalExpression
	 */
	public RelationalExpression(RelationalExpression other) {
		super(other);
	}
	
	/*****************************************************************
	 * BinaryExpression Implementation
	 *****************************************************************/

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Collection<? extends Collection<String>> coalesce(Collection<? extends Collection<String>> lhsNames,
	                                                            Collection<? extends Collection<String>> rhsNames)
	{
		// All matching attributes from both operands are combined into
		// a single grouping that defines the null-match policy.  For
		// example, a relational expressions like "X=Y" is rewritten in
		// terms of source/target attribute names as:
		// [ [ X(object1), X(object2), Y(object1), Y(object2) ] ]
		// or
		// [ [ s[X], t[X], s[Y], t[Y] ] ]
		Collection<String> names = new HashSet<>();
		// All groups from both sides are merged into one set, so [[x]] and [[y],[z]] give
		// [[x,y,z]].
		for (Collection<String> name : lhsNames) names.addAll(name);
		for (Collection<String> name : rhsNames) names.addAll(name);
		// A relational expression always yields exactly one group, even when both operands have no
		// names; then the single group is empty.
		return (Collections.singletonList(names));
	}

	/*****************************************************************
	 * Utilities
	 *****************************************************************/

	/**
	 * Validates an operator supported by a relational expression.
	 * 
	 * @param operator
	 * @return validated operator
	 * @throws IllegalArgumentException unsupported operator
	 */
	private static Operator validate(Operator operator)
		throws IllegalArgumentException
	{
		// Only comparison and partial match operators are accepted; AND, OR and the unary
		// operators are rejected here.
		switch (operator) {
			case EQUAL :
			case LESS_THAN :
			case LESS_THAN_OR_EQUAL :
			case GREATER_THAN :
			case GREATER_THAN_OR_EQUAL :
			case PARTIAL_MATCH :
				return (operator);
			
			default :
				break;
		}
		
		// A null operator fails in the switch with a NullPointerException rather than reaching
		// this line.
		throw new IllegalArgumentException("Invalid relational expression operator " + operator);
	}

	/******************************************************
	 * Operand Implementation - Copy Methods
	 ******************************************************/
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SelectExpression copyOf() {
		return new RelationalExpression(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Operand copyOfOperand() {
		return new RelationalExpression(this);
	}
}
