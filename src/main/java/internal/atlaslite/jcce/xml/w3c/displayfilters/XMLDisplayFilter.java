package internal.atlaslite.jcce.xml.w3c.displayfilters;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;

import org.w3c.dom.Element;

/**
 * An XPath lite used for specifying nodes to be displayed for
 * {@link XMLDisplayFilterInstances#getAllFilters() display filters}.
 */
public abstract class XMLDisplayFilter
{
	/**
	 * The value to use when an alternate value must be displayed.
	 */
	private static final String ALTERNATE_VALUE_DEFAULT = "**";
	
	/**
	 * Null means the filter matches no element.
	 */
	private final XMLDisplayPath m_path;
	private final String m_strAlternateValue;
	
	/** 
	 * @param path <em>may</em> be <code>null</code> to indicate that no nodes should be
	 * displayed. 
	 */
	protected XMLDisplayFilter(XMLDisplayPath path)
	{
		this(path, ALTERNATE_VALUE_DEFAULT);
	}

	protected XMLDisplayFilter(XMLDisplayPath path, String strAlternateValue)
	{
		super();
		m_path = path;
		// A null alternate value falls back to "**", so getAlternateValue never returns null.
		m_strAlternateValue = (strAlternateValue != null) 
			? strAlternateValue : ALTERNATE_VALUE_DEFAULT;
	}
	
	/**
	 * @param node <em>may</em> be <code>null</code>.
	 * @return <code>true</code> if the display path of this filter <em>matches</em> the path
	 * of <var>node</var>; <code>false</code> otherwise.
	 */
	public boolean matchesPath(Element node)
	{
		return (null != m_path) && m_path.matches(node);
	}
	
	/**
	 * @return The value displayed in place of the filtered value.
	 */
	public String getAlternateValue() {
		return m_strAlternateValue;
	}
	
	public XMLDisplayPath getPath() {
		return m_path;
	}

	/**
	 * Two filters are equal when both alternate value and path are equal; subclasses that add
	 * state must also compare it. hashCode combines the same two values.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		
		if (obj instanceof XMLDisplayFilter)
		{
			final XMLDisplayFilter rhs = (XMLDisplayFilter) obj;
			return StringUtil.areReferencesEqual(getAlternateValue(), rhs.getAlternateValue())
				&& ObjectUtil.areReferencesEqual(getPath(), rhs.getPath());
		}
		
		return false;
	}

	@Override
	public int hashCode()
	{
		return HashCodeUtil.hash(HashCodeUtil.hash(0, getAlternateValue()), getPath());
	}
	
	/**
	 * A filter built with a null path yields "null" here.
	 */
	@Override
	public String toString() {
		return String.valueOf(getPath());
	}
}
