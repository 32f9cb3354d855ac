/*
 * A configuration XML collection that also carries an id and display name, kept in an XmlHasIdImpl
 * helper. Element creation, string building, validation items, validation, hashing and equality
 * each run the collection base first and then apply the same step to the id helper. The instance
 * can be built from an id and display name, by copying another collection, or by reading a DOM
 * element.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ConfigHasIdXmlCollection<T extends XMLBase>
  extends ConfigXmlCollection<T>
  implements HasId, HasDisplayName
{
  /**
   * Created in every constructor with this object as owner; it holds the id and display name.
   */
  private final XmlHasIdImpl m_idImpl;
  
  protected ConfigHasIdXmlCollection(String id, String displayName, String defaultTagName, Namespace defaultNamespace)
  {
    // Starts with null items, leaving the collection base to handle the empty case.
    this(id, displayName, null, defaultTagName, defaultNamespace);
  }
  
  protected ConfigHasIdXmlCollection(String id, String displayName, Collection<? extends T> items, String defaultTagName, Namespace defaultNamespace)
  {
    super(items, defaultTagName, defaultNamespace);
    m_idImpl = new XmlHasIdImpl(this, id, displayName);
  }
  
  protected ConfigHasIdXmlCollection(ConfigHasIdXmlCollection<? extends T> source)
  {
    super(source);
    // The id helper is rebuilt from the source's helper rather than shared with it.
    m_idImpl = new XmlHasIdImpl(this, source.getIdImpl());
  }
  
  protected ConfigHasIdXmlCollection(Element source)
  {
    super(source);
    // Both the collection base and the id helper read from the same element.
    m_idImpl = new XmlHasIdImpl(this, source);
  }
  
  protected XmlHasIdImpl getIdImpl()
  {
    return m_idImpl;
  }
  
  public String getId()
  {
    return getIdImpl().getId();
  }
  
  public String getDisplayName()
  {
    return getIdImpl().getDisplayName();
  }
  
  public Element createElement(Document doc)
  {
    Element retval = super.createElement(doc);
    // Id data is added to the element only after the base has produced its content.
    getIdImpl().append(retval);
    return retval;
  }
  
  public StringBuilder buildString(StringBuilder builder, int indent)
  {
    builder = super.buildString(builder, indent);
    StringUtil.toString(builder, getIdImpl(), indent + 1);
    return builder;
  }
  
  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> results)
  {
    results = super.getValidationItems(results);
    // Id validation items are added to whatever collection the base returns.
    return getIdImpl().getValidationItems(results);
  }
  
  public void validate(ValidationMessages messages)
  {
    // The validation context for this object stays open while both the base and the id helper are
    // validated, and is closed even if either throws.
    try (ValidationMessages contextMessages = messages.pushContext(this))
    {
      super.validate(contextMessages);
      validate(contextMessages, getIdImpl());
    }
  }
  
  protected String getValidationNameQualifier()
  {
    // The id helper's qualifier takes priority; the base's is used only when the helper returns
    // null.
    String idValidationNameQualifier = getIdImpl().getValidationNameQualifier();
    if (idValidationNameQualifier != null) {
      return idValidationNameQualifier;
    }
    return super.getValidationNameQualifier();
  }
  
  public int hashCode()
  {
    return HashCodeUtil.hash(super.hashCode(), getIdImpl());
  }
  
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if (!super.equals(o)) {
      return false;
    }
    // Passing the base equality check is not enough: the other object must also be of this class,
    // with an equal id helper.
    if ((o instanceof ConfigHasIdXmlCollection)) {
      return getIdImpl().equals(((ConfigHasIdXmlCollection)o).getIdImpl());
    }
    return false;
  }
}
