package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.DriverContext;
import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.driver.ILoggingDriverEx;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigDriver;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigLoggingDriver;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.FieldResolvableId;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.IFieldGroup;
import internal.atlaslite.jcce.logging.entry.IFormattableField;
import internal.atlaslite.jcce.logging.entry.IFormattableFieldGroup;
import internal.atlaslite.jcce.logging.entry.schema.LevelFields;
import internal.atlaslite.jcce.statistics.spectrometer.Spectrometer;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ConstructionMessage;
import internal.atlaslite.jcce.validation.HasConstructionMessages;
import internal.atlaslite.jcce.validation.ValidationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * This class provides the basic function of the logging capability: level and
 * filter evaluation, field formatting and monitor data. Subclasses provide the
 * actual output of the log entries.
 * 
 * @param <C> the type of the driver configuration
 */
public abstract class ShareableLoggerBaseEx<C extends ConfigLoggingDriver> implements ILoggingDriverEx, HasBuildString {
	private final DriverContext m_context;
	private final ProcessedConfig m_config;
	private ProcessedConfig m_currentConfiguration;
	private ProcessedConfig m_mostVerboseConfiguration;
	private static final int SPECTROMETER_MAX_DATA_POINTS = 200;
	/**
	 * 5 * 60 * 1000 = 300000 ms, the length of one statistics interval.
	 */
	private static final long SPECTROMETER_INTERVAL = 5 * 60 * 1000;
	private Spectrometer m_spectrometer;
	private long m_lLastIntervalStart;
	private long m_lTotalIsLoggable;
	private long m_lTotalLogged;
	private long m_lTotalFieldFiltered;
	private long m_lTotalStackFiltered;

	protected ShareableLoggerBaseEx(C config, DriverContext context) {
		this.m_config = new ProcessedConfig(config);
		this.m_context = context;
		// The current and most verbose configurations are separate copies, so changing the level
		// of one leaves the other and the original unchanged. The filter and formatting objects
		// are shared, not copied.
		this.m_currentConfiguration = new ProcessedConfig(getOriginalConfiguration());
		this.m_mostVerboseConfiguration = new ProcessedConfig(getOriginalConfiguration());
		// Only the level differs from the original; filters and formats stay as configured.
		this.m_mostVerboseConfiguration.setLevel(Level.ALL);
		this.m_spectrometer = new Spectrometer(SPECTROMETER_MAX_DATA_POINTS);
		m_lLastIntervalStart = System.currentTimeMillis();
	}

	/**
	 * Returns the original configuration used when the logger was created.
	 * 
	 * @return config
	 */
	protected ProcessedConfig getOriginalConfiguration() {
		return m_config;
	}

	/**
	 * This is a convenience method that allows access to the configuration of the
	 * current processed configuration.
	 * 
	 * @return config
	 */
	protected C getConfig() {
		return getCurrentConfiguration().getConfig();
	}

	protected DriverContext getContext() {
		return m_context;
	}

	/**
	 * This method is responsible for outputting the log entry to the required
	 * destination.
	 * 
	 * @param logEntry - the fields in the log entry
	 */
	protected abstract void output(LogEntry logEntry);

	/**
	 * Sometimes the logger will change destinations based on the current function,
	 * but the monitor needs to be aware of the current destination.
	 * 
	 * @return the current destination
	 */
	protected abstract String getDestinationIdentifier();

	@Override
	public void close() throws CoreException {
		// With no current configuration, log() drops every entry but still records its timing, and
		// monitor data reports the logger as inactive at level OFF.
		m_currentConfiguration = null;
		m_mostVerboseConfiguration = null;
	}

	@Override
	public void setLogLevel(Level level) {
		getCurrentConfiguration().setLevel(level);
	}

