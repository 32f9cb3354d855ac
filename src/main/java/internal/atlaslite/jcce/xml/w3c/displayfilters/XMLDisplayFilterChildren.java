package internal.atlaslite.jcce.xml.w3c.displayfilters;

/**
 * Specifies that the <em>element</em> children of the specified node are to be displayed.
 */
public class XMLDisplayFilterChildren extends XMLDisplayFilter
{
	/**
	 * Adds no state of its own, so equality comes only from the path and the alternate value.
	 */
	public XMLDisplayFilterChildren(final XMLDisplayPath path)
	{
		super(path);
	}

	public XMLDisplayFilterChildren(final XMLDisplayPath path, final String strAlternateValue)
	{
		super(path, strAlternateValue);
	}

	@Override
	public String toString() {
		return super.toString() + "/child::*";
	}
}
