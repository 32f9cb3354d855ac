package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.util.Map;

/**
 * A validation item class that validates that an attribute contains a valid URL
 * value when analyzing an XML base. The check itself is delegated to a
 * {@link UrlWithTagsValidator}.
 */
public class AttrDefUrl extends AttrDefItem {
	
	/**
	 * The message format string we use for reporting a required attribute error
	 * condition.
	 */
	private final static String MSG_MISSING_REQUIRED_URL_ATTR = "The required URL attribute ''{0}'' is missing.";
	
	/**
	 * The message format string we use for reporting an invalid attribute
	 * condition.
	 */
	private final static String MSG_INVALID_URL_ATTR = "The attribute ''{0}'' must be a valid URL value (found ''{1}'').";
	
	/**
	 * The url validator to use.
	 */
	private final UrlValidator m_validator;
	
	/**
	 * Constructor allowing for optional arguments.
	 * 
	 * @param attrName
	 *            The attribute name.
	 */
	public AttrDefUrl(String attrName) {
		// Delegates with no namespace, optional presence and no tag maps.
		this(attrName, Namespace.NULL, Required.OPTIONAL);
	}
	
	/**
	 * Constructor allowing for optional arguments.
	 * 
	 * @param attrName
	 *            The required URL attribute name.
	 * @param in_required
	 *            Whether the attribute is required.
	 */
	public AttrDefUrl(String attrName, Required in_required) {
		this(attrName, Namespace.NULL, in_required);
	}
	
	/**
	 * Constructor allowing for optional arguments.
	 * 
	 * @param attrName
	 *            The URL attribute name.
	 * @param in_deprecation
	 *            Whether this item has been deprecated.
	 */
	public AttrDefUrl(String attrName, Deprecation in_deprecation) {
		// The null message lets the superclass build the deprecation text.
		this(attrName, Namespace.NULL, Required.OPTIONAL, in_deprecation, null);
	}
	
