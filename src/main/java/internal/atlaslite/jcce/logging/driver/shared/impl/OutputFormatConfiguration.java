package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.List;
import java.util.Map;

public class OutputFormatConfiguration implements HasBuildString {
	private final OutputFormat m_outputFormat;

	/**
	 * <p>
	 * The OutputFormat is a property that will define how the log entries are
	 * formatted for output prior to logging. If nothing is specified, then the
	 * default OutputFormat is 'Raw'.
	 * </p>
	 *
	 * @param outputFormat specific OutputFormat to use when formatting the log
	 *                     entry fields. A `null` value indicating the default
	 *                     OutputFormat of 'Raw' should be used.
	 */
	public OutputFormatConfiguration(OutputFormat outputFormat) {
		// A null format falls back to RAW, so an instance built here never holds a null format,
		// and equals can call equals on it without a null check.
		this.m_outputFormat = (null == outputFormat) ? OutputFormat.RAW : outputFormat;
	}

	/**
	 * Takes the format already defaulted by the source instance; a null argument throws
	 * NullPointerException.
	 */
	public OutputFormatConfiguration(OutputFormatConfiguration c) {
		this.m_outputFormat = c.getOutputFormat();
	}

	public OutputFormat getOutputFormat() {
		return this.m_outputFormat;
	}

	/**
	 * Appends the format to the caller's list instead of returning a new one, so several
	 * configurations can add to one shared list of formatting objects.
	 */
	public void getFieldFormattingObjects(List<Object> objects) {
		if (null != getOutputFormat()) {
			objects.add(getOutputFormat());
		}
	}

	/**
	 * Configuration name the user supplies for this setting; the help text shows it.
	 */
	public static final String FORMAT = "Format";
	public static final String MD_KEY_OUTPUTFORMAT = "DriverSpecific:OutputFormat";

	public void populateMonitorData(Map<String, Object> retval) {
		if (null != getOutputFormat()) {
			retval.put(MD_KEY_OUTPUTFORMAT, getOutputFormat().toString());
		}
	}

	@Override
	public int hashCode() {
		// Built from the same single field equals compares, so equal instances hash alike.
		return HashCodeUtil.hash(0, getOutputFormat());
	}

	@Override
	public boolean equals(Object obj) {
		boolean retVal = false;
		if (this == obj) {
			retVal = true;
		} else if (obj instanceof OutputFormatConfiguration) {
			OutputFormatConfiguration f = (OutputFormatConfiguration) obj;
			// Two instances are equal only when their output formats are equal; the class of the
			// other object is checked by instanceof, so subclasses can match.
			if (getOutputFormat().equals(f.getOutputFormat())) {
				retVal = true;
			}
		}
		return retVal;
	}

	@Override
	public StringBuilder buildString(StringBuilder sb, int indent) {
		StringUtil.toStringSimpleClass(sb, this, indent);
		StringUtil.toString(sb, "OutputFormat", getOutputFormat(), indent + 1);
		return sb;
	}

	@Override
	public final String toString() {
		return buildString(new StringBuilder(), 0).toString();
	}

	/**
	 * Provides help text to guide the user on how to use the configuration
	 * 
	 * <pre>
	 * Format   The output format to use for the log entry.
	 * The value will be one of the following:
	 *    OutputFormat.Raw
	 *    OutputFormat.Readable
	 *    OutputFormat.Parseable
	 *    OutputFormat.XML
	 *    OutputFormat.JSON
	 * If not specified, the default of ${OutputFormat.Raw} will be used.
	 * </pre>
	 * 
	 * @return the help text
	 */
	public static String getHelp() {
		// Lists the ids from getId() rather than enum names, so the help stays in step with the
		// values the ids define.
		StringBuilder sb = new StringBuilder();
		sb.append("\n--OUTPUT FORMAT--\n");
		sb.append("  The output format defines the manner in which the log entry is formatted when logged.\n");
		sb.append("  If this configuration parameter is not included, the default output format value will be").append("\"")
				.append(OutputFormat.RAW.getId()).append("\"").append(".\n");
		sb.append("  To configure the driver's output format, include the single configuration name-value pair:\n");
		sb.append("  The \"name\" will be:\n");
		sb.append("     ").append(FORMAT).append("\n");
		sb.append("  The \"value\" will be one of OutputFormat:\n");
		sb.append("     ").append(OutputFormat.RAW.getId()).append("\n");
		sb.append("     ").append(OutputFormat.READABLE.getId()).append("\n");
		sb.append("     ").append(OutputFormat.PARSEABLE.getId()).append("\n");
		sb.append("     ").append(OutputFormat.XML.getId()).append("\n");
		sb.append("     ").append(OutputFormat.JSON.getId()).append("\n");
		return sb.toString();
	}
}
