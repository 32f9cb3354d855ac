/*
 * Contract for a pooled server: a configured load factor that pools normalize into shares, and a
 * heartbeat check.
 */
package internal.atlaslite.jcce.pool.server;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;

public interface ServerPoolMember extends HasLoggableName
{
    int getConfiguredLoadFactor();

    TernaryValue performHeartbeat();
}
