/*
 * The same id-and-display-name layer as the plain collection variant, but over
 * ConfigXmlIdCollection, whose items must themselves implement HasId. The id is kept in an
 * XmlHasIdImpl helper. Element creation, string building, validation items, validation, hashing
 * and equality each run the base step first and then the id helper's step. The instance can be
 * built from an id and display name, by copying another collection, or from a DOM element.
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

public abstract class ConfigHasIdXmlIdCollection<T extends XMLBase & HasId>
  extends ConfigXmlIdCollection<T>
  implements HasId, HasDisplayName
{
  /**
   * Created in every constructor with this object as owner; it holds this collection's own id,
   * separate from its items' ids.
   */
  private final XmlHasIdImpl m_idImpl;
  
  protected ConfigHasIdXmlIdCollection(String id, String displayName, String defaultTagName, Namespace defaultNamespace)
  {
    // Starts with null items, leaving the collection base to handle the empty case.
    this(id, displayName, null, defaultTagName, defaultNamespace);
  }
  
  protected ConfigHasIdXmlIdCollection(String id, String displayName, Collection<? extends T> items, String defaultTagName, Namespace defaultNamespace)
  {
    super(items, defaultTagName, defaultNamespace);
    m_idImpl = new XmlHasIdImpl(this, id, displayName);
  }
  
  protected ConfigHasIdXmlIdCollection(ConfigHasIdXmlIdCollection<? extends T> source)
  {
    super(source);
    // The id helper is rebuilt from the source's helper rather than shared with it.
    m_idImpl = new XmlHasIdImpl(this, source.getIdImpl());
  }
  
  protected ConfigHasIdXmlIdCollection(Element source)
  {
    super(source);
    // Both the id collection base and the id helper read from the same element.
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
    // Id data is added after the base has built the element and its items.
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
    // If the base returns null, the id helper is skipped and null is passed back to the caller.
    if (results != null) {
      results = getIdImpl().getValidationItems(results);
    }
    return results;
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
    // Beyond base equality, the other object must be of this class with an equal id helper.
    if ((o instanceof ConfigHasIdXmlIdCollection)) {
      return getIdImpl().equals(((ConfigHasIdXmlIdCollection)o).getIdImpl());
    }
    return false;
  }
}
