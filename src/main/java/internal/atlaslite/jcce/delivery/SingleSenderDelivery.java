package internal.atlaslite.jcce.delivery;

/**
 * Partial implementation of HasDelivery that uses a single Sender for all sends.
 *
 *
 */
public abstract class SingleSenderDelivery<E> extends AbstractDelivery<E> {
    /**
     * All sends go through this one sender, so a sender that is not thread-safe needs its callers
     * to serialize.
     */
    private final Sender<E> m_sender;
    private boolean m_closed = false;

    protected SingleSenderDelivery(Sender<E> sender) {
        m_sender = sender;
    }

    protected Sender<E> getSender() {
        return m_sender;
    }

    protected boolean send(E element) {
        try {

            return send(getSender(), element);

        } catch (DeliveryClosedException ex) {
            // A close racing with the send is reported as a failed send rather than an exception.
            return false; /* another case of a racing close (in this case, of the delivery sender and its counterpart)*/
        }
    }

    @Override
    public boolean isOpen() {
        return !m_closed;
    }

    @Override
    public void close() throws DeliveryException {
        close(-1);
    }

    @Override
    public boolean close(long timeout) throws DeliveryException {

        try {

            // The flag is set before cleanup, so the delivery reports closed even if cleanup
            // throws.
            m_closed = true;
            getSender().cleanup();

        } catch (Throwable ex) {

            throw new DeliveryException("Error cleaning up sender", ex);
        }

        return true;
    }
}
