package internal.atlaslite.jcce.statistics.spectrometer;

import java.util.List;

/**
 * This convenience class provides read-only access to a
 * <code>Spectrometer</code>.  This is used to publish statistics and to
 * reduce duplication of code, such as in formatting.<BR>
 * The unit space move interval age is captured when this object is
 * constructed; the other queries are delegated to the underlying
 * spectrometer at the time of the call.<BR>
 */
public final class ImmutableSpectrometer {

    /**
     * The view holds a reference to the source spectrometer, not a copy, so later changes to the
     * source show through.
     */
    private Spectrometer m_spectrometer;
    private long m_lUnitSpaceMoveIntervalAge;

    public ImmutableSpectrometer(Spectrometer immutablespectrometerSource) {
        m_spectrometer = immutablespectrometerSource;
        // Taken once at construction, so this value stays fixed while the other getters follow the
        // source.
        m_lUnitSpaceMoveIntervalAge = 
            m_spectrometer.getUnitSpaceMoveIntervalAge();
    }

    public String getId() { return m_spectrometer.getId(); }
    public String getDisplayName() { return m_spectrometer.getDisplayName(); }
    public long getMaxUnitRanges() { return m_spectrometer.getMaxUnitRanges(); }
    public long getFirstNumericEventReceivedTime() {
        return m_spectrometer.getFirstNumericEventReceivedTime();
    }

    /**
     * This method is synchronized.  Note that <code>isEmpty</code> can
     * change based on timing.
     */
    public synchronized boolean isEmpty() {
        return m_spectrometer.isEmpty();
    }
    
    /**
     * This method is synchronized.  Note that the value can change based
     * on timing.
     */
    public synchronized long getTotalNumericEventCount(
        Spectrometer.SpectrometerDepth spectrometerDepth) {

        return m_spectrometer.getTotalNumericEventCount(
            spectrometerDepth);
    }

    /**
     * Unlike the age, this interval is read live on each call.
     */
    public long getUnitSpaceMoveInterval() {
        return m_spectrometer.getUnitSpaceMoveInterval();
    }
    
    public List<String> getSpectrometerIds() {
        return m_spectrometer.getSpectrometerIds();
    }
    
    /**
     * Delegates to the source, which builds a new view for the child chosen by id.
     */
    public ImmutableSpectrometer getImmutableSpectrometer(String strId) {
        return m_spectrometer.getImmutableSpectrometer(strId);
    }
    
    public long getUnitSpaceMoveIntervalAge() {
        return m_lUnitSpaceMoveIntervalAge;
    }
    
    /**
     * The result reflects the state of the source at the time of the call.
     */
    public List<Spectrometer.BasicStatistics> statistics(
        Spectrometer.SpectrometerDepth spectrometerDepth) {
        return m_spectrometer.statistics(spectrometerDepth);
    }
    
    public String format(ISpectrometerFormatter frmFormatter) {
        return m_spectrometer.format(frmFormatter);
    }
}
