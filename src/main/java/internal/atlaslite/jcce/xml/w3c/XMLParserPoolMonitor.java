package internal.atlaslite.jcce.xml.w3c;

import java.util.LinkedList;
import java.util.Stack;

/**
 * Monitor to check if a thread is waiting on the pool.
 */
public class XMLParserPoolMonitor extends Thread
{
    /**
     * The time for each thread to wait for the next sleep
     */
    public static final long WAIT_TIME = 50000;

    private LinkedList<Thread> m_queue;
    private Stack<?> m_monitorpool;

    public XMLParserPoolMonitor( Stack<?> monitor )
    {
        m_monitorpool = monitor;
        m_queue = new LinkedList<Thread>();
    }

    @Override
    public void run()
    {
        while( true )
        {
            // The queue is first read without its lock. Locks are then taken in the order
            // m_monitorpool, then m_queue.
            if( !m_queue.isEmpty() )
            {
                synchronized( m_monitorpool )
                {
                    if( !m_monitorpool.isEmpty() )
                    {
                        Thread cur;

                        synchronized( m_queue )
                        {
                            // Interrupting the queued thread ends its sleep in addToQueue.
                            cur = m_queue.getFirst();
                            m_queue.removeFirst();
                        }

                        // let it continue its operation
                        cur.interrupt();
                        continue; // don't go into sleep until queue empty
                    }
                }
            }

            try
            {
                // An interrupt from addToQueue ends this sleep early, so a new entry is handled at
                // once.
                sleep( WAIT_TIME );
            }
            catch( InterruptedException ie )
            {
            }
        }
    }

    public void addToQueue( Thread add ) throws InterruptedException
    {
        synchronized( m_queue )
        {
            m_queue.add( add );
        }
        // This wakes the monitor thread. The sleep below is the static Thread.sleep, so it is the
        // calling thread that waits.
        interrupt();
        // If the monitor interrupts the caller, sleep throws and the removal below is skipped,
        // because the monitor has already removed the entry. After a full timeout, the caller
        // removes itself.
        sleep( WAIT_TIME );
        synchronized( m_queue )
        {
            m_queue.remove( add );
        }
    }

    /**
     * Do we have a queue to process. Synchronized version that doesn't consume
     * an interrupt flag.
     *
     * @return true if queue is not empty.
     */
    public boolean haveQueue()
    {
        boolean thereIsAQueue;

        synchronized( m_queue )
        {
            thereIsAQueue = !m_queue.isEmpty();
        }

        return thereIsAQueue;
    }
}
