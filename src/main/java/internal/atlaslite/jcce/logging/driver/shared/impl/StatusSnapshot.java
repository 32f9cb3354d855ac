package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * <p>A {@code StatusSnapshot} instance represents an external snapshot of
 * internal status of a {@code StatusRecorder}.</p>
 */
public class StatusSnapshot
    implements HasBuildString
{

  /**
   * Number of attempted sends.
   */
  private final int m_attemptedSends;

  /**
   * Number of successful sends.
   */
  private final int m_successfulSends;

  /**
   * Number of failed sends due to exceptions.
   */
  private final int m_failedSendExceptions;

  /**
   * Measurement sample for the most recent measurement cycle.
   */
  private final SpectrometerData m_spectrometerData;

  /**
   * Instantiates a snapshot of the given recorder's current state.
   *
   * @param recorder status recorder from which to take a snapshot
   */
  public StatusSnapshot(
      final StatusRecorder<?, ?> recorder)
  {
    // These getters take no lock themselves; callers use the recorder's read lock, as buildString
    // does, so the counts are consistent.
    m_attemptedSends = recorder.getAttemptedSends();
    m_successfulSends = recorder.getSuccessfulSends();
    m_failedSendExceptions = recorder.getFailedSendExceptions();
    // getSpectrometerData takes the read lock again, which must be re-entrant when the caller
    // already holds it.
    m_spectrometerData = recorder.getSpectrometerData();
  }

  /**
   * Gets the number of attempted sends.
   *
   * @return attempted sends
   */
  public int getAttemptedSends()
  { return m_attemptedSends; }

  /**
   * Gets the number of successful sends.
   *
   * @return successful sends
   */
  public int getSuccessfulSends()
  { return m_successfulSends; }

  /**
   * Gets the number of failed sends (due to exceptions).
   *
   * @return failed sends
   */
  public int getFailedSendExceptions()
  { return m_failedSendExceptions; }

  /**
   * Gets the spectrometer data created at the time this object was created.
   *
   * @return spectrometer data
   */
  public SpectrometerData getSpectrometerData()
  { return m_spectrometerData; }

  @Override
  public StringBuilder buildString(
      final StringBuilder sb,
      final int indent)
  {
    StringUtil.toStringSimpleClass(sb, this, indent);

    StringUtil.toString(
        sb, "Attempted sends", getAttemptedSends(), indent + 1);
    StringUtil.toString(
        sb, "Successful sends", getSuccessfulSends(), indent + 1);
    StringUtil.toString(
        sb, "Failed sends", getFailedSendExceptions(), indent + 1);
    StringUtil.toString(
        sb, getSpectrometerData(), indent + 1);

    return sb;
  }

  @Override
  public final String toString()
  { return buildString(new StringBuilder(), 0).toString(); }

}
