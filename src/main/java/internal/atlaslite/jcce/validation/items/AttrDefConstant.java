package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.util.Collection;
import java.util.Collections;

/**
 * Attribute constant definition. These are attributes whose entire value is a constant name, such as an attribute with
 * a value of 'ABC' or 'DEF'. These are different from enumerations explained in the {@link AttrDefEnum} comments.
 */
public class AttrDefConstant extends AttrDefItem
{
  /** Attribute constant missing required attribute message format string. */
  private static final String MSG_MISSING_REQUIRED_CONSTANT_ATTR = "The required constant attribute ''{0}'' is missing.";

  /** Maximum constant attribute value message format string length. */
  private static final int MSG_INVALID_CONSTANT_ATTR_MAXIMUM_CONSTANTS_LENGTH = 80;

  /** Attribute constant invalid attribute message format string. */
  private static final String MSG_INVALID_CONSTANT_ATTR = "The attribute ''{0}'' must be a valid constant value from the set ''{2}'' (found ''{1}'').";

  /** Attribute constant invalid with a default attribute message format string. */
  private static final String MSG_INVALID_CONSTANT_W_DEFAULT = "The attribute ''{0}'' must be a valid constant value from the set ''{2}'' (found ''{1}''). The default value ''{3}'' will be used.";

  /** The elements collection of valid values. */
  private final Collection<? extends String> m_allowedValues;

  /** {@code true} if this definition has a default value. */
  private boolean m_haveDefaultValue = false;

