package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.pool.object.ObjectPool;

abstract class PooledSenderDelivery<E> extends AbstractDelivery<E> {
    private final ObjectPool<Sender<E>> m_senderPool;
    private boolean m_closed;

    protected PooledSenderDelivery(ObjectPool<Sender<E>> senderPool) {
        m_senderPool = senderPool;
    }

    protected ObjectPool<Sender<E>> getSenderPool() {
        return m_senderPool;
    }

    /**
     * Returns false, rather than throwing, when no sender becomes free within maxWaitMillis, when
     * the wait is interrupted, or when the delivery closes during the send.
     */
    protected boolean send(E element, long maxWaitMillis) {
        try {

            ObjectPool.BorrowedObject<Sender<E>> senderObject = getSenderPool().acquireObject(maxWaitMillis);
            if (senderObject == null) {
                // A null result means no sender was free before the wait ran out.
                return false;
            }

            try { return send(senderObject.getObject(), element); }
            catch (DeliveryClosedException ex) { return false; /* another case of a racing close (in this case, of
                                                                  the delivery sender pool and its counterpart)*/
            }
            finally {

                senderObject.close(); // This (the release) should occur regardless of exceptions above (for example,
                                              // if close() is invoked, see catch above).
            }

        } catch (InterruptedException ex) { return false; }
    }

    @Override
    public boolean isOpen() {
        return !m_closed;
    }

    @Override
    public boolean close(long timeout) throws DeliveryException {

        // The flag is a plain field, not volatile, so other threads may see the change late.
        m_closed = true; // the close-ed status set early to allow close() to race objects being delivery attempts
                            // to avoid getting stuck trying to be returned when the delivery is closed (handled
                            // in send()).

        getSenderPool().close(timeout);

        // Returns true whatever the pool close achieved within the timeout.
        return true;
    }
}
