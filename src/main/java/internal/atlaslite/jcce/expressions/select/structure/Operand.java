package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;

import java.util.Collection;
import java.util.Collections;

/**
 * Represents an operand in an expression.
 */
public abstract class Operand {
	/*****************************************************************
	 * Type Enumeration
	 *****************************************************************/
	
	/**
	 * Types of operands.
	 */
	public enum Type {
		/** Attribute from a source object */
		SOURCE_ATTR,
		/** Attribute from a target object */
		TARGET_ATTR,
		/** Constant literal value */
		CONSTANT,
		/** Partial match operand */
		PARTIAL_MATCH,
		/** Nested expression */
		EXPRESSION
	}

	/*****************************************************************
	 * Constructors and Initialization
	 *****************************************************************/
	
	/**
	 * Constructor.
	 */
	protected Operand() { }
	
	/**
	 * Copy constructor.
	 * 
	 * @param other
	 */
	protected Operand(Operand other) { }
	
	/**
	 * Obtains the type of this operand.
	 * 
	 * @return operand type
	 */
	public abstract Type getType();
	
	/**
	 * Obtains a distinct copy of this expression.
	 * 
	 * @return copy of this expression.
	 */
	public abstract Operand copyOfOperand();
	
	/*****************************************************************
	 * Attributes
	 *****************************************************************/

	/**
	 * Obtains the names (per change proposal) of the source attributes referenced by this expression.
	 * <p>
	 * Each collection contains the names of the attributes within a logical grouping of attribute
	 * references.  The important aspect of the logical groupings is that if the rows yielded for
	 * that logical grouping have any one attribute in the group be null, then then all the
	 * other attributes within the group must be null as well.
	 * 
	 * @return names of source attributes.
	 */
	@SuppressWarnings("static-method")
	public Collection<? extends Collection<String>> getSourceAttributeNames() {
		// Constants and partial match operands keep this empty default; only attribute names and
		// expressions build groups.
		return (Collections.emptyList());
	}
	
	/**
	 * Obtains the names (per change proposal) of the target attributes referenced by this expression.
	 * <p>
	 * Each collection contains the names of the attributes within a logical grouping of attribute
	 * references.  The important aspect of the logical groupings is that if the rows yielded for
	 * that logical grouping have any one attribute in the group be null, then then all the
	 * other attributes within the group must be null as well.
	 * 
	 * @return names of target attributes.
	 */
	@SuppressWarnings("static-method")
	public Collection<? extends Collection<String>> getTargetAttributeNames() {
		return (Collections.emptyList());
	}
	
	/*****************************************************************
	 * Translation
	 *****************************************************************/
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		int code = 0;
		code = HashCodeUtil.hash(code,getType());
		// Groups are hashed ignoring order so that the hash agrees with equals, which compares
		// groups ignoring order.
		code = HashCodeUtil.hashIgnoreOrder(code,getSourceAttributeNames());
		code = HashCodeUtil.hashIgnoreOrder(code,getTargetAttributeNames());
		return (code);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// Subclasses call this first and add their own fields, so the type and group checks apply
		// to every operand kind.
		if (this==obj)
			return (true);
		
		if (obj instanceof Operand) {
			Operand other = (Operand)obj;
			// Type is compared first because it is the cheapest check and separates source,
			// target, constant, partial match and expression operands.
			if (getType()!=other.getType())
				return (false);
			if (!CollectionUtil.equalsIgnoreOrder(getSourceAttributeNames(),
			                                      other.getSourceAttributeNames()))
			{
				return (false);
			}
			if (!CollectionUtil.equalsIgnoreOrder(getTargetAttributeNames(),
			                                      other.getTargetAttributeNames()))
			{
				return (false);
			}
		} else {
			return (false);
		}
		
		return (true);
	}
}
