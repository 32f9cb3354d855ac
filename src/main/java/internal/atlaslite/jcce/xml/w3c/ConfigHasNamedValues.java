/*
 * A configuration object with an id and display name that also owns sets of named values grouped
 * by type, stored in a NamedValuesImpl. Nearly every value operation forwards to that store. The
 * copy constructors store a new ConfigNamedValues built from each source set, while the element
 * constructor reads the child sets through the namespace's factory. XML output appends one child
 * per non-empty set. JSON output writes the untyped set under the factory's local name, followed
 * by a "typed" array holding the remaining sets.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ConfigHasNamedValues
  extends ConfigIdBase
  implements HasTypedNamedValues
{
  /**
   * JSON member name of the array that holds the typed sets.
   */
  private static final String JSON_NAME_TYPED_VALUES = "typed";
  /**
   * Created right after the superclass constructor in every constructor, so subclasses can rely on
   * it being present.
   */
  private final NamedValuesImpl impl;
  
  protected ConfigHasNamedValues(String id, String displayName, String defaultName, Namespace defaultNamespace)
  {
    super(id, displayName, defaultName, defaultNamespace);
    impl = new NamedValuesImpl(this);
  }
  
  protected ConfigHasNamedValues(ConfigHasNamedValues source)
  {
    // The copy keeps the source's id and display name and passes a null default name.
    this(source.getId(), source.getDisplayName(), source);
  }
  
  protected ConfigHasNamedValues(String defaultName, ConfigHasNamedValues source)
  {
    this(source.getId(), source.getDisplayName(), defaultName, source);
  }
  
  protected ConfigHasNamedValues(String id, String displayName, ConfigHasNamedValues source)
  {
    this(id, displayName, null, source);
  }
  
  protected ConfigHasNamedValues(String id, String displayName, String defaultName, ConfigHasNamedValues source)
  {
    super(id, displayName, defaultName, source);
    impl = new NamedValuesImpl(this);
    // Each source set is stored as a new ConfigNamedValues built from it, not as the source's own
    // instance.
    for (ConfigNamedValues namedValues : source.getAllNamedValuesTypes()) {
      setNamedValues(new ConfigNamedValues(namedValues));
    }
  }
  
  protected ConfigHasNamedValues(Element source)
  {
    this(source, null);
  }
  
  protected ConfigHasNamedValues(Element source, Properties variables)
  {
    this(source, null, null, variables);
  }
  
  protected ConfigHasNamedValues(Element source, String defaultTagName, Namespace defaultNamespace, Properties variables)
  {
    super(source, defaultTagName, defaultNamespace, variables);
    impl = new NamedValuesImpl(this);
    // The factory is chosen by getNamespace, which the superclass constructor has already set from
    // the element.
    setNamedValues(newCollection(source, ConfigNamedValues.getFactory(getNamespace())));
  }
  
  protected NamedValuesImpl getImpl()
  {
    return impl;
  }
  
  public ConfigNamedValues getNamedValues()
  {
    return getImpl().getNamedValues();
  }
  
  public ConfigNamedValues getNamedValues(String propertySetType)
  {
    return getImpl().getNamedValues(propertySetType);
  }
  
  public ConfigNamedValues getNamedValues(String propertySetType, boolean create)
  {
    return getImpl().getNamedValues(propertySetType, create);
  }
  
  public void addNamedValue(String typelessPropertyName, String propertyValue)
  {
    getImpl().addNamedValue(typelessPropertyName, propertyValue);
  }
  
  public void removeNamedValue(String propertyName)
  {
    getImpl().removeNamedValue(propertyName);
  }
  
  public void replaceNamedValue(String typelessPropertyName, ConfigNamedValue props)
  {
    // Removes the value with the same name as props under the given type, then adds props there.
    getImpl().removeNamedValue(typelessPropertyName, props.getName());
    getImpl().addNamedValue(typelessPropertyName, props);
  }
  
  public void addNamedValue(String propertySetType, String propertyName, String propertyValue)
  {
    getImpl().addNamedValue(propertySetType, propertyName, propertyValue);
  }
  
  public void addNamedValue(ConfigNamedValue props)
  {
    getImpl().addNamedValue(props);
  }
  
  public void removeNamedValue(String propertySetType, String propertyName)
  {
    getImpl().removeNamedValue(propertySetType, propertyName);
  }
  
  public void addNamedValues(ConfigNamedValues set)
  {
    getImpl().addNamedValues(set);
  }
  
  public void setNamedValues(ConfigNamedValues set)
  {
    getImpl().setNamedValues(set);
  }
  
  public void addNamedValue(String type, ConfigNamedValue prop)
  {
    getImpl().addNamedValue(type, prop);
  }
  
  public Iterable<ConfigNamedValues> getAllNamedValuesTypes()
  {
    return getImpl().getAllNamedValuesTypes();
  }
  
  public void setNamedValues(Collection<? extends ConfigNamedValues> properties)
  {
    getImpl().setNamedValues(properties);
  }
  
  public Element createElement(Document doc)
  {
    Element retval = super.createElement(doc);
    for (ConfigNamedValues propertySet : getAllNamedValuesTypes()) {
      // Empty sets write no child element, so they are not present when the element is read back.
      if (!propertySet.isEmpty()) {
        append(retval, propertySet);
      }
    }
    return retval;
  }
  
  protected void createJson(JSONHandler handler)
    throws IOException
  {
    super.createJson(handler);
    Iterator<ConfigNamedValues> typedvalues = getAllNamedValuesTypes().iterator();
    // With no sets at all, nothing beyond the base JSON is written.
    if (!typedvalues.hasNext()) {
      return;
    }
    // The set with a null type is the untyped one; false asks for no set to be created when none
    // exists.
    ConfigNamedValues props = getNamedValues(null, false);
    if (props != null)
    {
      String localName = ConfigNamedValues.getFactory(getNamespace()).getLocalName();
      handler.name(localName);
      props.toJson(handler);
    }
    // the typed array is only written when there is at least one typed set
    typedvalues.next();
    // With sets {untyped, "a"}, the untyped set is written by name and one item remains, so the
    // array holds "a". With only the untyped set, no array is written. With only "a" and no
    // untyped set, props is null, so the array holds "a".
    if (props == null || typedvalues.hasNext())
    {
      // A new iterator restarts from the first set, because the earlier one has already consumed
      // an item.
      typedvalues = getAllNamedValuesTypes().iterator();
      handler.name(JSON_NAME_TYPED_VALUES).startArray();
      while (typedvalues.hasNext())
      {
        ConfigNamedValues values = typedvalues.next();
        // The identity check skips the untyped set, which was already written by name.
        if (values != props) {
          values.toJson(handler);
        }
      }
      handler.endArray();
    }
  }
  
  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> results)
  {
    results = super.getValidationItems(results);
    // If the base returns null, the named-value store adds nothing and null is returned.
    if (null != results) {
      results = getImpl().getValidationItems(results);
    }
    return results;
  }
  
  public StringBuilder buildString(StringBuilder builder, int indent)
  {
    builder = super.buildString(builder, indent);
    for (ConfigNamedValues set : getAllNamedValuesTypes()) {
      StringUtil.toString(builder, set, indent + 1);
    }
    return builder;
  }
  
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    // Both the base state and the named-value store must match, and the other object must be of
    // this class.
    if ((super.equals(obj)) && ((obj instanceof ConfigHasNamedValues))) {
      return getImpl().equals(((ConfigHasNamedValues)obj).getImpl());
    }
    return false;
  }
  
  public int hashCode()
  {
    return HashCodeUtil.hash(super.hashCode(), getImpl().hashCode());
  }
  
  public void validate(ValidationMessages messages)
  {
    // The validation context for this object stays open while the base and the named-value store
    // are validated, and is closed even if either throws.
    try (ValidationMessages contextMessages = messages.pushContext(this))
    {
      super.validate(contextMessages);
      validate(contextMessages, getImpl());
    }
  }
}
