package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Definition for one or more enum values found in the attribute value. The enum values in the attribute value
 * are separated by a delimiter, a comma by default.
 */
public class AttrDefDelimitedEnums<T extends Enum<T> & XMLEnum<T>> extends AttrDefItem
{
  /** Default delimiter to decode when validating values. */
  private static final String DEFAULT_DELIMITER = ",";

  /** Missing required attribute message format string. */
  private static final String MSG_MISSING_REQUIRED_ENUM_ATTR = "The required enum attribute ''{0}'' is missing.";

  /** Invalid enum attribute message format string. */
  private static final String MSG_INVALID_ENUM_ATTR = "The attribute ''{0}'' must be one or more valid enum values of type ''{2}'' (found ''{1}'').";

  /** Invalid enum with a default attribute message format string. */
  private static final String MSG_INVALID_ENUM_W_DEFAULT = "The attribute ''{0}'' must be one or more valid enum values of type ''{2}'' (found ''{1}''). The default value ''{3}'' will be used.";

  /** The Enum which is used to define the enum type. */
  private final T m_anyValue;

  /** The delimiter between values in the attribute value. */
  private final String m_delimiter;

  /** {@code true} if this definition has a default value. */
  private boolean m_haveDefaultValue = false;

  /** The default value. */
  private Collection<? extends T> m_defaultValue;

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param anyValue The enum value used to define this enum type.
   */
  public AttrDefDelimitedEnums(final String attrName, final T anyValue)
  {
    this(attrName, Namespace.NULL, anyValue);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param ns The namespace of the attribute
   * @param anyValue The enum value used to define this enum type.
   */
  public AttrDefDelimitedEnums(final String attrName, final Namespace ns, final T anyValue)
  {
    this(attrName, ns, DEFAULT_DELIMITER, anyValue);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param required If the attribute is required or optional.
   * @param anyValue The enum value used to define this enum type.
   */
  public AttrDefDelimitedEnums(final String attrName, final Required required, final T anyValue)
  {
    this(attrName, Namespace.NULL, DEFAULT_DELIMITER, required, Deprecation.NOT_DEPRECATED, null, anyValue);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param ns The namespace of the attribute
   * @param delimiter The delimiter to use between values. If {@code null} the default is used.
   * @param anyValue The enum value used to define this enum type.
   */
  public AttrDefDelimitedEnums(final String attrName, final Namespace ns, final String delimiter, final T anyValue)
  {
    this(attrName, ns, delimiter, Required.OPTIONAL, Deprecation.NOT_DEPRECATED, null, anyValue);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param ns The namespace of the attribute
   * @param required If the attribute is required or optional.
   * @param anyValue The enum value used to define this enum type.
   */
  public AttrDefDelimitedEnums(final String attrName, final Namespace ns, final Required required, final T anyValue)
  {
    this(attrName, ns, DEFAULT_DELIMITER, required, Deprecation.NOT_DEPRECATED, null, anyValue);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param depre The deprecation status of the attribute
   * @param anyValue The enum value used to define this enum type.
   */
  public AttrDefDelimitedEnums(final String attrName, final Deprecation depre, final T anyValue)
  {
    this(attrName, depre, null, anyValue);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param depre The deprecation status of the attribute
   * @param deprecationMsg The deprecation message to provide if deprecated.
   * @param anyValue The enum value used to define this enum type.
   */
  public AttrDefDelimitedEnums(final String attrName, final Deprecation depre, final String deprecationMsg, final T anyValue)
  {
    this(attrName, Namespace.NULL, DEFAULT_DELIMITER, Required.OPTIONAL, depre, deprecationMsg, anyValue);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param required If the attribute is required or optional.
   * @param depre The deprecation status of the attribute
   * @param anyValue The enum value used to define this enum type.
   */
  public AttrDefDelimitedEnums(final String attrName, final Required required, final Deprecation depre, final T anyValue)
  {
    this(attrName, Namespace.NULL, DEFAULT_DELIMITER, required, depre, null, anyValue);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param required If the attribute is required or optional.
   * @param depre The deprecation status of the attribute
   * @param deprecationMsg The deprecation message to provide if deprecated.
   * @param anyValue The enum value used to define this enum type.
   */
  public AttrDefDelimitedEnums(final String attrName, final Required required, final Deprecation depre, final String deprecationMsg, final T anyValue)
  {
    this(attrName, Namespace.NULL, DEFAULT_DELIMITER, required, depre, deprecationMsg, anyValue);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param delimiter The delimiter to use between values. If {@code null} the default is used.
   * @param required If the attribute is required or optional.
   * @param depre The deprecation status of the attribute
   * @param anyValue The enum value used to define this enum type.
   */
  public AttrDefDelimitedEnums(final String attrName, final String delimiter, final Required required, final Deprecation depre, final T anyValue)
  {
    this(attrName, Namespace.NULL, delimiter, required, depre, null, anyValue);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param delimiter The delimiter to use between values. If {@code null} the default is used.
   * @param required If the attribute is required or optional.
   * @param depre The deprecation status of the attribute
   * @param deprecationMsg The deprecation message to provide if deprecated.
   * @param anyValue The enum value used to define this enum type.
   */
  public AttrDefDelimitedEnums(final String attrName, final String delimiter, final Required required, final Deprecation depre,
    final String deprecationMsg, final T anyValue)
  {
    this(attrName, Namespace.NULL, delimiter, required, depre, deprecationMsg, anyValue);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param ns The namespace of the attribute
   * @param delimiter The delimiter to use between values. If {@code null} the default is used.
   * @param required If the attribute is required or optional.
   * @param depre The deprecation status of the attribute
   * @param anyValue The enum value used to define this enum type.
   */
  public AttrDefDelimitedEnums(final String attrName, final Namespace ns, final String delimiter, final Required required,
    final Deprecation depre, final T anyValue)
  {
    this(attrName, ns, delimiter, required, depre, null, anyValue);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param ns The namespace of the attribute
   * @param delimiter The delimiter to use between values. If {@code null} the default is used.
   * @param required If the attribute is required or optional.
   * @param depre The deprecation status of the attribute
   * @param deprecationMsg The deprecation message to provide if deprecated.
   * @param anyValue The enum value used to define this enum type.
   */
  public AttrDefDelimitedEnums(final String attrName, final Namespace ns, final String delimiter, final Required required,
    final Deprecation depre, final String deprecationMsg, final T anyValue)
  {
    super(attrName, ns, required, depre, deprecationMsg);

    // The enum type is taken from this sample constant, so it must not be null. getEnumClassName,
    // getAllowedValues and isValueAllowed all dereference it.
    m_anyValue = anyValue;
    // An empty or undefined delimiter falls back to a comma. This keeps splitting in
    // isValueAllowed from working on an empty separator.
    m_delimiter = StringUtil.isDefined(delimiter) ? delimiter : DEFAULT_DELIMITER;
  }

  /**
   * Internal. Sets the default value. This should only be used by other constructors to ensure the default is
   * present in a consistent manner.
   *
   * @param values The values to set as a default.
   *
   * @return This object.
   */
  public AttrDefDelimitedEnums<T> defaultValue(final T... values)
  {
    // A null varargs array becomes an empty list, which leaves the definition with no default.
    return defaultValue(values == null ? Collections.emptyList() : Arrays.asList(values));
  }

  /**
   * Internal. Sets the default values since this is a multi valued type.
   * This should only be used by other constructors to ensure the default is
   * present in a consistent manner.
   *
   * @param value The default value.
   *
   * @return This object.
   */
  public AttrDefDelimitedEnums<T> defaultValue(final Collection<? extends T> value)
  {
    m_defaultValue = value;
    // An empty or null collection leaves the flag false, so an empty default counts as no default,
    // while the stored value still holds what was passed.
    m_haveDefaultValue = CollectionUtil.isEmpty(value) == false;
    return this;
  }

  /**
   * Queries if there is a default value.
   *
   * @return {@code true} if there is a default value.
   */
  public boolean haveDefaultValue()
  {
    return m_haveDefaultValue;
  }

  /**
   * Gets the default value.
   *
   * @return The default value.
   */
  public Collection<? extends T> getDefaultValue()
  {
    return m_defaultValue;
  }

  /**
   * Gets the delimiter between string values.
   *
   * @return The delimiter between string values.
   */
  protected String getDelimiter()
  {
    return m_delimiter;
  }

  /**
   * Gets the value used to define the Enum for processing.
   *
   * @return The value used to define the Enum for processing.
   */
  protected T getAnyValue()
  {
    return m_anyValue;
  }

  /**
   * Gets the Class name of the enum type.
   *
   * @return The Class name of the enum type.
   */
  protected String getEnumClassName()
  {
    // The simple class name of the sample constant is the type shown in messages and in
    // buildString.
    return getAnyValue().getClass().getSimpleName();
  }

  /**
   * Get the allowed values for this enum.
   *
   * @return Returns the allowed values for this definition.
   */
  protected Collection<? extends String> getAllowedValues()
  {
    final Collection<String> allowed = new ArrayList<>();
    // The allowed list is rebuilt from the enum's XML forms on every call. Its order follows
    // enumValues().
    for(final T slot : getAnyValue().enumValues())
    {
      allowed.add(slot.toXml());
    }

    return allowed;
  }

  /**
   * Determines if the {@code attrString} has one or more valid enum values in it.
   *
   * @param attrString The string containing one or more enum value encodings
   *
   * @return True if the string has one or more valid enum values.
   */
  protected boolean isValueAllowed(final String attrString)
  {
    // A null or undefined string is rejected outright, so an empty attribute value is always
    // invalid here.
    if(StringUtil.isDefined(attrString))
    {
      final Collection<String> attrValues = StringUtil.fromSingleString(attrString, getDelimiter());

      // A string that splits into no tokens, for example one made only of delimiters, is rejected
      // rather than treated as an empty valid set.
      if(CollectionUtil.isEmpty(attrValues))
      {
        return false;
      }

      // Every token must decode to a constant of the enum type. One bad token, for example "A,,B"
      // with an empty middle token if the splitter keeps it, rejects the whole value.
      for(final String values : attrValues)
      {
        final T value = XMLEnumImpl.fromXmlAttrWithValidation(values, getAnyValue());
        if(null == value)
        {
          // if any value is not allowed, then false
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Gets the default value as a String representation.
   *
   * @return The default value as a String representation, or an empty string if not defined.
   */
  private String defaultValueAsString()
  {
    // With no default, this returns an empty string, and buildString omits the line entirely.
    if(haveDefaultValue())
    {
      final Collection<String> coll = new ArrayList<>();
      for(final T value : getDefaultValue())
      {
        coll.add(value.toXml());
      }

      // The default is joined with StringUtil's own separator, not m_delimiter, so the text shown
      // may not use the attribute's delimiter.
      return StringUtil.toSingleString(coll);
    }
    return "";
  }

  @Override
  public ValidationResultValue validate(final XMLBase xmlObj, final String attrValue, final ValidationMessages messages)
  {
    // most validation done in the super class
    ValidationResultValue retv = super.validate(xmlObj, attrValue, messages);
    // if the value does not exist, return the result value of 'attribute doesn't exist'
    if(retv instanceof ValidationResultValueDoesNotExist == false)
    {
      if(isValueAllowed(attrValue))
      {
        // every value in the attribute is a valid enum value
        retv = new ValidationResultValueExistsAndValid(this, new ValidationValueString(attrValue));
      }
      else
      {
        if(haveDefaultValue())
        {
          // As in the other definitions, a default turns the failure into a warning and its
          // absence makes it an error. The allowed list is shortened to 80 characters.
          messages.addWarning(ValidationEngine.createMessageAttrNameValueExpectedValuesAndDefault(MSG_INVALID_ENUM_W_DEFAULT, getNamespace(),
            getName(), attrValue, StringUtil.toSingleString(getAllowedValues(), 80), defaultValueAsString()));
        }
        else
        {
          addError(xmlObj, messages,
            ValidationEngine.createMessageAttrNameValueAndExpectedValues(MSG_INVALID_ENUM_ATTR, getNamespace(), getName(), attrValue,
              StringUtil.toSingleString(getAllowedValues(), 80)));
        }
        // the value exists but is not valid
        retv = new ValidationResultValueExistsButInvalid(this, new ValidationValueString(attrValue));
      }
    }
    return retv;
  }

  @Override
  public String getMissingRequiredAttributeFormatString()
  {
    return MSG_MISSING_REQUIRED_ENUM_ATTR;
  }

  @Override
  public int hashCode()
  {
    // The hash covers the sample enum and the delimiter, the same fields equals compares. The
    // default value is left out of both.
    return HashCodeUtil.hash(HashCodeUtil.hash(super.hashCode(), getAnyValue()), getDelimiter());
  }

  @Override
  public boolean equals(final Object object)
  {
    if(this == object)
    {
      return true;
    }

    if(!super.equals(object) || !(object instanceof AttrDefDelimitedEnums))
    {
      return false;
    }

    final AttrDefDelimitedEnums<?> other = (AttrDefDelimitedEnums<?>) object;
    // Enum constants are compared by identity, so two definitions built from different constants
    // of the same enum type are not equal. Delimiters are compared with
    // StringUtil.areReferencesEqual.
    return getAnyValue() == other.getAnyValue() && StringUtil.areReferencesEqual(getDelimiter(), other.getDelimiter());
  }

  @Override
  public StringBuilder buildString(final StringBuilder builder, final int indentLevel)
  {
    final StringBuilder indent = super.buildString(builder, indentLevel);
    StringUtil.toString(indent, "Type", getEnumClassName(), indentLevel + 1);
    StringUtil.toString(indent, "Delimiter", getDelimiter(), indentLevel + 1);
    if(haveDefaultValue())
    {
      StringUtil.toString(indent, "Default value", defaultValueAsString(), indentLevel + 1);
    }
    return indent;
  }
}
