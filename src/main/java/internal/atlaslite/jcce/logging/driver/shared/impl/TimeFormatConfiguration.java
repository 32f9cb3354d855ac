package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * TimeFormatConfiguration represents a single time format for Time/Date
 * field inputs.
 *
 * <p>The time format is simply one java.text.SimpleDateFormat instance.</p>
 */
public class TimeFormatConfiguration
    implements HasBuildString
{

  /**
   * Time format configuration parameter name. The value of {@value} is:
   * {@code "TimeFormat"}
   */
  public static final String TIME_FORMAT = "TimeFormat";

  /**
   * Example output: 2024-01-02T03:04:05.678-0500.
   */
  public static final String DEFAULT_TIME_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
  /**
   * Default time format.
   */
  public static final SimpleDateFormat DEFAULT_TIME_FORMAT
      = new SimpleDateFormat(DEFAULT_TIME_FORMAT_STRING);

  /**
   * Meta Data key.
   */
  public static final String MD_KEY_TIMEFORMAT = "DriverSpecific:TimeDateFormat";

  /**
   * Pattern instance for this time format configuration.
   */
  private final SimpleDateFormat m_timeFormat;

  /**
   * Default constructor.
   *
   * @param dateTimeFormat time format (if {@code null}, empty or invalid, {@link #DEFAULT_TIME_FORMAT} will be used)
   */
  public TimeFormatConfiguration(
      final String dateTimeFormat)
  {
    // Use the supplied format if it is valid; otherwise fall back to the
    // default format.
    SimpleDateFormat sdf;

    if (StringUtil.isDefined(dateTimeFormat))
    {
      // An invalid pattern such as "q" makes the SimpleDateFormat constructor throw
      // IllegalArgumentException, so it falls back to the default instead of failing.
      try
      { sdf = new SimpleDateFormat(dateTimeFormat); }
      catch (IllegalArgumentException e)
      { sdf = (SimpleDateFormat) DEFAULT_TIME_FORMAT.clone(); }
    }
    else
    {
      // If no time format is present, use the default.
      sdf = (SimpleDateFormat) DEFAULT_TIME_FORMAT.clone();
    }

    // Guaranteed to be non-null.
    m_timeFormat = sdf;
  }

  /**
   * Copy constructor.
   *
   * @param tfc time format configuration to copy
   */
  public TimeFormatConfiguration(
      final TimeFormatConfiguration tfc)
  {
    // A new instance is built from the pattern text only, so the locale and time zone of the
    // original are not carried over.
    m_timeFormat = new SimpleDateFormat(tfc.getTimeFormat().toPattern());
  }

  /**
   * Get the time format.
   *
   * @return time format
   */
  public SimpleDateFormat getTimeFormat()
  { return m_timeFormat; }

  /**
   * Add all of the formatting objects stored internally by this configuration
   * to the provided {@code formattingObjects} list.
   *
   * @param formattingObjects non-null list for storing all (Java) formatting
   *                          objects used within this configuration
   */
  public void getFieldFormattingObjects(
      final List<Object> formattingObjects)
  {
    // The time format is the only formatting object held here.
    if (null != getTimeFormat())
      formattingObjects.add(getTimeFormat());
  }

  /**
   * Add the time format to the provided {@code mdMap} for any additional
   * information collected overall during instantiation which is not collected
   * by super-class instances.
   *
   * @param mdMap meta data destination
   */
  public void populateMonitorData(
      final Map<String, Object> mdMap)
  {
    if (null != getTimeFormat() && StringUtil.isDefined(getTimeFormat().toPattern()))
      mdMap.put(MD_KEY_TIMEFORMAT, getTimeFormat().toPattern());
  }

  // // // / / / / / / / / / / / / / / / / / / / /
  // // // Object method overrides
  // // // / / / / / / / / / / / / / / / / / / / /

  @Override
  public int hashCode()
  {
    int h = 0;
    // hashCode and equals delegate to SimpleDateFormat, so two configurations with the same
    // pattern and settings are equal.
    h = HashCodeUtil.hash(h, getTimeFormat());
    return h;
  }

  @Override
  public boolean equals(
      final Object obj)
  {
    if (this == obj)
      return true;
    if (!(obj instanceof TimeFormatConfiguration))
      return false;

    final TimeFormatConfiguration tfc = (TimeFormatConfiguration) obj;

    return getTimeFormat().equals(tfc.getTimeFormat());
  }

  @Override
  public StringBuilder buildString(
      final StringBuilder sb,
      final int indent)
  {
    StringUtil.toStringSimpleClass(sb, this, indent);
    StringUtil.toString(sb, "Time/Date Format", getTimeFormat(), indent + 1);
    return sb;
  }

  @Override
  public final String toString()
  { return buildString(new StringBuilder(), 0).toString(); }

  /**
   * Help for understanding the time format.
   *
   * @return help
   */
  public static String getHelp()
  {
    StringBuilder sb = new StringBuilder();

    sb.append("\n--TIME FORMAT--\n")
      .append("  The time format defines how time based fields are formatted before being logged. To\n")
      .append("  configure the time format, include the single configuration name-value pair:\n")
      .append("  The \"name\" will be:\n")
      .append("     ").append(TimeFormatConfiguration.TIME_FORMAT).append("\n")
      .append("  The \"value\"  must be in the format required by java.text.SimpleDateFormat(). If this\n")
      .append("  configuration parameter is not provided, the default value will be: ").append("\"").append(DEFAULT_TIME_FORMAT_STRING).append("\".\n");

    return sb.toString();
  }

}
