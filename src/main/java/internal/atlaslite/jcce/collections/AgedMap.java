/*
 * Keeps string-keyed AgedObject values in a HashMap and evicts entries whose age exceeds a kill
 * age. Eviction runs on no timer: put checks whether the next kill time has passed and then calls
 * kill. kill gathers overdue keys, lets each registered listener veto removals, removes the rest
 * and schedules the next pass. Most methods synchronize on the instance, so a kill and the
 * listener callbacks it makes run under the map's lock. format walks the entries in sorted key
 * order through an AgedMapFormatter to build a report.
 */
package internal.atlaslite.jcce.collections;

import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgedMap<T extends AgedObject> implements Map<String, T>, HasLoggableName, Cloneable
{

  /**
   * Floor, in milliseconds, that the constructor applies to both the kill period and the kill age.
   */
  public static final long KILL_MINIMUM = 1000;
  
  /**
   * Created lazily by addListener; while it is null, kill skips the veto step entirely.
   */
  private List<AgedMapListener<T>> m_listeners;
  
  private HashMap<String, T> m_map;
  
  private String m_strLoggableName;
  
  /**
   * Wall-clock time after which the next put triggers kill; kill resets it to now plus the period.
   */
  private long m_lNextKillMillis;
  
  private long m_lKillPeriodMillis;
  
  /**
   * Entries whose getAge is strictly greater than this become kill candidates.
   */
  private long m_lKillAgeMillis;

  /**
   * Running total of entries actually removed by kill; vetoed entries and removals through remove
   * or clear are not counted.
   */
  private long m_lKills;

  public AgedMap(String strLoggableName, long lKillPeriodMillis, long lKillAgeMillis)
  {
    
    // Values below the floor are raised to it, so a period of 200 becomes 1000 and the first kill
    // cannot happen sooner than one second after construction.
    if (lKillPeriodMillis < KILL_MINIMUM)
      lKillPeriodMillis = KILL_MINIMUM;
    
    if (lKillAgeMillis < KILL_MINIMUM)
      lKillAgeMillis = KILL_MINIMUM; 
    
    m_strLoggableName = strLoggableName;
    
    m_lNextKillMillis = System.currentTimeMillis()+lKillPeriodMillis;
    m_lKillPeriodMillis = lKillPeriodMillis;
    
    m_lKillAgeMillis = lKillAgeMillis;
    
    m_lKills = 0;
    
    m_map = new HashMap<String, T>();

  }
  
  @Override
  public String getLoggableName()
  {
    return m_strLoggableName;
  }

  //
  //
  // Listeners
  //
  //
  
  public synchronized void addListener( AgedMapListener<T> listener )
  {
    if (null == m_listeners)
      m_listeners = new ArrayList<AgedMapListener<T>>();
    
    m_listeners.add(listener);
  }
  
  public synchronized boolean removeListener( AgedMapListener<T> listener )
  {
    if (null != m_listeners)
      return m_listeners.remove(listener);
    return false;
  }
  
  public synchronized void clearListeners( )
  {
    // Dropping the list rather than emptying it also makes kill skip the listener phase.
    m_listeners = null;
  }
  
  @Override
  public synchronized void clear()
  { 
    m_map.clear();

  }

  @Override
  public synchronized Object clone() throws CloneNotSupportedException
  {
    return Collections.unmodifiableMap(
      (AgedMap) super.clone());
  }

  @Override
  public synchronized boolean containsKey(final Object key)
  {
    return m_map.containsKey(key);
  }

  @Override
  public synchronized boolean containsValue(final Object value)
  {
    return m_map.containsValue(value);
  }

  @Override
  public synchronized Set<Entry<String, T>> entrySet( )
  {
    return m_map.entrySet();
  }

  @Override
  public synchronized T get(final Object key)
  {
    return m_map.get(key);
  }

  @Override
  public boolean isEmpty( )
  {
    return m_map.isEmpty();
  }

  @Override
  public synchronized Set<String> keySet()
  {
    return m_map.keySet();
  }

  @Override
  public synchronized T put(String id, T object)
  {
    // using the string that is key, not the internal id
    
    final T previous = m_map.put(id, object);
    
    // Only the put path checks the schedule; putAll, remove and the read methods never start a
    // kill, so expired entries stay until the next put or an explicit kill call.
    if (m_lNextKillMillis < System.currentTimeMillis())
      kill();
    
    return previous;
    
  }
  
  public synchronized T put( T object )
  {
    // Keys the object by its own id, so a later object with the same id replaces it.
    return put(object.getId(), object);
  }

  @Override
  public synchronized void putAll(final Map<? extends String, ? extends T> map)
  {
    m_map.putAll(map);
  }

  @Override
  public synchronized T remove(final Object key)
  {
    return m_map.remove(key); 
  }

  @Override
  public synchronized int size()
  {
    return m_map.size();
  }

  @Override
  public synchronized Collection<T> values( )
  {
    return m_map.values();
  }

  public long getKills()
  {
    return m_lKills;
  }
  
  public synchronized T getOldest()
  {
    T oldest = null;
    
    for (T t : m_map.values())
      if (null == oldest)
        oldest = t;
      else
      {
        // Keeps the entry with the largest age; ties keep the first one seen, and an empty map
        // returns null.
        if (t.getAge() > oldest.getAge())
          oldest = t;  
      }
    
    return oldest;
    
  }
  
  public synchronized long howManyOlderThan( long lOlderThan )
  {
    long L = 0;
    
    for (Entry<String,T> entry : m_map.entrySet() )
    {
      // Strictly greater, so an entry exactly at the threshold is not counted.
      if (entry.getValue().getAge() > lOlderThan)
        L++;
    }
    
    return L;
    
  }

  public static final String ALLOLDERTHAN_OLDEST = "oldest";
  public static final String ALLOLDERTHAN_YOUNGEST = "youngest";
  public static final String ALLOLDERTHAN_COUNT  = "count";
  
  // if there is no one older, returns a map with items all 0
  public synchronized Map<String,Long> getAllOlderThan( long lOlderThan, Collection<T> collect )
  {
    
    // Oldest starts at the threshold and youngest at Long.MAX_VALUE, so any qualifying age
    // replaces them. With threshold 100 and ages 150, 300 and 50, the result is count 2, oldest
    // 300 and youngest 150, and collect receives the two matching objects.
    long L = lOlderThan;
    long S = Long.MAX_VALUE;
    long C = 0;
    
    for (Entry<String,T> entry : m_map.entrySet() )
    {
      T object = entry.getValue();
      long lAge = object.getAge();
      
      if (lAge > lOlderThan)
      {
        
        C++; // count
        
        if (lAge > L )
          L = lAge;  // oldest
        
        if (lAge < S)
          S = lAge;  // youngest
        
        if (null != collect)
          collect.add(object);
        
      }
      
    }
    
    // no one was older, blank out the results
    
    if (0 == C)
      L = S = 0;

    final Map<String,Long> map = new HashMap<String, Long>();
    
    map.put(ALLOLDERTHAN_OLDEST, L);
    map.put(ALLOLDERTHAN_YOUNGEST, S);
    map.put(ALLOLDERTHAN_COUNT, C);
    
    return map;
    
  }
 
  public synchronized void kill()
  {
    
    // Candidates are listed first and removed afterwards, so the map is never modified while its
    // entry set is being iterated.
    if (0 != m_map.size())
    {
      
      // First, make up a list of entries to be killed
      
      List<String> kills = new ArrayList<String>();
      
      for (Entry<String,T> entry : m_map.entrySet())
      {
        if (entry.getValue().getAge() > m_lKillAgeMillis)
          kills.add(entry.getKey());
      }
      
      // then, allow the listeners to protest: an entry for which a listener
      // returns false from toBeRemoved is kept in the map.
      
      if (null != m_listeners)
      {
        // start kill broadcast
        
        final String uuid = UUIDFactory.newRandomUUID();
        
        // All listeners share one random pass id and each sees the full candidate list, so a
        // single false keeps an entry. For example, with kill age 5000 and ages 6000 and 7000, a
        // veto on the 6000 entry keeps it while the 7000 entry is removed.
        final List<String> ok = new ArrayList<String>();
        
        for (AgedMapListener<T> listener : m_listeners)
        {
          listener.startRemovalPass(uuid, m_map.size(), kills.size());
          
          for (int i=0; i < kills.size(); i++)
            if (!listener.toBeRemoved(uuid, m_map.get(kills.get(i))))
              ok.add(kills.get(i));
          
          listener.endRemovalPass(uuid);
        }
        
        // For each ok, remove it from the kills list
        
        for (String s : ok)
          kills.remove(s);

      }
      
      for (int i = 0; i < kills.size(); i++)
        m_map.remove(kills.get(i));
      
      m_lKills += kills.size();
      
    }
      
    // Rescheduling happens even when the map is empty, so the next deadline is one full period
    // after this call.
    m_lNextKillMillis = System.currentTimeMillis()+m_lKillPeriodMillis;

  }
  
  public synchronized String format( AgedMapFormatter formatter )
  {
    
    if (null != formatter)
    {
      
      formatter.startAgedMap(getLoggableName(), m_lNextKillMillis, m_lKillPeriodMillis, m_lKills);
      
      // Keys are copied and sorted so the output order does not depend on HashMap order. The
      // formatter gets startAgedMap, startEntries, one entry per key, then endAgedMap before
      // getResult.
      List<String> keys = new ArrayList<String>(m_map.keySet());
      Collections.sort(keys);
      
      formatter.startEntries(keys.size());
      
      for (String key : keys)
        formatter.entry(key, m_map.get(key));   
      
      formatter.endAgedMap();
      
      return formatter.getResult();
      
    }
    
    // A null formatter yields null.
    return null;
    
  }
  
}
