/*
 * The per-server view a heartbeat task works through: name, up state, interval, last connection
 * time, scheduled heartbeat future, a heartbeat-connection flag, plus the heartbeat check and
 * rescheduling.
 */
package internal.atlaslite.jcce.pool.server;

import internal.atlaslite.jcce.enumerations.TernaryValue;

import java.util.concurrent.ScheduledFuture;

interface ServerHeartbeatData
{
    String getName();

    TernaryValue getState();

    void setState(final TernaryValue state);

    long getHeartbeatInterval();

    long getLastConnectionInstant();

    void setLastConnectionInstant(final long lastConnectionInstant);

    ScheduledFuture<?> getScheduledHeartbeat();

    void setScheduledHeartbeat(final ScheduledFuture<?> scheduledHeartbeat);

    void scheduleHeartbeat();

    void setHeartbeatTaskConnection(final boolean set);

    TernaryValue performHeartbeat();

    boolean isDebug();
}
