package internal.atlaslite.jcce.statistics.spectrometer;

/**
 * An interface that allows a map of spectrometer chains to be formatted
 * into a string.
 */
public interface ISpectrometerMapFormatter {

    /**
     * Called in nested start and end pairs around each chain, and getResult returns the built
     * string.
     */
    void startSpectrometerMap(int i);

    void startSpectrometerChain(int i, String strId);

    void formatSpectrometerChain(Spectrometer spectrometerCurrent);

    void endSpectrometerChain(int i);

    void endSpectrometerMap();

    String getResult();
}
