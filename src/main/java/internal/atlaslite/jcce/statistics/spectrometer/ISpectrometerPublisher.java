package internal.atlaslite.jcce.statistics.spectrometer;

/**
 * An interface that publishes a spectrometer description.
 */
public interface ISpectrometerPublisher {

    /**
     * Tells the caller whether a call to publish will have any effect.
     */
    boolean willPublish();

    void publish(String strDescription);    
}
