package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.LocaleUtil;
import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

/**
 * An attribute definition requiring a {@link java.util.Locale}. Optionally, a default value may be specified which will be
 * used if the value is not valid.
 */
public class AttrDefLocale extends AttrDefItem {

  /**
   * Constructor.
   *
   * @param name their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *             blank} and won't be {@code null}
   */
  public AttrDefLocale(String name) {
    this(name, Namespace.NULL, Required.OPTIONAL);
  }

  /**
   * Constructor.
   *
   * @param name     their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                 blank} and won't be {@code null}
   * @param required indicates if this attribute is required or not, won't be {@code null}
   * @see #getDefaultValue
   */
  public AttrDefLocale(String name, Required required) {
    this(name, Namespace.NULL, required);
  }

  /**
   * Marks this instance as deprecated with no message.
   *
   * @param deprecation the {@link Deprecation} instance; may not be {@code null}
   * @see Deprecation
   */
  public AttrDefLocale(String name, Deprecation deprecation) {
    this(name, Namespace.NULL, Required.OPTIONAL, deprecation, null);
  }

  /**
   * Marks this instance as deprecated with the specified message.
   *
   * @param deprecation  the {@link Deprecation} instance; may not be {@code null}
   * @param deprecateMsg the deprecation message; may be {@code null}
   */
  public AttrDefLocale(String name, Deprecation deprecation, String deprecateMsg) {
    this(name, Namespace.NULL, Required.OPTIONAL, deprecation, deprecateMsg);
  }

  /**
   * Constructor.
   *
   * @param name      their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                  blank} and won't be {@code null}
   * @param namespace the {@link Namespace} instance; may not be {@code null}
   * @param required  indicates if this attribute is required or not, won't be {@code null}
   * @see #getDefaultValue
   */
  public AttrDefLocale(String name, Namespace namespace, Required required) {
    super(name, namespace, required);
  }

  /**
   * Marks this instance as deprecated with no message or default value.
   *
   * @param name          the attribute name; may not be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                      blank} or {@code null}
   * @param namespace     the {@link Namespace} instance; may not be {@code null}
   * @param required      indicates if this attribute is required or not, won't be {@code null}
   * @param deprecation the {@link Deprecation} instance; may not be {@code null}
   * @see Deprecation
   */
  public AttrDefLocale(String name, Namespace namespace, Required required, Deprecation deprecation) {
    this(name, namespace, required, deprecation, null);
  }

  /**
   * Marks this instance as deprecated with the specified message.
   *
   * @param name         the attribute name; may not be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                     blank} or {@code null}
   * @param namespace    the {@link Namespace} instance; may not be {@code null}
   * @param required     indicates if this attribute is required or not, won't be {@code null}
   * @param deprecation  the {@link Deprecation} instance; may not be {@code null}
   * @param deprecateMsg the deprecation message; may be {@code null}
   * @see Deprecation
   */
  public AttrDefLocale(String name, Namespace namespace, Required required, Deprecation deprecation, String deprecateMsg) {
    super(name, namespace, required, deprecation, deprecateMsg);
  }

  /**
   * Uses MessageFormat quoting: doubled single quotes print as one quote around the {0} attribute
   * name.
   */
  private static final String MSG_MISSING_REQUIRED_LOCALE_ATTR = "The required Locale attribute ''{0}'' is missing.";

  /**
   * Specifies the default value to return if the value is not found or is invalid.
   *
   * @param defaultValue the default value; may be {@code null}
   * @see #getDefaultValue
   * @see #haveDefaultValue
   */
  public AttrDefLocale defaultValue(String defaultValue) {
    // A null default still counts as set, because m_haveDefaultValue tracks whether this was
    // called, not whether the value is non-null.
    this.m_defaultValue = defaultValue;
    m_haveDefaultValue = true;
    return this;
  }

  /**
   * Returns whether this instance has a default value.
   *
   * @see #defaultValue
   * @see #getDefaultValue
   */
  public boolean haveDefaultValue() {
    return m_haveDefaultValue;
  }

  /**
   * Returns the default value which will be returned if the value is not found or is invalid.
   *
   * @see #defaultValue
   * @see #haveDefaultValue
   */
  public String getDefaultValue() {
    return m_defaultValue;
  }

  private boolean m_haveDefaultValue;
  private String  m_defaultValue;

  /**
   * Validates the attribute within the specified {@link XMLBase} instance.
   *
   * @param from     the {@link XMLBase} instance; will not be {@code null}
   * @param value    the value of the attribute to validate, may be {@code null}
   * @param messages the {@link ValidationMessages} instance to write messages to; will not be {@code null}
   * @return a {@link ValidationResultValue} instance; will not be {@code null}
   */
  @Override
  public ValidationResultValue validate(XMLBase from, String value, ValidationMessages messages) {
    // The superclass decides whether the attribute is present; a missing value comes back as
    // ValidationResultValueDoesNotExist and is returned untouched, so locale checks run only on a
    // value that exists.
    ValidationResultValue result = super.validate(from, value, messages);
    if (!(result instanceof ValidationResultValueDoesNotExist)) {
      StringBuilder exString = new StringBuilder();
      // LocaleUtil writes its failure detail into exString, which is then wrapped in an Exception
      // and attached to the message so the reason travels with the warning or error.
      if (!LocaleUtil.isValidLocale(value, exString)) {
        // With a default configured, an invalid locale is only a warning that names the default;
        // without one it becomes an error through addError.
        if (haveDefaultValue()) {
          messages.add(ValidationMessage.Level.WARNING,
                       ValidationEngine.createMessageAttrNameValueAndDefault(
                         MSG_INVALID_LOCALE_W_DEFAULT, getNamespace(), getName(), value, getDefaultValue()),
                       new Exception(exString.toString()));
        }
        else {
          addError(from, messages,
                   ValidationEngine.createMessageAttrNameAndValue(MSG_INVALID_LOCALE_ATTR, getNamespace(), getName(),
                                                                  value),
                   new Exception(exString.toString()));
        }

        // Both the warning and the error paths end here, so an invalid value is always reported as
        // ExistsButInvalid whether or not a default exists; the default itself is not substituted
        // in this method.
        result = new ValidationResultValueExistsButInvalid(this, new ValidationValueString(value));
      } else {
        result = new ValidationResultValueExistsAndValid(this, new ValidationValueString(value));
      }
    }
    return result;
  }

  /**
   * Placeholders are {0} attribute name and {1} found value; the default variant adds {2} for the
   * default value.
   */
  private static final String MSG_INVALID_LOCALE_ATTR      = "The attribute ''{0}'' must be a valid Locale value (found ''{1}'').";
  private static final String MSG_INVALID_LOCALE_W_DEFAULT = "The attribute ''{0}'' must be a valid Locale value (found ''{1}''). The default value ''{2}'' will be used.";

  /**
   * Returns the message format used when this required attribute is missing.
   */
  @Override
  public String getMissingRequiredAttributeFormatString() {
    // Supplies the locale-specific wording that the superclass uses when a required attribute is
    // absent.
    return MSG_MISSING_REQUIRED_LOCALE_ATTR;
  }
}
