/*
 * Tracks live aged objects by id and summarizes them: add stores an object in the aged map, counts
 * it and updates the peak concurrent size, while remove takes it out and records its age in a pair
 * of spectrometers. Every public method is synchronized on the monitor, so the map, counters and
 * statistics change together. reset clears the statistics and counters but leaves the stored
 * objects in place.
 */
package internal.atlaslite.jcce.statistics.monitoring;

import internal.atlaslite.jcce.collections.AgedMap;
import internal.atlaslite.jcce.collections.AgedObject;
import internal.atlaslite.jcce.statistics.spectrometer.ImmutableSpectrometer;
import internal.atlaslite.jcce.statistics.spectrometer.Spectrometer;
import internal.atlaslite.jcce.statistics.spectrometer.SpectrometerFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class AgedObjectMonitor<T extends AgedObject> {

    private AgedMap<T>  m_mapAged;
    private long        m_lPeakConcurrent;
    private long        m_lPeakConcurrentSeenCount;
    private Spectrometer m_statistics;
    private long        m_lTotalCount;

    public AgedObjectMonitor(
        String strShortName,
        long lIntervalInMilliseconds) {

        m_mapAged = new AgedMap<T> (
            strShortName,
            lIntervalInMilliseconds,
            lIntervalInMilliseconds);

        // The first spectrometer is labelled as covering the last minute, 1000 * 60 milliseconds,
        // and the second as historical.
        m_statistics = SpectrometerFactory.pair(
            "Last One Minute", "top", 500, 1000 * 60,
            "Historical", "terminating", 500);

        m_lTotalCount = 0;
        m_lPeakConcurrent = 0;
        m_lPeakConcurrentSeenCount = 0;
    }

    public synchronized void add(T objT) {
        m_mapAged.put(objT);
        m_lTotalCount += 1;
        
        handlePeakConcurrentCount();
    }
    
    /**
     * This method is thread-safe.  The age of a removed object is recorded
     * in the statistics.
     */
    public synchronized T remove(String strId) {
        T objT = m_mapAged.remove(strId);
        // An unknown id yields null and records nothing in the statistics.
        if (null != objT) {
            m_statistics.add(objT.getAge());
        }
        return objT;
    }
    
    public synchronized Collection<T> getAll() {
        return Collections.unmodifiableCollection(m_mapAged.values());
    }

    /**
     * Objects still in the map stay there, so the next add measures the peak from the current
     * size.
     */
    public synchronized void reset() {
        m_statistics.empty();
        m_lTotalCount = 0;
        m_lPeakConcurrent = 0;
        m_lPeakConcurrentSeenCount = 0;
    }

    public synchronized long getTotal() {
        return m_lTotalCount;
    }

    public synchronized long getOldestAge() {
        T objT = m_mapAged.getOldest();
        if (null != objT) {
            return objT.getAge();
        }
        return 0;
    }

    public synchronized Map<String, Long> getSuspiciouslyOldRequests(
        long lCircuitbreakerAge,
        Collection<T> objsOlder) {

        return m_mapAged.getAllOlderThan(lCircuitbreakerAge, objsOlder);
    }

    public synchronized long getTotalRequests() {
        return m_lTotalCount;
    }
    
    public synchronized long size() {
        return m_mapAged.size();
    }
    
    public synchronized ImmutableSpectrometer getStatistics() {
        return m_statistics.getImmutableSpectrometer();
    }
    
    public synchronized long getPeakConcurrentCount() {
        return m_lPeakConcurrent;
    }
    
    public synchronized long getPeakConcurrentCountSeen() {
        return m_lPeakConcurrentSeenCount;
    }
    
    /**
     * Called only from add while the monitor lock is held; the seen count tallies adds that
     * reached the peak size. Example: add a (size 1, peak 1, seen 1), add b (size 2, peak 2, seen
     * 1), remove a, add c (size 2 again, seen 2).
     */
    private void handlePeakConcurrentCount() {
        long lSize = size();
        if (lSize > m_lPeakConcurrent) {
            m_lPeakConcurrent = lSize;
            m_lPeakConcurrentSeenCount = 1;
        } else if (lSize == m_lPeakConcurrent) {
            m_lPeakConcurrentSeenCount += 1;
        }
    }
}