	/**
	 * Constructor allowing for optional arguments.
	 * 
	 * @param attrName
	 *            The URL attribute name.
	 * @param in_deprecation
	 *            Whether this item has been deprecated.
	 * @param in_deprecationMessage
	 *            The message to display when the item is deprecated and is
	 *            present. If this parameter is null or blank, a message is
	 *            automatically generated.
	 */
	public AttrDefUrl(String attrName, Deprecation in_deprecation, String in_deprecationMessage) {
		this(attrName, Namespace.NULL, Required.OPTIONAL, in_deprecation, in_deprecationMessage);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param attrName
	 *            The attribute name.
	 * @param inattrNs
	 *            The name space for the attribute.
	 * @param in_required
	 *            Whether the attribute is required.
	 */
	public AttrDefUrl(String attrName, Namespace inattrNs, Required in_required) {
		this(attrName, inattrNs, in_required, Deprecation.NOT_DEPRECATED, null);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param attrName
	 *            The attribute name.
	 * @param inattrNs
	 *            The name space for the attribute.
	 * @param in_required
	 *            Whether the attribute is required.
	 * @param in_deprecation
	 *            Whether this item has been deprecated.
	 */
	public AttrDefUrl(String attrName, Namespace inattrNs, Required in_required, Deprecation in_deprecation) {
		// Both tag maps are passed as null to the tag validator.
		this(attrName, inattrNs, in_required, in_deprecation, null, null, null);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param attrName
	 *            The attribute name.
	 * @param inattrNs
	 *            The name space for the attribute.
	 * @param in_required
	 *            Whether the attribute is required.
	 * @param in_deprecation
	 *            Whether this item has been deprecated.
	 * @param in_deprecationMessage
	 *            The message to display when the item is deprecated and is
	 *            present. If this parameter is null or blank, a message is
	 *            automatically generated.
	 */
	public AttrDefUrl(String attrName, Namespace inattrNs, Required in_required, Deprecation in_deprecation, String in_deprecationMessage) {
		this(attrName, inattrNs, in_required, in_deprecation, in_deprecationMessage, null, null);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param attrName
	 *            The attribute name for the URL.
	 * @param inattrNs
	 *            The name space for the attribute.
	 * @param in_required
	 *            Whether the URL is required.
	 * @param in_tags
	 *            The preferred tags to use.
	 */
	public AttrDefUrl(String attrName, Namespace inattrNs, Required in_required, Map<? extends String, ? extends String> in_tags) {
		// The tagged forms are never deprecated and use the generated deprecation message.
		this(attrName, inattrNs, in_required, Deprecation.NOT_DEPRECATED, null, in_tags, null);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param attrName
	 *            The attribute name for the URL.
	 * @param inattrNs
	 *            The name space for the attribute.
	 * @param in_required
	 *            Whether the URL is required.
	 * @param in_tags
	 *            The preferred tags to use.
	 * @param ino_otherSemanticTags
	 *            The other semantic tags to use.
	 */
	public AttrDefUrl(String attrName, Namespace inattrNs, Required in_required, Map<? extends String, ? extends String> in_tags, Map<? extends String, ? extends String> ino_otherSemanticTags) {
		this(attrName, inattrNs, in_required, Deprecation.NOT_DEPRECATED, null, in_tags, ino_otherSemanticTags);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param attrName
	 *            The attribute name for the URL.
	 * @param inattrNs
	 *            The name space for the attribute.
	 * @param in_required
	 *            Whether the URL is required.
	 * @param in_deprecation
	 *            Whether this item has been deprecated.
	 * @param in_tags
	 *            The preferred tags to use.
	 * @param ino_otherSemanticTags
	 *            The other semantic tags to use.
	 */
	public AttrDefUrl(String attrName, Namespace inattrNs, Required in_required, Deprecation in_deprecation, Map<? extends String, ? extends String> in_tags, Map<? extends String, ? extends String> ino_otherSemanticTags) {
		// The deprecation message is always null here, so the superclass generates one.
		super(attrName, inattrNs, in_required, in_deprecation, null);
		// Each instance builds its own validator from the two maps, which may be null.
		m_validator = new UrlWithTagsValidator(in_tags, ino_otherSemanticTags);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param attrName
	 *            The attribute name for the URL.
	 * @param inattrNs
	 *            The name space for the attribute.
	 * @param in_required
	 *            Whether the URL is required.
	 * @param in_deprecation
	 *            Whether this item has been deprecated.
	 * @param in_deprecationMessage
	 *            The message to display when the item is deprecated and is
	 *            present. If this parameter is null or blank, a message is
	 *            automatically generated.
	 * @param in_tags
	 *            The preferred tags to use.
	 * @param ino_otherSemanticTags
	 *            The other semantic tags to use.
	 */
	public AttrDefUrl(String attrName, Namespace inattrNs, Required in_required, Deprecation in_deprecation, String in_deprecationMessage, Map<? extends String, ? extends String> in_tags, Map<? extends String, ? extends String> ino_otherSemanticTags) {
		super(attrName, inattrNs, in_required, in_deprecation, in_deprecationMessage);
		m_validator = new UrlWithTagsValidator(in_tags, ino_otherSemanticTags);
	}
	
	/**
	 * @return The URL validator to use for performing the attribute validation.
	 */
	protected UrlValidator getValidator() {
		// Protected so a subclass can supply a different validator; validate, hashCode and equals
		// all go through this getter.
		return m_validator;
	}
	
	/**
	 * Validate the item. An error will be added to the supplied validation
	 * messages object if the item is not valid.
	 * 
	 * @param inxml_base
	 *            The XMLBase being validated.
	 * @param in_attrValue
	 *            The attribute's value.
	 * @validationMessages The messages object to which any validation errors
	 *                     should be added.
	 * @returns A non-null validation result indicating the outcome of the validation.
	 */
	@Override
	public ValidationResultValue validate(XMLBase inxml_base, String in_attrValue, ValidationMessages in_validationMessages) {
		// Absent values end here and never reach the URL validator.
		ValidationResultValue ovr_superResult = super.validate(inxml_base, in_attrValue, in_validationMessages);
		if (ovr_superResult instanceof ValidationResultValueDoesNotExist) {
			return ovr_superResult;
		}
		
		// The validator's result is returned as is. Only the ExistsButInvalid case adds an error,
		// so any other result type passes through silently.
		ValidationResultValue ovr_result = getValidator().validate(in_attrValue, this);
		if (ovr_result instanceof ValidationResultValueExistsButInvalid) {
			addError(inxml_base, in_validationMessages, ValidationEngine.createMessageAttrNameAndValue(MSG_INVALID_URL_ATTR, getNamespace(), getName(), in_attrValue));
		}
		
		return ovr_result;
	}
	
	/**
	 * @return The format string used when we report a required attribute error
	 *         condition.
	 */
	@Override
	public String getMissingRequiredAttributeFormatString() {
		return MSG_MISSING_REQUIRED_URL_ATTR;
	}
	
	/**
	 * @return An integer representation for the receiver.
	 */
	@Override
	public int hashCode() {
		// Keeps hashCode consistent with equals, which also compares the validator.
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
		
		// The superclass must agree first; only then are the validators compared.
		if (super.equals(in_objectToCompare)) {
			if (in_objectToCompare instanceof AttrDefUrl) {
				final AttrDefUrl attrUrl = (AttrDefUrl) in_objectToCompare;
				
				// Equality is decided by the validators, so two items with equal settings but
				// unequal validators differ.
				return ObjectUtil.areReferencesEqual(getValidator(), attrUrl.getValidator());
			}
		}
		
		return false;
	}
	
	/**
	 * @{inheritDoc
	 */
	@Override
	public StringBuilder buildString(StringBuilder inout_builder, int in_indent) {
		StringBuilder ossb_builder = super.buildString(inout_builder, in_indent);
		
		// The validator is nested one level deeper than the superclass output.
		StringUtil.toString(ossb_builder, getValidator(), in_indent + 1);
		
		return ossb_builder;
	}
}
