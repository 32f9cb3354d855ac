package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.net.HttpException;

import java.io.IOException;

/**
 * Describes an object that uses a set of keys. In particular, it can be used to retrieve its current set of keys.
 * In addition, if it is refreshable, its keys set can be refreshed.
 */
public interface HasJWKeySet {
    /**
     * Gets this object's current set of keys.
     * @return This object's current set of keys, or <code>null</code>.
     */
    JWKeySet getJwks();
    /**
     * Checks whether this object's set of keys can be refreshed.
     * @return Whether this object's set of keys can be refreshed.
     * @see #refreshJwks()
     */
    boolean isJwksRefreshable();
    /**
     * Requests the set of keys to be refreshed. If the JWK keys are retrieved from a remote location, this may incur
     * a socket connection and HTTP transfer. It is recommended to use another thread to perform this operation if the
     * remote location requires HTTP operations.
     * @return Whether the set of keys were refreshed.
     * @throws HttpException If an error occurred while requesting from a remote location.
     * @throws IOException If an error occurred while requesting from a remote location.
     * @throws UnsupportedOperationException If this JWK <i>is</i> {@link #isJwksRefreshable() refreshable} but this
     * method was not overriden to correctly implement this behavior.
     */
    boolean refreshJwks() throws UnsupportedOperationException, IOException, HttpException;
}
