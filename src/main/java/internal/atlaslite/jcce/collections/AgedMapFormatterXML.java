/*
 * Renders an AgedMap as XML-style text: an AgedMap element carrying the name, kill period, time to
 * next kill and kill count, then one Entry element per key. Each object's descriptors become
 * nested Property and Group elements. startAgedMap starts a fresh buffer, entry and the recursive
 * outputGroup append to it, endAgedMap closes the root element and getResult returns the text. The
 * map key itself is not written; each Entry is identified by its object's id.
 */
package internal.atlaslite.jcce.collections;

import java.util.Collections;
import java.util.List;

public class AgedMapFormatterXML implements AgedMapFormatter
{


  private StringBuilder m_sb;
  

  public AgedMapFormatterXML()
  {
    super();
  }
  
  /**
   * Element and attribute names that appear in the output; changing them changes the format that
   * readers of the result see.
   */
  private static final String ELEMENT_AGEDMAP = "AgedMap";
  
  private static final String ELEMENT_ENTRY = "Entry";
  private static final String ELEMENT_ENTRY_PROPERTY = "Property";
  private static final String ELEMENT_ENTRY_GROUP = "Group";
  
  private static final String ATTR_NAME = "name";
  private static final String ATTR_VALUE = "value";
  private static final String ATTR_ORDER = "order";
  
  private static final String ATTR_KILLAGE = "killAtAge";
  private static final String ATTR_NEXTKILL = "nextKillIn";
  private static final String ATTR_KILLED = "killed";
  
  private static final String ATTR_CREATIONAGE = "creationAge";
  private static final String ATTR_AGE = "age";


  @Override
  public void startAgedMap(String name, long next, long period, long kills)
  {
    
    // Each report starts a new buffer, so startAgedMap must come before entry, endAgedMap and
    // getResult.
    m_sb = new StringBuilder();
    
    m_sb.append("<").append(ELEMENT_AGEDMAP).append(" ");
    
    m_sb.append(ATTR_NAME).append("=\"").append(name).append("\" ");
    m_sb.append(ATTR_KILLAGE).append("=\"").append(period).append("\" ");
    // Milliseconds left until the next kill at the time of formatting; negative once the deadline
    // has passed.
    m_sb.append(ATTR_NEXTKILL).append("=\"").append(next - System.currentTimeMillis()).append("\" ");
    m_sb.append(ATTR_KILLED).append("=\"").append(kills).append("\" ");
    
    m_sb.append(">\n");
    
  }

  @Override
  public void startEntries(int size)
  {
  }

  @Override
  public void entry(String key, AgedObject object)
  {
    
    m_sb.append("<").append(ELEMENT_ENTRY).append(" ");
    
    // A null object gives an empty Entry element with no attributes.
    if (null != object)
    {
            
      m_sb.append(ATTR_NAME).append("=\"").append(object.getId()).append("\" ");
      m_sb.append(ATTR_AGE).append("=\"").append(object.getAge()).append("\" ");
      // This attribute has no trailing space because the start tag closes right after it.
      m_sb.append(ATTR_CREATIONAGE).append("=\"").append(object.getCreationAge()).append('"');

      m_sb.append(">\n");
      
      List<AgedObjectFormatterDescriptor> parts = object.format();
      
      outputGroup(parts);
      
    }
    else
      m_sb.append(">\n");
    
    m_sb.append("</").append(ELEMENT_ENTRY).append(">\n");
    
  }
  
  private void outputGroup(List<AgedObjectFormatterDescriptor> parts)
  {
    
    // Sorts the list in place by order. Each item becomes a self-closing Property and each group
    // wraps its children, recursing once per nesting level.
    Collections.sort(parts);
    
    for (AgedObjectFormatterDescriptor part : parts)
      if (part instanceof AgedObjectFormatterItemDescriptor)
      {
        
        m_sb.append("<").append(ELEMENT_ENTRY_PROPERTY).append(" ");
        
        m_sb.append(ATTR_ORDER).append("=\"").append(part.getOrder()).append("\" ");
        m_sb.append(ATTR_NAME).append("=\"").append(part.getName()).append("\" ");
        m_sb.append(ATTR_VALUE).append("=\"").append(((AgedObjectFormatterItemDescriptor)part).getValue()).append("\"/>\n");
        
      }
      else if (part instanceof AgedObjectFormatterGroupDescriptor)
      {
          
        m_sb.append("<").append(ELEMENT_ENTRY_GROUP).append(" ");
        
        m_sb.append(ATTR_NAME).append("=\"").append(part.getName()).append("\" ");
        m_sb.append(ATTR_ORDER).append("=\"").append(part.getOrder()).append("\">\n");
        
        outputGroup(((AgedObjectFormatterGroupDescriptor)part).getGroup());
        
        m_sb.append("</").append(ELEMENT_ENTRY_GROUP).append(">\n");
          
      }
    
  }

  @Override
  public void endEntries()
  {
  }

  @Override
  public void endAgedMap()
  {
    // AgedMap.format calls this before getResult, closing the root element that startAgedMap
    // opened.
    m_sb.append("</").append(ELEMENT_AGEDMAP).append(">\n");
  }

  @Override
  public String getResult()
  {
    return m_sb.toString();
  }


}
