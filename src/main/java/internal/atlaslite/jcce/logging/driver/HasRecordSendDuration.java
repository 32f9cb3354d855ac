package internal.atlaslite.jcce.logging.driver;

/**
 * Interface that can be implemented by logging drivers in order to record the duration between send events.
 */
public interface HasRecordSendDuration
{
    /*
     * Records the duration between send events in milliseconds.
     *
     * @param  ulDurationMilliseconds  the number of milliseconds between an event and the prior recorded event
     */
    public void recordSendDuration(final long ulDurationMilliseconds);


} // End of public interface HasRecordSendDuration
