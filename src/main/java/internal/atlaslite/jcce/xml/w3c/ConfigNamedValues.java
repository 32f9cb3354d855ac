package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.encoding.EncodingType;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An element holding an optional type and an ordered list of ConfigNamedValue children. Children
 * are always stored in this container's namespace, because add copies any child that has another
 * namespace.
 */
public class ConfigNamedValues extends XMLBase {

  /**
   * Tag name for ConfigNamedValues
   */
  private static final String TAG_NAME = "NamedValues";
  /**
   * Attribute type for ConfigNamedValues
   */
  private static final String ATTR_TYPE = "type";
  private final String m_type;
  private final boolean m_autoCreated;
  /**
   * Insertion order is kept and duplicate names are allowed; get returns the first enabled match.
   */
  private final Collection<ConfigNamedValue> m_namedValues = new ArrayList<ConfigNamedValue>();

  public static XMLBaseFactory<ConfigNamedValues> getFactory(final Namespace namespace) {
    return getFactory(TAG_NAME, namespace);
  }

  public static XMLBaseFactory<ConfigNamedValues> getFactory(
      final String localName,
      final Namespace namespace) {
    return new XMLBaseFactoryImpl<ConfigNamedValues>(namespace, localName) {

      @Override
      public ConfigNamedValues newInstance(final Element element) {
        return new ConfigNamedValues(element);
      }
    };
  }

  // Validation support

  public static final ValidationItem ELEMENT_DEF_ZERO_OR_MORE = new ElementDefStaticChild(getFactory(TAG_NAME,
      Namespace.ANY).getQName(),
      Cardinality.ZEROORMORE);
  public static final ValidationItem ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild(getFactory(TAG_NAME,
      Namespace.ANY).getQName(),
      Cardinality.ZEROORONE);
  /**
   * A type of "*" matches every set in getNamedValues and removeNamedValue, like a null or empty
   * type.
   */
  public static final String WILDCARD_TYPE = "*";

  // End Validation support

  /**
   * Constructor that instantiates a new blank ConfigNamedValues configuration object with no type set.
   * 
   * @param namespace the Namespace for the new ConfigNamedValues's tag name
   */
  public ConfigNamedValues(final Namespace namespace) {
    this(TAG_NAME, namespace);
  }

  /**
   * Constructor that instantiates a new blank ConfigNamedValues configuration object with a specified localName and no
   * type set.
   * 
   * @param localName the localName of the value's tag
   * @param namespace the Namespace for the new ConfigNamedValues's tag name
   */
  public ConfigNamedValues(final String localName, final Namespace namespace) {
    this(localName, namespace, null, null);
  }

  /**
   * Constructor that instantiates a new ConfigNamedValues configuration object with the specified namespace, and type.
   * 
   * @param namespace the Namespace for the new ConfigNamedValues's tag name
   * @param type the String to set the new ConfigNamedValues's Type to
   * @param properties named value properties to add
   */
  public ConfigNamedValues(
      final Namespace namespace,
      final String type,
      final Properties properties) {
    this(namespace, type, false, properties);
  }

  /**
   * Constructor that instantiates a new ConfigNamedValues configuration object with the specified namespace, and type.
   * 
   * @param localName the localName of the value's tag
   * @param namespace the Namespace for the new ConfigNamedValues's tag name
   * @param type the String to set the new ConfigNamedValues's Type to
   * @param properties named value properties to add
   */
  public ConfigNamedValues(
      final String localName,
      final Namespace namespace,
      final String type,
      final Properties properties) {
    this(localName, namespace, type, false, properties);
  }

  /**
   * Constructor that instantiates a new ConfigNamedValues configuration object with the specified namespace, and type.
   * 
   * @param namespace the Namespace for the new ConfigNamedValues's tag name
   * @param type the String to set the new ConfigNamedValues's Type to
   * @param autoCreated if to designate the values as being created by an automated process
   * @param properties named value properties to add
   */
  public ConfigNamedValues(
      final Namespace namespace,
      final String type,
      final boolean autoCreated,
      final Properties properties) {
    this(TAG_NAME, namespace, type, autoCreated, properties);
  }