	/**
	 * Checks the given level against the current level and then evaluates the
	 * stack-based filter. Each call is counted for the monitor data.
	 * 
	 * @param level
	 * @return true if it's loggable, returns false otherwise
	 */
	@Override
	public boolean isLoggable(Level level) {
		// Counts every query, including those refused by level, so the total is the number of
		// calls, not the number of passes.
		m_lTotalIsLoggable++;
		return null != getCurrentConfiguration() && isLoggableInternal(level);
	}

	/**
	 * Checks the given level against the current log level of this logger and
	 * evaluates the stack filter.
	 * 
	 * @param level - the level that you want to know about
	 * @return true if it's loggable (based on the current level), returns false if
	 *         the instance is not loggable at the level specified.
	 */
	private boolean isLoggableInternal(Level level) {
		Level curLevel = getCurrentConfiguration().getLevel();
		// Compares the numeric levels: at INFO (800), a FINE (500) request gives 800 > 500 and is
		// refused. A null current level refuses everything.
		if (null == curLevel || curLevel.intValue() > level.intValue()) {
			return false;
		}
		// The stack filter runs only after the level passes, so the stack-filtered count includes
		// only entries that were already at an accepted level.
		boolean r = getCurrentConfiguration().getStackFilter().evaluate();
		if (!r) {
			m_lTotalStackFiltered++;
		}
		return r;
	}

	@Override
	public final synchronized void log(LogEntry entry) {
		// The timing covers the level check, the filters and output(), so slow destinations show
		// up in the interval statistics.
		long startMillis = System.currentTimeMillis();
		if (null != getCurrentConfiguration()) {
			Level level = (Level) entry.get(LevelFields.FIELD_LEVEL);
			// An entry without a level field is dropped silently and counted nowhere.
			if (null != level && isLoggableInternal(level)) {
				if (true == getCurrentConfiguration().getFieldFilter().evaluate(entry)) {
					m_lTotalLogged++;
					output(entry);
				} else {
					m_lTotalFieldFiltered++;
				}
			}
		}
		long elapsedMillis = System.currentTimeMillis() - startMillis;
		// The interval is rolled over before the sample is added, so the sample falls into the
		// interval that is current now.
		resetSpectrometer();
		m_spectrometer.add(elapsedMillis);
	}

	@Override
	public synchronized Map<String, Object> populateMonitorData() {
		Map<String, Object> retVal = new HashMap<>();
		if (null == getCurrentConfiguration()) {
			retVal.put(MD_KEY_ACTIVE, Boolean.FALSE);
			retVal.put(MD_KEY_LEVEL, Level.OFF.toString());
		} else {
			retVal.put(MD_KEY_ACTIVE, Boolean.TRUE);
			retVal.put(MD_KEY_LEVEL, getCurrentConfiguration().getLevel().toString());
		}
		retVal.put(MD_KEY_TYPE, MD_VALUE_FILE);
		retVal.put(MD_KEY_IMPL, getClass().getName());
		retVal.put(MD_KEY_DESTINATION, getDestinationIdentifier());
		retVal.put(MD_KEY_TOTAL_ISLOGGABLE, m_lTotalIsLoggable);
		retVal.put(MD_KEY_TOTAL_LOG, m_lTotalLogged);
		retVal.put(MD_KEY_TOTAL_FIELD_FILTERED, m_lTotalFieldFiltered);
		retVal.put(MD_KEY_TOTAL_STACK_FILTERED, m_lTotalStackFiltered);
		resetSpectrometer();
		// Entry 0 is read as the basic statistics of the current spectrometer only; earlier
		// intervals are not included.
		List<?> lst = m_spectrometer.statistics(Spectrometer.SpectrometerDepth.CURRENT_SPECTROMETER_ONLY);
		retVal.put(MD_KEY_INTERVAL, SPECTROMETER_INTERVAL);
		// Milliseconds elapsed since the current interval began, e.g. start 1000 and now 61000
		// give 60000.
		retVal.put(MD_KEY_INTERVAL_PENETRATION, System.currentTimeMillis() - m_lLastIntervalStart);
		retVal.put(MD_KEY_INTERVAL_LOG_COUNT, ((Spectrometer.BasicStatistics) lst.get(0)).getNumericEventCount());
		retVal.put(MD_KEY_INTERVAL_LOG_MAX, ((Spectrometer.BasicStatistics) lst.get(0)).getMaximum());
		retVal.put(MD_KEY_INTERVAL_LOG_MIN, ((Spectrometer.BasicStatistics) lst.get(0)).getMinimum());
		retVal.put(MD_KEY_INTERVAL_LOG_MEAN, ((Spectrometer.BasicStatistics) lst.get(0)).getMean());
		// After close() there is no current configuration to report on
		if (null != getCurrentConfiguration()) {
			retVal.put(MD_KEY_ID, getConfig().getId());
			retVal.put(MD_KEY_DISPLAY_NAME, getConfig().getDisplayName());
			getCurrentConfiguration().getStackFilter().populateMonitorData(retVal);
			getCurrentConfiguration().getFieldFilter().populateMonitorData(retVal);
			getCurrentConfiguration().getFieldFormatting().populateMonitorData(retVal);
			getCurrentConfiguration().getFieldNameFormatting().populateMonitorData(retVal);
			getCurrentConfiguration().getTimeFormatting().populateMonitorData(retVal);
			getCurrentConfiguration().getOutputFormatting().populateMonitorData(retVal);
		}
		return retVal;
	}

