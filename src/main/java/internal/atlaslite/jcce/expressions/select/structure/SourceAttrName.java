package internal.atlaslite.jcce.expressions.select.structure;

import java.util.Collection;
import java.util.Collections;

/**
 * Represents a source attribute name in an expression.
 */
public class SourceAttrName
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
	public SourceAttrName(String name) {
		super(name);
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param other other SourceAttrName
	 */
	public SourceAttrName(SourceAttrName other) {
		super(other);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Type getType() {
		return (Type.SOURCE_ATTR);
	}
	
	/******************************************************
	 * Attributes
	 ******************************************************/

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<? extends Collection<String>> getSourceAttributeNames() {
		// One group holding one name; parent expressions then merge or cross these single groups.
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
		return new SourceAttrName(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// The s[] prefix marks a source attribute, matching the notation used in the relational
		// comments.
		return ("s[" + super.toString() + ']');
	}
}