  /**
   * Constructor that instantiates a new ConfigNamedValues configuration object with the specified namespace, and type.
   * 
   * @param localName the localName of the value's tag
   * @param namespace the Namespace for the new ConfigNamedValues's tag name
   * @param type the String to set the new ConfigNamedValues's Type to
   * @param autoCreated if to designate the values as being created by an automated process
   * @param properties named value properties to add
   */
  public ConfigNamedValues(
      final String localName,
      final Namespace namespace,
      final String type,
      final boolean autoCreated,
      final Properties properties) {
    super(localName, namespace);
    // An empty type is stored as null, so blank and missing types compare equal in isType and
    // equals.
    m_type = StringUtil.isDefined(type) ? type : null;
    m_autoCreated = autoCreated;
    if (properties != null) {
      // Only String keys are copied. getProperty also reads from the Properties' defaults, but
      // keySet lists only the directly set keys, so inherited default-only keys are skipped.
      for (Iterator<?> it = properties.keySet().iterator(); it.hasNext();) {
        final Object objKey = it.next();
        if (objKey instanceof String) {
          final String key = (String) objKey;
          final String value = properties.getProperty(key);
          this.add(new ConfigNamedValue(namespace, key, value, EncodingType.NONE));
        }
      }
    }
  }

  /**
   * Constructor that instantiates a new ConfigNamedValues java object based on the element of an existing
   * ConfigNamedValues XML object passed to it.
   * 
   * @param namedValuesElement the Element of a ConfigNamedValues XML object
   */
  protected ConfigNamedValues(final Element namedValuesElement) {
    super(namedValuesElement);

    m_type = XMLUtil.getAttributeNS(namedValuesElement, Namespace.NULL, ATTR_TYPE);
    // Objects read from XML are never marked auto-created, because no attribute holds this flag.
    m_autoCreated = false;
    // setNamedValues copies each child into this namespace; at this point m_namedValues is empty,
    // so the clear inside it has no effect.
    setNamedValues(newCollection(namedValuesElement, ConfigNamedValue.getFactory(getNamespace())));
  }

  /**
   * Creates a new ConfigNamedValues from another instance with a namespace set to that of the instance passed in.
   * 
   * @param namedValuesElement ConfigNamedValues instance used to provide template properties
   */
  public ConfigNamedValues(final ConfigNamedValues namedValuesElement) {
    this(null, namedValuesElement);
  }

  /**
   * Creates a new ConfigNamedValues from another instance with the namespace specified or the namespace of the instance
   * if it is null.
   * 
   * @param namedValuesElement ConfigNamedValues instance used to provide template properties
   * @param namespace namespace used for newly created instance
   */
  public ConfigNamedValues(final Namespace namespace, final ConfigNamedValues namedValuesElement) {
    this(null, namespace, namedValuesElement);
  }

  /**
   * Creates a new ConfigNamedValues from another instance with the namespace specified or the namespace of the instance
   * if it is null.
   * 
   * @param localName the localName of the value's tag
   * @param namespace namespace used for newly created instance
   * @param namedValuesElement ConfigNamedValues instance used to provide template properties
   */
  public ConfigNamedValues(
      final String localName,
      final Namespace namespace,
      final ConfigNamedValues namedValuesElement) {
    // A null localName is passed on to the base constructor unchanged; a null namespace falls back
    // to the source's namespace.
    super(namedValuesElement, localName, namespace != null ? namespace : namedValuesElement.getNamespace());

    m_type = namedValuesElement.getType();
    m_autoCreated = namedValuesElement.isAutoCreated();

    for (final ConfigNamedValue namedValue : namedValuesElement.getNamedValues()) {
      // Each child is deep-copied, so later changes to the source do not affect this copy.
      add(new ConfigNamedValue(namedValue));
    }
  }

  // Public properties

  /**
   * Obtains the current value of the ConfigNamedValues object's Type
   * 
   * @return the String value of the ConfigNamedValue's Type
   */
  public String getType() {
    return m_type;
  }

  /**
   * Tests wheter the instance type equals that of the passed in parameter
   * 
   * @param type the type to test against
   * 
   * @return whether instance type equals that of the passed in parameter
   */
  public boolean isType(final String type) {
    return StringUtil.areReferencesEqual(getType(), type);
  }

  /**
   * Indicates whether to consider the values as being created by an automated process.
   * 
   * @return true if values were created by an automated process, false otherwise.
   */
  public boolean isAutoCreated() {
    return m_autoCreated;
  }

