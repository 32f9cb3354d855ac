/*
 * Descriptor holding a nested list of descriptors, which the formatters render one level deeper.
 */
package internal.atlaslite.jcce.collections;

import java.util.ArrayList;
import java.util.List;

public class AgedObjectFormatterGroupDescriptor extends AgedObjectFormatterDescriptor
{
  
  List<AgedObjectFormatterDescriptor> m_group;

  public AgedObjectFormatterGroupDescriptor(String strName, int iOrder)
  {
    super(strName, iOrder);
    
    m_group = new ArrayList<AgedObjectFormatterDescriptor>();
    
  }
  
  public void add( AgedObjectFormatterDescriptor desc )
  {
    m_group.add(desc);
  }
  
  public List<AgedObjectFormatterDescriptor> getGroup()
  {
    // Returns the live list, so additions through it and in-place sorting by the formatters change
    // this group.
    return m_group;
  }

}
