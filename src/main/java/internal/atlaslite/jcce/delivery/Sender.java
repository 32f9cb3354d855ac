package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.exception.CoreCommunicationException;
import internal.atlaslite.jcce.pool.object.PooledObject;

import java.io.IOException;

/**
 * Interface for a class that is involved in actual exchange with a destination endpoint, such as over a network
 * or to a local host destination.  Instances of this interface may wrap a resource that requires some management,
 * such as a network connection.
 *
 * Note that the sender may not be thread-safe, that is, it may be incapable of sending multiple elements
 * at any given time until any send currently in progress completes.
 *
 *
 */
public interface Sender<E> extends PooledObject {

    /**
     * Indicates whether this Sender is safe to be invoked by multiple threads simultaneously.
     *
     * @return true if the sender is thread-safe, false otherwise
     */
    boolean isThreadSafe();

    /**
     * Sends the given element.
     *
     * @param element an element
     *
     * @throws CoreCommunicationException if an error connecting to the endpoint occurs
     * @throws IOException if an I/O error occurs with an already-connected endpoint
     */
    void send(E element) throws CoreCommunicationException, IOException;

    /**
     * Cleans up impacted resources.
     *
     * @throws CoreCommunicationException if an error connecting to the endpoint occurs
     * @throws IOException if an I/O error occurs with an already-connected endpoint
     */
    void cleanup() throws CoreCommunicationException, IOException;

    /**
     * Called whenever the Sender is acquired from the pool.
     */
    default void activate() {};

    /**
     * Called whenever the Sender is returned to the pool.
     */
    default void deactivate() {};

    /**
     * Release the underlying resource held by the object by invoking cleanup().
     */
    public default void destroy() {
        // Any Throwable from cleanup is swallowed, so destroy never fails.
        try {
            cleanup();
        } catch (Throwable exception) {
            // Errors during cleanup are ignored.
        }
    }
}
