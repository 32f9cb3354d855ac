package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An item that can be used to validate the content associated with an element.
 * The item uses the following messages:
 * 
 * 1. MSG_MISSING_REQUIRED_CONTENT - This message is produced when the content
 * that is required does not exist. This is not called if the content is
 * optional.
 * 2. MSG_ERROR_VALIDATING_CONTENT - The format string offered for reporting
 * an error while validating content.
 * 3. MSG_REPLACEMENT_TAG - This message is produced when the content is a
 * replacement tag, and has not been addressed.
 */
public abstract class ContentDefItem implements ValidationItem {
	
	/**
	 * Error message to deliver for required content that is missing.
	 */
	private final static String MSG_MISSING_REQUIRED_CONTENT = "The required content on element ''{0}'' is missing.";
	
	/**
	 * Error message to deliver when validation fails.
	 */
	private final static String MSG_ERROR_VALIDATING_CONTENT = "An internal error ocurred validating content on element ''{0}''.";
	
	/**
	 * Warning message to deliver when a replacement tag is found. <param0>
	 * contains the name of the element. <param1> contains the value reported
	 * by the replacement tag parser.
	 */
	private final static String MSG_REPLACEMENT_TAG = "The content of the element named ''{0}'' is a replacement tag that has not been replaced with valid content. The content value needs to be replaced with ''{1}''.";
	
	/**
	 * Whether the content is required or not.
	 */
	private Required required;
	
	/**
	 * Constructor.
	 * 
	 * @param inRequired
	 *            Whether the content is required or not.
	 */
	public ContentDefItem(Required inRequired) {
		// Stored as given; a null value means the content is treated as optional, since isRequired
		// only matches REQUIRED.
		required = inRequired;
	}
	
	/**
	 * @return Whether the content is required or not.
	 */
	public boolean isRequired() {
		// Any value other than REQUIRED, including null, counts as optional.
		return Required.REQUIRED == required;
	}
	
	/**
	 * @return The display name to use for our content type.
	 */
	public String getContentTypeDisplayName() {
		return "Un-typed String";
	}
	
	/**
	 * @return Whether the content is required or optional.
	 */
	private Required getRequired() {
		return required;
	}
	
	/**
	 * Add an error message to the supplied validation messages object.
	 * 
	 * @param inxml_base
	 *            The XMLBase being validated.
	 * @validationMessages The messages object to which errors should be added.
	 * @param in_message
	 *            The message to display when the error is addressed.
	 */
	protected void addError(XMLBase inxml_base, ValidationMessages in_validationMessages, String in_message) {
		// Goes through the engine so subclasses report errors the same way attribute items do.
		ValidationEngine.addError(inxml_base, in_validationMessages, in_message);
	}
	
	/**
	 * Validate the item against the previously supplied/found content.
	 * 
	 * @param inxml_base
	 *            The XMLBase being validated.
	 * @param in_elementName
	 *            The name to give the element when reporting errors.
	 * @param in_content
	 *            The element's content.
	 * @validationMessages The messages object to which any validation errors
	 *                     should be added.
	 * @returns A non-null validation result indicating the outcome of the validation.
	 */
	public ValidationResultValue validate(XMLBase inxml_base, String in_elementName, String in_content, ValidationMessages in_validationMessages) {
		// Undefined content is reported only when required, but the does-not-exist result is
		// returned either way, and subclasses stop there.
		if (!StringUtil.isDefined(in_content)) {
			if (isRequired()) {
				addError(inxml_base, in_validationMessages, ValidationEngine.createMessageAttrName(getMissingRequiredContentFormatString(), in_elementName));
			}
			
			return new ValidationResultValueDoesNotExist(this);
		}
		
		// A non-null return means the content is still an unreplaced placeholder. This is only a
		// warning, and the content is still accepted as valid below.
		String str_replaceErr = ReplacementTagParser.parse(in_content);
		if (null != str_replaceErr) {
			in_validationMessages.addWarning(MessageFormat.format(MSG_REPLACEMENT_TAG, in_elementName, str_replaceErr));
		}
		
		// This base check accepts any defined text; subclasses add their own checks after calling
		// it.
		return new ValidationResultValueExistsAndValid(this, new ValidationValueString(in_content));
	}
	
	/**
	 * @return The format string to use when we report a required content error
	 *         condition.
	 */
	public String getMissingRequiredContentFormatString() {
		return MSG_MISSING_REQUIRED_CONTENT;
	}
	
	/**
	 * @return The format string to use when we report an error condition
	 *         validating the content.
	 */
	public String getErrorValidatingContentFormatString() {
		return MSG_ERROR_VALIDATING_CONTENT;
	}
	
	/**
	 * Test whether all whitespace is allowed. By default, whitespace is
	 * allowed.
	 * 
	 * @return Whether all whitespace is allowed or not.
	 */
	public boolean isAllowAllWhitespace() {
		// This is not consulted in validate here, so it has effect only where callers read it.
		return true;
	}
	
	/**
	 * Get all of the item names.
	 * 
	 * @param in_all
	 *            All of the items to check, a value of null will not cause
	 *            an addition to the result.
	 * @return The content type display names of the content items, skipping
	 *         names that are not defined.
	 */
	public static Collection<String> getNames(Collection<? extends ValidationItem> in_all) {
		// The result is never null; a null or empty input gives an empty list.
		Collection<String> ocol_names = new ArrayList<String>();
		
		if (null != in_all) {
			for (final ValidationItem val_item : in_all) {
				// Items that are not ContentDefItem are skipped without notice.
				if (val_item instanceof ContentDefItem) {
					final ContentDefItem cdf_item = (ContentDefItem) val_item;
					
					String str_contentDisplayName = cdf_item.getContentTypeDisplayName();
					// Undefined display names are left out, so the list can be shorter than the
					// input.
					if (StringUtil.isDefined(str_contentDisplayName)) {
						ocol_names.add(str_contentDisplayName);
					}
				}
			}
		}
		
		return ocol_names;
	}
	
	/**
	 * @return An integer representation for the receiver.
	 */
	@Override
	public int hashCode() {
		// Paired with equals, which compares only the required setting at this level.
		return HashCodeUtil.hash(0, getRequired());
	}
	
	/**
	 * @param in_val
	 *            The object to compare with.
	 * @{inheritDoc
	 */
	@Override()
	public boolean equals(Object in_val) {
		if (this == in_val) {
			return true;
		}
		
		if (in_val instanceof ContentDefItem) {
			final ContentDefItem other = (ContentDefItem) in_val;
			
			// Reference comparison works here because Required is compared by identity, and two
			// nulls are equal.
			return getRequired() == other.getRequired();
		}
		
		return false;
	}
	
	/**
	 * @{inheritDoc
	 */
	@Override()
	public StringBuilder buildString(StringBuilder ino_builder, int ino_indent) {
		StringUtil.toStringSimpleClass(ino_builder, this, ino_indent);
		StringUtil.toString(ino_builder, "Required", Boolean.valueOf(isRequired()), ino_indent + 1);
		StringUtil.toString(ino_builder, "Content type", getContentTypeDisplayName(), ino_indent + 1);
		
		return ino_builder;
	}
	
	@Override()
	public final String toString() {
		return buildString(new StringBuilder(), 0).toString();
	}
}
