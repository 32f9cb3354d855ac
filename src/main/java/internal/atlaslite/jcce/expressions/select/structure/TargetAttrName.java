package internal.atlaslite.jcce.expressions.select.structure;

import java.util.Collection;
import java.util.Collections;

/**
 * Represents a target attribute name in an expression.
 */
public class TargetAttrName
	extends AttrName
{
	/*****************************************************************
	 * Constructors and Initialization
	 *****************************************************************/
	
	/**
	 * Constructor.
	 *  
	 * @param name
	 */
	public TargetAttrName(String name) {
		super(name);
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param other other TargetAttrName
	 */
	public TargetAttrName(TargetAttrName other) {
		super(other);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Type getType() {
		return (Type.TARGET_ATTR);
	}
	
	/******************************************************
	 * Attributes
	 ******************************************************/

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<? extends Collection<String>> getTargetAttributeNames() {
		// One group holding one name, on the target side only; the source side keeps the empty
		// default.
		return (Collections.singletonList(Collections.singleton(getName())));
	}

	/******************************************************
	 * Operand Implementation - Copy Methods
	 ******************************************************/
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Operand copyOfOperand() {
		return new TargetAttrName(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// The t[] prefix keeps target names apart from source names of the same text.
		return ("t[" + super.toString() + ']');
	}
}