  /**
   * Obtain the named values
   * 
   * @return the unmodifiable collection of named values
   */
  public Collection<? extends ConfigNamedValue> getNamedValues() {
    // A read-only view of the live list, so it reflects later add and remove calls; callers must
    // use add, replace or remove to change it.
    return Collections.<ConfigNamedValue> unmodifiableCollection(m_namedValues);
  }

  /**
   * Obtain the named values that are enabled ( this is filtering on the getNamedValues)
   * 
   * @return the enabled collection of named values.
   */
  public Collection<? extends ConfigNamedValue> getEnabledNamedValues() {
    return ConfigUtil.getEnabledInstances(getNamedValues());
  }

  /**
   * Sets the named values.
   * 
   * @param namedValues the named values
   */
  public void setNamedValues(final Collection<? extends ConfigNamedValue> namedValues) {
    // The list is cleared first, so passing null or an empty collection removes every entry.
    // Passing this object's own getNamedValues would clear the same list it is reading from.
    m_namedValues.clear();
    if (namedValues != null) {
      for (final ConfigNamedValue value : namedValues) {
        add(new ConfigNamedValue(getNamespace(), value));
      }
    }
  }

  /**
   * Looks up the value of the named value.
   * 
   * @param name The name property of the named value object, not null
   * 
   * @return The value of the named value with the specified name or null
   */
  public String get(final String name) {
    if (StringUtil.isDefined(name)) {
      for (final ConfigNamedValue namedValue : getNamedValues()) {
        // Disabled entries are skipped, so a disabled entry hides nothing and a later enabled
        // entry with the same name is returned.
        if (namedValue.isEnabled() && name.equals(namedValue.getName())) {
          return namedValue.getValue();
        }
      }
    }
    return null;
  }

  /**
   * Looks up the value of the named value.
   * 
   * @param name The name property of the named value object, not null
   * @param defaultValue String to return if no value found
   * @return The value of the named value with the specified name or null
   */
  public String get(final String name, final String defaultValue) {
    String retVal = get(name);
    // Only null falls back to the default; an empty stored value is returned as "".
    if (null == retVal) {
      retVal = defaultValue;
    }
    return retVal;
  }

  /**
   * Removes an named value.
   * 
   * @param name The name of the named value, may be null
   * 
   * @return The item deleted, or null if no item matched the name passed too
   */
  public String remove(final String name) {
    String retval = null;
    if (StringUtil.isDefined(name)) {
      // Removes only the first entry with that name, whether it is enabled or disabled; any later
      // duplicates stay.
      Iterator<ConfigNamedValue> iter = m_namedValues.iterator();
      ConfigNamedValue val = null;
      while (iter.hasNext()) {
        val = iter.next();
        if (name.equals(val.getName())) {
          retval = val.getValue();
          iter.remove();
          break;
        }
      }
    }
    return retval;
  }

  /**
   * Merges the specified named values into the current collection and will not replaced already existing entries with
   * the same name as well as create new copies of the provided namedValue.
   * 
   * @param namedValues values to set into the current instance.
   */
  public void merge(final ConfigNamedValues namedValues) {
    for (final ConfigNamedValue namedValue : namedValues.getNamedValues()) {
      // An entry whose current value is null or empty counts as absent and is replaced. Disabled
      // entries also count as absent, because get ignores them.
      if (!StringUtil.isDefined(get(namedValue.getName()))) {
        replace(new ConfigNamedValue(getNamespace(), namedValue));
      }
    }
  }

  /**
   * Looks up the named value with the given name in the named value sets with the given type. Null or empty are used as
   * wildcards to match any type.
   * 
   * @param namedValuesSets A list of named value sets
   * @param type The type property of the named value sets, null or empty means unspecified
   * @param name The name property of the named value object, not null
   * 
   * @return The value of the named value with the specified name or null
   */
  public static String getNamedValue(
      final Collection<? extends ConfigNamedValues> namedValuesSets,
      final String type,
      final String name) {
    // The name is a key attribute -> we need one to do anything useful
    if (StringUtil.isDefined(name) && namedValuesSets != null) {
      for (final ConfigNamedValues namedValues : namedValuesSets) {
        // The first set that yields a non-null value wins, so the order of namedValuesSets decides
        // precedence.
        if (!StringUtil.isDefined(type) || WILDCARD_TYPE.equals(type) || type.equals(namedValues.getType())) {
          final String result = namedValues.get(name);
          if (null != result) {
            return result;
          }
        }
      }
    }
    return null;
  }

