package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Represents a single attribute name.
 *
 */
public abstract class AttrDefItem implements ValidationItem
{
	/**
	 * Whitespace characters used to tell a bare attribute name apart from a full sentence in the
	 * deprecation resolution message.
	 */
	private static final char[] WORD_DELIMS =
	{
		' ',
		'\t',
		'\n',
		'\r'
	};

	private final String m_name;
	private final Namespace m_namespace;
	private final Required m_required;
	private final Deprecation m_deprecated;
	private final String m_deprecationResolutionMessage;

	/**
	 * Constructs an instance of the class with the given attribute name.
	 * 
	 * @param name
	 *            The name of the attribute.
	 */
	protected AttrDefItem(String name)
	{
		this(name, Namespace.NULL);
	}

	/**
	 * Constructs an instance of the class with the given attribute name and namespace.
	 * 
	 * @param name
	 *            The name of the attribute.
	 * @param namespace
	 *            The namespace to which the attribute belongs.
	 */
	public AttrDefItem(String name, Namespace namespace)
	{
		this(name, namespace, (Required)null);
	}

	/**
	 * Constructs an instance of the class with the given attribute name and requirement.
	 * 
	 * @param name
	 *            The name of the attribute.
	 * @param required
	 *            Whether the attribute is required.
	 */
	protected AttrDefItem(String name, Required required)
	{
		this(name, Namespace.NULL, required);
	}

	/**
	 * Constructs an instance of the class with the given attribute name, namespace and requirement.
	 * 
	 * @param name
	 *            The name of the attribute.
	 * @param namespace
	 *            The namespace to which the attribute belongs.
	 * @param required
	 *            Whether the attribute is required.
	 */
	public AttrDefItem(String name, Namespace namespace, Required required)
	{
		this(name, namespace, required, (Deprecation)null, null);
	}

	/**
	 * Constructs an instance of the class with the given attribute name and requirement.
	 * 
	 * @param name
	 *            The name of the attribute.
	 * @param deprecation
	 *            Whether the attribute is deprecated.
	 * @param deprecationResolutionMessage
	 *            A message to present to the user if there is a deprecation indicating what action they
	 *            can take.
	 */
	protected AttrDefItem(String name, Deprecation deprecation, String deprecationResolutionMessage)
	{
		this(name, Namespace.NULL, Required.OPTIONAL, deprecation, deprecationResolutionMessage);
	}

	/**
	 * Constructs an instance of the class with the given attribute name, required, and deprecation.
	 * 
	 * @param name
	 *            The name of the attribute.
	 * @param required
	 *            Whether the attribute is required.
	 * @param deprecation
	 *            Whether the attribute is deprecated.
	 * @param deprecationResolutionMessage
	 *            A message to present to the user if there is a deprecation indicating what action they
	 *            can take.
	 */
	protected AttrDefItem(String name, Required required, Deprecation deprecation, String deprecationResolutionMessage)
	{
		this(name, Namespace.NULL, required, deprecation, deprecationResolutionMessage);
	}

	/**
	 * Constructs an instance with the given attribute name, namespace, requirement and deprecation.
	 * 
	 * @param name
	 *            The name of the attribute.
	 * @param namespace
	 *            The namespace to which the attribute belongs.
	 * @param required
	 *            Whether the attribute is required.
	 * @param deprecation
	 *            Whether the attribute is deprecated.
	 * @param deprecationResolutionMessage
	 *            A message to present to the user if there is a deprecation indicating what action they
	 *            can take.
	 */
	public AttrDefItem(String name, Namespace namespace, Required required, Deprecation deprecation, String deprecationResolutionMessage)
	{
		// Null or undefined arguments fall back to an empty name, the null namespace, OPTIONAL and
		// NOT_DEPRECATED, so the getters below never return null for these fields.
		m_name = StringUtil.isDefined(name) ? name : "";
		m_namespace = namespace != null ? namespace : Namespace.NULL;
		m_required = required != null ? required : Required.OPTIONAL;
		m_deprecated = deprecation != null ? deprecation : Deprecation.NOT_DEPRECATED;
		m_deprecationResolutionMessage = StringUtil.notEmpty(deprecationResolutionMessage);
	}

	/**
	 * Whether the attribute is required.
	 * 
	 * @return True if required, false if not.
	 */
	public boolean isRequired()
	{
		return Required.REQUIRED == m_required;
	}

	/**
	 * Gets whether the attribute is required.
	 * 
	 * @return Whether the attribute is required.
	 */
	public Required getRequired()
	{
		return m_required;
	}

	/**
	 * Gets whether the attribute is deprecated.
	 * 
	 * @return Whether the attribute is deprecated.
	 */
	public boolean isDeprecated()
	{
		return Deprecation.DEPRECATED == m_deprecated;
	}

