package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

/**
 * A validation item class that validates that an attribute contains a valid
 * TCP Port value when analyzing an XML base.
 */
public class AttrDefTCPPort extends AttrDefItem {
	
	/**
	 * The message format string we use for reporting a required attribute error
	 * condition.
	 */
	private final static String MSG_MISSING_REQUIRED_TCPPORT_ATTR = "The required TCP Port attribute ''{0}'' is missing.";
	
	/**
	 * The message format string we use for reporting an invalid attribute
	 * condition.
	 */
	private final static String MSG_INVALID_TCPPORT_ATTR = "The attribute ''{0}'' must be a valid TCP port value (found ''{1}'').";
	
	/**
	 * The message format string we use for reporting an out of range attribute
	 * condition.
	 */
	private final static String MSG_OUT_OF_RANGE_TCPPORT_ATTR = "The attribute ''{0}'' must be a valid TCP port value between {2} and {3} (found ''{1}'').";
	
	/**
	 * The message format string we use for reporting an invalid attribute
	 * condition with a default value.
	 */
	private final static String MSG_INVALID_TCPPORT_W_DEFAULT = "The attribute ''{0}'' must be a valid TCP port value (found ''{1}''). The default value ''{2}'' will be used.";
	
	/**
	 * The message format string we use for reporting an out of range attribute
	 * condition with a default value.
	 */
	private final static String MSG_OUT_OF_RANGE_TCPPORT_W_DEFAULT = "The attribute ''{0}'' must be a valid TCP port value between {2} and {3} (found ''{1}''). The default value ''{4}'' will be used.";
	
	/**
	 * Whether we have a default value.
	 */
	private boolean m_haveDefaultValue;
	
