package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.ReadWriteLock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of HasStatusReporting.
 * 
 */
public abstract class AbstractStatusReporter<S> implements HasStatusReporting<S> {

  /** Read-write lock */
  private final ReadWriteLock m_lock = new ReadWriteLock();
  
  /** Running ID of recorder instances */
  private int m_recorderId = 0;
  
  /** Map of HasStatusRecording instances */
  private Map<Integer, HasStatusRecording<S>> m_mappedRecorders;
  
  /** Collection view of recorder instances */
  private Collection<HasStatusRecording<S>> m_recorders;
  
  

  /**
   * Returns the read-write lock.
   * 
   * @return a ReadWriteLock instance
   */
  protected ReadWriteLock getLock() {
    return m_lock; 
  }


  /** Passes the message and optional cause to every registered recorder. */
  protected void reportStatus(S p_message, Throwable p_cause) {
    // Each recorder is isolated by its own catch, so a throwing recorder never stops the later
    // recorders or the caller's send.
    for (HasStatusRecording<S> recorder : getRecorders()) {
      try {
        recorder.receiveReport(p_message, p_cause);
      }
      catch (Throwable thr) {
        // Ignore and continue. It's up to the recorder to deal with its internal failure modes.
      }
    }
  }
  
  
  /** Returns a read-only, collection view of the registered recorders */
  private Collection<? extends HasStatusRecording<S>> getRecorders() {
    // The cached view is read once into a local, so a concurrent invalidation to null cannot cause
    // a null to be returned from this call.
    Collection<HasStatusRecording<S>> recorders = m_recorders;
    if (recorders == null) {
      try (ReadWriteLock.LockState lock = getLock().lockForRead()) {
        // With no recorders the cache stays null and an empty list is returned, so this check runs
        // again on every report until a recorder registers.
        if (CollectionUtil.isEmpty(m_mappedRecorders)) {
          return Collections.emptyList();
        }
        
        // The snapshot copy lets reporting iterate without holding the lock while registrations
        // change the map.
        m_recorders = new ArrayList<>(m_mappedRecorders.values());
        return m_recorders;
      }
    }
    
    return recorders;
  }
  
  
  // *****************************************************************************************************************
  
  /** {@inheritDoc} */
  @Override
  public RecorderRegistration registerRecorder(HasStatusRecording<S> p_recorder) {
    if (p_recorder == null)
      return null;
    
    try (ReadWriteLock.LockState lock = getLock().lockForWrite()) {
      // Ids start at 1 and only grow, so a deregistered id is never reused by a later
      // registration.
      RecorderRegistrationImpl registration = new RecorderRegistrationImpl(++m_recorderId);
      if (m_mappedRecorders == null) {
        m_mappedRecorders = new HashMap<>(CollectionUtil.getHashInitialCapacity(3));
      }
      m_mappedRecorders.put(registration.getId(), p_recorder);
      // Clearing the cached view forces the next report to rebuild it and pick up the new
      // recorder.
      m_recorders = null;
      return registration; 
    }
  }
  
   
  // *****************************************************************************************************************
  
  
  /**
   * Implementation of RecorderRegistration. Provides support for de-registration of recorder instances from
   * the AbstractStatusReporter when no longer needed.
   */
  private class RecorderRegistrationImpl implements RecorderRegistration  {
    
    /** Recorder identifier */
    private final Integer m_id;
    
    /** Private constructor */
    private RecorderRegistrationImpl(int p_id) {
      m_id = p_id;
    }
    
    /** Returns the registration ID */
    private Integer getId() {
      return m_id;
    }
    

    /**
     * Removes the recorder from the containing status reporter instance.
     * After this method has been called, no further elements are reported to the recorder.
     */
    @Override
    public void deregister() {
      try (ReadWriteLock.LockState lock = getLock().lockForWrite()) {
        // The map is always non-null here, because a registration object is only handed out after
        // the map was created.
        m_mappedRecorders.remove(getId());
        m_recorders = null;
      }
    }
    
  }
  
}
