/*
 * Sends each element at once on the caller's thread through one Sender. offer returns the send
 * result, accept turns a false result into DeliveryPutException, and clear has nothing to discard.
 */
package internal.atlaslite.jcce.delivery;

class ImmediateDelivery<E> extends SingleSenderDelivery<E> {

    ImmediateDelivery(Sender<E> sender) {
        super(sender);
    }

    @Override
    public boolean offer(E element) throws DeliveryException {
        return send(element);
    }

    @Override
    public void accept(E element) throws DeliveryException {

        boolean success = send(element);
        if (!success) {
            throw new DeliveryPutException("Immediate delivery of element failed");
        }
    }

    @Override
    public void clear() throws DeliveryException {
    }
}
