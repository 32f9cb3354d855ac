package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Required;

/**
 * A validation item class that performs a no white space allowed validation of
 * XML content when analyzing an XML element.
 */
public class ContentDefTrimmedItem extends ContentDefItem {
	
	/**
	 * The base item configured to be required.
	 */
	public final static ContentDefTrimmedItem REQUIRED_INSTANCE = new ContentDefTrimmedItem();
	
	/**
	 * Constructor. The item is required.
	 */
	public ContentDefTrimmedItem() {
		this(Required.REQUIRED);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param in_required
	 *            Whether the content is required or not.
	 */
	public ContentDefTrimmedItem(Required in_required) {
		super(in_required);
	}
	
	/**
	 * Test whether all whitespace is allowed. All-whitespace content is not
	 * allowed.
	 * 
	 * @return Whether all whitespace is allowed or not.
	 */
	@Override
	public boolean isAllowAllWhitespace() {
		// Only changes what isAllowAllWhitespace reports; validate itself is inherited.
		return false;
	}
}
