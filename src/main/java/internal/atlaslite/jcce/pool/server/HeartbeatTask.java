/*
 * Runs one heartbeat check for a single server whose scheduling and state live in a shared
 * ServerHeartbeatData, which every read and write of timing fields synchronizes on. Each run first
 * skips the check if a connection was recorded within the heartbeat interval; otherwise it clears
 * the scheduled heartbeat, performs the check, records a successful connection time and
 * reschedules. It then stores any state change, passes it to the subclass hook, and logs the
 * outcome. Clearing the scheduled entry before the check is what makes the later null tests
 * reschedule exactly once, even when the check throws.
 */
package internal.atlaslite.jcce.pool.server;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.logging.Level;

/**
 * A task used to perform server heartbeat checking.
 */
abstract class HeartbeatTask implements Runnable {

    /**
     * Shared with other code; run locks on this object around the last-connection and
     * scheduled-heartbeat fields.
     */
    private final ServerHeartbeatData m_data;

    private final String m_poolName;

    private final CommonLogger m_logger;

    protected HeartbeatTask(
            final ServerHeartbeatData data,
            final String poolName,
            final CommonLogger logger
    ) {
        this.m_data = data;
        this.m_poolName = poolName;
        this.m_logger = logger;
    }

    protected ServerHeartbeatData getData() {
        return this.m_data;
    }

    protected String getPoolName() {
        return this.m_poolName;
    }

    protected CommonLogger getLogger() {
        return this.m_logger;
    }

    /**
     * Performs any special processing that should be performed when the state
     * of a server has changed.
     *
     * @param logger the log message to include server state information
     * @param newState the new state
     * @param oldState the old state
     */
    protected abstract void onStateChange(
            LogMessageBuilder logger,
            TernaryValue newState,
            TernaryValue oldState
    );

    @Override
    public void run() {
        try {
            // Captured once and used for both the early-exit test and the elapsed-time entry; e.g.
            // with a 5000 ms interval and a connection 3000 ms ago, 3000 < 5000 so the run returns
            // without checking.
            final long time = System.currentTimeMillis();

            synchronized (getData()) {
                if (
                        (time - getData().getLastConnectionInstant())
                                < getData().getHeartbeatInterval()
                ) {
                    // The last connection was recent enough to make a new
                    // connection unnecessary
                    if (
                            getData().isDebug()
                                    && getLogger().isLoggable(Level.FINEST)
                    ) {
                        final StringBuilder b = new StringBuilder();
                        b.append(getPoolName())
                                .append(": ")
                                .append(getData().getName())
                                .append(
                                        ": heartbeat task exiting early "
                                                + "because connection was "
                                                + "reported."
                                );
                        getLogger().log(Level.FINEST, b.toString());
                    }
                    // This early return leaves the scheduled heartbeat entry untouched and does
                    // not reschedule.
                    return;
                }

                // Without this, the null checks below would never call scheduleHeartbeat, and no
                // further heartbeat would be scheduled.
                getData().setScheduledHeartbeat(null);
            }

            boolean stateChanged = false;
            // Lines accumulate here throughout the run, but the message is written only in the
            // finally block when debug is on or the state changed.
            final LogMessageBuilder b =
                    new LogMessageBuilder(Level.WARNING, getLogger());
            try {
                b.append(getPoolName()).append(" heartbeat task:\n");
                StringUtil.toString(b, "Server", getData().getName(), 1);

                // The flag is cleared in the finally even if performHeartbeat throws, so it never
                // stays set after a failed check.
                getData().setHeartbeatTaskConnection(true);
                final TernaryValue newState;
                try {
                    newState = getData().performHeartbeat();
                } finally {
                    getData().setHeartbeatTaskConnection(false);
                }
                final long now = System.currentTimeMillis();

                synchronized (getData()) {
                    // FALSE or unknown results leave the last connection time alone, so the next
                    // run's early-exit test cannot skip a server that is not answering.
                    if (newState == TernaryValue.TRUE) {
                        // Only record a successful connection
                        getData().setLastConnectionInstant(now);
                    }
                    // The null test means this and the finally block schedule at most once between
                    // them, while the finally block still reschedules when the check throws.
                    if (getData().getScheduledHeartbeat() == null) {
                        // Reschedule
                        getData().scheduleHeartbeat();
                    }
                }
                if (b.isLoggable()) {
                    final String state;
                    // Any value other than TRUE or FALSE is reported as unknown.
                    switch (newState) {
                        case TRUE:
                            state = "up";
                            break;
                        case FALSE:
                            state = "down";
                            break;
                        default:
                            state = "unknown";
                    }
                    StringUtil.toString(b, "Apparent state", state, 1);
                }
                // The new state is stored before onStateChange runs, and the old value is passed
                // separately.
                if (newState != getData().getState()) {
                    // State change
                    final TernaryValue oldState = getData().getState();
                    getData().setState(newState);
                    stateChanged = true;
                    onStateChange(b, newState, oldState);
                }
                StringUtil.toString(
                        b,
                        "Elapsed milliseconds",
                        System.currentTimeMillis() - time,
                        1
                );
            } finally {
                synchronized (getData()) {
                    if (getData().getScheduledHeartbeat() == null) {
                        // Reschedule even when the heartbeat check failed
                        getData().scheduleHeartbeat();
                    }
                }
                // A change to TRUE logs at INFO, any other change at WARNING, and a debug-only
                // report with no change at FINE.
                if (b.isLoggable() && (getData().isDebug() || stateChanged)) {
                    final String message = b.getStringBuilder().toString();
                    final Level level;
                    if (stateChanged) {
                        if (getData().getState() == TernaryValue.TRUE) {
                            // The server is up now
                            level = Level.INFO;
                        } else {
                            // Notable event
                            level = Level.WARNING;
                        }
                    } else {
                        level = Level.FINE;
                    }
                    getLogger().log(level, message);
                }
            }
        } catch (Throwable t) {
            // Catching every throwable makes run always return normally; the error is logged with
            // the pool and server names.
            StackUtil.logThrowable(
                    "Unexpected error during "
                            + getPoolName()
                            + " heartbeat task for "
                            + getData().getName()
                            + '.',
                    t,
                    getLogger()
            );
        }
    }
}