	/**
	 * Populates the construction messages, numbered per level, into the monitor
	 * data.
	 * 
	 * @param retval the monitor data to populate
	 * @param logger the source of the construction messages
	 */
	public static void populateConstructionMessageMonitorData(Map<String, Object> retval,
			HasConstructionMessages logger) {
		// Numbering is kept per level and starts at 0. For example, the second warning is stored
		// under "InitializationWarning.{$LOGGERNUMBER}.1". The {$LOGGERNUMBER} text is put into
		// the key as it stands. Messages of any other level are skipped.
		if (!logger.isEmpty()) {
			int initializationErrorCount = 0;
			int initializationWarningCount = 0;
			int initializationInformationCount = 0;
			for (ConstructionMessage msg : logger.getConstructionMessages()) {
				if (ValidationMessage.Level.ERROR == msg.getLevel()) {
					retval.put(MD_KEY_INITIALIZATION_ERROR + "." + MD_DRIVER_SPECIFIC_REPLACEMENT_TAG + "." + initializationErrorCount,
							msg.getMessage());
					initializationErrorCount++;
				} else if (ValidationMessage.Level.WARNING == msg.getLevel()) {
					retval.put(MD_KEY_INITIALIZATION_WARNING + "." + MD_DRIVER_SPECIFIC_REPLACEMENT_TAG + "." + initializationWarningCount,
							msg.getMessage());
					initializationWarningCount++;
				} else if (ValidationMessage.Level.INFORMATION == msg.getLevel()) {
					retval.put(MD_KEY_INITIALIZATION_INFO + "." + MD_DRIVER_SPECIFIC_REPLACEMENT_TAG + "." + initializationInformationCount,
							msg.getMessage());
					initializationInformationCount++;
				}
			}
		}
	}

	@Override
	public synchronized void resetMonitorData() {
		m_lTotalIsLoggable = 0;
		m_lTotalLogged = 0;
		m_lTotalFieldFiltered = 0;
		m_lTotalStackFiltered = 0;
		// Only the counters and the interval start again; the level and the filters stay as they
		// are.
		m_spectrometer = new Spectrometer(SPECTROMETER_MAX_DATA_POINTS);
		m_lLastIntervalStart = System.currentTimeMillis();
	}

