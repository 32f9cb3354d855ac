package internal.atlaslite.jcce.delivery;

import java.util.concurrent.ScheduledFuture;

/**
 * Simple interface that adds the concepts of a scheduled delivery interface.
 *
 *
 */
public interface RunnableHasDelivery<E> extends HasDelivery<E>, Runnable {

    /**
     * Gives the delivery the future of its scheduled run, which is used to tell whether it is open
     * and to cancel it.
     */
    void setScheduledFuture(ScheduledFuture<?> future);
}
