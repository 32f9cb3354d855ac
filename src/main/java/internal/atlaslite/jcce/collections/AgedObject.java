/*
 * Base for AgedMap values: it requires an id and keeps a fixed creation time plus a birth time
 * that reBirth resets. Subclasses override format to supply report descriptors.
 */
package internal.atlaslite.jcce.collections;

import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AgedObject implements HasId
{

  private String m_strId;
  
  private long m_lCreationTime;
  private long m_lBirthTime;
  
  public AgedObject(final String strId)
  {
    
    if (!StringUtil.isDefined(strId))
      throw new IllegalArgumentException("Id cannot be null or empty");
    
    m_strId = strId;
    
    m_lCreationTime = System.currentTimeMillis();
    reBirth();
    
  }
  
  @Override
  public String getId()
  {
    return m_strId;
  }
  
  public void reBirth()
  {
    m_lBirthTime = System.currentTimeMillis();
  }
  
  /**
   * Measured from the last reBirth: an object created at t, reborn at t+3000 and read at t+5000
   * has age 2000 but creation age 5000.
   */
  public long getAge()
  {
    return System.currentTimeMillis() - m_lBirthTime;
  }
  
  public long getCreationAge()
  {
    return System.currentTimeMillis() - m_lCreationTime;
  }
  
  public List<AgedObjectFormatterDescriptor> format()
  {
    return new ArrayList<AgedObjectFormatterDescriptor>();
  }

}