	private void resetSpectrometer() {
		long mscurrentMillis = System.currentTimeMillis();
		// Rolls over only when called, and starts the new interval at the time of the call, not at
		// a fixed boundary. For example, with a start at 0 and the next call at 450000, the new
		// start is 450000.
		if (m_lLastIntervalStart + SPECTROMETER_INTERVAL < mscurrentMillis) {
			m_spectrometer = new Spectrometer(SPECTROMETER_MAX_DATA_POINTS);
			m_lLastIntervalStart = mscurrentMillis;
		}
	}

	/**
	 * Returns true if the configuration provided matches the instance's original
	 * configuration, false otherwise.
	 * 
	 * @param config
	 * @return true if the configuration matches the original configuration, false
	 *         otherwise.
	 */
	@Override
	public boolean isShareable(ConfigDriver config) {
		// Compared with the original configuration, not the current one, so a logger switched to
		// most verbose can still be shared by callers that ask for the original setup.
		return getOriginalConfiguration().getConfig().configEquals(config);
	}

	/**
	 * Set the log level to the most verbose filter arrangement, so that it will be
	 * more conducive to use as a Shared Logger.
	 */
	@Override
	public void setMostVerboseLogLevel() {
		// After close() the most verbose configuration is null, so this falls back to the original
		// configuration and the logger becomes active again.
		setCurrentConfiguration(getMostVerboseConfiguration());
	}

	/**
	 * Revert the log level back to the original configured setup.
	 */
	@Override
	public void revertLogLevel() throws CoreException {
		// The current configuration becomes a fresh copy of the original, so a later setLogLevel
		// leaves the level of the original configuration unchanged.
		this.m_currentConfiguration = new ProcessedConfig(this.m_config);
	}

	protected ProcessedConfig getCurrentConfiguration() {
		return m_currentConfiguration;
	}

	protected void setCurrentConfiguration(ProcessedConfig currentConfiguration) {
		this.m_currentConfiguration = new ProcessedConfig((null != currentConfiguration) ? currentConfiguration : getOriginalConfiguration());
	}

	protected ProcessedConfig getMostVerboseConfiguration() {
		return m_mostVerboseConfiguration;
	}

	protected void setMostVerboseConfiguration(ProcessedConfig mostVerboseConfiguration) {
		this.m_mostVerboseConfiguration = (null != mostVerboseConfiguration) ? mostVerboseConfiguration
				: getOriginalConfiguration();
	}

