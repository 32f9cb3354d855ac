package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.util.Map;

/**
 * A validation item class that validates that an element has content which is a
 * valid URL value when analyzing an XML base. The check itself is delegated to
 * a {@link UrlWithTagsValidator}.
 */
public class ContentDefUrl extends ContentDefTrimmedItem {
	
	/**
	 * Error message to deliver for required content that is URL based.
	 */
	private final static String MSG_MISSING_REQUIRED_URL_CONTENT = "The required URL content of element ''{0}'' is missing.";
	
	/**
	 * Error message to deliver for required content that is an invalid URL.
	 */
	private final static String MSG_INVALID_URL_CONTENT = "The content of element ''{0}'' must be a valid URL value (found ''{1}'').";
	
	/**
	 * The url validator instance.
	 */
	private final UrlValidator m_validator;
	
	/**
	 * Constructor. The URL content is assumed to be optional.
	 */
	public ContentDefUrl() {
		// Unlike the no-argument constructor of the parent class, this one makes the content
		// optional.
		this(Required.OPTIONAL);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param in_required
	 *            Whether the URL is required or optional.
	 */
	public ContentDefUrl(Required in_required) {
		// With null maps, the validator is built without tags.
		this(in_required, null, null);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param in_required
	 *            Whether the content is required or not.
	 * @param in_tags
	 *            The preferred tags to use. May be null.
	 * @param in_otherSemanticTags
	 *            The other semantic tags to use. May be null.
	 */
	public ContentDefUrl(Required in_required, Map<? extends String, ? extends String> in_tags, Map<? extends String, ? extends String> in_otherSemanticTags) {
		super(in_required);
		// Each instance owns its own validator, built from maps that may be null.
		m_validator = new UrlWithTagsValidator(in_tags, in_otherSemanticTags);
	}
	
	/**
	 * @return The URL validator to use for performing the content validation.
	 */
	protected UrlValidator getValidator() {
		return m_validator;
	}
	
	/**
	 * Validate the content of the associated element. An error will be added to
	 * the supplied validation messages object if the content is not valid.
	 * 
	 * @param inxml_base
	 *            The XMLBase being validated.
	 * @param in_elementName
	 *            The name to give the element when reporting errors.
	 * @param in_content
	 *            The content to validate.
	 * @validationMessages The messages object to which any and all validation
	 *                     errors should be added.
	 * @returns A non-null validation result indicating the outcome of the validation.
	 */
	@Override
	public ValidationResultValue validate(XMLBase inxml_base, String in_elementName, String in_content, ValidationMessages in_validationMessages) {
		// Includes the parent's placeholder warning; absent content returns before URL checking.
		ValidationResultValue ovr_superResult = super.validate(inxml_base, in_elementName, in_content, in_validationMessages);
		if (ovr_superResult instanceof ValidationResultValueDoesNotExist) {
			return ovr_superResult;
		}
		
		// The validator's result replaces the parent's valid result; only the invalid case adds an
		// error.
		ValidationResultValue ovr_result = getValidator().validate(in_content, this);
		if (ovr_result instanceof ValidationResultValueExistsButInvalid) {
			addError(inxml_base, in_validationMessages, ValidationEngine.createMessageAttrNameAndValue(MSG_INVALID_URL_CONTENT, in_elementName, in_content));
		}
		
		return ovr_result;
	}
	
	/**
	 * @return The display name to use for our content type.
	 */
	@Override
	public String getContentTypeDisplayName() {
		// Shown by getNames and buildString in place of the base display name.
		return "Url";
	}
	
	/**
	 * @return The string to display when we report a problem validating a
	 *         required URL item.
	 */
	@Override
	public String getMissingRequiredContentFormatString() {
		return MSG_MISSING_REQUIRED_URL_CONTENT;
	}
	
	/**
	 * @return An integer representation for the receiver.
	 */
	@Override
	public int hashCode() {
		// Kept consistent with equals, which also compares the validator.
		return HashCodeUtil.hash(super.hashCode(), getValidator());
	}
	
	/**
	 * @param in_objectToCompare
	 *            The object to compare with.
	 * @{inheritDoc
	 */
	@Override()
	public boolean equals(Object in_objectToCompare) {
		if (this == in_objectToCompare) {
			return true;
		}
		
		if (super.equals(in_objectToCompare)) {
			if (in_objectToCompare instanceof ContentDefUrl) {
				ContentDefUrl other = (ContentDefUrl) in_objectToCompare;
				
				// Equality depends on the validators, after the parent has matched the required
				// setting.
				return ObjectUtil.areReferencesEqual(getValidator(), other.getValidator());
			}
		}
		
		return false;
	}
	
	/**
	 * @{inheritDoc
	 */
	@Override()
	public StringBuilder buildString(StringBuilder inout_builder, int in_indent) {
		StringBuilder ossb_builder = super.buildString(inout_builder, in_indent);
		
		StringUtil.toString(ossb_builder, getValidator(), in_indent + 1);
		
		return ossb_builder;
	}
}
