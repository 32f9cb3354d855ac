package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.CanAppend;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helper class for driver control character configuration settings.
 */
public class ControlCharacterHelper implements HasBuildString, CanAppend
{
	/**
	 * The attribute names are shared by the XML constructor, append and the validation
	 * definitions, so renaming one here renames it in all three places.
	 */
	private static final String	ATTR_CRLF_REPLACEMENT			= "CRLFReplacement";
	private static final String	ATTR_CONTROL_CHARACTER_ACTION	= "controlCharacterAction";

	/**
	 * The XML attribute name for the format string used to output hexidecimal values.
	 */
	public static final String	ATTR_CONTROL_CHARACTER_ACTION_HEX_FORMAT		= "controlCharacterActionHexFormat";

	/**
	 * The default format to use when outputting hex values;
	 */
	public static final String				CONTROL_CHARACTER_ACTION_HEX_FORMAT_DEFAULT	= "0x{0}";

	/**
	 * The default control character action.
	 */
	public static final ControlCharacterAction	CONTROL_CHARACTER_ACTION_DEFAULT			= ControlCharacterAction.HEX;

	/**
	 * Monitorable data key name for crlf replacement named {@see ControlCharacterHelper#MD_KEY_CONTROLCHARCONFIG_CRLF_REPLACEMENT}
	 * 'DriverSpecific:ControlCharacterCRLFReplacement'.
	 */
	public static final String MD_KEY_CONTROLCHARCONFIG_CRLF_REPLACEMENT           = "DriverSpecific:ControlCharacterCRLFReplacement";

	/**
	 * Monitorable data key name for the control character action named {@code  MD_KEY_CONTROLCHARCONFIG_ACTION}
	 * {@code  'DriverSpecific:ControlCharacterAction'}.
	 */

	public static final String MD_KEY_CONTROLCHARCONFIG_ACTION = "DriverSpecific:ControlCharacterAction";

	/**
	 * Monitorable data key name for the control character action hex format named {@code  MD_KEY_CONTROLCHARCONFIG_ACTION_HEX_FORMAT}
	 * {@code  'DriverSpecific:ControlCharacterActionHexFormat'}.
	 */
	public static final String MD_KEY_CONTROLCHARCONFIG_ACTION_HEX_FORMAT = "DriverSpecific:ControlCharacterActionHexFormat";

	/**
	 * May stay null when no CRLFReplacement attribute or value was given; append and buildString
	 * skip it only when it is null, so an empty string is kept and written back out.
	 */
	private String	m_crLFReplacement			= null;
	/**
	 * Never null after construction, because every constructor goes through
	 * setControlCharacterAction, which falls back to the default.
	 */
	private ControlCharacterAction	m_controlCharacterAction;
	/**
	 * Never null or undefined after construction, because every constructor goes through the
	 * setter, which falls back to "0x{0}".
	 */
	private String	m_controlCharacterActionHexFormat;

	/**
	 * Nothing in this class adds to this container, so it stays empty unless a caller fills it
	 * through the getter.
	 */
	private ValidationMessages m_initializationIssues = new ValidationMessages();

	/**
	 * Constructs a new instance containing default values.
	 */
	public ControlCharacterHelper()
	{
		// Passing null stores the defaults, HEX and "0x{0}"; the CRLF replacement is left null.
		setControlCharacterAction(null);
		setControlCharacterActionHexFormat(null);
	}

	/**
	 * Constructor. Initializes itself from the provided element's attributes.
	 * 
	 * @param cfgElement The XML dataformatconfiguration element.
	 */
	public ControlCharacterHelper(Element cfgElement)
	{
		// A missing attribute leaves the replacement null, as the default constructor does; an
		// attribute that is present but empty keeps its empty value.
		setCRLFReplacement(cfgElement.hasAttributeNS(null, ATTR_CRLF_REPLACEMENT)
			? cfgElement.getAttributeNS(null, ATTR_CRLF_REPLACEMENT) : null);
		// The default is passed in as well as applied by the setter, so a missing, unknown or
		// INVALID value all end up as HEX.
		setControlCharacterAction(XMLUtil.getEnumAttributeNS(cfgElement,
			Namespace.NULL, ATTR_CONTROL_CHARACTER_ACTION, CONTROL_CHARACTER_ACTION_DEFAULT));
		setControlCharacterActionHexFormat(XMLUtil.getAttributeNS(cfgElement, Namespace.NULL,
			ATTR_CONTROL_CHARACTER_ACTION_HEX_FORMAT));
	}

