/*
 * AgedObject with no payload whose toString is the empty string.
 */
package internal.atlaslite.jcce.collections;

public class AgedObjectEmpty extends AgedObject
{

  public AgedObjectEmpty(String strId)
  {
    super(strId);
  }
  
  @Override
  public String toString()
  {
    return "";
  }

}
