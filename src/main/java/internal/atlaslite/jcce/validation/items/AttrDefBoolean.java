package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

/**
 * A boolean validation item for a specific attribute.
 */
public class AttrDefBoolean extends AttrDefItem
{
  /** Boolean missing required attribute message format string. */
  private static final String MSG_MISSING_REQUIRED_BOOLEAN_ATTR = "The required attribute ''{0}'' is missing.";

  /** Boolean invalid attribute message format string. */
  private static final String MSG_INVALID_BOOLEAN_ATTR = "The attribute ''{0}'' must be a valid boolean value (found ''{1}'').";

  /** Boolean invalid with a default attribute message format string. */
  private static final String MSG_INVALID_BOOLEAN_W_DEFAULT = "The attribute ''{0}'' must be a valid boolean value (found ''{1}''). The default value ''{2}'' will be used.";

  /** {@code true} if this definition has a default value. */
  private boolean m_haveDefaultValue = false;

  /** The default value. */
  private boolean m_defaultValue;

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   */
  public AttrDefBoolean(final String attrName)
  {
    // With only a name, the attribute has no namespace and is optional.
    this(attrName, Namespace.NULL, Required.OPTIONAL);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param required Is the attribute required or optional
   */
  public AttrDefBoolean(final String attrName, final Required required)
  {
    this(attrName, Namespace.NULL, required);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param depre The deprecation status of the attribute
   */
  public AttrDefBoolean(final String attrName, final Deprecation depre)
  {
    this(attrName, depre, null);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param depre The deprecation status of the attribute
   * @param deprecationMsg The deprecation message to provide if deprecated.
   */
  public AttrDefBoolean(final String attrName, final Deprecation depre, final String deprecationMsg)
  {
    this(attrName, Namespace.NULL, Required.OPTIONAL, depre, deprecationMsg);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param ns The namespace of the attribute
   * @param required Is the attribute required or optional
   */
  public AttrDefBoolean(final String attrName, final Namespace ns, final Required required)
  {
    super(attrName, ns, required);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param ns The namespace of the attribute
   * @param required Is the attribute required or optional
   * @param depre The deprecation status of the attribute
   */
  public AttrDefBoolean(final String attrName, final Namespace ns, final Required required, final Deprecation depre)
  {
    this(attrName, ns, required, depre, null);
  }

  /**
   * Constructor.
   *
   * @param attrName The attribute name
   * @param ns The namespace of the attribute
   * @param required Is the attribute required or optional
   * @param depre The deprecation status of the attribute
   * @param deprecationMsg The deprecation message to provide if deprecated.
   */
  public AttrDefBoolean(final String attrName, final Namespace ns, final Required required, final Deprecation depre, final String deprecationMsg)
  {
    super(attrName, ns, required, depre, deprecationMsg);
  }

  /**
   * Internal. Sets the default value. This should only be used by other constructors to ensure the default is
   * present in a consistent manner.
   *
   * @param value The default value.
   *
   * @return This object.
   */
  public AttrDefBoolean defaultValue(final boolean value)
  {
    // The flag is set apart from the value because a primitive boolean cannot mark itself as
    // unset. Calling this with false still counts as having a default.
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
  public boolean getDefaultValue()
  {
    return m_defaultValue;
  }

  @Override
  public ValidationResultValue validate(final XMLBase xmlObj, final String attrValue, final ValidationMessages messages)
  {
    // most validation done in the super class
    final ValidationResultValue resultValue = super.validate(xmlObj, attrValue, messages);
    // if the value does not exist, return the result value of 'attribute doesn't exist'
    if(resultValue instanceof ValidationResultValueDoesNotExist)
    {
      // The superclass result is returned unchanged for a missing attribute, so the boolean parse
      // and its messages are skipped.
      return resultValue;
    }

    // An unparseable value maps to UNDEFINED, the same sentinel used as the fallback, so UNDEFINED
    // alone marks the value as invalid.
    final TernaryValue value = StringUtil.validBoolean(attrValue, TernaryValue.UNDEFINED);

    // not a valid boolean value
    if(value == TernaryValue.UNDEFINED)
    {
      // With a default present, a bad value is only a warning, because the caller can fall back to
      // the default. Without one it becomes an error through addError.
      if(haveDefaultValue())
      {
        messages.addWarning(ValidationEngine.createMessageAttrNameValueAndDefault(MSG_INVALID_BOOLEAN_W_DEFAULT, getNamespace(), getName(),
          attrValue, Boolean.toString(getDefaultValue())));
      }
      else
      {
        addError(xmlObj, messages,
          ValidationEngine.createMessageAttrNameAndValue(MSG_INVALID_BOOLEAN_ATTR, getNamespace(), getName(), attrValue));
      }
      // create the result value
      return new ValidationResultValueExistsButInvalid(this, new ValidationValueString(attrValue));
    }

    // The stored result keeps the raw attribute string, not the parsed boolean.
    return new ValidationResultValueExistsAndValid(this, new ValidationValueString(attrValue));
  }

  @Override
  public String getMissingRequiredAttributeFormatString()
  {
    return MSG_MISSING_REQUIRED_BOOLEAN_ATTR;
  }

  @Override
  public boolean equalsAttributeValue(final ValidationValueString value1, final ValidationValueString value2)
  {
    if(super.equalsAttributeValue(value1, value2))
    {
      return true;
    }

    // This null guard runs after the superclass check, so a null paired with a null can still be
    // judged equal there.
    if(null == value1 || null == value2)
    {
      return false;
    }

    final String sv1 = value1.getValue();
    final String sv2 = value2.getValue();

    // Two values count as equal when they parse to the same ternary value, so different spellings
    // of one boolean compare equal. Two unparseable strings also compare equal, since both map to
    // UNDEFINED.
    return StringUtil.validBoolean(sv1, TernaryValue.UNDEFINED) == StringUtil.validBoolean(sv2, TernaryValue.UNDEFINED);
  }
}