	/**
	 * Copy constructor.
	 * 
	 * @param other The instance from which to copy state into this.
	 */
	public ControlCharacterHelper(ControlCharacterHelper other)
	{
		// Goes through the setters rather than the fields, so the copy applies the same defaulting
		// as the source did.
		setCRLFReplacement(other.getCRLFReplacement());
		setControlCharacterAction(other.getControlCharacterAction());
		setControlCharacterActionHexFormat(other.getControlCharacterActionHexFormat());
	}

	/**
	 * Retrieves the initializeation issues for the object.
	 * 
	 * @return A ValidationMessages instance containing any initialization issues; never null.
	 */
	public ValidationMessages getInitializationIssues()
	{
		return m_initializationIssues;
	}

	// ---------- start accessors

	/**
	 * @return Retrieves the the control character replacement value for <LF>.
	 */
	public String getCRLFReplacement()
	{
		return m_crLFReplacement;
	}

	/**
	 * Sets the control character replacement value for <LF>.
	 * 
	 * @param crlfReplacement The replacement value for <LF> to be set.
	 */
	public void setCRLFReplacement(String crlfReplacement)
	{
		m_crLFReplacement = crlfReplacement;
	}

	/**
	 * @return Retrieves the control character action value.
	 */
	public ControlCharacterAction getControlCharacterAction()
	{
		return m_controlCharacterAction;
	}

	/**
	 * Sets the control character action.
	 * 
	 *  @param controlCharacterAction if null or INVALID defaults to CONTROL_CHARACTER_ACTION_DEFAULT
	 */
	public void setControlCharacterAction(ControlCharacterAction controlCharacterAction)
	{
		// Maps both null and INVALID to HEX, so getControlCharacterAction never returns null and
		// populateMonitorData can call toXml without a check.
		m_controlCharacterAction = (controlCharacterAction != null && controlCharacterAction != ControlCharacterAction.INVALID
			? controlCharacterAction : CONTROL_CHARACTER_ACTION_DEFAULT);
	}

	/**
	 * @return the format used to output {@code  controlCharacterAction}
	 * {@code  ControlCharacterAction.HEX}
	 */
	public String getControlCharacterActionHexFormat()
	{
		return m_controlCharacterActionHexFormat;
	}

	/**
	 * @param controlCharacterActionHexFormat The format used to output {@code  ControlCharacterAction.HEX}.
	 */
	public void setControlCharacterActionHexFormat(String controlCharacterActionHexFormat)
	{
		// An undefined format, such as null, is replaced with "0x{0}" rather than stored.
		m_controlCharacterActionHexFormat = (StringUtil.isDefined(controlCharacterActionHexFormat)
			? controlCharacterActionHexFormat : CONTROL_CHARACTER_ACTION_HEX_FORMAT_DEFAULT);
	}

	// ---------- end accessors

	/**
	 * A collection of ValidationItems describing the definition of the XML schema for the attributes defined in this file.
	 */
	// CHECKSTYLE:OFF
	private static final Collection< ? extends ValidationItem> VALIDATION_DEFINITIONS =
		CollectionUtil.<ValidationItem>finalCollection(new AttrDefItem[]
			{new AttrDefString(ATTR_CRLF_REPLACEMENT), 
				new AttrDefEnum<ControlCharacterAction>(ATTR_CONTROL_CHARACTER_ACTION,  ControlCharacterAction.HEX)
				.defaultValue(CONTROL_CHARACTER_ACTION_DEFAULT), 
				new AttrDefString(ATTR_CONTROL_CHARACTER_ACTION_HEX_FORMAT)});
	// CHECKSTYLE:ON

