package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

/**
 * Defines an integer attribute to validate.
 *
 */
public class AttrDefInteger extends AttrDefNumber<AttrDefInteger>
{
	/**
	 * Both bounds are inclusive; the full int range is used when a constructor gives none, which
	 * buildString treats as "no limit".
	 */
	private final int m_maximum, m_minimum;
	private boolean m_haveDefaultValue;
	/**
	 * Holds 0 until defaultValue() is called, so read it only when haveDefaultValue() is true.
	 */
	private int m_defaultValue;

	/**
	 * Constructs an instance of the class.
	 *
	 * @param name
	 *            The name of the attribute to validate.
	 */
	public AttrDefInteger(String name)
	{
		this(name, Namespace.NULL, Required.OPTIONAL, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Constructs an instance of the class.
	 *
	 * @param name
	 *            The name of the attribute to validate.
	 * @param min
	 *            The minimum value of the integer value.
	 * @param max
	 *            The maximum value of the integer value.
	 */
	public AttrDefInteger(String name, int min, int max)
	{
		this(name, Namespace.NULL, Required.OPTIONAL, min, max);
	}

	/**
	 * Constructs an instance of the class.
	 *
	 * @param name
	 *            The name of the attribute to validate.
	 * @param required
	 *            Whether the attribute is required.
	 */
	public AttrDefInteger(String name, Required required)
	{
		this(name, Namespace.NULL, required, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Constructs an instance of the class.
	 *
	 * @param name
	 *            The name of the attribute to validate.
	 * @param required
	 *            Whether the attribute is required.
	 * @param min
	 *            The minimum value of the integer value.
	 * @param max
	 *            The maximum value of the integer value.
	 */
	public AttrDefInteger(String name, Required required, int min, int max)
	{
		this(name, Namespace.NULL, required, min, max);
	}

	/**
	 * Costructs an instance of the class.
	 * 
	 * @param name
	 *            The name of the attribute.
	 * @param deprecation
	 *            Whether the attribute is deprecated.
	 */
	public AttrDefInteger(String name, Deprecation deprecation)
	{
		this(name, Namespace.NULL, Required.OPTIONAL, deprecation, null, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Costructs an instance of the class.
	 * 
	 * @param name
	 *            The name of the attribute.
	 * @param deprecation
	 *            Whether the attribute is deprecated.
	 * @param deprecationResolutionMessage
	 *            A message to present to the user if the attribute is deprecated indicating what action
	 *            they can take.
	 */
	public AttrDefInteger(String name, Deprecation deprecation, String deprecationResolutionMessage)
	{
		this(name, Namespace.NULL, Required.OPTIONAL, deprecation, deprecationResolutionMessage, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Costructs an instance of the class.
	 * 
	 * @param name
	 *            The name of the attribute.
	 * @param deprecation
	 *            Whether the attribute is deprecated.
	 * @param min
	 *            The minimum value of the integer value.
	 * @param max
	 *            The maximum value of the integer value.
	 */
	public AttrDefInteger(String name, Deprecation deprecation, int min, int max)
	{
		this(name, Namespace.NULL, Required.OPTIONAL, deprecation, null, min, max);
	}

	/**
	 * Costructs an instance of the class.
	 * 
	 * @param name
	 *            The name of the attribute.
	 * @param deprecation
	 *            Whether the attribute is deprecated.
	 * @param deprecationResolutionMessage
	 *            A message to present to the user if the attribute is deprecated indicating what action
	 *            they can take.
	 * @param min
	 *            The minimum value of the integer value.
	 * @param max
	 *            The maximum value of the integer value.
	 */
	public AttrDefInteger(String name, Deprecation deprecation, String deprecationResolutionMessage, int min, int max)
	{
		this(name, Namespace.NULL, Required.OPTIONAL, deprecation, deprecationResolutionMessage, min, max);
	}

	/**
	 * Constructs an instance of the class.
	 *
	 * @param name
	 *            The name of the attribute to validate.
	 * @param required
	 *            Whether the attribute is required.
	 */
	public AttrDefInteger(String name, Namespace namespace, Required required)
	{
		this(name, namespace, required, Deprecation.NOT_DEPRECATED, null);
	}

	/**
	 * Constructs an instance of the class.
	 *
	 * @param name
	 *            The name of the attribute to validate.
	 * @param required
	 *            Whether the attribute is required.
	 * @param deprecation
	 *            Whether the attribute is deprecated.
	 */
	public AttrDefInteger(String name, Namespace namespace, Required required, Deprecation deprecation)
	{
		this(name, namespace, required, deprecation, null, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Constructs an instance of the class.
	 *
	 * @param name
	 *            The name of the attribute to validate.
	 * @param required
	 *            Whether the attribute is required.
	 * @param deprecation
	 *            Whether the attribute is deprecated.
	 * @param deprecationResolutionMessage
	 *            A message to present to the user if there is a deprecation indicating what action they
	 *            can take.
	 */
	public AttrDefInteger(String name, Namespace namespace, Required required, Deprecation deprecation, String deprecationResolutionMessage)
	{
		this(name, namespace, required, deprecation, deprecationResolutionMessage, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Constructs an instance of the class.
	 *
	 * @param name
	 *            The name of the attribute to validate.
	 * @param namespace
	 *            The namespace of the attribute.
	 * @param required
	 *            Whether the attribute is required.
	 * @param min
	 *            The minimum value of the integer value.
	 * @param max
	 *            The maximum value of the integer value.
	 */
	public AttrDefInteger(String name, Namespace namespace, Required required, int min, int max)
	{
		this(name, namespace, required, Deprecation.NOT_DEPRECATED, null, min, max);
	}

	/**
	 * Costructs an instance of the class.
	 * 
	 * @param name
	 *            The name of the attribute.
	 * @param namespace
	 *            The namespace of the attribute.
	 * @param required
	 *            Whether the attribute is required.
	 * @param deprecation
	 *            Whether the attribute is deprecated.
	 * @param min
	 *            The minimum value of the integer value.
	 * @param max
	 *            The maximum value of the integer value.
	 */
	public AttrDefInteger(String name, Namespace namespace, Required required, Deprecation deprecation, int min, int max)
	{
		this(name, namespace, required, deprecation, null, min, max);
	}

	/**
	 * Constructs an instance of the class.
	 *
	 * @param name
	 *            The name of the attribute to validate.
	 * @param namespace
	 *            The namespace of the attribute.
	 * @param required
	 *            Whether the attribute is required.
	 * @param deprecation
	 *            Whether the attribute is deprecated.
	 * @param deprecationResolutionMessage
	 *            A message to present to the user if there is a deprecation indicating what action they
	 *            can take.
	 * @param min
	 *            The minimum value of the integer value.
	 * @param max
	 *            The maximum value of the integer value.
	 */
	public AttrDefInteger(String name, Namespace namespace, Required required, Deprecation deprecation, String deprecationResolutionMessage, int min, int max)
	{
		super(name, namespace, required, deprecation, deprecationResolutionMessage);

		// Reversed bounds are swapped rather than rejected, so (10, 1) behaves exactly like (1,
		// 10) and inRange never sees min above max.
		if (min > max)
		{
			int tempMin = max;
			max = min;
			min = tempMin;
		}

		m_minimum = min;
		m_maximum = max;
	}

	/**
	 * Defines a default value for the attribute for use when the attribute value is invalid.
	 *
	 * @param value
	 *            A valid default value for the attribute.
	 *
	 * @return This instance so calls can be chained.
	 */
	public AttrDefInteger defaultValue(int value)
	{
		m_defaultValue = value;
		m_haveDefaultValue = true;
		return this;
	}

	/**
	 * Whether a default value exists.
	 *
	 * @return True if a default value exists, false if not.
	 */
	public boolean haveDefaultValue()
	{
		return m_haveDefaultValue;
	}

	/**
	 * Gets the default value for the attribute.
	 *
	 * @return The default value for the attribute. Only valid when haveDefaultValue() returns true.
	 */
	public int getDefaultValue()
	{
		return m_defaultValue;
	}

	/**
	 * Gets the minimum integer value that is valid for this attribute.
	 *
	 * @return The minimum valid value for the attribute.
	 */
	public int getMinimum()
	{
		return m_minimum;
	}

	/**
	 * Gets the maximum integer value that is valid for this attribute.
	 *
	 * @return The maximum valid value for the attribute.
	 */
	public int getMaximum()
	{
		return m_maximum;
	}

	/**
	 * Whether the given integer value is valid for the attribute.
	 *
	 * @param value
	 *            The value to check.
	 *
	 * @return True if the value is valid for the attribute, false if not.
	 */
	public boolean inRange(int value)
	{
		// Inclusive on both ends: with min 1 and max 10, both 1 and 10 pass and 11 fails.
		return value >= getMinimum() && value <= getMaximum();
	}

	@Override
	public ValidationResultValue validate(XMLBase parent, String value, ValidationMessages messages)
	{

		// Missing values return the base result unchanged; range and parse checks only run on a
		// defined value.
		ValidationResultValue retValue = super.validate(parent, value, messages);
		if (retValue instanceof ValidationResultValueDoesNotExist)
		{
			return retValue;
		}

		boolean intOkay = false;
		int intValue = 0;

		try
		{
			// Suffixed and period values are resolved as a long first so a large suffix multiplier
			// cannot wrap around in int arithmetic.
			if (isAllowSuffix() || isPeriod())
			{
				long longValue = resolveSuffixedValue(value);
				// Out-of-int values are clamped to the int limits instead of overflowing; the
				// clamped value then normally fails inRange unless the range reaches that limit,
				// e.g. a resolved 3,000,000,000 becomes 2,147,483,647.
				if (longValue < Integer.MIN_VALUE)
				{
					longValue = Integer.MIN_VALUE;
				}
				else if (longValue > Integer.MAX_VALUE)
				{
					longValue = Integer.MAX_VALUE;
				}

				intValue = (int)longValue;
			}
			else
				intValue = Integer.parseInt(value);

			// Only an in-range value replaces the base result; otherwise intOkay stays false and
			// the range branch below reports it.
			intOkay = inRange(intValue);
			if (intOkay)
			{
				retValue = new ValidationResultValueExistsAndValid(this, new ValidationValueString(value));
			}
		}
		catch (NumberFormatException ex)
		{
			if (haveDefaultValue())
			{
				String valueMsg = null;
				String periodResolutionText = null;
				// The assignment inside the argument list fills {3} with the implicit period unit
				// name; for plain integers periodResolutionText stays null and the format has no
				// slot for it.
				if (isPeriod())
				{
					valueMsg = ValidationEngine.createMessageAttrNameValueAndDefault(MSG_INVALID_PERIOD_W_DEFAULT, getNamespace(), getName(), value,
							getPeriod(getDefaultValue()),
							periodResolutionText = getPeriodUnitsName(getPeriodImplicitUnits()));
				}
				else
				{
					valueMsg = ValidationEngine.createMessageAttrNameValueAndDefault(MSG_INVALID_INTEGER_W_DEFAULT, getNamespace(), getName(), value,
							Integer.toString(getDefaultValue()), periodResolutionText);
				}
				messages.addWarning(valueMsg);
			}
			else
			{
				String format = isPeriod() ? MSG_INVALID_PERIOD_ATTR : MSG_INVALID_INTEGER_ATTR;
				String valueMsg = ValidationEngine.createMessageAttrNameAndValue(format, getNamespace(), getName(), value);
				addError(parent, messages, valueMsg);
			}
			return new ValidationResultValueExistsButInvalid(this, new ValidationValueString(value));
		}

		// Reached only when parsing succeeded but the value lay outside the bounds; the result
		// type differs from the parse failure so callers can tell the two apart.
		if (!intOkay)
		{
			if (haveDefaultValue())
			{
				String valueMsg = null;
				String periodResolutionText = null;
				if (isPeriod())
				{
					// Bounds and default are rendered through getPeriod so the message shows them
					// in period notation rather than raw counts; {5} carries the unit name.
					valueMsg = ValidationEngine.createMessageAttrNameValueRangeAndDefault(MSG_OUT_OF_RANGE_PERIOD_W_DEFAULT, getNamespace(), getName(), value,
							getPeriod(getMinimum()), getPeriod(getMaximum()), getPeriod(getDefaultValue()),
							periodResolutionText = getPeriodUnitsName(getPeriodImplicitUnits()));
				}
				else
				{
					valueMsg = ValidationEngine.createMessageAttrNameValueRangeAndDefault(MSG_OUT_OF_RANGE_INTEGER_W_DEFAULT, getNamespace(), getName(), value,
							Integer.toString(getMinimum()), Integer.toString(getMaximum()), Integer.toString(getDefaultValue()), periodResolutionText);
				}
				messages.addWarning(valueMsg);
			}
			else
			{
				// Without a default the format has no default slot, so the range-only message
				// builder is used for both period and integer wording.
				String format = isPeriod() ? MSG_OUT_OF_RANGE_PERIOD_ATTR : MSG_OUT_OF_RANGE_INTEGER_ATTR;
				String valueMsg = isPeriod() ? ValidationEngine.createMessageAttrNameValueAndRange(format, getNamespace(), getName(), value,
						getPeriod(getMinimum()), getPeriod(getMaximum()))
						: ValidationEngine.createMessageAttrNameValueAndRange(format, getNamespace(), getName(), value,
								Integer.toString(getMinimum()), Integer.toString(getMaximum()));
				addError(parent, messages, valueMsg);
			}
			retValue = new ValidationResultValueExistsButOutOfRange(this, new ValidationValueString(value));
		}

		return retValue;
	}

	private static final String MSG_INVALID_PERIOD_W_DEFAULT = "The attribute ''{0}'' must be a valid period value (digits with optional suffix; found ''{1}''). The default value ''{2}'' ({3}) will be used.";

	private static final String MSG_INVALID_PERIOD_ATTR = "The attribute ''{0}'' must be a valid period value (digits with optional suffix; found ''{1}'').";

	private static final String MSG_INVALID_INTEGER_W_DEFAULT = "The attribute ''{0}'' must be a valid integer value (found ''{1}''). The default value ''{2}'' will be used.";

	private static final String MSG_INVALID_INTEGER_ATTR = "The attribute ''{0}'' must be a valid integer value (found ''{1}'').";

	/**
	 * Placeholders are {0} name, {1} found value, {2} and {3} bounds, {4} default and {5} unit
	 * name.
	 */
	private static final String MSG_OUT_OF_RANGE_PERIOD_W_DEFAULT = "The attribute ''{0}'' must be a valid period value between {2} and {3} (found ''{1}''). The default value ''{4}'' ({5}) will be used.";

	private static final String MSG_OUT_OF_RANGE_PERIOD_ATTR = "The attribute ''{0}'' must be a valid period value (digits with optional suffix) between {2} and {3} (found ''{1}'').";

	private static final String MSG_OUT_OF_RANGE_INTEGER_W_DEFAULT = "The attribute ''{0}'' must be a valid integer value between {2} and {3} (found ''{1}''). The default value ''{4}'' will be used.";

	private static final String MSG_OUT_OF_RANGE_INTEGER_ATTR = "The attribute ''{0}'' must be a valid integer value between {2} and {3} (found ''{1}'').";

	/**
	 * @see AttrDefItem#getMissingRequiredAttributeFormatString()
	 */
	private static final String MSG_MISSING_REQUIRED_INTEGER_ATTR = "The required integer attribute ''{0}'' is missing.";

	@Override
	public String getMissingRequiredAttributeFormatString()
	{
		return MSG_MISSING_REQUIRED_INTEGER_ATTR;
	}

	@Override
	public int hashCode()
	{
		// Mixes in both bounds so definitions that differ only in range hash differently, matching
		// equals.
		return HashCodeUtil.hash(HashCodeUtil.hash(super.hashCode(), getMaximum()), getMinimum());
	}

	@Override
	public boolean equals(Object obj)
	{
		// Default value is not part of equality or hashing; two definitions differing only in
		// default compare equal.
		if (this == obj)
			return true;
		else if (super.equals(obj) && obj instanceof AttrDefInteger)
		{
			final AttrDefInteger other = (AttrDefInteger)obj;
			return getMaximum() == other.getMaximum() && getMinimum() == other.getMinimum();
		}
		else
			return false;
	}

	@Override
	public StringBuilder buildString(StringBuilder builder, int tabCount)
	{
		StringBuilder retValue = super.buildString(builder, tabCount);
		// Bounds left at the int limits are omitted from the text, since those mean the range was
		// never narrowed.
		if (getMinimum() != Integer.MIN_VALUE)
			StringUtil.toString(retValue, "Min", getMinimum(), tabCount + 1);

		if (getMaximum() != Integer.MAX_VALUE)
			StringUtil.toString(retValue, "Max", getMaximum(), tabCount + 1);

		if (haveDefaultValue())
			StringUtil.toString(retValue, "Default", getDefaultValue(), tabCount + 1);

		return retValue;
	}
}
