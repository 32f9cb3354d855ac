package internal.atlaslite.jcce.collections;

/**
 * Called by AgedMap.kill under the map's lock; a listener that calls back into the map from
 * another thread would block.
 */
public interface AgedMapListener<T extends AgedObject>
{
  
  // informative only
  
  public void startRemovalPass( String id, long total, long candidates );
  
  // listener can return false to say the object is not to be removed
  
  public boolean toBeRemoved( String id, T object );
  
  // marks the end of a removal pass
  
  public void endRemovalPass( String id );

}
