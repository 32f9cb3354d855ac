package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to deal with Java.Lang.System class.<br>
 * <br>
 * Utility class to deal with HW resource statistics and values.
 *
 */
public class SystemUtil
	{
	/** Entity that represents version of Java 8.0 platform.<br><br> */
	public static final JavaVersion JAVA_8 = new JavaVersion(8, 0, 0, -1);
	/** Entity that represents version of Java 9.0 platform.<br><br> */
	
	public static final JavaVersion JAVA_9 = new JavaVersion(9, 0, 0, -1);
	/** Entity that represents version of Java 10.0 platform.<br><br> */
	
	public static final JavaVersion JAVA_10 = new JavaVersion(10, 0, 0, -1);
	/** Entity that represents version of Java 11.0 platform.<br><br> */
	
	public static final JavaVersion JAVA_11 = new JavaVersion(11, 0, 0, -1);
	/** Entity that represents version of Java 12.0 platform.<br><br> */
	
	public static final JavaVersion JAVA_12 = new JavaVersion(12, 0, 0, -1);
	/** Entity that represents version of Java 13.0 platform.<br><br> */
	
	public static final JavaVersion JAVA_13 = new JavaVersion(13, 0, 0, -1);
	/** Entity that represents version of Java 14.0 platform.<br><br> */
	
	public static final JavaVersion JAVA_14 = new JavaVersion(14, 0, 0, -1);
	/** Entity that represents version of Java 15.0 platform.<br><br> */
	
	public static final JavaVersion JAVA_15 = new JavaVersion(15, 0, 0, -1);
	/** Entity that represents version of Java 16.0 platform.<br><br> */
	
	public static final JavaVersion JAVA_16 = new JavaVersion(16, 0, 0, -1);
	/** Entity that represents version of Java 17.0 platform.<br><br> */
	
	public static final JavaVersion JAVA_17 = new JavaVersion(17, 0, 0, -1);
	/** Entity that represents version of Java 18.0 platform.<br><br> */
	
	public static final JavaVersion JAVA_18 = new JavaVersion(18, 0, 0, -1);
	/** Entity that represents version of Java 19.0 platform.<br><br> */
	
	public static final JavaVersion JAVA_19 = new JavaVersion(19, 0, 0, -1);
	/** Entity that represents version of Java 20.0 platform.<br><br> */
	
	public static final JavaVersion JAVA_20 = new JavaVersion(20, 0, 0, -1);
	/** Entity that represents version of Java 21.0 platform.<br><br> */
	public static final JavaVersion JAVA_21 = new JavaVersion(21, 0, 0, -1);
	
	/**
	 * Parses above java version string into JavaVersion entity.<br><br>
	 */
	public static JavaVersion getJavaVersion()
		{
		// The value comes from the "java.version" system property; any string that matches neither
		// pattern below yields an all -1 version, which isValid() reports as invalid.
		String version = System.getProperty("java.version");
		
		// Parse the version agains known patterns
		Matcher m = UP_TO_1_8.matcher(version);
		// UP_TO_1_8 must be tried first: it requires a leading "1." and maps "1.8.0_202" to
		// feature 8, interim 0, update 202, dropping the leading 1. AFTER_8 would also match that
		// string, but would read feature 1.
		if (m.matches())
			{
			// The last field is always -1 here, because the old format has no fourth numeric part,
			// so these versions never carry a patch.
			return new JavaVersion(
				NumberUtil.parseInt(m.group(1), -1),
				NumberUtil.parseInt(m.group(2), -1),
				NumberUtil.parseInt(m.group(3), -1),
				-1);
			}
		
		// This pattern requires a leading number, takes up to three more dot-separated numbers and
		// allows any suffix, so "17.0.2+8" becomes 17.0.2. A bare "21" or "21-ea" becomes 21.0.0,
		// since a missing interim or update reads as 0.
		m = AFTER_8.matcher(version);
		if (m.matches())
			{
			return new JavaVersion(
				NumberUtil.parseInt(m.group(1), -1),
				NumberUtil.parseInt(m.group(2), 0),
				NumberUtil.parseInt(m.group(3), 0),
				NumberUtil.parseInt(m.group(4), -1));
			}
		
		// Every field is -1, so the feature is not positive; compareTo() then orders this value
		// after every valid version.
		return new JavaVersion(-1, -1, -1, -1);
		}
	
	/**
	 * Returns percentage of free memory in current JVM.<br><br>
	 * 
	 * @return Percentage of free memory in current JVM. Value always
	 *          positive integer between 0 and 100 (0% and 100%)
	 * 
	 * @see Runtime#freeMemory()
	 * @see Runtime#totalMemory()
	 */
	public static int getFreeMemoryPercentage()
		{
		// The product is computed in long so that 100 * freeMemory cannot overflow int. For
		// example, 50 MB free of 200 MB total gives 5000 MB / 200 MB = 25.
		return (int)(
			(100L * Runtime.getRuntime().freeMemory()) /
			Runtime.getRuntime().totalMemory());
		}
	
	/**
	 * Returns maximum percentage of free memory during given period, measured
	 * as given number of samples.<br><br>
	 * 
	 * <b>Note</b>: Due to the nature of different platforms, the effective
	 * period is at the mercy of calling thread:
	 * <ul>
	 * <li>Runtime is calculation might take some millisecond (measured all samples)</li>
	 * <li>Preemptive scheduling might suspend this thread after each sampling</li>
	 * <li>On some platforms the true method of measuring performance is not available</li>
	 * </ul>
	 * 
	 * @param period - Period (in milliseconds). Value 0 or negative to take
	 *                 millisecond count from 
	 *                 {@link #FREE_MEM_DEFAULT_DURATION}
	 * @param samples - Number of samples. Value 0 or less takes sample count
	 *                  from {@link #FREE_MEM_DEFAULT_SAMPLES}. If it is greater
	 *                  than period, period is set to 100 milliseconds per
	 *                  sample.
	 * 
	 * @return Maximum free memory percentage measured during given period.
	 * 
	 * @see #getMemoryStatisticsEx(long, int)
	 * @see MemoryStatistics
	 */
	public static int getFreeMemoryPercentage(long period, int samples)
		{
		// Only the maximum is used from the statistics, so this call blocks for the whole sampling
		// period, just as getMemoryStatisticsEx() does.
		return getMemoryStatisticsEx(period, samples).getMaxFreePercentage();
		}
	
	/**
	 * Returns statistics on free memory during given period, measured with
	 * given number of samples.<br><br>
	 * 
	 * <b>Note</b>: Due to the nature of different platforms, the effective
	 * period is at the mercy of calling thread:
	 * <ul>
	 * <li>Runtime is calculation might take some millisecond (measured all samples)</li>
	 * <li>Preemptive scheduling might suspend this thread after each sampling</li>
	 * <li>On some platforms the true method of measuring performance is not available</li>
	 * </ul>
	 * 
	 * @param period - Period (in milliseconds). Value 0 or negative to take
	 *                 millisecond count from 
	 *                 {@link #FREE_MEM_DEFAULT_DURATION}
	 * @param samples - Number of samples. Value 0 or less takes sample count
	 *                  from {@link #FREE_MEM_DEFAULT_SAMPLES}. If it is greater
	 *                  than period, period is set to 100 milliseconds per
	 *                  sample.
	 * 
	 * @return Statistics on memory allocation during given period.
	 * 
	 * @throws IllegalStateException Gathering of statistics has been
	 *                               interrupted.
	 * 
	 * @see #getFreeMemoryPercentage(long, int)
	 * @see MemoryStatistics
	 */
	public static MemoryStatistics getMemoryStatisticsEx(
		long period, int samples)
		{
		// Defaults are applied before the period is compared with the sample count, so the
		// comparison always sees positive values.
		if (period <= 0)
			{
			period = FREE_MEM_DEFAULT_DURATION;
			}
		
		if (samples <= 0)
			{
			samples = FREE_MEM_DEFAULT_SAMPLES;
			}
		
		// With fewer milliseconds than samples, the per-sample interval would be 0 ms. For
		// example, period 3 with 4 samples becomes 400 ms, 100 ms per sample.
		if (period < samples)
			{
			period = 100 * samples;
			}
		
		// Total memory is read once, before sampling, so the reported total need not match the
		// totals seen by the individual samples.
		long totalMemory = Runtime.getRuntime().totalMemory();
		
		// Integer division drops the remainder; 2000 ms over 3 samples gives 666 ms each, so the
		// real sleep time can fall short of the period.
		long milliPeriod = (period / (long)samples);
		
		int[] samplePercentages = new int[samples];
		
		for (int i = 0; i < samples; ++i)
			{
			// nanoTime is used only to measure the elapsed time of the sample itself, which is
			// then subtracted from that sample's sleep.
			long start = System.nanoTime();
			// Do measuring
			samplePercentages[i] = getFreeMemoryPercentage();
			
			// How much less to sleep? Reduce with measurement time in
			// milliseconds
			long millisToSleep =
				milliPeriod -
				((System.nanoTime() - start) / 1000000L);
			
			// When a measurement takes longer than the interval, the sleep is skipped instead of
			// being passed a negative value, which Thread.sleep would reject.
			if (millisToSleep > 0)
				{
				try
					{
					Thread.sleep(millisToSleep);
					}
				catch (InterruptedException ie)
					{
					// This call clears the thread's interrupt flag before the exception is thrown,
					// and the samples already taken are discarded.
					Thread.interrupted();
					throw new IllegalStateException(
						"Gathering memory statistics interrupted.");
					}
				}
			}
		
		// Each sample is at most 100, so the sum fits in int for any sample count an int array can
		// hold. The mean is truncated, so samples 33 and 34 give a mean of 33.
		int sum = 0;
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		
		for (int i = 0; i < samples; ++i)
			{
			sum += samplePercentages[i];
			
			if (samplePercentages[i] < min)
				{
				min = samplePercentages[i];
				}
			
			if (samplePercentages[i] > max)
				{
				max = samplePercentages[i];
				}
			}
		
		// The period passed here is the adjusted one, not the caller's argument and not the
		// measured wall-clock time.
		return new MemoryStatistics(
			totalMemory, (sum / samples), min, max, period, samples);
		}
	
	/**
	 * Memory statistics object holds data on memory allocation during
	 * measured period.<br><br>
	 *
	 */
	public static class MemoryStatistics
		implements HasBuildString
		{
		/** Total allocation of memory for given JVM at the moment of measure.<br><br> */
		private final long m_totalMemory;
		
		/** Average value of free/total memory ratio.<br><br> */
		private final int m_meanFreePercentage;
		
		/** Minimum value of free/total memory ratio.<br><br> */
		private final int m_minFreePercentage;
		
		/** Maximum value of free/total memory ratio.<br><br> */
		private final int m_maxFreePercentage;
		
		/** Period during which the measuring took place.<br><br> */
		private final long m_period;
		
		/** Number of samples taken during the measure.<br><br> */
		private final int m_samples;
		
		//internal use
		
		/**
		 * Construct memory statistics.<br><br>
		 * 
		 * @param totalMemory - Total memory allocation in current JVM.
		 * @param meanFreePercentage - Mean value of free memory to total memory
		 *                             ratio.
		 * @param minFreePercentage - Minimum value of free memory to total
		 *                            memory ratio during measurement.
		 * @param maxFreePercentage - Maximum value of free memory to total
		 *                            memory ratio during measurement.
		 * @param period - Period during which the measuremnt took place.
		 * @param samples - Number of samples taken during the measure.
		 */
		private MemoryStatistics(
			long totalMemory, int meanFreePercentage,
			int minFreePercentage, int maxFreePercentage,
			long period, int samples)
			{
			this.m_totalMemory = totalMemory;
			this.m_meanFreePercentage = meanFreePercentage;
			this.m_minFreePercentage = minFreePercentage;
			this.m_maxFreePercentage = maxFreePercentage;
			this.m_period = period;
			this.m_samples = samples;
			}
		
		//public methods
		
		/**
		 * Returns total memory allocation in current JVM.<br><br>
		 *
		 * @return Total memory allocation in current JVM. Value always
		 *          non-negative in range of [0, inf>
		 * 
		 * @see Runtime#totalMemory()
		 */
		public long getTotalMemory()
			{
			return m_totalMemory;
			}
		
		/**
		 * Return mean value of free/total memory ratio.<br><br>
		 * 
		 * @return Mean value of free/total memory ratio. Value always
		 *          non-negative integer between 0 and 100.
		 */
		public int getMeanFreePercentage()
			{
			return m_meanFreePercentage;
			}
		
		/**
		 * Return minimum value of free/total memory ratio.<br><br>
		 * 
		 * @return Minimum value of free/total memory ratio. Value always
		 *          non-negative integer between 0 and 100.
		 */
		public int getMinFreePercentage()
			{
			return m_minFreePercentage;
			}
		
		/**
		 * Return maximum value of free/total memory ratio.<br><br>
		 * 
		 * @return Maximum value of free/total memory ratio. Value always
		 *          non-negative integer between 0 and 100.
		 */
		public int getMaxFreePercentage()
			{
			return m_maxFreePercentage;
			}
		
		/**
		 * Returns period during which statistics were calculated (milliseconds).
		 * 
		 * <b>Note</b>: This period may not equal to wall-clock time if
		 * the measurements suffered delays or skew due to {@link Thread#sleep(long)}
		 * inconsistencies or large samples count.<br><br>
		 *
		 * @return Period during which statistics were calculated.
		 *          It is a positive number, in range of ]0, inf>, in
		 *          milliseconds.
		 */
		public long getPeriod()
			{
			return m_period;
			}
		
		/**
		 * Returns number of samples taken during the measurement.<br><br>
		 * 
		 * @return Number of samples taken during the measurement. Value always
		 *          positive in range of ]0, inf>.
		 */
		public int getSamples()
			{
			return m_samples;
			}
		
		// override methods
		@Override
		public StringBuilder buildString(StringBuilder sb, int indentLevel)
			{
			StringUtil.label(sb, "Memory statistics", indentLevel);
			// The maximum memory is read when the string is built, not when the statistics were
			// taken, so it can differ between calls.
			StringUtil.toStringSize(sb, "Maximum memory", Runtime.getRuntime().maxMemory(), indentLevel + 1);
			StringUtil.toStringSize(sb, "Total memory", this.getTotalMemory(), indentLevel + 1);
			StringUtil.toString(sb, "Mean free memory percentage", this.getMeanFreePercentage(), indentLevel + 1);
			StringUtil.toString(sb, "Minimum free memory percentage", this.getMinFreePercentage(), indentLevel + 1);
			StringUtil.toString(sb, "Maximum free memory percentage", this.getMaxFreePercentage(), indentLevel + 1);
			StringUtil.toStringPeriod(sb, "Sample period duration", this.getPeriod(), indentLevel + 1);
			StringUtil.toString(sb, "Number of samples", this.getSamples(), indentLevel + 1);
			return sb;
			}
		
		/**
		 * @return Label with handpicked information on memory statistics
		 *         contained in this object.
		 */
		@Override
		public final String toString()
			{
			return buildString(new StringBuilder(), 0).toString();
			}
		}
	
	/**
	 * Entity that represents java runtime version as<br>
	 * feature.interim.update.patch Structure.<br><br>
	 *
	 */
	public static class JavaVersion
		implements HasBuildString, Comparable<JavaVersion>
		{
		/** Value of the field representing the most significant release of the current major revision of Java.<br><br> */
		private final int m_feature;
		
		/** Value of the field representing the interim release between two consecutive feature (major) releases of Java.<br><br> */
		private final int m_interim;
		
		/** Value of the field increments for hotfixes to the major version of Java.<br><br> */
		private final int m_update;
		
		/** Value of the field representing more hotfix releases.<br><br> */
		private final int m_patch;
		
		//constructors
		
		public JavaVersion(int feature, int interim, int update, int patch)
			{
			this.m_feature = feature;
			this.m_interim = interim;
			this.m_update = update;
			this.m_patch = patch;
			}
		
		//public methods
		
		public boolean isValid()
			{
			// A feature of zero or less, or a negative interim, marks the version as unknown; a
			// negative update or patch alone does not.
			return ((this.getFeature() > 0) && (this.getInterim() >= 0));
			}
		
		public int getFeature()
			{
			return m_feature;
			}
		
		public int getInterim()
			{
			return m_interim;
			}
		
		public int getUpdate()
			{
			return m_update;
			}
		
		public int getPatch()
			{
			return m_patch;
			}
		
		@Override
		public int compareTo(JavaVersion o)
			{
			if (!this.isValid())
				{
				// Invalid versions sort after valid ones and compare equal to each other and to
				// null.
				return ((o != null) && o.isValid()) ? +1 : 0;
				}
			
			if ((o != null) && o.isValid())
				{
				// Plain subtraction is used because version fields are small non-negative numbers
				// when the version is valid.
				int cmp = this.getFeature() - o.getFeature();
				if (cmp == 0)
					{
					cmp = this.getInterim() - o.getInterim();
					if (cmp == 0)
						{
						cmp = this.getUpdate() - o.getUpdate();
						if (cmp == 0)
							{
							// A missing patch (-1) sorts after any present patch, so 11.0.2
							// compares greater than 11.0.2.5.
							if (this.getPatch() >= 0)
								{
								cmp = ((o.getPatch() >= 0) ? (this.getPatch() - o.getPatch()) : -1);
								}
							else if (o.getPatch() >= 0)
								{
								cmp = +1;
								}
							}
						}
					}
				
				return cmp;
				}
			else
				{
				// A valid version sorts before null or an invalid version, which mirrors the +1
				// returned above.
				return -1;
				}
			}
		
		// override methods
		@Override
		public StringBuilder buildString(StringBuilder sb, int indentLevel)
			{
			if (this.isValid())
				{
				sb
					.append(this.getFeature()).append('.')
					.append(this.getInterim()).append('.')
					.append(this.getUpdate());
				if (this.getPatch() >= 0)
					{
					sb.append('.').append(this.getPatch());
					}
				}
			else
				{
				sb.append("Invalid");
				}
			
			return sb;
			}
		
		/**
		 * @return String representation of the Java version or "Invalid"
		 *         string in case of Java version is unknown.
		 */
		@Override
		public final String toString()
			{
			return buildString(new StringBuilder(), 0).toString();
			}
		}
	
	//constants
	
	/** Seed evel value for sampling the memory resource.<br><br> */
	public static final int FREE_MEM_TWO_SAMPLES = 2;
	
	/** Seed evel value for sampling the memory resource.<br><br> */
	public static final int FREE_MEM_FOUR_SAMPLES = 4;
	
	/** Seed evel value for sampling the memory resource.<br><br> */
	public static final int FREE_MEM_EIGHT_SAMPLES = 8;
	
	/** Seed evel value for sampling the memory resource.<br><br> */
	public static final int FREE_MEM_SIXTEEN_SAMPLES = 16;
	
	/** Default seed value for sampling the memory resource.<br><br> */
	public static final int FREE_MEM_DEFAULT_SAMPLES = FREE_MEM_FOUR_SAMPLES;
	
	/** Default seed value for sampling the memory resource.<br><br> */
	public static final long FREE_MEM_DEFAULT_DURATION = 2000L; /* 2 sec */
	
	//static fields
	
	/** Text pattern for java versions up to 1.8 version.<br><br> */
	private static final Pattern UP_TO_1_8 = Pattern.compile("1\\.([0-9]+)\\.([0-9]+)(?:(?:_|-)([0-9]+))?");
	
	/** Text pattern for java versions after 1.8 version inclusive.<br><br> */
	private static final Pattern AFTER_8 = Pattern.compile("([0-9]+)(?:\\.([0-9]+)(?:\\.([0-9]+)(?:\\.([0-9]+))?)?)?.*");
	}
