/*
 * AgedObject wrapping a string value, reported as a single Value item and returned directly by
 * toString.
 */
package internal.atlaslite.jcce.collections;

import java.util.ArrayList;
import java.util.List;

public class AgedObjectString extends AgedObject
{

  private String m_strValue;
  
  public AgedObjectString(String strId, String strValue)
  {
    super(strId);
    m_strValue = strValue;
  }

  public String getValue()
  {
    return m_strValue;
  }
  
  /**
   * A null value makes toString return null.
   */
  @Override
  public String toString()
  {
    // NOTE! This is BY PASSING the super method
    return getValue();
  } 
  
  @Override
  public List<AgedObjectFormatterDescriptor> format()
  {
    
    List<AgedObjectFormatterDescriptor> list = new ArrayList<AgedObjectFormatterDescriptor>();
    
    // Sole descriptor, so order 0 has no sibling to sort against.
    list.add(new AgedObjectFormatterItemDescriptor("Value", getValue(), 0));
    
    return list;
    
  }

}