	/**
	 * The default value, if it is warranted.
	 */
	private int m_defaultValue;
	
	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The attribute name.
	 */
	public AttrDefTCPPort(String name) {
		// Delegates with no namespace and optional presence, so a missing attribute yields no
		// error.
		this(name, Namespace.NULL, Required.OPTIONAL);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The required TCP port attribute name.
	 * @param required
	 *            Whether the attribute is required.
	 */
	public AttrDefTCPPort(String name, Required required) {
		// Same as the single-name form, but lets the caller decide whether absence is reported as
		// an error.
		this(name, Namespace.NULL, required);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The TCP port attribute name.
	 * @param deprecation
	 *            Whether this item has been deprecated.
	 */
	public AttrDefTCPPort(String name, Deprecation deprecation) {
		// The null message lets the superclass build the deprecation text itself.
		this(name, Namespace.NULL, Required.OPTIONAL, deprecation, null);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The TCP port attribute name.
	 * @param deprecation
	 *            Whether this item has been deprecated.
	 * @param deprecationMessage
	 *            The message to display when the item is deprecated and is
	 *            present. If this parameter is null or blank, a message is
	 *            automatically generated.
	 */
	public AttrDefTCPPort(String name, Deprecation deprecation, String deprecationMessage) {
		this(name, Namespace.NULL, Required.OPTIONAL, deprecation, deprecationMessage);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The attribute name.
	 * @param namespace
	 *            The name space for the attribute.
	 * @param required
	 *            Whether the attribute is required.
	 */
	public AttrDefTCPPort(String name, Namespace namespace, Required required) {
		// Leaves the default flag false; a default only exists once defaultValue is called.
		super(name, namespace, required);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The attribute name.
	 * @param namespace
	 *            The name space for the attribute.
	 * @param required
	 *            Whether the attribute is required.
	 * @param deprecation
	 *            Whether this item has been deprecated.
	 */
	public AttrDefTCPPort(String name, Namespace namespace, Required required, Deprecation deprecation) {
		this(name, namespace, required, deprecation, null);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The attribute name.
	 * @param namespace
	 *            The name space for the attribute.
	 * @param required
	 *            Whether the attribute is required.
	 * @param deprecation
	 *            Whether this item has been deprecated.
	 * @param deprecationMessage
	 *            The message to display when the item is deprecated and is
	 *            present. If this parameter is null or blank, a message is
	 *            automatically generated.
	 */
	public AttrDefTCPPort(String name, Namespace namespace, Required required, Deprecation deprecation, String deprecationMessage) {
		super(name, namespace, required, deprecation, deprecationMessage);
	}
	
	/**
	 * Set the default value, if any.
	 * 
	 * @param in_defaultValue
	 *            The value to assign for the default.
	 * @return A reference to the receiver for a fluent coding style.
	 */
	public AttrDefTCPPort defaultValue(int in_defaultValue) {
		// The value is stored as given and is not checked against getMinimum and getMaximum, so a
		// default of 0 is accepted here.
		m_defaultValue = in_defaultValue;
		// This flag, not the stored value, decides the reporting path, since 0 is a legal int
		// default and cannot mean "unset".
		m_haveDefaultValue = true;
		
		return this;
	}
	
	/**
	 * @return Whether we have a default value.
	 */
	public boolean haveDefaultValue() {
		return m_haveDefaultValue;
	}
	
	/**
	 * @return The default value, if {@link #haveDefaultValue()} returns true.
	 */
	public int getDefaultValue() {
		return m_defaultValue;
	}
	
	/**
	 * @return The minimum value which is allowed for the attribute value.
	 */
	public int getMinimum() {
		// Port 0 is rejected for TCP, while the UDP item accepts it; changing this also changes
		// the numbers shown in the out-of-range messages.
		return 1;
	}
	
	/**
	 * @return The maximum value which is allowed for the attribute value.
	 */
	public int getMaximum() {
		return 65535;
	}
	
	/**
	 * Test whether the value is in the valid range.
	 * 
	 * @param in_value
	 *            The value to test for being in the range.
	 * @return Whether the value is between the minimum and maximum (inclusive),
	 *         returning false if it is out of this range.
	 */
	public boolean inRange(int in_value) {
		// Both bounds are inclusive: 1 and 65535 pass, while 0 and 65536 fail.
		if (in_value < getMinimum() || in_value > getMaximum()) {
			return false;
		}
		
		return true;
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
		// The superclass handles absence and the required check, so this item only reports
		// problems with values that are present.
		ValidationResultValue ovr_superResult = super.validate(inxml_base, in_attrValue, in_validationMessages);
		if (ovr_superResult instanceof ValidationResultValueDoesNotExist) {
			return ovr_superResult;
		}
		
		try {
			// Integer.parseInt accepts a leading sign, so "-5" and "+80" parse, and only the range
			// check decides them. "80 " or "" throws and is reported as invalid rather than out of
			// range.
			if (inRange(Integer.parseInt(in_attrValue))) {
				// The original text is kept rather than the parsed int, so "+80" is carried on as
				// "+80".
				return new ValidationResultValueExistsAndValid(this, new ValidationValueString(in_attrValue));
			}
		}
		catch (NumberFormatException e) {
			// With a default the problem is downgraded to a warning that names the default; the
			// result is still marked invalid either way.
			if (haveDefaultValue()) {
				in_validationMessages.addWarning(ValidationEngine.createMessageAttrNameValueAndDefault(MSG_INVALID_TCPPORT_W_DEFAULT, getNamespace(), getName(), in_attrValue, Integer.toString(getDefaultValue())));
			}
			else {
				addError(inxml_base, in_validationMessages, ValidationEngine.createMessageAttrNameAndValue(MSG_INVALID_TCPPORT_ATTR, getNamespace(), getName(), in_attrValue));
			}
			
			// Returning here keeps the out-of-range reporting below from also running for
			// unparseable text.
			return new ValidationResultValueExistsButInvalid(this, new ValidationValueString(in_attrValue));
		}
		
		// Only reached when parsing succeeded but inRange was false, for example "70000" or "0".
		if (haveDefaultValue()) {
			// The message indexes are {0} name, {1} value, {2} minimum, {3} maximum and {4}
			// default, matching the order of the arguments.
			in_validationMessages.addWarning(ValidationEngine.createMessageAttrNameValueRangeAndDefault(MSG_OUT_OF_RANGE_TCPPORT_W_DEFAULT, getNamespace(), getName(), in_attrValue, Integer.toString(getMinimum()), Integer.toString(getMaximum()), Integer.toString(getDefaultValue())));
		}
		else {
			addError(inxml_base, in_validationMessages, ValidationEngine.createMessageAttrNameValueAndRange(MSG_OUT_OF_RANGE_TCPPORT_ATTR, getNamespace(), getName(), in_attrValue, Integer.toString(getMinimum()), Integer.toString(getMaximum())));
		}
		
		// Out of range is reported as a distinct result type from unparseable text, so callers can
		// tell the two apart.
		return new ValidationResultValueExistsButOutOfRange(this, new ValidationValueString(in_attrValue));
	}
	
	/**
	 * @return The format string used when we report a required attribute error
	 *         condition.
	 */
	@Override
	public String getMissingRequiredAttributeFormatString() {
		return MSG_MISSING_REQUIRED_TCPPORT_ATTR;
	}
}
