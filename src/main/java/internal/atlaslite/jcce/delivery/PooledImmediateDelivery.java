/*
 * Delivers each element at once on the caller's thread, using a Sender borrowed from a pool and
 * waiting at most m_maxWaitMillis for one. offer returns false when no sender is free in time or
 * the send fails; accept throws DeliveryPutException instead.
 */
package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.pool.object.ObjectPool;

class PooledImmediateDelivery<E> extends PooledSenderDelivery<E> {

    private final long m_maxWaitMillis;

    PooledImmediateDelivery(ObjectPool<Sender<E>> senderPool, long maxWaitMillis) {
        super(senderPool);

        m_maxWaitMillis = maxWaitMillis;
    }

    protected long getMaxWaitMillis() {
        return m_maxWaitMillis;
    }

    @Override
    public boolean offer(E element) throws DeliveryException {
        return send(element, getMaxWaitMillis());
    }

    @Override
    public void accept(E element) throws DeliveryException {

        boolean success = send(element, getMaxWaitMillis());
        if (!success) {
            throw new DeliveryPutException("Immediate delivery of element failed");
        }
    }

    /**
     * Nothing is buffered, so there is nothing to discard.
     */
    @Override
    public void clear() throws DeliveryException {
    }
}
