package internal.atlaslite.jcce.statistics.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.collections.AgedMap;
import internal.atlaslite.jcce.collections.AgedObjectString;
import internal.atlaslite.jcce.statistics.spectrometer.ImmutableSpectrometer;
import internal.atlaslite.jcce.statistics.spectrometer.Spectrometer.SpectrometerDepth;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Tracks requests in flight, reports the ones that have grown old and records the ages of
 * finished ones.
 */
class AgedObjectMonitorTest
{
    @Test
    void reportsOldRequestsAndRecordsFinishedAges() throws Exception
    {
        // The 60000 ms argument goes with the Last One Minute display name checked below.
        AgedObjectMonitor<AgedObjectString> monitor = new AgedObjectMonitor<>("requests", 60000L);
        AgedObjectString slow = new AgedObjectString("slow", "GET /report");
        monitor.add(slow);
        // 250 ms puts slow over the 200 ms threshold while fast stays under it.
        Thread.sleep(250L);
        monitor.add(new AgedObjectString("fast", "GET /ping"));

        List<AgedObjectString> old = new ArrayList<>();
        // The list gathers the requests older than 200 ms; the map gives their count and oldest
        // age.
        Map<String, Long> report = monitor.getSuspiciouslyOldRequests(200L, old);
        assertEquals(List.of(slow), old);
        assertEquals(1L, report.get(AgedMap.ALLOLDERTHAN_COUNT));
        assertTrue(report.get(AgedMap.ALLOLDERTHAN_OLDEST) >= 250L, report.toString());
        assertTrue(monitor.getOldestAge() >= 250L);
        // Both requests were in flight together.
        assertEquals(2, monitor.getPeakConcurrentCount());

        assertSame(slow, monitor.remove("slow"));
        // A second remove finds nothing.
        assertNull(monitor.remove("slow"));
        // A null list is accepted when only the counts are wanted.
        assertEquals(0L, monitor.getSuspiciouslyOldRequests(200L, null).get(AgedMap.ALLOLDERTHAN_COUNT));

        ImmutableSpectrometer statistics = monitor.getStatistics();
        assertEquals("Last One Minute", statistics.getDisplayName());
        assertEquals(List.of("top", "terminating"), statistics.getSpectrometerIds());
        // Only slow has finished; fast is still in flight and is not recorded.
        assertEquals(1L, statistics.getTotalNumericEventCount(SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN));
        assertTrue(statistics.statistics(SpectrometerDepth.CURRENT_SPECTROMETER_ONLY).get(0).getMinimum() >= 250L);
        // Counts every add, including fast, which is still in flight.
        assertEquals(2, monitor.getTotal());
    }
}
