package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.delivery.DeliveryConfiguration;
import internal.atlaslite.jcce.delivery.DeliveryException;
import internal.atlaslite.jcce.delivery.DeliveryFactory;
import internal.atlaslite.jcce.delivery.DeliveryQueueConfiguration;
import internal.atlaslite.jcce.delivery.DeliveryStrategy;
import internal.atlaslite.jcce.delivery.ElementFactory;
import internal.atlaslite.jcce.delivery.FilePersistentDeliveryConfiguration;
import internal.atlaslite.jcce.delivery.HasDelivery;
import internal.atlaslite.jcce.delivery.HasQueuedSize;
import internal.atlaslite.jcce.delivery.OctetStringElement;
import internal.atlaslite.jcce.delivery.PersistentDeliveryConfiguration;
import internal.atlaslite.jcce.delivery.SenderFactory;
import internal.atlaslite.jcce.exception.CoreInitializationException;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.logging.DriverContext;
import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.driver.IAuditingDriverEx;
import internal.atlaslite.jcce.logging.driver.configuration.CacheSizeLimitAction;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigAuditDriver;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigDriver;
import internal.atlaslite.jcce.statistics.spectrometer.Spectrometer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * An abstract auditing driver. Implements the {@code IAuditingDriverEx}
 * interface leaving extenders of this class to simply map a given
 * {@code LogEntry} into an auditable format.
 */
