package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.NetAddressUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.security.InvalidParameterException;

/**
 * Defines a validation item that validates the related XML attribute is an IP v4 or v6 address.
 *
 */
public class AttrDefIPAddress extends AttrDefItem {

	private boolean m_haveDefaultValue;
	private String m_defaultValue;

	/**
	 * Constructs an attribute definition item.
	 *
	 * @param name
	 *            The name of the attribute.
	 */
	public AttrDefIPAddress(String name) {
		this(name, Namespace.NULL, Required.OPTIONAL);
	}

	/**
	 * Constructs an attribute definition item.
	 *
	 * @param name
	 *            The name of the attribute.
	 * @param required
	 *            Whether the attribute is required.
	 */
	public AttrDefIPAddress(String name, Required required) {
		this(name, Namespace.NULL, required);
	}

	/**
	 * Constructs an attribute definition item.
	 *
	 * @param name
	 *            The name of the attribute.
	 * @param deprecation
	 *            Whether the attribute is deprecated
	 */
	public AttrDefIPAddress(String name, Deprecation deprecation) {
		this(name, Namespace.NULL, Required.OPTIONAL, deprecation, null);
	}

	/**
	 * Costructs an attribute definition item.
	 *
	 * @param name
	 *            The name of the attribute.
	 * @param deprecation
	 *            Whether the attribute is deprecated.
	 * @param deprecationResolutionMessage
	 *            A message to present to the user if the attribute is deprecated indicating what action
	 *            they can take.
	 */
	public AttrDefIPAddress(String name, Deprecation deprecation, String deprecationResolutionMessage) {
		this(name, Namespace.NULL, Required.OPTIONAL, deprecation, deprecationResolutionMessage);
	}

	/**
	 * Constructs an attribute definition item.
	 *
	 * @param name
	 *            The name of the attribute.
	 * @param required
	 *            Whether the attribute is required.
	 */
	public AttrDefIPAddress(String name, Namespace namespace, Required required) {
		super(name, namespace, required);
	}

	/**
	 * Costructs an attribute definition item.
	 *
	 * @param name
	 *            The name of the attribute.
	 * @param deprecation
	 *            Whether the attribute is deprecated.
	 */
	public AttrDefIPAddress(String name, Namespace namespace, Required required, Deprecation deprecation) {
		this(name, namespace, required, deprecation, null);
	}

	/**
	 * Costructs an attribute definition item.
	 *
	 * @param name
	 *            The name of the attribute.
	 * @param deprecation
	 *            Whether the attribute is deprecated.
	 * @param deprecationResolutionMessage
	 *            A message to present to the user if the attribute is deprecated indicating what action
	 *            they can take.
	 */
	public AttrDefIPAddress(String name, Namespace namespace, Required required, Deprecation deprecation, String deprecationResolutionMessage) {
		super(name, namespace, required, deprecation, deprecationResolutionMessage);
	}

	/**
	 * Defines a default value for the attribute for use when the attribute value is invalid.
	 *
	 * @param value
	 *            A valid default value for the attribute.
	 *
	 * @return This instance so calls can be chained.
	 */
	public AttrDefIPAddress defaultValue(String value) {
		// The flag is kept separately because null is itself a storable default;
		// haveDefaultValue() is the only reliable test.
		m_defaultValue = value;
		m_haveDefaultValue = true;
		return this;
	}

	/**
	 * Whether a default value exists.
	 *
	 * @return True if a default value exists, false if not.
	 */
	public boolean haveDefaultValue() {
		return m_haveDefaultValue;
	}

	/**
	 * Gets the default value for the attribute.
	 *
	 * @return The default value for the attribute. Only valid when haveDefaultValue() returns true.
	 */
	public String getDefaultValue() {
		return m_defaultValue;
	}

	@Override
	public ValidationResultValue validate(XMLBase parent, String value, ValidationMessages messages) {

		ValidationResultValue retValue = super.validate(parent, value, messages);
		// Absent or undefined values end here with the base result; the base has already reported
		// a missing required attribute, so no format check or default handling applies.
		if (retValue instanceof ValidationResultValueDoesNotExist) {
			return retValue;
		}

		try {
			// Accepts either address family; a value failing both checks is treated as present but
			// malformed rather than absent.
			boolean isValid = NetAddressUtil.isIPv4(value) || NetAddressUtil.isIPv6(value);
			if (isValid) {
				retValue = new ValidationResultValueExistsAndValid(this, new ValidationValueString(value));
			}
			else {

				ValidationValueString valueObj = new ValidationValueString(value);
				// With a default configured the problem is only a warning, since the caller can
				// fall back to the default; without one it is recorded as an error against the
				// parent.
				if (haveDefaultValue()) {
					String valueMsg = ValidationEngine.createMessageAttrNameValueAndDefault(MSG_INVALID_IPADDRESS_W_DEFAULT,
							getNamespace(), getName(), value,
							getDefaultValue());
					messages.addWarning(valueMsg);
				}
				else {
					String valueMsg = ValidationEngine.createMessageAttrNameAndValue(MSG_INVALID_IPADDRESS_ATTR,
							getNamespace(),
							getName(),
							value);
					addError(parent, messages, valueMsg);
				}
				// Both branches return ExistsButInvalid, so a configured default changes only the
				// message severity, not the result type.
				retValue = new ValidationResultValueExistsButInvalid(this, valueObj);
			}
		}
		catch (InvalidParameterException ex) {
			String valueMsg = ValidationEngine.createMessageAttrNameAndValue(MSG_INVALID_IPADDRESS_ATTR, getNamespace(), getName(), value);
			addError(parent, messages, valueMsg, ex);
			ValidationValueString valueObj = new ValidationValueString(value);
			retValue = new ValidationResultValueExistsButInvalid(this, valueObj);
		}

		return retValue;
	}

	/**
	 * Placeholders are {0} name, {1} found value, {2} default; doubled quotes print as single
	 * quotes under MessageFormat.
	 */
	private static final String MSG_INVALID_IPADDRESS_W_DEFAULT = "The attribute ''{0}'' must be a valid IP v4 or v6 address value (found ''{1}''). The default value ''{2}'' will be used.";

	private static final String MSG_INVALID_IPADDRESS_ATTR = "The attribute ''{0}'' must be a valid IP v4 or v6 address value (found ''{1}'').";

	/**
	 * @see AttrDefItem#getMissingRequiredAttributeFormatString()
	 */
	private static final String MSG_MISSING_REQUIRED_IPADDRESS_ATTR = "The required ip address attribute ''{0}'' is missing.";

	@Override
	public String getMissingRequiredAttributeFormatString() {
		return MSG_MISSING_REQUIRED_IPADDRESS_ATTR;
	}

}
