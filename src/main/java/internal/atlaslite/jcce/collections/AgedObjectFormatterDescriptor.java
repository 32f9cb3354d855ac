/*
 * Named, ordered entry in an object's report; the formatters sort lists of these ascending by
 * order before writing them.
 */
package internal.atlaslite.jcce.collections;

public class AgedObjectFormatterDescriptor implements Comparable<AgedObjectFormatterDescriptor>
{
  private String m_strName;
  int m_iOrder;

  public AgedObjectFormatterDescriptor(String strName, int iOrder)
  {
    super();
    m_strName = strName;
    m_iOrder = iOrder;
  }

  public String getName()
  {
    return m_strName;
  }
  
  public int getOrder()
  {
    return m_iOrder;
  }

  @Override
  public int compareTo(AgedObjectFormatterDescriptor o)
  {
    // Negative when this descriptor's order is lower, which puts it earlier.
    return getOrder() - o.getOrder();
  }
  
}