public abstract class AbstractAuditingDriver<
        C extends ConfigAuditDriver,
        S,
        T extends StatusSnapshot> implements IAuditingDriverEx {

    /**
     * Upper bound handed to the spectrometer at construction through
     * getMaxSpectrometerDataPoints(); subclasses override that method rather than this value.
     */
    protected static final int DEFAULT_SPECTROMETER_MAX_DATA_POINTS = 200;

    /**
     * Spectrometer window in milliseconds: 300 * 1000 is 300000 ms, so five minutes per
     * measurement interval.
     */
    protected static final long DEFAULT_SPECTROMETER_INTERVAL = 300 * 1000;

    /**
     * Longest time in milliseconds, here 10000 ms or ten seconds, that close() lets the delivery
     * spend shutting down.
     */
    protected static final long DEFAULT_MAX_SHUTDOWN_WAIT = 10 * 1000;

    private final C m_config;

    private final DriverContext m_context;

    private final StatusRecorder<S, T> m_recorder;

    private final HasDelivery<OctetStringElement> m_messageDelivery;

    private final DeliveryConfiguration m_deliveryConfig;

    private final Spectrometer m_spectrometer;

    /**
     * The time the last spectrometer measurement interval started. Initialized
     * at construction and moved forward whenever the spectrometer is reset.
     */
    private long m_lLastIntervalStart;

    private long m_lTotalIsAuditable = 0;

    private long m_lTotalAudited = 0;

    private long m_lTotalIOExceptions = 0;

    /**
     * This is the driver level status. It is set to true once the constructor
     * has set up the message delivery and set to false once the driver is
     * closed.
     */
    private boolean m_active;

    /**
     * Builds the spectrometer and recorder before delivery, so overridden getters and
     * newRecorder() run while subclass fields are still unset. Any failure, including a failure
     * from newRecorder(), ends up as a CoreInitializationException.
     */
    protected AbstractAuditingDriver(final C config,
            final DriverContext context) throws CoreInitializationException {
        m_config = config;
        m_context = context;
        // getMaxSpectrometerDataPoints() is an overridable call made during construction; an
        // override must not depend on subclass state.
        m_spectrometer = new Spectrometer(getMaxSpectrometerDataPoints());
        // The first measurement interval starts now, so resetSpectrometer() will not reset until
        // getSpectrometerInterval() milliseconds have passed.
        m_lLastIntervalStart = System.currentTimeMillis();
        m_recorder = newRecorder();
        try {
            DeliveryConfiguration deliverConfig = getConfig().getDeliveryConfiguration(
                    OctetStringElement.getFactory());
            /*
             * Special handling of file queue delivery: if no explicit path is
             * configured, the driver context's default log directory is used.
             */
            if (deliverConfig instanceof FilePersistentDeliveryConfiguration) {
                final FilePersistentDeliveryConfiguration<OctetStringElement> fout
                        = (FilePersistentDeliveryConfiguration<OctetStringElement>) deliverConfig;

                // File queue configurations are wrapped so that a null path falls back to the
                // context's default log directory; every other setting passes through unchanged.
                deliverConfig = new FileDeliveryConfigWrapper(fout, context);
            }
            m_deliveryConfig = deliverConfig;
            // The delivery is built from the wrapped configuration, so it sees the default log
            // directory when no path is configured.
            m_messageDelivery = DeliveryFactory.newInstance(
                    OctetStringElement.class).getDelivery(m_deliveryConfig, getSenderFactory());
            // Active is set only after delivery creation succeeds; if construction throws, no
            // instance exists to audit.
            m_active = true;
        } catch (final Throwable t) {
            // Catching Throwable means even runtime errors and Errors from configuration or
            // delivery setup surface as one initialization exception.
            throw new CoreInitializationException(new LoggableMessage(
                    "Unexpected error initializing driver.", Level.SEVERE), t);
        }
    }

    protected abstract StatusRecorder<S, T> newRecorder();

    protected abstract SenderFactory<OctetStringElement> getSenderFactory();

    protected C getConfig() {
        return m_config;
    }

    protected DriverContext getContext() {
        return m_context;
    }

    /**
     * Parent driver status recorder.
     *
     * @return the status recorder
     */
    protected StatusRecorder<S, T> getRecorder() {
        return m_recorder;
    }

    protected HasDelivery<OctetStringElement> getMessageDelivery() {
        return m_messageDelivery;
    }

    protected DeliveryConfiguration getDeliveryConfig() {
        return m_deliveryConfig;
    }

    protected Spectrometer getSpectrometer() {
        return m_spectrometer;
    }

    protected long getMaxShutdownWait() {
        return DEFAULT_MAX_SHUTDOWN_WAIT;
    }

    /**
     * Get the maximum number of spectrometry data points that should be taken.
     * This sets the upper limit on how big the spectrometer size may grow.
     *
     * @return The maximum number of spectrometry data points.
     */
    protected int getMaxSpectrometerDataPoints() {
        return DEFAULT_SPECTROMETER_MAX_DATA_POINTS;
    }

    /**
     * Get the spectrometer measurement interval. The measurement interval
     * defines what the smallest measurement window is when finding the
     * highest/lowest measurement within a window.
     *
     * @return the measurement interval in milliseconds.
     */
    protected long getSpectrometerInterval() {
        return DEFAULT_SPECTROMETER_INTERVAL;
    }

    /**
     * This is the driver level status. It is true once the driver has been
     * constructed and false after it has been closed.
     *
     * @return the current driver level active state.
     */
    protected boolean isActive() {
        return m_active;
    }

    /**
     * Set the active state as inactive.
     */
    protected void setInactive() {
        m_active = false;
    }

    /**
     * Map the given {@code LogEntry} into a byte array in format that can be
     * audited by this auditing driver.
     *
     * @param entry - The entry that needs to be mapped.
     *
     * @return the formatted data to be audited.
     */
    protected abstract byte[] toAuditData(LogEntry entry) throws IOException;

    /**
     * Filter the given Logger name and {@code Level}.
     *
     * @param pszLoggerName - The Logger name.
     *
     * @param level - The level of the Log Entry.
     *
     * @return True if the Logger name and level make this driver not auditable,
     * false otherwise.
     */
    protected abstract boolean isFiltered(final String pszLoggerName,
            final Level level);

    /**
     * Filter the given {@code LogEntry}.
     *
     * @param entry - The {@code LogEntry} to filter.
     *
     * @return True if the {@code LogEntry} is filtered, false otherwise.
     */
    protected abstract boolean isFiltered(final LogEntry entry);

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isShareable(ConfigDriver config) {
        return getConfig().configEquals(config);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        // The driver is marked inactive before closing delivery, so audit() and isAuditable() stop
        // taking entries while the shutdown wait runs.
        setInactive();
        try {
            // Waits at most getMaxShutdownWait() milliseconds for the delivery to close; a
            // DeliveryException here is swallowed, and close() always returns normally.
            getMessageDelivery().close(getMaxShutdownWait());
        } catch (final DeliveryException de) {
            ;
        }
    }

    /**
     * @inherit
     */
    @Override
    public boolean isAuditable(final String pszLoggerName, final Level level) {
        // This counts every call, including calls made while the driver is inactive or the entry
        // is filtered out.
        m_lTotalIsAuditable++;
        // The level test uses numeric level values; for example, a configured INFO (800) accepts
        // WARNING (900) and rejects FINE (500).
        return isActive()
                && level.intValue() >= getConfig().getLevel().intValue()
                && !isFiltered(pszLoggerName, level);
    }

    /**
     * @inherit
     */
    @Override
    public void audit(final LogEntry entry) {
        // Inactive drivers and filtered entries are ignored without touching any counter or the
        // spectrometer.
        if (isActive() && !isFiltered(entry)) {
            final OctetStringElement element;
            // The start time is taken before mapping, so the recorded delta includes toAuditData()
            // as well as the offer or offers.
            final long now = System.currentTimeMillis();
            try {
                element = new OctetStringElement(
                        toAuditData(entry));
                boolean addElement = true;

                // A rejected offer counts as not audited unless the single retry below succeeds;
                // the element is never offered more than twice.
                if (false == getMessageDelivery().offer(element)) {
                    addElement = false;

                    /*
                     * The offer failed. Unless the cache size limit action is
                     * STOP, drop the cached elements and retry the offer once.
                     */
                    if (getDeliveryConfig() instanceof DeliveryQueueConfiguration
                            && ((DeliveryQueueConfiguration) getDeliveryConfig()).getCacheSizeLimitAction() != CacheSizeLimitAction.STOP) {
                        try {
                            // A failed clear is only logged, and the retry offer still runs
                            // afterward.
                            getMessageDelivery().clear();
                        } catch (final Throwable t) {
                            getContext().getLogger().logWarning(
                                    "Audit driver unable to drop cached audits: "
                                    + t.toString());
                        }
                        if (getMessageDelivery().offer(element)) {
                            addElement = true;
                        }
                    }
                }
                if (addElement) {
                    // TotalAudited counts only elements that an offer accepted.
                    m_lTotalAudited++;
                }
            } catch (final DeliveryException | IOException e) {
                // Both delivery and mapping failures count here. Any other exception propagates to
                // the caller, but the finally block still records the timing.
                m_lTotalIOExceptions++;
            } finally {
                final long delta = System.currentTimeMillis() - now;
                // The interval is rolled over before the measurement is added, so a sample taken
                // after expiry starts the new window rather than being discarded.
                resetSpectrometer();
                getSpectrometer().add(delta);
            }
        }
    }

    /**
     * @inherit
     */
    @Override
    public void resetMonitorData() {
        // TotalIOExceptions is not reset here; only the audit counters, the spectrometer window
        // and the send statistics restart.
        m_lTotalIsAuditable = 0;
        m_lTotalAudited = 0;
        getSpectrometer().reset();
        m_lLastIntervalStart = System.currentTimeMillis();
        getMessageDelivery().resetSendStatistics();
    }

    /**
     * This method resets the spectrometer when the measurement interval that
     * started at the last interval start has expired, and starts a new
     * interval.
     */
    protected void resetSpectrometer() {
        final long now = System.currentTimeMillis();
        // The check is strict: a reset happens only once now is past start + interval. With a
        // 300000 ms interval started at t, the first reset comes at t + 300001 or later.
        if ((m_lLastIntervalStart + getSpectrometerInterval()) < now) {
            getSpectrometer().reset();
            m_lLastIntervalStart = now;
        }
    }

    /**
     * Extenders implement this method adding parental driver specific data
     * to the given <code>data</code> map. This map was obtained by the
     * {@code AbstractAuditingDriver} base auditing driver class for the parental
     * auditing driver.
     *
     * @param data - The map where parental driver specific monitor data may be
     * added into.
     *
     * @param snapshot current snapshot data for the driver.
     */
    protected abstract void addMonitorData(
            final Map<String, Object> data, T snapshot);

    /**
     * {@inheritDoc}
     */
    @Override
    public final Map<String, Object> populateMonitorData() {

        final Map<String, Object> data = new HashMap<>();
        data.put(MD_KEY_ACTIVE, isActive());
        data.put(MD_KEY_TYPE, MD_VALUE_AUDIT);
        data.put(MD_KEY_IMPL, getClass().getName());
        data.put(MD_KEY_TOTAL_ISAUDITABLE, m_lTotalIsAuditable);
        data.put(MD_KEY_TOTAL_AUDITED, m_lTotalAudited);

        // The interval is rolled over first, so the reported window never covers an expired
        // interval.
        resetSpectrometer();
        // The values put here are overwritten a few lines below by the spectrometer data under the
        // same keys.
        data.put(MD_KEY_INTERVAL, getSpectrometerInterval());
        data.put(MD_KEY_INTERVAL_PENETRATION, (System.currentTimeMillis() - m_lLastIntervalStart));

        final SpectrometerData spectData = new SpectrometerData(
                getSpectrometer(), m_lLastIntervalStart, getSpectrometerInterval());

        data.put(MD_KEY_INTERVAL, spectData.getIntervalDuration());
        data.put(MD_KEY_INTERVAL_PENETRATION, spectData.getIntervalPenetration());
        data.put(MD_KEY_INTERVAL_LOG_COUNT, spectData.getIntervalCount());
        data.put(MD_KEY_INTERVAL_LOG_MAX, spectData.getIntervalMax());
        data.put(MD_KEY_INTERVAL_LOG_MIN, spectData.getIntervalMin());
        data.put(MD_KEY_INTERVAL_LOG_MEAN, spectData.getIntervalMean());

        data.put(MD_KEY_SENDS_ATTEMPTED, getMessageDelivery().getAttemptedSendsCount());
        data.put(MD_KEY_SENDS_SUCCESSFUL, getMessageDelivery().getSuccessfulSendsCount());
        data.put(MD_KEY_SENDS_FAILED, getMessageDelivery().getFailedSendsCount());
        data.put(MD_KEY_SENDER_CONNECTS_FAILED, getMessageDelivery().getFailedConnectsCount());

        // The recorder's own spectrometer data describes send timing, separate from the audit-call
        // timing above.
        final StatusSnapshot snapshot = getRecorder().getSnapshot();

        final SpectrometerData measured = snapshot.getSpectrometerData();

        data.put(MD_KEY_SEND_INTERVAL, measured.getIntervalDuration());
        data.put(MD_KEY_SEND_INTERVAL_PENETRATION, measured.getIntervalPenetration());
        data.put(MD_KEY_SEND_INTERVAL_COUNT, measured.getIntervalCount());
        data.put(MD_KEY_SEND_INTERVAL_MAX, measured.getIntervalMax());
        data.put(MD_KEY_SEND_INTERVAL_MIN, measured.getIntervalMin());
        data.put(MD_KEY_SEND_INTERVAL_MEAN, measured.getIntervalMean());

        // Queue statistics are reported only for deliveries that expose a queued size. A
        // DeliveryException during that lookup is recorded under MonitorError instead of failing
        // the whole report.
        if (getMessageDelivery() instanceof HasQueuedSize) {
            try {
                final HasQueuedSize.QueuedSize queuedSize = ((HasQueuedSize) getMessageDelivery()).
                        getQueuedSize();

                data.put(MD_KEY_EVENTS_QUEUED, queuedSize.getEntryCount());
                data.put(MD_KEY_BYTES_QUEUED, queuedSize.getSize());
                if (queuedSize instanceof PersistentDeliveryConfiguration.PersistentQueuedSize) {
                    final String pszQueueFilename = ((PersistentDeliveryConfiguration.PersistentQueuedSize) queuedSize).
                            getFilename();
                    // The filename key is left out rather than stored as null.
                    if (pszQueueFilename != null) {
                        data.put(MD_KEY_QUEUE_FILENAME, pszQueueFilename);
                    }
                    data.put(MD_KEY_QUEUE_FILE_SIZE, ((PersistentDeliveryConfiguration.PersistentQueuedSize) queuedSize).
                            getFileSize());
                    data.put(MD_KEY_QUEUE_FILE_MAX_SIZE, ((PersistentDeliveryConfiguration.PersistentQueuedSize) queuedSize).
                            getFileMaxSize());
                }
            } catch (final DeliveryException de) {
                data.put(MD_KEY_MONITOR_ERROR, de.toString());
            }
        }

        // The unchecked cast relies on newRecorder() returning a recorder whose snapshots are of
        // type T.
        addMonitorData(data, (T) snapshot);
        // The configuration's entries are added last, so any key it shares with earlier entries
        // takes the configuration's value.
        getConfig().populateMonitorData(data);

        return data;
    }

    /**
     * A configuration wrapper used for work with file based queue persistence.
     * This wrapper decorates a persistent file queue configuration so that, if
     * the configured path is absent, the context's default log directory is
     * used instead.
     */
    private static class FileDeliveryConfigWrapper implements
            FilePersistentDeliveryConfiguration<OctetStringElement> {

        private final FilePersistentDeliveryConfiguration<OctetStringElement> m_delegate;

        private final DriverContext m_context;

        private FileDeliveryConfigWrapper(
                FilePersistentDeliveryConfiguration<OctetStringElement> delegate,
                DriverContext context) {
            m_delegate = delegate;
            m_context = context;
        }

        protected FilePersistentDeliveryConfiguration<OctetStringElement> getDelegate() {
            return m_delegate;
        }

        protected DriverContext getContext() {
            return m_context;
        }

        @Override
        public int getInitialCapacity() {
            return getDelegate().getInitialCapacity();
        }

        @Override
        public int getMaximumCapacity() {
            return getDelegate().getMaximumCapacity();
        }

        @Override
        public long getMaximumStorageSize() {
            return getDelegate().getMaximumStorageSize();
        }

        @Override
        public boolean isDeleteOnExit() {
            return getDelegate().isDeleteOnExit();
        }

        @Override
        public ElementFactory<OctetStringElement> getElementFactory() {
            return getDelegate().getElementFactory();
        }

        @Override
        public CacheSizeLimitAction getCacheSizeLimitAction() {
            return getDelegate().getCacheSizeLimitAction();
        }

        @Override
        public long getExecutionInterval() {
            return getDelegate().getExecutionInterval();
        }

        @Override
        public boolean isAllowApplicationSharedDelivery() {
            return getDelegate().isAllowApplicationSharedDelivery();
        }

        @Override
        public boolean isAllowContainerSharedDelivery() {
            return getDelegate().isAllowContainerSharedDelivery();
        }

        @Override
        public DeliveryStrategy getStrategy() {
            return getDelegate().getStrategy();
        }

        @Override
        public File getPath() throws CoreInitializationException {
            File path = getDelegate().getPath();
            // A null configured path falls back to the context default directory; a non-null path
            // is returned as given.
            if (path == null) {
                path = getContext().getDefaultLogDir();
            }
            return path;
        }

        @Override
        public String getIdentifier() {
            return getDelegate().getIdentifier();
        }
    };
}