  /** The default value. */
  private String m_defaultValue;

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param allowedValues the collection of allowed values
   */
  public AttrDefConstant(final String attrName, final Collection<? extends String> allowedValues)
  {
    this(attrName, Namespace.NULL, Required.OPTIONAL, allowedValues);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param required if the attribute is required or optional
   * @param allowedValues the collection of allowed values
   */
  public AttrDefConstant(final String attrName, final Required required, final Collection<? extends String> allowedValues)
  {
    this(attrName, Namespace.NULL, required, allowedValues);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param depre The deprecation status of the element
   * @param allowedValues the collection of allowed values
   */
  public AttrDefConstant(final String attrName, final Deprecation depre, final Collection<? extends String> allowedValues)
  {
    this(attrName, depre, null, allowedValues);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param depre The deprecation status of the element
   * @param deprecationMsg The deprecation message to provide if deprecated.
   * @param allowedValues the collection of allowed values
   */
  public AttrDefConstant(final String attrName, final Deprecation depre, final String deprecationMsg, final Collection<? extends String> allowedValues)
  {
    this(attrName, Namespace.NULL, Required.OPTIONAL, depre, deprecationMsg, allowedValues);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param ns The namespace of the attribute
   * @param required if the attribute is required or optional
   * @param allowedValues the collection of allowed values
   */
  public AttrDefConstant(final String attrName, final Namespace ns, final Required required, final Collection<? extends String> allowedValues)
  {
    this(attrName, ns, required, Deprecation.NOT_DEPRECATED, null, allowedValues);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param ns The namespace of the attribute
   * @param required if the attribute is required or optional
   * @param depre The deprecation status of the element
   * @param allowedValues the collection of allowed values
   */
  public AttrDefConstant(final String attrName, final Namespace ns, final Required required, final Deprecation depre, final Collection<? extends String> allowedValues)
  {
    this(attrName, ns, required, depre, null, allowedValues);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param ns The namespace of the attribute
   * @param required if the attribute is required or optional
   * @param depre The deprecation status of the element
   * @param deprecationMsg The deprecation message to provide if deprecated.
   * @param allowedValues the collection of allowed values
   */
  public AttrDefConstant(final String attrName, final Namespace ns, final Required required, final Deprecation depre, final String deprecationMsg,
    final Collection<? extends String> allowedValues)
  {
    super(attrName, ns, required, depre, deprecationMsg);

    // A null collection becomes an empty list, so later lookups never see null. With no allowed
    // values, every present value is invalid.
    this.m_allowedValues = allowedValues != null ? allowedValues : Collections.emptyList();
  }

  /**
   * Internal. Sets the default value. This should only be used by other constructors to ensure the default is
   * present in a consistent manner.
   *
   * @param value The default value.
   *
   * @return This object.
   */
  public AttrDefConstant defaultValue(final String value)
  {
    // Unlike the enum variant, a null default still sets the flag, so haveDefaultValue can be true
    // while getDefaultValue returns null.
    m_defaultValue = value;
    m_haveDefaultValue = true;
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
  public String getDefaultValue()
  {
    return m_defaultValue;
  }

  /**
   * @return Returns the list of valid values for this constant element.
   */
  public Collection<? extends String> getAllowedValues()
  {
    return m_allowedValues;
  }

  /**
   * Queries whether the string is one of the allowed values.
   *
   * @param value the value to check against the allowed values list.
   *
   * @return {@code true} if the string is in the allowed values list.
   */
  public boolean allowedValue(final String value)
  {
    // A null value is never allowed, even when the allowed collection holds a null entry.
    if(null == value)
    {
      return false;
    }

    return StringUtil.isStringIn(value, m_allowedValues);
  }

  @Override
  public ValidationResultValue validate(final XMLBase xmlObj, final String attrValue, final ValidationMessages messages)
  {
    // most validation done in the super class
    final ValidationResultValue resultValue = super.validate(xmlObj, attrValue, messages);
    // if the value does not exist, return the result value of 'attribute doesn't exist'
    if(resultValue instanceof ValidationResultValueDoesNotExist)
    {
      return resultValue;
    }

    // The value must match one of the allowed constants exactly as StringUtil.isStringIn compares
    // them. No splitting is done, so a single attribute holds exactly one constant.
    if(allowedValue(attrValue))
    {
      // the value is one of the allowed constants
      return new ValidationResultValueExistsAndValid(this, new ValidationValueString(attrValue));
    }

    // With a default present, a bad value is only a warning; without one it is an error. Both
    // messages cut the allowed-values list to 80 characters so long sets do not swamp the text.
    if(haveDefaultValue())
    {
      messages.addWarning(ValidationEngine.createMessageAttrNameValueExpectedValuesAndDefault(MSG_INVALID_CONSTANT_W_DEFAULT, getNamespace(),
        getName(), attrValue, StringUtil.toSingleString(getAllowedValues(), MSG_INVALID_CONSTANT_ATTR_MAXIMUM_CONSTANTS_LENGTH), getDefaultValue()));
    }
    else
    {
      addError(xmlObj, messages,
        ValidationEngine.createMessageAttrNameValueAndExpectedValues(MSG_INVALID_CONSTANT_ATTR, getNamespace(), getName(), attrValue,
          StringUtil.toSingleString(getAllowedValues(), MSG_INVALID_CONSTANT_ATTR_MAXIMUM_CONSTANTS_LENGTH)));
    }
    // the value exists but is not one of the allowed constants
    return new ValidationResultValueExistsButInvalid(this, new ValidationValueString(attrValue));
  }

  @Override
  public String getMissingRequiredAttributeFormatString()
  {
    return MSG_MISSING_REQUIRED_CONSTANT_ATTR;
  }

  @Override
  public int hashCode()
  {
    // The hash ignores the order of the allowed values, which matches the order-free comparison in
    // equals. Equal objects therefore hash alike.
    return HashCodeUtil.hashIgnoreOrder(super.hashCode(), getAllowedValues());
  }

  @Override
  public boolean equals(final Object object)
  {
    if(this == object)
    {
      return true;
    }

    // The instanceof check comes after super.equals, so a superclass equality that accepts other
    // subtypes is narrowed here.
    if(!super.equals(object) || !(object instanceof AttrDefConstant))
    {
      return false;
    }

    final AttrDefConstant other = (AttrDefConstant) object;
    // Allowed sets match regardless of order. The default value is not compared, so definitions
    // that differ only in default are equal.
    if(!CollectionUtil.equalsIgnoreOrder(getAllowedValues(), other.getAllowedValues()))
    {
      return false;
    }

    return true;
  }

  @Override
  public StringBuilder buildString(final StringBuilder builder, final int indentLevel)
  {
    final StringBuilder indent = super.buildString(builder, indentLevel);
    // The allowed values are written at the caller's indent level, not one level deeper as the
    // other classes do.
    StringUtil.toStringLabeled(indent, "Allowed values", getAllowedValues(), indentLevel);
    return indent;
  }
}
