package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.encoding.EncodingType;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.io.IOException;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConfigNamedValue extends XMLBase implements HasIsEnabled {

  /**
   * Tag name for ConfigNamedValue
   */
  private static final String TAG_NAME = "NamedValue";

  /**
   * Attribute name for ConfigNamedValue
   */
  private static final String ATTR_NAME = "name";
  /**
   * Attribute value for ConfigNamedValue
   */
  private static final String ATTR_VALUE = "value";
  /**
   * Attribute encoding for ConfigNamedValue
   */
  private static final String ATTR_ENCODING = "encoding";
  private final XmlHasIsEnabledImpl m_isEnabledImpl;
  private final String m_name;
  private final String m_value;
  private final EncodingType m_encoding;
  private final boolean m_secret;
  /**
   * Attribute secret for ConfigNamedValue
   */
  private static final String ATTR_SECRET = "secret";

  public static XMLBaseFactory<ConfigNamedValue> getFactory(final Namespace namespace) {
    return new XMLBaseFactoryImpl<ConfigNamedValue>(namespace, TAG_NAME) {

      @Override
      public ConfigNamedValue newInstance(final Element element) {
        return new ConfigNamedValue(element);
      }
    };
  }

  /**
   * Constructor that instantiates a new ConfigNamedValue configuration object with the specified namespace, name, and
   * value.
   * 
   * @param namespace the Namespace for the new ConfigNamedValue's tag name
   * @param name the String to set the new ConfigNamedValue's Name to
   * @param value the String to set the new ConfigNamedValue's Value to
   */
  public ConfigNamedValue(
      final Namespace namespace,
      final String name,
      final String value) {
    this(namespace, name, value, null);
  }

  /**
   * Constructor that instantiates a new ConfigNamedValue configuration object with the specified namespace, name,
   * encoding, and value.
   * 
   * @param namespace the Namespace for the new ConfigNamedValue's tag name
   * @param name the String to set the new ConfigNamedValue's Name to
   * @param value the String to set the new ConfigNamedValue's Value to
   * @param encoding the EncodingType to set the new ConfigNamedValue's Encoding to
   */
  public ConfigNamedValue(
      final Namespace namespace,
      final String name,
      final String value,
      final EncodingType encoding) {
    this(namespace, name, value, encoding, false);
  }

  /**
   * Constructor that instantiates a new ConfigNamedValue configuration object with the specified namespace, name, and
   * value.
   * 
   * @param namespace the Namespace for the new ConfigNamedValue's tag name
   * @param name the String to set the new ConfigNamedValue's Name to
   * @param value the String to set the new ConfigNamedValue's Value to
   * @param encoding the EncodingType to set the new ConfigNamedValue's Encoding to
   * @param secret boolean flag to determine value be considered secret
   */
  public ConfigNamedValue(
      final Namespace namespace,
      final String name,
      final String value,
      final EncodingType encoding,
      final boolean secret) {
    super(TAG_NAME, namespace);
    m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
    m_name = name;
    m_value = value;
    // A null encoding is stored as NONE, so getEncoding never returns null for objects built here
    // and NONE is the value left out of XML and JSON.
    m_encoding = encoding != null ? encoding : EncodingType.NONE;
    m_secret = secret;
  }

  /**
   * Constructor that instantiates a new ConfigNamedValue java object based on the element of an existing ConfigNamedValue
   * XML object passed to it.
   * 
   * @param namedValueElement the Element of a ConfigNamedValue XML object
   */
  protected ConfigNamedValue(final Element namedValueElement) {
    super(namedValueElement);

    m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, namedValueElement);

    m_name = XMLUtil.getAttributeNS(namedValueElement, Namespace.NULL, ATTR_NAME);

    // When the encoding attribute is absent, NONE is used, matching the default that createElement
    // and createJson omit, so a read-write cycle keeps the same element.
    m_encoding = XMLUtil.getEnumAttributeNS(namedValueElement, Namespace.NULL, ATTR_ENCODING, EncodingType.NONE);

    m_value = XMLUtil.getAttributeNS(namedValueElement, Namespace.NULL, ATTR_VALUE);
    // The secret flag defaults to false when the attribute is absent, mirroring the default
    // omitted on output.
    m_secret = XMLUtil.getBooleanAttributeNS(namedValueElement, Namespace.NULL, ATTR_SECRET, false);
  }

  public ConfigNamedValue(final ConfigNamedValue namedValue) {
    this(namedValue.getNamespace(), namedValue);
  }

  public ConfigNamedValue(final Namespace namespace, final ConfigNamedValue namedValue) {
    // A null namespace keeps the source's namespace; a non-null one rewrites the tag into that
    // namespace, which is how ConfigNamedValues moves children into its own namespace.
    super(namedValue, TAG_NAME, namespace != null ? namespace : namedValue.getNamespace());
    // The enabled state is taken from the source's enabled helper rather than reset to true, so a
    // copy keeps a disabled entry disabled.
    m_isEnabledImpl = new XmlHasIsEnabledImpl(this, namedValue.getIsEnabledImpl());
    m_name = namedValue.getName();
    m_value = namedValue.getValue();
    m_encoding = namedValue.getEncoding();
    m_secret = namedValue.isSecret();
  }

  protected XmlHasIsEnabledImpl getIsEnabledImpl() {
    return m_isEnabledImpl;
  }

  @Override
  public boolean isEnabled() {
    return getIsEnabledImpl().isEnabled();
  }

  public void setEnabled(boolean enabled) {
    getIsEnabledImpl().setEnabled(enabled);
  }

  /**
   * Obtains the current value of the ConfigNamedValue object's Name
   * 
   * @return the String value of the ConfigNamedValue's Name
   */
  public String getName() {
    return m_name;
  }

  /**
   * Obtains the current value of the ConfigNamedValue object's Value
   * 
   * @return the String value of the ConfigNamedValue's Value
   */
  public String getValue() {
    return m_value;
  }

  public EncodingType getEncoding() {
    return m_encoding;
  }

  /**
   * Check if the value is considered to be an secret
   * 
   * @return true secret attribute set to true, otherwise false
   */
  public boolean isSecret() {
    return m_secret;
  }

  /**
   * Validation rules: name is required, encoding accepts BASE64 with NONE as default, value is
   * optional and secret defaults to false.
   */
  private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil
      .finalCollection(new AttrDefItem[] { ATTR_DEF_ENABLED_DEFAULT_TRUE,
          new AttrDefString(ATTR_NAME, Required.REQUIRED),
          new AttrDefEnum<EncodingType>(ATTR_ENCODING, EncodingType.BASE64).defaultValue(EncodingType.NONE),
          new AttrDefString(ATTR_VALUE),
          new AttrDefBoolean(ATTR_SECRET).defaultValue(false) });

  @Override
  public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> validationItems) {
    final Collection<ValidationItem> result = super.getValidationItems(validationItems);
    // The base class may return null; in that case nothing is added and null is passed back
    // unchanged.
    if (null != result) {
      result.addAll(VALIDATION_DEFINITIONS);
    }
    return result;
  }

  @Override
  public String getLoggableName() {
    final StringBuilder sb = new StringBuilder();
    if (StringUtil.isDefined(getName())) {
      sb.append(getName());
    }
    // The '=' is always written, so a value with no name logs as "=value" and an empty entry logs
    // as "=".
    sb.append('=');
    if (StringUtil.isDefined(getValue())) {
      // Secret values go through displaySensitive so the raw value does not reach log output.
      if (isSecret()) {
        sb.append(StringUtil.displaySensitive(getValue()));
      } else {
        sb.append(getValue());
      }
    }
    // Encoding is shown only when it differs from NONE, e.g. "key=abc (encoding=...)".
    if (getEncoding() != EncodingType.NONE) {
      sb.append(" (encoding=").append(getEncoding().toXml()).append(')');
    }
    return sb.toString();
  }

  /**
   * Creates and returns the XML element for the ConfigNamedValue configuration object associated with this instance of
   * the object, using the passed in XML document object to create an XML element with the correct namespaces and tags.
   * 
   * @param doc the XML document object to be used to create elements for the ConfigNamedValue configuration object
   * @return the XML element that will become the XML ConfigNamedValue configuration object associated with this
   *         instance of the object
   */
  @Override
  public Element createElement(final Document doc) {
    final Element result = super.createElement(doc);
    getIsEnabledImpl().append(result);
    XMLUtil.setAttributeNS(result, Namespace.NULL, ATTR_NAME, getName());
    XMLUtil.setAttributeNS(result, Namespace.NULL, ATTR_VALUE, getValue());
    // The trailing argument is the default, so NONE is not written as an attribute, matching the
    // default used when reading.
    XMLUtil.setAttributeNS(result, Namespace.NULL, ATTR_ENCODING, getEncoding(), EncodingType.NONE);
    XMLUtil.setAttributeNS(result, Namespace.NULL, ATTR_SECRET, isSecret(), false);
    return result;
  }

  @Override
  public StringBuilder buildString(
      final StringBuilder sb,
      final int indentLevel) {
    final StringBuilder result = super.buildString(sb, indentLevel);
    StringUtil.toString(result, getIsEnabledImpl(), indentLevel + 1);
    StringUtil.toString(result, "Name", getName(), indentLevel + 1);
    // Secret values use the sensitive formatter so the dump does not show them as plain text.
    if (isSecret()) {
      StringUtil.toStringSensitive(result, "Value", getValue(), indentLevel + 1);
    } else {
      StringUtil.toString(result, "Value", getValue(), indentLevel + 1);
    }
    StringUtil.toString(result, "Encoding", getEncoding(), indentLevel + 1);
    return result;
  }

  @Override
  public boolean equals(final Object other) {
    // Type checking is left to the base equals; the cast below assumes super.equals has already
    // rejected objects of another class.
    if (!super.equals(other)) {
      return false;
    }
    final ConfigNamedValue that = (ConfigNamedValue) other;
    // Two entries are equal only when name, value, encoding and secret flag all match; enabled
    // state is compared only if the base class covers it.
    return StringUtil.areReferencesEqual(getName(), that.getName())
        && StringUtil.areReferencesEqual(getValue(), that.getValue()) && getEncoding() == that.getEncoding()
            && isSecret() == that.isSecret();
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal objects hash alike.
    return HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(super.hashCode(),
        getName()), getValue()), getEncoding()),
        isSecret());
  }

  @Override
  protected void createJson(final JSONHandler handler) throws IOException {
    JSONUtils.value(handler, ATTR_NAME, getName());
    JSONUtils.value(handler, ATTR_VALUE, getValue());
    JSONUtils.value(handler, ATTR_SECRET, isSecret(), false);
    JSONUtils.value(handler, ATTR_ENCODING, getEncoding(), EncodingType.NONE);
  }

  @Override
  public void validate(ValidationMessages messages) {
    // The context is closed by try-with-resources, so it is popped even when validation throws.
    try (ValidationMessages preContext = messages.pushEntityContext(this, getValidationNameQualifier())) {
      super.validate(preContext);
      // After validation, errors recorded in this context may cause the entry to be disabled,
      // which hides it from get and from the enabled-only views.
      ConfigUtil.disableIfError(this, preContext);
    }
  }

  @Override
  protected String getValidationNameQualifier() {
    // Name is preferred as the label; if it is missing the value is used, and a secret value is
    // shown as "[redacted]" so it stays out of validation messages.
    if (StringUtil.isDefined(getName())) {
      return ATTR_NAME + "=" + getName();
    }
    if (StringUtil.isDefined(getValue())) {
      if (!isSecret()) {
        return ATTR_VALUE + "=" + getValue();
      } else {
        return ATTR_VALUE + "=[redacted]";
      }
    }
    return "<misconfigured>";
  }
}
