package internal.atlaslite.jcce.util;

import java.io.Closeable;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

//=====================================================================================================================
/**
 * A read/write lock utility class that returns closeable locking mechanisms to ensure locks being closed.
 */
public class ReadWriteLock
{
    /**
     * Lock instance.
     */
    private final ReentrantReadWriteLock   m_lock           = new ReentrantReadWriteLock();
    
    /**
     * Read lock.
     */
    private final Lock                     m_readLock       = m_lock.readLock();
    
    /**
     * Write lock.
     */
    private final Lock                     m_writeLock      = m_lock.writeLock();
    
    /**
     * Read lock.
     */
    private final LockState                m_readLockState  = new ReadLockState();
    
    /**
     * Write lock.
     */
    private final LockState                m_writeLockState = new WriteLockState();

    /**
     * Constructor.
     */
    public ReadWriteLock()
    {
        
    }
    
    /**
     * Returns the lock for reads.
     * @return The lock.  Not null.
     */
    protected Lock getReadLock()
    {
        return m_readLock;
    }
    
    /**
     * Returns the lock for writes.
     * @return The lock.  Not null.
     */
    protected Lock getWriteLock()
    {
        return m_writeLock;
    }
    
    /**
     * Returns the auto-lock state for reads.
     * @return The lock.  Not null.
     */
    protected LockState getReadLockState()
    {
        return m_readLockState;
    }
    
    /**
     * Returns the auto-lock state for writes.
     * @return The lock.  Not null.
     */
    protected LockState getWriteLockState()
    {
        return m_writeLockState;
    }
    
    /**
     * Gets A lock state that can auto-close.
     * @return The state.
     */
    public LockState lockForRead()
    {
        // Each lock call must be paired with exactly one close, for example in try-with-resources.
        // The same state object is returned every time and holds no per-call flag, so closing
        // twice unlocks twice and a second close usually throws IllegalMonitorStateException.
        getReadLock().lock();
        return getReadLockState();
    }
    
    /**
     * Gets A lock state that can auto-close.
     * @return The state.
     */
    public LockState lockForWrite()
    {
        getWriteLock().lock();
        return getWriteLockState();
    }
    
    /**
     * Creates a new condition for the write lock.
     * @return The condition.
     */
    public Condition newWriteCondition()
    {
        // Conditions can be waited on only by a thread holding the write lock; the read lock does
        // not support conditions.
        return getWriteLock().newCondition();
    }

    //-----------------------------------------------------------------------------------------------------------------
    public interface LockState extends Closeable
    {
        @Override
        void close();
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Read lock implementation.
     */
    private class ReadLockState implements LockState
    {
        /**
         * Constructor.
         */
        public ReadLockState()
        {
            
        }

        @Override
        public void close()
        {
            // This must be called by a thread that holds a read lock.
            getReadLock().unlock();
        }
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Write lock implementation.
     */
    private class WriteLockState implements LockState
    {
        /**
         * Constructor.
         */
        public WriteLockState()
        {
            
        }

        @Override
        public void close()
        {
            // This must be called by the thread that holds the write lock.
            getWriteLock().unlock();
        }
    }
}
//=====================================================================================================================
