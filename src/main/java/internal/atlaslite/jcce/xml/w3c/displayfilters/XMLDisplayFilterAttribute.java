/*
 * Display filter for one attribute, chosen by qualified name, on the elements whose path the
 * inherited path matches. The String constructors give the name Namespace.NULL and pass it on to
 * the QName constructor. matches checks only the attribute's own name, so callers pair it with
 * matchesPath for the owning element. Equality and hashing add the attribute name to the base
 * filter's path and alternate value.
 */
package internal.atlaslite.jcce.xml.w3c.displayfilters;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Attr;

/**
 * Specifies that a particular attribute of the specified node is to be displayed.
 */
public class XMLDisplayFilterAttribute extends XMLDisplayFilter
{
	private final QName m_attrName;

	public XMLDisplayFilterAttribute(final XMLDisplayPath path, final String attrName)
	{
		// Passes a null alternate value, which the base constructor replaces with its default.
		this(path, null, attrName);
	}
	
	public XMLDisplayFilterAttribute(
		final XMLDisplayPath path, final String strAlternateValue, final String attrName)
	{
		this(path, strAlternateValue, new QName(attrName, Namespace.NULL));
	}

	public XMLDisplayFilterAttribute(
		final XMLDisplayPath path, final String strAlternateValue, final QName attrName)
	{
		super(path, strAlternateValue);
		m_attrName = attrName;
	}

	public QName getAttrName() {
		return m_attrName;
	}
	
	public boolean matches(Attr attr) {
		return (attr != null) && getAttrName().equals(XMLUtil.getQName(attr));
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		
		if (obj instanceof XMLDisplayFilterAttribute)
		{
			// super.equals compares the alternate value and path, and the name check then keeps
			// two filters for different attributes on the same path from being equal.
			return super.equals(obj)
				&& getAttrName().equals(((XMLDisplayFilterAttribute) obj).getAttrName());
		}
		
		return false;
	}

	@Override
	public int hashCode()
	{
		return HashCodeUtil.hash(super.hashCode(), getAttrName());
	}

	@Override
	public String toString() {
		return super.toString() + "/@" + getAttrName();
	}
}
