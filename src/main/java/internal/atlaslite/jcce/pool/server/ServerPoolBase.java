/*
 * Shared base for server pools that holds the pool name, heartbeat interval, logger and debug
 * flag, and manages heartbeat listeners. Listeners are stored in a map keyed by a registration
 * that compares equal by its listener, so registering the same listener twice returns the first
 * handle. notifyListeners copies the listeners under the map's lock and calls them after releasing
 * it. buildString supplies the common description that subclasses extend.
 */
package internal.atlaslite.jcce.pool.server;

import internal.atlaslite.jcce.HandlerRegistration;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

abstract class ServerPoolBase<T extends ServerPoolMember> implements ServerPool<T>
{
    private final String m_poolName;

    private final long m_heartbeatInterval;

    private final CommonLogger m_logger;

    /**
     * Each key and its value hold the same listener, and the key is also the handle returned to
     * callers. Every access synchronizes on this map.
     */
    private final Map<CallbackRegistration, HeartbeatListener<T>> m_callbacks = new HashMap<>();

    private boolean m_debug;

    protected ServerPoolBase(final String poolName, final long heartbeatInterval, final CommonLogger logger)
    {
        super();
        m_poolName = poolName;
        m_heartbeatInterval = heartbeatInterval;
        m_logger = logger;
    }

    protected String getPoolName()
    {
        return m_poolName;
    }

    public long getHeartbeatInterval()
    {
        return m_heartbeatInterval;
    }

    protected CommonLogger getLogger()
    {
        return m_logger;
    }

    @Override
    public HandlerRegistration registerListener(final HeartbeatListener<T> listener)
    {
        if (listener == null)
        {
            throw new IllegalArgumentException("Callback may not be null.");
        }
        final CallbackRegistration registration = new CallbackRegistration(listener);
        synchronized (m_callbacks)
        {
            // containsKey finds an equal registration, but the map cannot hand that key back
            // directly, so the key set is scanned to return the original handle.
            if (m_callbacks.containsKey(registration))
            {
                for (final CallbackRegistration key : m_callbacks.keySet())
                {
                    if (key.equals(registration))
                    {
                        return key;
                    }
                }
            }
            m_callbacks.put(registration, listener);
            return registration;
        }
    }

    public void notifyListeners(final T member, final TernaryValue oldState, final TernaryValue newState)
    {
        final Collection<HeartbeatListener<T>> callbacks;
        synchronized (m_callbacks)
        {
            if (m_callbacks.isEmpty())
            {
                return;
            }
            // Copying lets a listener register or unregister during its callback without altering
            // the collection being iterated, and keeps the lock free while listeners run.
            callbacks = new ArrayList<>(m_callbacks.values());
        }
        for (final HeartbeatListener<T> listener : callbacks)
        {
            listener.stateChanged(member, oldState, newState);
        }
    }

    @Override
    public void setDebugMode(final boolean debug)
    {
        m_debug = debug;
    }

    public boolean isDebug()
    {
        return m_debug;
    }

    @Override
    public StringBuilder buildString(final StringBuilder builder, final int tabs)
    {
        StringUtil.toStringSimpleClass(builder, this, tabs);
        StringUtil.toString(builder, "Name", getPoolName(), tabs + 1);
        // getLoad comes from the subclass, so the count shown depends on its bookkeeping.
        StringUtil.toString(builder, "Outstanding operations", getLoad(), tabs + 1);
        StringUtil.toString(builder, "Heartbeat interval", getHeartbeatInterval(), tabs + 1);
        StringUtil.toString(builder, "Debug", isDebug(), tabs + 1);
        return builder;
    }

    @Override
    public final String toString()
    {
        return buildString(new StringBuilder(), 0).toString();
    }

    private class CallbackRegistration implements HandlerRegistration
    {
        private final HeartbeatListener<T> m_callback;

        CallbackRegistration(final HeartbeatListener<T> callback)
        {
            super();
            m_callback = callback;
        }

        protected HeartbeatListener<T> getCallback()
        {
            return m_callback;
        }

        @Override
        public void unregister()
        {
            synchronized (m_callbacks)
            {
                m_callbacks.remove(this);
            }
        }

        /**
         * Hash and equality follow the listener alone, so two registrations of one listener are
         * the same map key.
         */
        @Override
        public int hashCode()
        {
            return getCallback().hashCode();
        }

        @Override
        public boolean equals(final Object o)
        {
            if (this == o)
            {
                return true;
            }
            // Any CallbackRegistration matches when its listener is equal, whichever pool instance
            // created it.
            if (o instanceof ServerPoolBase<?>.CallbackRegistration)
            {
                return getCallback().equals(((CallbackRegistration) o).getCallback());
            }
            return false;
        }
    }
}
