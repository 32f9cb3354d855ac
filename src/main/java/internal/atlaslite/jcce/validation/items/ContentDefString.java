package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Required;

/**
 * A validation item class that performs basic validation of XML content when
 * analyzing an XML element.
 *
 */
public class ContentDefString extends ContentDefItem {
	
	/**
	 * Error message to deliver for missing required content that is String
	 * based.
	 */
	private final static String MSG_MISSING_REQUIRED_STRING_CONTENT = "The required String content of element ''{0}'' is missing.";
	
	/**
	 * Constructor. The content is required.
	 */
	public ContentDefString() {
		// Always required; there is no constructor for optional string content.
		super(Required.REQUIRED);
	}
	
	/**
	 * @return The string to display when we report a problem validating a
	 *         required string item.
	 */
	@Override
	public String getMissingRequiredContentFormatString() {
		// Overrides only the wording; the check itself is the inherited one.
		return MSG_MISSING_REQUIRED_STRING_CONTENT;
	}
}
