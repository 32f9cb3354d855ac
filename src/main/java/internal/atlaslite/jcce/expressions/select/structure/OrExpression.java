package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.expressions.select.SelectExpression;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Represents an OR operator expression to match corresponding
 * rows in a pair of objects.
 */
public class OrExpression
	extends BinaryExpression
{
	/**
	 * Constructor.
	 * 
	 * @param lhs first operand
	 * @param rhs second operand
	 */
	public OrExpression(Operand lhs,
	                     Operand rhs)
	{
		super(lhs,Operator.OR,rhs);
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param other other OrExpression
	 */
	public OrExpression(OrExpression other) {
		super(other);
	}
	
	/******************************************************
	 * Operand Implementation - Copy Methods
	 ******************************************************/
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SelectExpression copyOf() {
		return new OrExpression(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Operand copyOfOperand() {
		return new OrExpression(this);
	}
	
	/******************************************************
	 * BinaryExpression Implementation
	 ******************************************************/

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Collection<? extends Collection<String>> coalesce(Collection<? extends Collection<String>> lhsNames,
	                                                            Collection<? extends Collection<String>> rhsNames)
	{
		// When both operands have no matching attributes, then there's also
		// no matching attributes overall.  This case will occur when OR
		// is used to tie together two partial match expressions (e.g.,
		// "X partial-match [...] or Y partial-match [...]").
		if (lhsNames.isEmpty()) {
			// An empty set is returned so that two empty operands never hand back an operand's own
			// collection.
			if (rhsNames.isEmpty())
				return (Collections.emptySet());
			return (rhsNames);
		}
		
		// When only one operand has matching attributes, then that operand's
		// set of matching attributes is returned directly.  This case will
		// occur when OR is used to tie one relational expression with a
		// partial match expression (e.g., "X = 1 or Y partial-match [...]").
		// This case would also occur if there were some quirk that made the
		// partial match expression invalid.
		if (rhsNames.isEmpty())
			return (lhsNames);
		
		// Create union of all logical groupings within the lhs and rhs
		// names sets.  For example, lhs of [[x,y,z]] and rhs of [[a],[b]]
		// creates [[x,y,z],[a],[b]].
		Collection<Collection<String>> result = new HashSet<>();
		// Groups stay separate because either side alone can match; lhs [[x,y]] with rhs [[a]]
		// gives [[x,y],[a]].
		result.addAll(lhsNames);
		// Adding to a set drops a group that appears on both sides, so [[a]] or [[a]] gives [[a]].
		result.addAll(rhsNames);
		return (result);
	}
}
