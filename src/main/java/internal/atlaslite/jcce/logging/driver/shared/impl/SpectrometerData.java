/*
 * Takes a fixed snapshot of one spectrometer interval when constructed: the interval length, the
 * time elapsed since the interval started, and the event count, maximum, minimum and mean of the
 * current spectrometer. All values are final, so later changes to the spectrometer do not alter
 * the snapshot, and buildString renders them as indented name-value lines.
 */
package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.statistics.spectrometer.Spectrometer;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.List;

/**
 * Class for storing temporal data from a spectrometer to represent the
 * statistics for a given interval.
 */
public class SpectrometerData implements HasBuildString {
	private final long m_intervalDuration;
	private final long m_intervalPenetration;
	private final long m_intervalCount;
	private final long m_intervalMax;
	private final long m_intervalMin;
	private final long m_intervalMean;

	public SpectrometerData(Spectrometer spectrometer, long startTimestamp, long intervalDuration) {
		m_intervalDuration = intervalDuration;
		// Penetration is measured once, here, as the time elapsed since startTimestamp; for
		// example, a start 1,000 ms before construction gives 1000.
		m_intervalPenetration = System.currentTimeMillis() - startTimestamp;
		// The first entry of the list must be a BasicStatistics, or the cast on the next line
		// throws; an empty list makes get(0) throw.
		List<?> lst = spectrometer.statistics(Spectrometer.SpectrometerDepth.CURRENT_SPECTROMETER_ONLY);
		Spectrometer.BasicStatistics bs = (Spectrometer.BasicStatistics) lst.get(0);
		m_intervalCount = bs.getNumericEventCount();
		m_intervalMax = bs.getMaximum();
		m_intervalMin = bs.getMinimum();
		m_intervalMean = bs.getMean();
	}

	public long getIntervalDuration() {
		return m_intervalDuration;
	}

	public long getIntervalPenetration() {
		return m_intervalPenetration;
	}

	public long getIntervalCount() {
		return m_intervalCount;
	}

	public long getIntervalMax() {
		return m_intervalMax;
	}

	public long getIntervalMin() {
		return m_intervalMin;
	}

	public long getIntervalMean() {
		return m_intervalMean;
	}

	@Override
	public StringBuilder buildString(StringBuilder sb, int indent) {
		StringUtil.toStringSimpleClass(sb, this, indent);
		sb.append(StringUtil.getSpaces(indent + 1)).append("Interval data:\n");
		StringUtil.toString(sb, "Duration", getIntervalDuration(), indent + 2);
		StringUtil.toString(sb, "Penetration", getIntervalPenetration(), indent + 2);
		StringUtil.toString(sb, "Minimum", getIntervalMin(), indent + 2);
		StringUtil.toString(sb, "Maximum", getIntervalMax(), indent + 2);
		StringUtil.toString(sb, "Mean", getIntervalMean(), indent + 2);
		return sb;
	}

	@Override
	public final String toString() {
		return buildString(new StringBuilder(), 0).toString();
	}
}