	/**
	 * Gets whether the attribute is deprecated.
	 * 
	 * @return Whether the attribute is deprecated.
	 */
	public Deprecation getDeprecation()
	{
		return m_deprecated;
	}

	/**
	 * Gets a message to present to the user if there is a deprecation indicating what action they can take.
	 * 
	 * @return The resolution message.
	 */
	public String getDeprecationResolutionMessage()
	{
		String retValue;

		// With no resolution message, a deprecated attribute gets the generic "remove the
		// attribute" text and a non-deprecated one gets null.
		if (!StringUtil.isDefined(m_deprecationResolutionMessage))
		{
			retValue = isDeprecated() ? MSG_DEPRECATION_RESOLUTION_DEFAULT : null;
		}
		else
		{

			// A message with no whitespace is taken as a replacement attribute name and wrapped,
			// e.g. "timeout" becomes "replace with 'timeout' attribute"; text containing
			// whitespace is used as written.
			if (!StringUtil.containsAnyOf(m_deprecationResolutionMessage, WORD_DELIMS))
			{
				retValue = MessageFormat.format(MSG_REPLACE_WITH_ATTR, m_deprecationResolutionMessage);
			}
			else
			{
				retValue = m_deprecationResolutionMessage;
			}
		}

		return retValue;
	}

	/**
	 * Gets the name of the attribute.
	 * 
	 * @return The name of the attribute.
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * Gets the namespace of the attribute.
	 * 
	 * @return The namespace to which the attribute belongs.
	 */
	public Namespace getNamespace()
	{
		return m_namespace;
	}

	/**
	 * @see ValidationEngine#addError(XMLBase, ValidationMessages, String)
	 */
	protected void addError(XMLBase parent, ValidationMessages messages, String message)
	{
		ValidationEngine.addError(parent, messages, message);
	}

	/**
	 * @see ValidationEngine#addError(XMLBase, ValidationMessages, String, Throwable)
	 */
	protected void addError(XMLBase parent, ValidationMessages messages, String message, Throwable throwable)
	{
		ValidationEngine.addError(parent, messages, message, throwable);
	}

	/**
	 * Validates the attribute.
	 *
	 * @param parent
	 *            The XML base from which to validate.
	 * @param messages
	 *            Messages detected while validating the item object.
	 * 
	 * @return The result of the validation and possibly the actual value that was validated.
	 */
	public ValidationResultValue validate(XMLBase parent, String value, ValidationMessages messages)
	{

		// An undefined value counts as absent; the error is raised only for required attributes,
		// and optional ones return DoesNotExist silently.
		if (!StringUtil.isDefined(value))
		{
			if (isRequired())
			{
				String format = getMissingRequiredAttributeFormatString();
				String msg = ValidationEngine.createMessageAttrName(format, getNamespace(), getName());
				addError(parent, messages, msg);
			}
			return new ValidationResultValueDoesNotExist(this);
		}
		else if (isDeprecated())
		{
			String msg = MessageFormat.format(MSG_DEPRECATED_ATTR, getName(), getDeprecationResolutionMessage());
			messages.addWarning(msg);
		}

		// An unreplaced replacement tag only produces a warning; the value is still returned as
		// existing and valid, leaving subclasses to reject it on format.
		String replacement = ReplacementTagParser.parse(value);
		if (null != replacement)
		{
			String msg = MessageFormat.format(MSG_REPLACEMENT_TAG, getName(), replacement);
			messages.addWarning(msg);
		}

		ValidationValueString validObj = new ValidationValueString(value);
		return new ValidationResultValueExistsAndValid(this, validObj);
	}

	/**
	 * @see AttrDefItem#getMissingRequiredAttributeFormatString()
	 */
	private static final String MSG_MISSING_REQUIRED_ATTR = "The required attribute ''{0}'' is missing.";

	/**
	 * Gets a format string used to construct an error message when a required attribute is missing.
	 *
	 * @return The format string.
	 */
	public String getMissingRequiredAttributeFormatString()
	{
		return MSG_MISSING_REQUIRED_ATTR;
	}

	/**
	 * @see AttrDefItem#validate(XMLBase, String, ValidationMessages)
	 */
	private static final String MSG_DEPRECATED_ATTR = "The attribute ''{0}'' is deprecated: {1}. Please update configuration.";

	/**
	 * @see AttrDefItem#getDeprecationResolutionMessage()
	 */
	private static final String MSG_REPLACE_WITH_ATTR = "replace with ''{0}'' attribute";

	/**
	 * @see AttrDefItem#getErrorValidatingAttributeFormatString()
	 */
	private static final String MSG_ERROR_VALIDATING_ATTR = "An internal error ocurred validating attribute ''{0}''.";