	/**
	 * Gets the collection of Validation items represented directly by this instance.
	 * 
	 * @param validationItems The collection of validation items to which the items for this instance are appended.
	 * @return The provided Collection.
	 */
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> validationItems)
	{
		// A null collection is passed back unchanged and nothing is added.
		if (validationItems != null)
		{
			validationItems.addAll(VALIDATION_DEFINITIONS);
		}

		return validationItems;
	}

	/**
	 * Appends the helper's attributes into the provided node as its child elements.
	 *
	 * @param node The node to which to append the helper's element.
	 * @return The element appended if any; else null.
	 */
	public Element append(Node node)
	{
		Element element = null;

		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
			element = (Element) node;

			// The null check, rather than isDefined, lets an empty replacement round-trip as an
			// empty attribute.
			if (getCRLFReplacement() != null)
			{
				element.setAttributeNS(null, ATTR_CRLF_REPLACEMENT, getCRLFReplacement());
			}

			// Always true after construction, because the setter never stores an undefined format.
			if (StringUtil.isDefined(getControlCharacterActionHexFormat()))
			{
				XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_CONTROL_CHARACTER_ACTION_HEX_FORMAT,
					getControlCharacterActionHexFormat());
			}

			// The action is always written, because it can never be null here.
			XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_CONTROL_CHARACTER_ACTION, getControlCharacterAction());
		}

		return element;
	}

	/**
	 * Populate monitorable data for the driver.
	 *
	 * @param monitorableData The monitorable data.
	 */
	public void populateMonitorData(Map<String, Object> monitorableData)
	{
		monitorableData.put(MD_KEY_CONTROLCHARCONFIG_CRLF_REPLACEMENT, getCRLFReplacement());
		// Cannot throw NullPointerException, because the action is never null; null and INVALID
		// become HEX.
		monitorableData.put(MD_KEY_CONTROLCHARCONFIG_ACTION, getControlCharacterAction().toXml());
		monitorableData.put(MD_KEY_CONTROLCHARCONFIG_ACTION_HEX_FORMAT, getControlCharacterActionHexFormat());
	}

	/**
	 * Override {@link Object#hashCode} to hash the values of
	 * {@code  ControlCharacterHelper#getCRLFReplacement()},
	 * {@code  ControlCharacterHelper#getControlCharacterAction()} and
	 * {@code  ControlCharacterHelper#getControlCharacterActionHexFormat()}.
	 * {@see Object#hashCode}
	 */
	@Override
	public int hashCode()
	{
		// Hashes the same three properties that equals compares, keeping the two consistent.
		return HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(0, this.getCRLFReplacement()),
			this.getControlCharacterAction()), this.getControlCharacterActionHexFormat());
	}

	/**
	 * Override {@link Object#equals} to compare the value of properties returned by
	 * {@code  ControlCharacterHelper#getCRLFReplacement()},
	 * {@code  ControlCharacterHelper#getControlCharacterAction()} for both objects
	 * and {@code  StringUtil#areReferencesEqual(String, String)} to compare like strings with
	 * {@code  ControlCharacterHelper#getControlCharacterActionHexFormat()} for both objects.
	 * 
	 * @see Object#equals
	 */
	@Override
	public boolean equals(Object other)
	{
		boolean isEqual = (this == other);

		if (!isEqual && (other instanceof ControlCharacterHelper))
		{
			ControlCharacterHelper otherObj = (ControlCharacterHelper) other;

			// The enum action is compared by identity; the two strings go through
			// areReferencesEqual, which also covers null.
			isEqual = (this.getControlCharacterAction() == otherObj.getControlCharacterAction())
				&& StringUtil.areReferencesEqual(this.getControlCharacterActionHexFormat(),
					otherObj.getControlCharacterActionHexFormat())
				&& StringUtil.areReferencesEqual(this.getCRLFReplacement(), otherObj.getCRLFReplacement());
		}

		return isEqual;
	}

	/**
	 * Appends a textual representation of this instance to the provided buffer and returns the appended buffer. This
	 * produces a multi-line textual representation of this instance.
	 *
	 * @param buffer The buffer to which to append.
	 * @param tabDepth The current tab depth.
	 * @return The StringBuilder to which to append the text and then pass on.
	 */
	@Override
	public StringBuilder buildString(StringBuilder buffer, int tabDepth)
	{
		// The LF line is left out only when the replacement is null; an empty replacement prints
		// as "empty" so it can be told apart from an unset one.
		if (this.getCRLFReplacement() != null)
		{
			buffer.append(StringUtil.getSpaces(tabDepth)).append("Control character LF replacement: ");
			if (this.getCRLFReplacement().isEmpty())
			{
				buffer.append("empty");
			}
			else
			{
				buffer.append(this.getCRLFReplacement());
			}
			buffer.append('\n');
		}
		StringUtil.toString(buffer, "Control character action", this.getControlCharacterAction(), tabDepth);
		StringUtil.toString(buffer, "Control character action hex format", this.getControlCharacterActionHexFormat(), tabDepth);
		return buffer;
	}

	/**
	 * Override {@link Object#toString} to return the result of
	 * {@code  ControlCharacterHelper#buildString(StringBuilder, int)} on a
	 * newly constructed {@code  StringBuilder} with a tab depth of 0.
	 * 
	 * @return the result of
	 * {@code  ControlCharacterHelper#buildString(StringBuilder, int)} on a
	 * newly constructed {@code  StringBuilder} with a tab depth of 0.
	 * {@see Object#toString}
	 */
	@Override
	public final String toString()
	{
		return buildString(new StringBuilder(), 0).toString();
	}

}
