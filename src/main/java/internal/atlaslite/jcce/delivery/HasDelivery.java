package internal.atlaslite.jcce.delivery;

/**
 * Defines information for a delivery mechanism with which an element can be sent to
 * some remote location.  This may be as simple as a thread that performs the send
 * immediately, or a thread that sends data buffered in a local queue or storage.
 *
 *
 */
public interface HasDelivery<E> extends HasSendStatistics, HasStatusReporting<E> {

    /**
     * Offers an element for delivery.  If the element was accepted it returns a true value.
     * A false value may be returned if the element cannot be accepted at the moment(for example,
     * by a full queue).  If an error occurs during offer an exception is thrown.
     *
     * @param element the element to deliver
     *
     * @return true if the data has been accepted, false otherwise
     *
     * @throws DeliveryException if an error occurs
     */
    boolean offer(E element) throws DeliveryException;

    /**
     * Accepts the given element for delivery.  If the data cannot be accepted an Exception is thrown.
     *
     * @param element the element to deliver
     *
     * @throws DeliveryException if the data cannot be accepted
     */
    void accept(E element) throws DeliveryException;

    /**
     * Discard any pending data to be delivered.  This clears any queued data waiting to
     * be delivered.  Note: Sending will not be stopped if data is being actively delivered.
     *
     * @throws DeliveryException if the data cannot be cleared
     */
    void clear() throws DeliveryException;

    /**
     * Checks whether this delivery is open, that is, has not been closed.
     *
     * @return true if the delivery is open, false otherwise.
     */
    boolean isOpen();

    /**
     * Close the underlying Sender
     *
     * @throws DeliveryException if the sender cannot be closed
     */
    public default void close() throws DeliveryException {
        // Passing -1 makes the no-argument close return without waiting; per the contract above, 0
        // would block indefinitely instead.
        close(-1);
    }

    /**
     * Close the underlying Sender
     *
     * @param timeout a positive time value indicates how long to wait until close() returns. A value of -1
     *              (or any negative value) indicates close() should return immediately. A value of zero
     *              indicates that close() should block indefinitely.
     *
     * @return true if the close completed successfully, false otherwise (for example, may occur if timeout expires).
     *
     * @throws DeliveryException if the sender cannot be closed
     */
    boolean close(long timeout) throws DeliveryException;
}