  /**
   * Removes the first occurance of a named value named with the given name in the named value sets with the given type.
   * Null or empty are used as wildcards to match any type.
   * 
   * @param namedValuesSets A list of named value sets
   * @param type The type property of the named value sets, null or empty means unspecified
   * @param name The name property of the named value object, not null
   * 
   * @return The value of the (deleted) named value with the specified name or null
   */
  public static String removeNamedValue(
      final Collection<? extends ConfigNamedValues> namedValuesSets,
      final String type,
      final String name) {
    // Unlike getNamedValue, an empty name passes this check, but remove ignores undefined names,
    // so nothing is removed.
    if (null != name && null != namedValuesSets) {
      for (final ConfigNamedValues namedValues : namedValuesSets) {
        // This type match is equivalent to the one in getNamedValue: null or empty type, or "*",
        // matches every set.
        if (!StringUtil.isDefined(type) || type.equals(WILDCARD_TYPE) || null != namedValues.getType()
            && namedValues.getType().equals(type)) {
          final String result = namedValues.remove(name);
          if (null != result) {
            return result;
          }
        }
      }
    }
    return null;
  }

  /**
   * Replaces an existing named value (same name property) with the given value. If this is the first time the value is
   * added, nothing gets deleted.
   * 
   * @param namedValue The named value to add, may be null
   */
  public void replace(final ConfigNamedValue namedValue) {
    if (null != namedValue) {
      Iterator<ConfigNamedValue> iter = m_namedValues.iterator();
      ConfigNamedValue that = null;
      while (iter.hasNext()) {
        that = iter.next();
        // Every entry with the same non-null name is removed, not just the first. An incoming
        // entry with a null name removes nothing and is simply added.
        if (that.getName() != null && that.getName().equals(namedValue.getName())) {
          iter.remove();
        }
      }
      add(namedValue);
    }
  }

  /**
   * Adds an named value to the list by replacing the default namespace of the added named value with the namespace of
   * the composite, so the XML works as expected.
   * 
   * @param namedValue The named value to add, may be null
   */
  public void add(final ConfigNamedValue namedValue) {
    if (namedValue != null) {
      // The namespace is compared with equals, not identity; a matching entry is stored as the
      // same object, not a copy.
      if (namedValue.getNamespace().equals(getNamespace())) {
        m_namedValues.add(namedValue);
      } else {
        // A foreign-namespace entry is copied so that the XML written for it carries this
        // container's namespace.
        m_namedValues.add(new ConfigNamedValue(getNamespace(), namedValue));
      }
    }
  }

  /**
   * Convenience to allow for simple addition to namedValue.
   * 
   * @param name of value
   * @param value value
   */
  public void add(final String name, final String value) {
    add(new ConfigNamedValue(getNamespace(), name, value, EncodingType.NONE));
  }

  /**
   * Check if there are named values
   * 
   * @return true if no named values, otherwise false
   */
  @Override
  public boolean isEmpty() {
    return getNamedValues().isEmpty();
  }

  /**
   * Get boolean value stored for named value
   * 
   * @param name to obtain value for
   * 
   * @return true if value is considered to represent true, otherwise false
   */
  public boolean getBoolean(final String name) {
    // A missing or disabled entry gives null here, and parseBoolean decides how null is treated.
    return StringUtil.parseBoolean(get(name), StringUtil.TRUE_POSSIBILITIES);
  }

  /**
   * Creates a {@link Properties} object with all the enabled {@link ConfigNamedValue} objects from {@link #
   * getNamedValues ()}. if a value is missing, the empty string is used as default.
   * 
   * @return The properties in NamedValues format, not null
   */
  public Properties getAsProperties() {
    final Properties retVal = new Properties();
    for (final ConfigNamedValue namedValue : getEnabledNamedValues()) {
      final String name = namedValue.getName();
      // Undefined names are skipped and a null value becomes "", because Properties rejects null
      // keys and values. With duplicate names, the last enabled entry wins.
      if (StringUtil.isDefined(name)) {
        String value = namedValue.getValue();
        if (null == value) {
          value = "";
        }
        retVal.setProperty(name, value);
      }
    }

    return retVal;
  }