	/**
	 * Perform the field formatting for the given log entry. The fields are acquired
	 * from the configuration and formatted into the output.
	 * 
	 * @param sb          StringBuilder to write the output to
	 * @param logEntry    the LogEntry to use for the basis of the formatting
	 * @param nameFormat- the format to use for the naming of the entries; not
	 *                    used by this implementation.
	 */
	protected void fieldFormat(StringBuilder sb, LogEntry logEntry, FieldNameFormat nameFormat) {
		// Fields are resolved against each entry before formatting, and output follows the order
		// of the configured field list.
		getCurrentConfiguration().getFieldFormatting().resolveFields(logEntry);
		List<FieldResolvableId> lst = getCurrentConfiguration().getFieldFormatting().getFields();
		if (null != lst && !lst.isEmpty()) {
			for (FieldResolvableId frln : lst) {
				if (frln.isResolved()) {
					IFieldGroup fg = frln.getResolvedGroup();
					// A formattable group writes all of its fields in one call; other groups are
					// written field by field.
					if (fg instanceof IFormattableFieldGroup) {
						IFormattableFieldGroup ffg = (IFormattableFieldGroup) fg;
						sb.append(ffg.format(logEntry, getCurrentConfiguration().getFieldFormattingObjects()));
					} else {
						for (IField f : frln.getResolved()) {
							Object o = logEntry.get(f);
							// Fields with no value in the entry produce no output at all, not even
							// a separator.
							if (null != o) {
								boolean processed = false;
								if (f instanceof IFormattableField) {
									processed = ((IFormattableField) f).format(sb, o,
											getCurrentConfiguration().getFieldFormattingObjects());
								}
								// The field's own formatter returns false to fall back on the
								// metadata formatting.
								if (!processed) {
									sb.append(f.getMetadata().format(o, getCurrentConfiguration().getFieldFormattingObjects()));
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public StringBuilder buildString(StringBuilder sb, int indent) {
		sb.append(StringUtil.getIndent(indent)).append("Console Log:\n");
		StringUtil.toString(sb, "Active (Init successful)", null != getCurrentConfiguration(), indent + 1);
		return sb;
	}

	@Override
	public final String toString() {
		return buildString(new StringBuilder(128), 0).toString();
	}

	/**
	 * Internal class for holding configuration information for resolution and
	 * extended capabilities.
	 */
	protected class ProcessedConfig {
		private final C m_config;
		private final StackFilterConfiguration m_stackFilter;
		private final FieldFilterConfiguration m_fieldFilter;
		private final FieldFormattingConfiguration m_fieldFormatting;
		private final OutputFormatConfiguration m_outputFormatting;
		private final FieldNameFormatConfiguration m_fieldNameFormatting;
		private final TimeFormatConfiguration m_timeFormatting;
		private Level m_level;
		private List<Object> m_fieldFormattingObjects;

		ProcessedConfig(C config) {
			this.m_config = config;
			m_stackFilter = new StackFilterConfiguration(config.getStackFilter());
			m_fieldFilter = new FieldFilterConfiguration(config.getFieldFilter());
			m_fieldFormatting = new FieldFormattingConfiguration(config.getFieldFormatIds());
			m_outputFormatting = new OutputFormatConfiguration(config.getOutputFormat());
			m_fieldNameFormatting = new FieldNameFormatConfiguration(config.getFieldNameFormat());
			m_timeFormatting = new TimeFormatConfiguration(config.getTimeFormat());
			m_level = config.getLevel();
		}

		/**
		 * Shares the filter and formatting objects of the source, but not its level or its cached
		 * formatting objects. The cache is rebuilt on first use.
		 */
		ProcessedConfig(ProcessedConfig c) {
			m_config = c.getConfig();
			m_stackFilter = c.getStackFilter();
			m_fieldFilter = c.getFieldFilter();
			m_fieldFormatting = c.getFieldFormatting();
			m_outputFormatting = c.getOutputFormatting();
			m_fieldNameFormatting = c.getFieldNameFormatting();
			m_timeFormatting = c.getTimeFormatting();
			m_level = c.getLevel();
		}

		public Level getLevel() {
			return m_level;
		}

		public void setLevel(Level level) {
			// A null level becomes OFF, which refuses every entry because OFF is the highest
			// numeric level.
			this.m_level = (null != level) ? level : Level.OFF;
		}

		public C getConfig() {
			return m_config;
		}

		public StackFilterConfiguration getStackFilter() {
			return m_stackFilter;
		}

		public FieldFilterConfiguration getFieldFilter() {
			return m_fieldFilter;
		}

		public FieldFormattingConfiguration getFieldFormatting() {
			return m_fieldFormatting;
		}

		public OutputFormatConfiguration getOutputFormatting() {
			return m_outputFormatting;
		}

		public FieldNameFormatConfiguration getFieldNameFormatting() {
			return m_fieldNameFormatting;
		}

		public TimeFormatConfiguration getTimeFormatting() {
			return m_timeFormatting;
		}

		public List<Object> getFieldFormattingObjects() {
			// Built once per ProcessedConfig, in the order time, field name, output; the
			// components are final, so the cached list stays valid.
			if (null == m_fieldFormattingObjects) {
				m_fieldFormattingObjects = new ArrayList<>();
				getTimeFormatting().getFieldFormattingObjects(m_fieldFormattingObjects);
				getFieldNameFormatting().getFieldFormattingObjects(m_fieldFormattingObjects);
				getOutputFormatting().getFieldFormattingObjects(m_fieldFormattingObjects);
			}
			return m_fieldFormattingObjects;
		}
	}
}
