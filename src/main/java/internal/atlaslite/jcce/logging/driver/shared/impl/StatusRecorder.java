package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.delivery.HasStatusReporting;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.NullCommonLogger;
import internal.atlaslite.jcce.logging.driver.HasRecordSendDuration;
import internal.atlaslite.jcce.statistics.spectrometer.Spectrometer;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * <p> A StatusRecorder object stores some basic statistical information related
 * to its successful/unsuccessful requests and requests' various processing
 * times. All statistical information MAY be reset on demand by calling the
 * {@link #reset()} method.</p>
 *
 * <p> Access to all of these statistics are synchronized using the read-write
 * lock accessible via the {@link #getLock()} method. Care must be taken to
 * synchronize any access to these statistics or to get stateful indications of
 * the values.</p>
 *
 * @param <T> type of status object being recorded
 * @param <S> type of status snapshot being held for future reference
 */
public abstract class StatusRecorder<T, S extends StatusSnapshot>
    implements HasStatusReporting.HasStatusRecording<T>,
               HasRecordSendDuration,
               HasBuildString
{

  /**
   * Lock to control access to internal data members across threads.
   */
  private final ReadWriteLock m_lock = new ReadWriteLock();

  /**
   * Default maximum number of data points for the spectrometer.
   */
  protected static final int DEFAULT_SPECTROMETER_MAX_DATA_POINTS = 200;

  /**
   * Default duration for a single measurement interval within the
   * spectrometer (in milliseconds).
   */
  protected static final long DEFAULT_SPECTROMETER_INTERVAL = 300000L;

  /**
   * Logger for any information this recorder mechanism may want to write out to
   * the local logger.
   */
  private final CommonLogger m_logger;

  /**
  * Spectrometer.
  */
  private final Spectrometer m_spectrometer;

  /**
   * Time when the last spectrometer measurement cycle was initialized.
   */
  private long m_lastIntervalStart;

  /**
   * Number of attempted sends.
   */
  private int m_attemptedSends;

  /**
   * Number of successful sends.
   */
  private int m_successfulSends;

  /**
   * Number of failed sends due to exceptions.
   */
  private int m_failedSendExceptions;

  /**
   * Instantiates an object with an empty state.
   */
  public StatusRecorder()
  { this(null); }

  /**
   * Instantiates an object with an empty state.
   *
   * @param logger (optional) local diagnostic logger
   */
  public StatusRecorder(
      final CommonLogger logger)
  {
    m_logger = null != logger ? logger : NullCommonLogger.INSTANCE;
    // This calls an overridable method from the constructor, so a subclass override runs before
    // the subclass's own fields are set; it should return a constant.
    m_spectrometer = new Spectrometer(getMaxSpectrometerDataPoints());
    // The first measurement interval starts at construction.
    m_lastIntervalStart = System.currentTimeMillis();
  }

  /**
   * Get the logger.
   *
   * @return logger
   */
  protected CommonLogger getLogger()
  { return m_logger; }

  /**
   * This method returns the maximum number of data points for the spectrometer
   * to collect in a measurement cycle. The default implementation provides
   * {@link StatusRecorder#DEFAULT_SPECTROMETER_MAX_DATA_POINTS} as the
   * default value.
   *
   * @return maximum number of data points
   */
  protected int getMaxSpectrometerDataPoints()
  { return DEFAULT_SPECTROMETER_MAX_DATA_POINTS; }

  /**
   * This method returns the interval within each measurement cycle of the
   * spectrometer that it will start a new one. The default implementation
   * provides {@link StatusRecorder#DEFAULT_SPECTROMETER_INTERVAL} as the
   * default value.
   *
   * @return new measurement cycle duration
   */
  protected long getSpectrometerInterval()
  { return DEFAULT_SPECTROMETER_INTERVAL; }

  /**
   * <p> This method returns the general read-write lock for this
   * {@code StatusRecorder} instance.</p>
   *
   * @return lock
   */
  protected ReadWriteLock getLock()
  { return m_lock; }

  /**
   * <p>Get the spectrometer.</p>
   *
   * @return spectrometer instance
   */
  protected Spectrometer getSpectrometer()
  { return m_spectrometer; }

  @Override
  public void recordSendDuration(
      final long elapsed)
  {
    final long ts = System.currentTimeMillis();
    try (ReadWriteLock.LockState l = getLock().lockForWrite())
    {
      // Has it been long enough that we want to clear the spectrometer for a
      // new time interval?
      if ((ts - m_lastIntervalStart) > getSpectrometerInterval())
      {
        getSpectrometer().reset();
        m_lastIntervalStart = ts;
      }

      getSpectrometer().add(elapsed);
    }
  }

  @Override
  public void receiveReport(
      final T report,
      final Throwable t)
  {
    // The counters are updated under the write lock, and logReport runs after the lock is released
    // so that logging never holds it.
    try (ReadWriteLock.LockState l = getLock().lockForWrite())
    {
      // These are plain int counters and wrap to negative after Integer.MAX_VALUE sends.
      m_attemptedSends++;
      if (null == t)
        m_successfulSends++;
      else
        m_failedSendExceptions++;
    }

    // Allow an opportunity to log any output based on whether the specified
    // report was successful or not.
    logReport(report, t);
  }

  /**
   * <p>Handle any additional operations, such as logging or alerting the
   * administrator of successful and/or failed reports.</p>
   *
   * @param report status report being recorded
   * @param t (optional) any failure information related to the status report;
   *          if this parameter is null, then the report is considered to have
   *          been successfully reported
   */
  protected void logReport(
      final T report,
      final Throwable t)
  {
    if ((null != t) && getLogger().isLoggableWarning())
      getLogger().logWarning("Error sending data", t);
  }

  /**
   * Resets the contents of the tally. This method is thread-safe.
   */
  public void reset()
  {
    try (ReadWriteLock.LockState l = getLock().lockForWrite())
    {
      m_attemptedSends = 0;
      m_successfulSends = 0;
      m_failedSendExceptions = 0;
      getSpectrometer().reset();
      // A reset also restarts the interval clock, so the next interval is measured from this
      // moment.
      m_lastIntervalStart = System.currentTimeMillis();
    }
  }

  /**
   * Gets the number of attempted sends. Care must be taken to synchronize this
   * value with other internal measurements.
   *
   * @return attempted sends
   */
  protected int getAttemptedSends()
  { return m_attemptedSends; }

  /**
   * Gets the number of successful sends. Care must be taken to synchronize this
   * value with other internal measurements.
   *
   * @return successful sends
   */
  protected int getSuccessfulSends()
  { return m_successfulSends; }

  /**
   * Gets the number of failed sends (due to exceptions). Care must be taken to
   * synchronize this value with other internal measurements.
   *
   * @return failed sends
   */
  protected int getFailedSendExceptions()
  { return m_failedSendExceptions; }

  /**
   * Gets a snapshot of the spectrometer's current data and returns it as a
   * {@link SpectrometerData} instance. This method is thread safe.
   *
   * @return spectrometer data
   */
  protected SpectrometerData getSpectrometerData()
  {
    try (ReadWriteLock.LockState l = getLock().lockForRead())
    {
      // The read lock keeps a concurrent reset or interval roll-over out while the data is copied.
      return new SpectrometerData(
          getSpectrometer(), m_lastIntervalStart, getSpectrometerInterval());
    }
  }

  /**
   * Return a snapshot of the current status of this request recorder.
   *
   * @return status snapshot
   */
  public abstract S getSnapshot();

  @Override
  public StringBuilder buildString(
      final StringBuilder sb,
      final int indent)
  {
    StringUtil.toStringSimpleClass(sb, this, indent);

    final S snapshot;
    try (ReadWriteLock.LockState l = getLock().lockForRead())
    {
      // getSnapshot runs under the read lock so that the three counters are read together and
      // agree with each other.
      snapshot = getSnapshot();
    }

    StringUtil.toString(
        sb, "Attempted sends", snapshot.getAttemptedSends(), indent + 1);
    StringUtil.toString(
        sb, "Successful sends", snapshot.getSuccessfulSends(), indent + 1);
    StringUtil.toString(
        sb, "Send exceptions", snapshot.getFailedSendExceptions(), indent + 1);

    return sb;
  }

  @Override
  public final String toString()
  { return buildString(new StringBuilder(), 0).toString(); }

}
