package internal.atlaslite.jcce.pool.server;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.pool.thread.CommonThreadPool;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Simple pool class that represents a pool containing only one server
 * 
 * @param <T> the type of the pool member
 */
class SingleServerPool<T extends ServerPoolMember> extends ServerPoolBase<T> implements ServerHeartbeatData {

    // -------------------------------------------------- private variables

    private final T m_server;
    /**
     * Held separately from the name passed to the base constructor so getPoolName() returns
     * exactly what this pool was built with.
     */
    private final String m_name;
    private final AtomicInteger m_load = new AtomicInteger(0);
    /**
     * True while the heartbeat task itself holds a connection; reportConnection ignores reports
     * then, so the task's own probe never pushes back its next run.
     */
    private final AtomicBoolean m_heartbeatTaskConnection = new AtomicBoolean(false);
    /**
     * Serializes cancel-and-reschedule in reportConnection so two concurrent reports cannot leave
     * two heartbeats scheduled.
     */
    private final Object m_heartbeatGate = new Object();
    private final HeartbeatTask m_heartbeatTask;
    private ScheduledFuture<?> m_scheduledHeartbeat;
    /**
     * Starts available, so allocateServer succeeds before any heartbeat has run.
     */
    private TernaryValue m_state = TernaryValue.TRUE;
    private long m_lastConnectionTime = 0L;

    // -------------------------------------------------- constructors

    SingleServerPool(
        T server,
        String poolName,
        long heartbeatInterval,
        CommonLogger logger
    ) {
        super(poolName, heartbeatInterval, logger);

        m_server = server;
        m_name = poolName;

        // A non-positive interval turns heartbeats off entirely; m_heartbeatTask and
        // m_scheduledHeartbeat then stay null and reportConnection skips rescheduling.
        if (getHeartbeatInterval() > 0L) {
            m_heartbeatTask = new ServerHeartbeatTask();
            // The first run waits twice the interval, e.g. 30000 ms for a 15000 ms interval,
            // giving the first connections time to defer it. CommonThreadPool must already be
            // initialized or getExecutor throws IllegalStateException here.
            m_scheduledHeartbeat = CommonThreadPool
                .getExecutor()
                .schedule(m_heartbeatTask, getHeartbeatInterval() * 2L, TimeUnit.MILLISECONDS);
        } else {
            m_heartbeatTask = null;
            m_scheduledHeartbeat = null;
        }
    }

    // -------------------------------------------------- abstract method implementation

    protected T getServer() {
        return m_server;
    }

    @Override
    protected String getPoolName() {
        return m_name;
    }

    @Override
    public String getName() {
        return getServer().getLoggableName();
    }

    protected HeartbeatTask getHeartbeatTask() {
        return m_heartbeatTask;
    }

    @Override
    public void scheduleHeartbeat() {
        // Each call schedules a single run, not a periodic one, so the next heartbeat exists only
        // if something calls this again.
        setScheduledHeartbeat(
            CommonThreadPool.getExecutor().schedule(
                getHeartbeatTask(),
                getHeartbeatInterval(),
                TimeUnit.MILLISECONDS
            )
        );
    }

    // -------------------------------------------------- ServerHeartbeatData implementation

    @Override
    public long getLastConnectionInstant() {
        return m_lastConnectionTime;
    }

    @Override
    public void setLastConnectionInstant(long millis) {
        m_lastConnectionTime = millis;
    }

    @Override
    public ScheduledFuture<?> getScheduledHeartbeat() {
        return m_scheduledHeartbeat;
    }

    @Override
    public void setScheduledHeartbeat(ScheduledFuture<?> scheduledHeartbeat) {
        m_scheduledHeartbeat = scheduledHeartbeat;
    }

    @Override
    public void setHeartbeatTaskConnection(boolean heartbeatTaskConnection) {
        m_heartbeatTaskConnection.set(heartbeatTaskConnection);
    }

    @Override
    public TernaryValue performHeartbeat() {
        return getServer().performHeartbeat();
    }

    @Override
    public int getLoad() {
        return m_load.intValue();
    }

    /**
     * Returns the current state of this server.
     * @return true if this server is available, false if not
     */
    @Override
    public TernaryValue getState() {
        return m_state;
    }

