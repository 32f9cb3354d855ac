/*
 * Callback sequence that turns an AgedMap's header and entries into a string returned by
 * getResult.
 */
package internal.atlaslite.jcce.collections;

public interface AgedMapFormatter
{

  public void startAgedMap(String name, long next, long period, long kills);
  
  public void startEntries(int size);
  
  public void entry( String key, AgedObject object );
  
  public void endEntries();
  
  public void endAgedMap();
  
  public String getResult();
  
}
