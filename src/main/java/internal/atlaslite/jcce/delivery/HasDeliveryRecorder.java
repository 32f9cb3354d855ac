package internal.atlaslite.jcce.delivery;

/**
 * Interface for receiving reports about success or failure of actions that process elements.
 *
 *
 */
public interface HasDeliveryRecorder<E> {

    /**
     * Receives a notification that the given element was successfully processed by the action.
     *
     * @param element the element that was successfully processed
     *
     */
    public void recordSuccess(E element);

    /**
     * Receives a notification that the given element was not successfully processed by the action.
     *
     * @param element the element that was not successfully processed
     * @param failure the exception that occurred while processing the element
     *
     */
    public void recordFailure(E element, Throwable failure);
}
