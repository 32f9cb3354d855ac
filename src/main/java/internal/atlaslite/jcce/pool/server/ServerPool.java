/*
 * Contract for a pool that hands out servers, takes them back, accepts connection reports, reports
 * outstanding load, shuts down and notifies heartbeat listeners.
 */
package internal.atlaslite.jcce.pool.server;

import internal.atlaslite.jcce.HandlerRegistration;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;

public interface ServerPool<T extends ServerPoolMember> extends HasBuildString
{
    T allocateServer() throws NoServerAvailableException;

    void returnServer(final T server);

    void reportConnection(final T server);

    int getLoad();

    void shutdown(final boolean allowInterrupt);

    HandlerRegistration registerListener(final HeartbeatListener<T> listener);

    void setDebugMode(final boolean debug);
}
