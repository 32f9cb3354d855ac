package internal.atlaslite.jcce.pool.server;

import internal.atlaslite.jcce.enumerations.TernaryValue;

/**
 * A listener for receiving server heartbeat notifications.
 *
 * @param <T> the type of server being heartbeat checked
 */
public interface HeartbeatListener<T extends ServerPoolMember> {

    /**
     * Invoked when a server's state changes.
     *
     * @param server the server whose state has changed
     * @param newState the new state of the server
     * @param oldState the old state of the server
     */
    public void stateChanged(
            T server,
            TernaryValue newState,
            TernaryValue oldState
    );
}
