package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.exception.CoreCommunicationException;

import java.io.IOException;

/**
 * Interface for an instance that provides Sender instances and information about them.  Instances of this
 * interface may wrap a resource that requires some management, such as a network connection.
 *
 *
 */
public interface SenderFactory<E> {

    /**
     * Indicates whether the Sender instances created by this factory are thread safe, that is, allow
     * multiple threads to call send() on a single instance.
     *
     * @return true if the sender is thread safe, false otherwise.
     */
    boolean isSenderThreadSafe();

    /**
     * Returns true if this same destination is the same as another's, that is, that a both instances will
     * send their data to the same destination, such as machine/port.
     *
     * @param other the other instance to compare
     *
     * @return true if this same destination is the same as another's, false otherwise
     */
    boolean isSameDestination(SenderFactory<?> other);

    /**
     * Creates a new Sender (one that is not cached).
     *
     * @throws CoreCommunicationException if the sender cannot be created
     */
    Sender<E> newSender() throws CoreCommunicationException, IOException;

    /**
     * Gets the sender class used to create sender handles.
     *
     * @return the sender class.
     */
    Class<? extends Sender<E>> getSenderClass();
}