  /**
   * Creates a {@link Map} object with all the enabled {@link ConfigNamedValue} objects from {@link #getNamedValues
   * ()}. if a value is missing, the empty string is used as default.
   * 
   * @return The properties in NamedValues format, not null
   */
  public Map<String, String> getAsMap() {
    // The map is sized from all entries, including disabled ones, so it may be larger than needed
    // but does not resize while being filled.
    final Map<String, String> retVal = new HashMap<String, String>(
        CollectionUtil.getHashInitialCapacity(getNamedValues().size()));
    for (final ConfigNamedValue namedValue : getEnabledNamedValues()) {
      final String name = namedValue.getName();
      if (StringUtil.isDefined(name)) {
        String value = namedValue.getValue();
        if (null == value) {
          value = "";
        }
        // With duplicate names, put keeps the last enabled entry; get(String) returns the first,
        // so the two can disagree.
        retVal.put(name, value);
      }
    }

    return retVal;
  }

  private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil
      .finalCollection(
          new ValidationItem[] { new AttrDefString(ATTR_TYPE),
              new ElementDefStaticChild(ConfigNamedValue.getFactory(Namespace.ANY).getQName(),
                  Cardinality.ZEROORMORE) });

  @Override
  public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> validationItems) {
    final Collection<ValidationItem> result = super.getValidationItems(validationItems);
    if (null != result) {
      result.addAll(VALIDATION_DEFINITIONS);
    }
    return result;
  }

  /**
   * Creates and returns the XML element for the configuration object associated with this instance of the object, using
   * the passed in XML document object to create an XML element with the correct namespaces and tags.
   * 
   * @param doc the XML document object to be used to create elements for the full node objects
   * @return the XML element that will become the XML configuration object associated with this instance of the object
   */
  @Override
  public Element createElement(final Document doc) {
    final Element result = super.createElement(doc);
    XMLUtil.setAttributeNS(result, Namespace.NULL, ATTR_TYPE, getType());
    append(result, getNamedValues());
    return result;
  }

  @Override
  protected void createJson(final JSONHandler handler) throws IOException {
    JSONUtils.value(handler, ATTR_TYPE, getType());
    JSONUtils.jsonValues(handler, ConfigNamedValue.getFactory(getNamespace()).getLocalName(), getNamedValues());
  }

  @Override
  public StringBuilder buildString(
      final StringBuilder sb,
      final int indentLevel) {
    final StringBuilder result = super.buildString(sb, indentLevel);
    StringUtil.toString(result, "Type", getType(), indentLevel + 1);
    StringUtil.toString(result, "Auto created", isAutoCreated(), indentLevel + 1);
    StringUtil.toStringAbbreviated(result, getNamedValues(), indentLevel + 1);
    return result;
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) {
      return true;
    }
    if (!super.equals(other)) {
      return false;
    }
    final ConfigNamedValues that = (ConfigNamedValues) other;
    // Children are compared without regard to order, so two sets holding the same entries in a
    // different order are equal.
    return StringUtil.areReferencesEqual(getType(), that.getType())
        && this.isAutoCreated() == that.isAutoCreated()
        && CollectionUtil.equalsIgnoreOrder(this.getNamedValues(), that.getNamedValues());
  }

  @Override
  public int hashCode() {
    int hashCode = HashCodeUtil.hash(HashCodeUtil.hash(super.hashCode(), getType()), isAutoCreated());
    // The order-independent hash matches equalsIgnoreOrder in equals.
    return HashCodeUtil.hashIgnoreOrder(hashCode, getNamedValues());
  }

  @Override
  protected String getValidationNameQualifier() {
    // The label is the type, which may be null for an untyped set.
    return getType();
  }

  @Override
  public void validate(ValidationMessages messages) {
    try (ValidationMessages pushContext = messages.pushContext(this)) {
      super.validate(pushContext);
      // Each child is validated in this context, so a child with errors may be disabled (see
      // ConfigNamedValue.validate) while still staying in the list.
      validate(pushContext, getNamedValues());
    }
  }

}
