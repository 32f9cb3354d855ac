package internal.atlaslite.jcce.statistics.spectrometer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.statistics.spectrometer.Spectrometer.SpectrometerDepth;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The process-wide hotel creates one interval/historical pair per class and name at its front
 * desk.
 */
class SpectrometerHotelTest
{
    /**
     * The hotel is a process-wide thread. setDie marks it to stop, interrupt wakes it, and the
     * join is bounded to 5 s.
     */
    @AfterAll
    static void stopHotel() throws InterruptedException
    {
        SpectrometerHotel hotel = SpectrometerHotel.getInstance();
        hotel.setDie();
        hotel.interrupt();
        hotel.join(5000L);
        assertFalse(hotel.isAlive());
    }

    @Test
    void frontDeskChecksInOnePairPerClassAndName() throws Exception
    {
        SpectrometerHotel hotel = SpectrometerHotel.getInstance();
        // The same class and name twice make one guest with two values (count 2 below).
        hotel.frontDeskAdd(String.class, "latency", 5);
        hotel.frontDeskAdd(String.class, "latency", 9);
        hotel.frontDeskAdd(Integer.class, "latency", 7);

        String stringId = hotel.getId(String.class, "latency");
        // The id is the class name, a dot, then the name.
        assertEquals("java.lang.String.latency", stringId);
        assertEquals(Set.of(stringId), hotel.statistics(2, SpectrometerHotel.STATISTICS_FILTER_IGNORE_MAXIMUM, 6).keySet());
        assertTrue(hotel.toJsonSpectrometer(stringId).contains("\"Display Name\": \"Interval-latency\""), hotel.toJsonSpectrometer(stringId));

        // Checking out removes the guest, as isGuest confirms below.
        Spectrometer strings = hotel.checkOut(stringId);
        Spectrometer integers = hotel.checkOut(hotel.getId(Integer.class, "latency"));
        // The interval level is prefixed I- and the historical level H-.
        assertEquals(List.of("I-java.lang.String.latency", "H-java.lang.String.latency"), strings.getSpectrometerIds());
        assertEquals(List.of("I-java.lang.Integer.latency", "H-java.lang.Integer.latency"), integers.getSpectrometerIds());
        assertEquals("Interval-latency", strings.getDisplayName());
        assertEquals(2, strings.getTotalNumericEventCount(SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN));
        assertFalse(hotel.isGuest(stringId));
    }
}