    /**
     * Sets the current state of the server.  This method should
     * be called only by the HeartbeatTask instance.
     * @param state the current state of the server
     */
    @Override
    public void setState(TernaryValue state) {
        m_state = state;
    }

    // -------------------------------------------------- public API

    /**
     * Retrieves the indicated server.  Since this is the simple pool class,
     * the server is always the one member held by the pool.  However, this
     * method maintains the server load count, and must be called only if
     * the server will be used.  Subsequently, it may be called ONLY once
     * after a connection has been made, and must be returned via a call
     * to {@link #returnServer(internal.atlaslite.jcce.pool.server.ServerPoolMember)
     *  returnServer()}.
     *
     * @return the requested member of this server pool
     * @throws NoServerAvailableException if the requested server is not
     *          available.
     */
    @Override
    public T allocateServer()
        throws NoServerAvailableException {

        // Only TRUE counts as available; FALSE and UNDEFINED both refuse the allocation without
        // touching the load count.
        if (getState() == TernaryValue.TRUE) {
            // TODO -- check/update load stats
            m_load.incrementAndGet();
            return getServer();
        }
        // The load count is left unchanged on refusal, so a failed allocation must not be followed
        // by returnServer.
        throw new NoServerAvailableException();
    }

    /**
     * Returns the server that was recently allocated.  This method must
     * be called EXACTLY once for each successful allocation.
     * @param member the server that is being returned
     */
    @Override
    public void returnServer(T member) {
        // The member is not checked; every call decrements, so an unmatched call drives the load
        // below its true value and can go negative.
        m_load.decrementAndGet();
    }

    /**
     * Causes the heartbeat task to be deferred by the heartbeat interval,
     * if:
     * <ul>
     *     <li>The pool has been configured with a heartbeat interval greater than
     *     zero</li>
     *     <li>A heartbeat is not currently being performed</li>
     * </ul>
     * @param member the server for which the connection is reported; only
     *               this pool's server is considered
     */
    @Override
    public void reportConnection(T member) {
        // Identity comparison: only this exact server object counts, not an equal one.
        if (member == getServer() && !m_heartbeatTaskConnection.get()) {
            if (isDebug() && getLogger().isLoggable(Level.ALL)) {
                getLogger().log(
                    Level.ALL,
                    getPoolName() + ": " + getName() + ": connection reported."
                );
            }
            synchronized (m_heartbeatGate) {
                ScheduledFuture<?> currentHeartbeat;
                // The connection time is recorded even when heartbeats are disabled.
                setLastConnectionInstant(System.currentTimeMillis());
                if (getHeartbeatInterval() > 0L) {
                    currentHeartbeat = getScheduledHeartbeat();
                    if (currentHeartbeat != null) {
                        // cancel(false) lets a heartbeat already running finish; only a pending
                        // one is dropped before the new one is scheduled.
                        currentHeartbeat.cancel(false);
                    }
                    scheduleHeartbeat();
                }
            }
        }
    }

    @Override
    public void shutdown(boolean abort) {
        // With heartbeats disabled the future is null and nothing is cancelled; abort decides
        // whether a running heartbeat is interrupted.
        if (getScheduledHeartbeat() != null) {
            getScheduledHeartbeat().cancel(abort);
        }
    }


    @Override
    public StringBuilder buildString(StringBuilder sb, int indent) {
        StringBuilder sb1 = super.buildString(sb, indent);
        StringUtil.toStringAbbreviated(sb1, "Server", getServer(), indent + 1);
        StringUtil.toStringDate(sb1, "Last connection time", getLastConnectionInstant(), indent + 1);
        StringUtil.toString(sb1, "State", getState(), indent + 1);
        return sb1;
    }

    // -------------------------------------------------- supporting class

    private class ServerHeartbeatTask extends HeartbeatTask {

        ServerHeartbeatTask() {
            super(SingleServerPool.this, SingleServerPool.this.getPoolName(), SingleServerPool.this.getLogger());
        }

        @Override
        protected void onStateChange(LogMessageBuilder messageBuilder, TernaryValue oldState, TernaryValue newState) {
            // State changes detected by the heartbeat are reported to the pool's listeners against
            // this pool's single server.
            SingleServerPool.this.notifyListeners(
                SingleServerPool.this.getServer(),
                oldState,
                newState
            );
        }

    } // end of ServerHeartbeatTask
    
}
