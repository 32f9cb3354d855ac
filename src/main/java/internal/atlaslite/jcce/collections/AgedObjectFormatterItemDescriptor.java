/*
 * Leaf descriptor carrying a string value that the formatters print next to its name.
 */
package internal.atlaslite.jcce.collections;

public class AgedObjectFormatterItemDescriptor extends AgedObjectFormatterDescriptor
{
  
  private String m_strValue;

  public AgedObjectFormatterItemDescriptor(String strName, String strValue, int iOrder)
  {
    super(strName, iOrder);
    m_strValue = strValue;
  }

  public String getValue()
  {
    return m_strValue;
  }
  
}
