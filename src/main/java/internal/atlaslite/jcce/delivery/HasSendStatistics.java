package internal.atlaslite.jcce.delivery;

/**
 * An interface that provides methods to retrieve statistics about data being sent/processed.
 *
 *
 */
public interface HasSendStatistics {

    /**
     * Returns the count of overall attempted sends
     *
     * @return the count of attempted sends
     */
    public long getAttemptedSendsCount();

    /**
     * Returns the count of successful sends (that is, send() invocations that
     * returned successfully).
     *
     * @return the count of successful sends.
     */
    public long getSuccessfulSendsCount();

    /**
     * Returns the count of failed sends (that is, send() invocations that threw an exception or
     * or returned false)
     *
     * @return the count of failed sends.
     */
    public long getFailedSendsCount();

    /**
     * Returns the count of failed connects (if known).
     *
     * @return the count of failed connects, or -1 if not known or supported.
     */
    public long getFailedConnectsCount();

    /**
     * Resets counters back to zero
     */
    public void resetSendStatistics();
}
