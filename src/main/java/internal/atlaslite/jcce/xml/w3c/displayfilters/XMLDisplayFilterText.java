package internal.atlaslite.jcce.xml.w3c.displayfilters;

/**
 * Specifies that the child text node(s) of the specified node are to be displayed.
 */
public class XMLDisplayFilterText extends XMLDisplayFilter
{
	/**
	 * Like the child filter, identity is just the path and the alternate value.
	 */
	public XMLDisplayFilterText(final XMLDisplayPath path)
	{
		super(path);
	}

	public XMLDisplayFilterText(final XMLDisplayPath path, final String strAlternateValue)
	{
		super(path, strAlternateValue);
	}

	@Override
	public String toString() {
		return super.toString() + "/text()";
	}
}
