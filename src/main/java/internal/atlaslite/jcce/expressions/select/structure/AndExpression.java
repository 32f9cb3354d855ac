package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.expressions.select.SelectExpression;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Represents an AND operator expression to match corresponding rows in a
 * pair of objects.
 */
public class AndExpression
	extends BinaryExpression
{
	/**
	 * Constructor.
	 * 
	 * @param lhs first operand
	 * @param rhs second operand
	 */
	public AndExpression(Operand lhs,
	                     Operand rhs)
	{
		super(lhs,Operator.AND,rhs);
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param other other AndExpression
	 */
	public AndExpression(AndExpression other) {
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
		return new AndExpression(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Operand copyOfOperand() {
		return new AndExpression(this);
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
		// no matching attributes overall.  This case will occur when AND
		// is used to tie together two partial match expressions (e.g.,
		// "X partial-match [...] and Y partial-match [...]").
		if (lhsNames.isEmpty()) {
			// An empty set is returned rather than either argument, so the caller never receives
			// an operand's own empty collection.
			if (rhsNames.isEmpty())
				return (Collections.emptySet());
			// The rhs collection is returned as is, not copied, so the result may share the
			// operand's own collection.
			return (rhsNames);
		}
		
		// When only one operand has matching attributes, then that operand's
		// set of matching attributes is returned directly.  This case will
		// occur when AND is used to tie one relational expression with a
		// partial match expression (e.g., "X = 1 and Y partial-match [...]").
		// This case would also occur if there were some quirk that made the
		// partial match expression invalid.
		if (rhsNames.isEmpty())
			return (lhsNames);
		
		// Create union of all logical "and" groupings within the lhs and rhs
		// names sets.  For example, lhs of [[x,y,z]] and rhs of [[a],[b]]
		// creates [[x,y,z,a],[x,y,z,b]].  With lhs and rhs of [[a,b]] and
		// [[c,d]] respectively the result is [[a,b,c,d]].  The resulting set
		// of matching names can be interpreted as the lhs AND rhs operands
		// each separately AND'ing their names to be matched.
		Collection<Collection<String>> result = new HashSet<>();
		// Every lhs group is paired with every rhs group, so the result holds up to lhs size times
		// rhs size groups; 2 lhs groups and 3 rhs groups give 6.
		for (Collection<String> lhsName : lhsNames) {
			for (Collection<String> rhsName : rhsNames) {
				// A fresh set is built per pair so the operands' own groups are never changed by
				// the union.
				Collection<String> names = new HashSet<>(lhsName);
				names.addAll(rhsName);
				// The result is a set, so pairs that merge to the same names collapse into one
				// group.
				result.add(names);
			}
		}
		return (result);
	}
}
