package internal.atlaslite.jcce.statistics.spectrometer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.statistics.spectrometer.Spectrometer.BasicStatistics;
import internal.atlaslite.jcce.statistics.spectrometer.Spectrometer.SpectrometerDepth;
import internal.atlaslite.jcce.statistics.spectrometer.unitspaces.UnitSpaceFormatterMilliseconds;
import internal.atlaslite.jcce.statistics.spectrometer.unitspaces.UnitSpaceFormatterRaw;

import java.io.StringWriter;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Spectrometers built by SpectrometerFactory gather values, roll them to the subordinate level
 * and format them as JSON and text.
 */
class SpectrometerTest
{
    private static void add(final Spectrometer spectrometer, final long... values)
    {
        for (long value : values)
        {
            spectrometer.add(value);
        }
    }

    /**
     * Count/min/max/mean. An empty level shows -1 for min, max and mean.
     */
    private static String summary(final BasicStatistics statistics)
    {
        return statistics.getNumericEventCount() + "/" + statistics.getMinimum() + "/" + statistics.getMaximum() + "/"
               + statistics.getMean();
    }

    @Test
    void pairGathersValuesAndFormatsThemAsJsonAndText()
    {
        Spectrometer spectrometer = SpectrometerFactory.pair("Last Minute", "recent", 10, 60000L, "Historical", "history", 10);
        add(spectrometer, 5, 15, 25, 100, 3);

        List<BasicStatistics> statistics = spectrometer.statistics(SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN);
        // The first entry covers the whole chain, then recent, then the still empty history. 148 /
        // 5 = 29.6 is reported as 29.
        assertEquals(List.of("5/3/100/29", "5/3/100/29", "0/-1/-1/-1"), statistics.stream().map(SpectrometerTest::summary).toList());
        assertEquals(List.of("recent", "history"), spectrometer.getSpectrometerIds());

        StringWriter json = new StringWriter();
        SpectrometerFormatterJson jsonFormatter = new SpectrometerFormatterJson(new JSONSerializer(json), "chain", "level",
                                                                              new UnitSpaceFormatterMilliseconds());
        // The start time differs on every run. Both options are off so the expected JSON fragments
        // stay fixed.
        jsonFormatter.setShowStartTimeMillis(false);
        jsonFormatter.setShowIntervalInfo(false);
        spectrometer.format(jsonFormatter);
        assertTrue(json.toString().startsWith("{\"chain\":[{\"level\":{\"Index\":0,"), json.toString());
        assertTrue(json.toString().contains("\"Id\":\"recent\",\"Display Name\":\"Last Minute\",\"Numeric Event Count\":5,"
                                            + "\"Minimum\":3,\"Maximum\":100,\"Mean\":29"), json.toString());
        // 3 and 5 fall in the 0 to 5 ms space.
        assertTrue(json.toString().contains("{\"Index\":0,\"Name\":\"Between 0 and 5 milliseconds\",\"Start Range\":0,\"End Range\":5,\"Count\":2}"),
                   json.toString());
        assertTrue(json.toString().contains("\"Id\":\"history\",\"Display Name\":\"Historical\",\"Numeric Event Count\":0"), json.toString());

        String text = spectrometer.format(new SpectrometerFormatterString(0, new UnitSpaceFormatterMilliseconds()));
        assertTrue(text.contains("Id: recent\nDisplay Name: Last Minute\n"), text);
        // 15 and 25 fall here.
        assertTrue(text.contains("Between 11 and 25 milliseconds: 2\n"), text);
        // The subordinate level's lines are indented by one space.
        assertTrue(text.contains(" Id: history\n Display Name: Historical\n"), text);
    }

    @Test
    void valuesRollToTheSubordinateOnceTheIntervalHasPassed() throws Exception
    {
        // 1000 ms is the shortest interval a spectrometer accepts.
        Spectrometer spectrometer = SpectrometerFactory.pair("Interval", "i", 10, 1000L, "Historical", "h", 10);
        add(spectrometer, 7, 9);
        // 1100 ms is past the 1000 ms interval, so the next add rolls 7 and 9 into history.
        Thread.sleep(1100L);
        add(spectrometer, 50);

        // Chain 7+9+50 = 66, /3 = 22. Current holds just 50. History 7+9 = 16, /2 = 8.
        assertEquals(List.of("3/7/50/22", "1/50/50/50", "2/7/9/8"),
                     spectrometer.statistics(SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN).stream().map(SpectrometerTest::summary).toList());
        // The current level holds only the value added after the roll.
        assertEquals(1, spectrometer.getTotalNumericEventCount(SpectrometerDepth.CURRENT_SPECTROMETER_ONLY));
        assertEquals(3, spectrometer.getImmutableSpectrometer().getTotalNumericEventCount(SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN));
    }

    @Test
    void rangesFilterValuesAndTheClosestUnitSpacesMerge()
    {
        Spectrometer spectrometer = new Spectrometer(2);
        spectrometer.addAllowedNumericEventValueRange(spectrometer.new AllowedNumericEventValueRange(0, 5000));
        // 6000 is outside 0 to 5000 and is not counted, leaving four values.
        add(spectrometer, 10, 20, 6000, 1000, 10);

        assertEquals("4/10/1000/261", summary(spectrometer.statistics(SpectrometerDepth.CURRENT_SPECTROMETER_ONLY).get(0)));
        String text = spectrometer.format(new SpectrometerFormatterString(0, new UnitSpaceFormatterRaw()));
        // The values 10, 20 and 1000 end in two lines: 10, 20 and 10 share the first, 1000 has its
        // own.
        assertTrue(text.contains("10 - 20: 3\n") && text.contains("1000 - 1000: 1\n"), text);
    }

    @Test
    void pairMapFormatsAsXmlWithTheDefaultMapTag()
    {
        SpectrometerPairMap map = new SpectrometerPairMap(10, 10);
        map.add("latency", 5);

        String xml = map.format(new SpectrometerMapFormatterXml(new UnitSpaceFormatterMilliseconds()));
        // One name added gives Count 1, under the default SpectrometerMap tag.
        assertTrue(xml.contains("<SpectrometerMap Count=\"1\">"), xml);
    }
}
