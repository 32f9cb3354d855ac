/*
 * Buffers elements in a DeliveryQueue and drains them through one Sender whenever a scheduler
 * invokes run. offer, accept and clear act only on the queue. The delivery counts as open only
 * after setScheduledFuture has supplied the task's future. close cancels that future, may wait for
 * it to finish, and then cleans up the sender.
 */
package internal.atlaslite.jcce.delivery;

import java.util.concurrent.ScheduledFuture;

class QueuedDelivery<E> extends SingleSenderDelivery<E> implements RunnableHasDelivery<E>, HasQueuedSize {
    /**
     * Polling interval, in milliseconds, used while close waits.
     */
    private static final long SLEEP_INTERVAL = 100;

    private final DeliveryQueue<E> m_queue;
    private ScheduledFuture<?> m_scheduledFuture;

    QueuedDelivery(DeliveryQueue<E> queue, Sender<E> sender) {
        super(sender);

        m_queue = queue;
    }

    protected DeliveryQueue<E> getQueue() {
        return m_queue;
    }

    protected ScheduledFuture<?> getScheduledFuture() {
        return m_scheduledFuture;
    }

    @Override
    public void setScheduledFuture(ScheduledFuture<?> future) {
        m_scheduledFuture = future;
    }

    @Override
    public QueuedSize getQueuedSize() throws DeliveryException {
        return getQueue().getQueuedSize();
    }

    @Override
    public boolean offer(E element) throws DeliveryException {
        return getQueue().offer(element);
    }

    @Override
    public void accept(E element) throws DeliveryException {
        getQueue().add(element);
    }

    @Override
    public void clear() throws DeliveryException {
        getQueue().clear();
    }

    @Override
    public boolean isOpen() {
        // Before setScheduledFuture is called this is false, so close returns true right away
        // without touching the sender.
        return super.isOpen() && getScheduledFuture() != null && !getScheduledFuture().isCancelled();
    }

    @Override
    public boolean close(long timeout) throws DeliveryException {
        if (!isOpen()) {
            return true;
        }

        getScheduledFuture().cancel(false);

        // A negative timeout closes the sender without waiting.
        if (timeout < 0) {

            super.close(-1);
            return true;

        } else if (!getScheduledFuture().isDone())  {

            if (timeout == 0) {
                timeout = Long.MAX_VALUE;
            }

            // The poll never exceeds the timeout: a timeout of 50 gives sleep 25, and a timeout of
            // 1 gives 0, which is raised to 1. Zero was already turned into Long.MAX_VALUE, so it
            // waits without limit.
            long sleep = SLEEP_INTERVAL;
            if (sleep > timeout) {
                sleep = timeout / 2;
                if (sleep < 1) {
                    sleep = 1;
                }
            }

            long startTime = System.currentTimeMillis();
            long now = startTime;

            // Loop until the scheduled queue cancels and terminates or the timeout expires.
            while (!getScheduledFuture().isDone() && (now - startTime) < timeout) {

                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    break;
                }

                now = System.currentTimeMillis();
            }
        }

        super.close(-1);
        // Reports whether the scheduled task finished within the wait.
        return getScheduledFuture().isDone();
    }

    @Override
    public void run() {
        E element = null;

        // Each element is read with peek and discarded only after a successful send. A failed send
        // therefore leaves it at the head for the next scheduled run. Any Throwable is reported
        // with the element being handled, which is null if the first peek failed.
        try {

            element = getQueue().peek();
            while (element != null) {

                if (!send(element)) {
                    break; // We failed to send the element.
                }

                getQueue().discard();
                element = getQueue().peek();
            }

        } catch (Throwable th) { reportFailure(element, th); }
    }
}
