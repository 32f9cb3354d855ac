package internal.atlaslite.jcce.delivery;

/**
 * Interface for an instance that allows a client object to register itself for reporting
 * of status, particularly of success or failure of processing of notifications.
 *
 */
public interface HasStatusReporting<T> {

    /**
     * Registers a recorder with this processor.
     *
     * @param recorder the recorder to register
     *
     * @return a RecorderRegistration that allows deregistration.
     */
    RecorderRegistration registerRecorder(HasStatusRecording<T> recorder);

    /**
     * Instances that implement this interface are the interested parties that record success/failure
     * of the processing of notifications.
     *
     */
    public interface HasStatusRecording<T> {

        /**
         * Receives a status report about processing of the given element
         *
         * @param element the element being processed
         * @param failure the Throwable that resulted from processing or null if successful
         */
        void receiveReport(T element, Throwable failure);
    }

    /**
     * Interface that can be used to deregister a previously registered Recorder
     *
     */
    public interface RecorderRegistration {

        /**
         * Removes the previously registered recorder
         */
        void deregister();
    }
}