	/**
	 * @see AttrDefItem#validate(XMLBase, String, ValidationMessages)
	 */
	private static final String MSG_REPLACEMENT_TAG = "The value of the attribute ''{0}'' is a replacement tag "
			+ "that has not been replaced with valid content. The attribute value needs to be replaced with ''{1}''.";

	/**
	 * @see AttrDefItem#getDeprecationResolutionMessage()
	 */
	private static final String MSG_DEPRECATION_RESOLUTION_DEFAULT = "remove the attribute";

	/**
	 * Gets a format string used to construct an error message when an attribute validation throws and
	 * unexpected exception.
	 * 
	 * @return The format string.
	 */
	public String getErrorValidatingAttributeFormatString()
	{
		return MSG_ERROR_VALIDATING_ATTR;
	}

	/**
	 * Compares attribute values for equality.
	 * 
	 * @param refAttr
	 *            The from which to compare value content.
	 * @param implAttr
	 *            The to which to compare attribute value content.
	 * 
	 * @return True is the attributes are equivalent.
	 */
	public boolean equalsAttributeValue(ValidationValueString refAttr, ValidationValueString implAttr)
	{
		// Identical references, including both null, are equal; a ValidationValueAny on either
		// side matches anything, and otherwise a single null makes them unequal.
		boolean retValue = refAttr == implAttr;
		if (!retValue)
		{
			if ((refAttr instanceof ValidationValueAny) || (implAttr instanceof ValidationValueAny))
			{
				retValue = true;
			}
			else
			{
				retValue = null != refAttr && null != implAttr
						&& StringUtil.areReferencesEqual(refAttr.getValue(), implAttr.getValue());
			}
		}

		return retValue;
	}

	/**
	 * Extracts the attribute names from a collection of validation items.
	 * 
	 * @param items
	 *            The collection of validation items.
	 * 
	 * @return A collection of only the attribute names.
	 */
	public static Collection<String> getNames(Collection<? extends ValidationItem> items)
	{
		Collection<String> retValue = new ArrayList<>();
		if (null != items)
		{
			for (ValidationItem currItem : items)
			{
				// Items that are not attribute definitions, and attributes with undefined names,
				// are skipped, so the result can be shorter than the input.
				if (currItem instanceof AttrDefItem)
				{
					AttrDefItem currAttr = (AttrDefItem)currItem;
					String currName = currAttr.getName();
					if (StringUtil.isDefined(currName))
					{
						retValue.add(currName);
					}
				}
			}
		}

		return retValue;
	}

	/**
	 * Constructs a missing required attribute message.
	 * 
	 * @return The message.
	 */
	public String constructMissingRequiredAttrMsg()
	{
		return constructMissingRequiredAttrMsg(getNamespace(), getName());
	}

	/**
	 * Constructs a missing required attribute message.
	 * 
	 * @param name
	 *            The attribute name.
	 * 
	 * @return The message.
	 */
	public static String constructMissingRequiredAttrMsg(String name)
	{
		return constructMissingRequiredAttrMsg(Namespace.NULL, name);
	}

	/**
	 * Constructs a missing required attribute message.
	 * 
	 * @param namespace
	 * @param name
	 * 
	 * @return The message.
	 */
	public static String constructMissingRequiredAttrMsg(Namespace namespace, String name)
	{
		// Always uses the generic message rather than a subclass's
		// getMissingRequiredAttributeFormatString, since this static form has no instance to ask.
		return ValidationEngine.createMessageAttrName(MSG_MISSING_REQUIRED_ATTR, namespace, name);
	}

	@Override
	public int hashCode()
	{
		// Combines the same four fields that equals compares so equal definitions hash alike; the
		// deprecation resolution message is in neither.
		return HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(0, getName()), getNamespace()), getDeprecation()), getRequired());
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		else if (obj instanceof AttrDefItem)
		{
			final AttrDefItem other = (AttrDefItem)obj;
			return getNamespace().equals(other.getNamespace()) && getRequired() == other.getRequired() && getDeprecation() == other.getDeprecation() && StringUtil.areReferencesEqual(getName(), other.getName());
		}
		else
			return false;
	}

	@Override
	public StringBuilder buildString(StringBuilder builder, int tabCount)
	{
		StringUtil.toStringSimpleClass(builder, this, tabCount);
		StringUtil.toString(builder, "Name", getName(), tabCount + 1);

		if (!Namespace.NULL.equals(getNamespace()))
		{
			StringUtil.toString(builder, "Namespace", getNamespace(), tabCount + 1);
		}

		StringUtil.toString(builder, "Required", isRequired(), tabCount + 1);
		if (isDeprecated())
		{
			StringUtil.toString(builder, "Deprecated", true, tabCount + 1);
		}

		return builder;
	}

	@Override
	public final String toString()
	{
		// Final so every subclass prints through buildString; subclasses extend the text by
		// overriding buildString and calling super first.
		return buildString(new StringBuilder(), 0).toString();
	}
}
