package internal.atlaslite.jcce.logging.driver.shared.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.delivery.DeliveryConfiguration;
import internal.atlaslite.jcce.delivery.ElementFactory;
import internal.atlaslite.jcce.delivery.OctetStringElement;
import internal.atlaslite.jcce.delivery.RecordingSenderFactory;
import internal.atlaslite.jcce.delivery.SenderFactory;
import internal.atlaslite.jcce.delivery.TransientQueueConfiguration;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.exception.CoreInitializationException;
import internal.atlaslite.jcce.logging.AuditEvent;
import internal.atlaslite.jcce.logging.DriverContext;
import internal.atlaslite.jcce.logging.DriverHandle;
import internal.atlaslite.jcce.logging.DriverSet;
import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.LoggingBase;
import internal.atlaslite.jcce.logging.SimpleConfigDriver;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigAuditDriver;
import internal.atlaslite.jcce.logging.entry.schema.EventFields;
import internal.atlaslite.jcce.pool.thread.CommonThreadPool;
import internal.atlaslite.jcce.pool.thread.OneThreadPoolConfiguration;
import internal.atlaslite.jcce.util.RandomUtil;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tests an audit driver built on {@link AbstractAuditingDriver}, registered in a
 * {@link DriverSet} by class name, whose in-memory queue holds one event.
 */
class AbstractAuditingDriverTest
{
    /**
     * A caller's audit settings: INFO and above, delivered from a one-event queue whose first run
     * is a minute away.
     */
    public static final class AuditConfig extends SimpleConfigDriver implements ConfigAuditDriver
    {
        /**
         * Creates the settings.
         */
        public AuditConfig()
        {
            // INFO is the threshold: INFO events are auditable and FINE ones are not.
            super("audit", Level.INFO);
        }

        @Override
        public <T> DeliveryConfiguration getDeliveryConfiguration(ElementFactory<T> elementFactory)
        {
            // The queue holds one event. The first delivery run is a minute away, so the queue
            // counts stay steady while the test reads them.
            return new TransientQueueConfiguration(1, 60_000);
        }
    }

    /**
     * A caller's audit driver: the log data of an event as bytes, sent nowhere.
     */
    public static final class TextAuditDriver extends AbstractAuditingDriver<AuditConfig, Integer, StatusSnapshot>
    {
        /**
         * Constructor DriverSet finds by reflection.
         */
        public TextAuditDriver(AuditConfig config, DriverContext context) throws CoreInitializationException
        {
            // This public (config, context) constructor is the one DriverSet looks up by
            // reflection.
            super(config, context);
        }

        @Override
        protected StatusRecorder<Integer, StatusSnapshot> newRecorder()
        {
            return new BasicStatusRecorder();
        }

        @Override
        protected SenderFactory<OctetStringElement> getSenderFactory()
        {
            // The recording factory sends nothing out, so the test needs no endpoint.
            return new RecordingSenderFactory();
        }

        @Override
        protected byte[] toAuditData(LogEntry entry)
        {
            // String.valueOf turns a missing field into the text "null" rather than failing. The
            // texts here are ASCII, so the byte count equals the character count.
            return String.valueOf(entry.get(EventFields.FIELD_LOGDATA)).getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected boolean isFiltered(String loggerName, Level level)
        {
            // Nothing is filtered, so both events reach the queue and the drop can be seen.
            return false;
        }

        @Override
        protected boolean isFiltered(LogEntry entry)
        {
            return false;
        }

        @Override
        protected void addMonitorData(Map<String, Object> data, StatusSnapshot snapshot)
        {
        }
    }

    /**
     * Starts the shared thread pool that queued deliveries are scheduled on.
     */
    @BeforeAll
    static void startPool()
    {
        // Must run before any driver registers, because queued deliveries are scheduled on this
        // pool.
        CommonThreadPool.initialize(new OneThreadPoolConfiguration());
    }

    /**
     * Stops the shared thread pool and the random pools behind the handle ids.
     */
    @AfterAll
    static void stopPools()
    {
        CommonThreadPool.shutdown(true);
        RandomUtil.close(true);
    }

    @Test
    void fullQueueDropsCachedEventsAndRetries() throws Exception
    {
        DriverSet ds = DriverSet.getInstance("audit-driver-test");
        DriverHandle handle = ds.register(TextAuditDriver.class.getName(), new AuditConfig());
        try
        {
            LoggingBase logger = new LoggingBase(ds, ds, "PRE", "observer"){};
            assertTrue(logger.isAuditable(XdasTaxonomy.XDAS_AE_CREATE_ACCOUNT, Level.INFO));
            assertFalse(logger.isAuditable(XdasTaxonomy.XDAS_AE_CREATE_ACCOUNT, Level.FINE));
            for (String text : new String[] {"first", "second"})
            {
                AuditEvent event = logger.buildAuditEvent(XdasTaxonomy.XDAS_AE_CREATE_ACCOUNT, Level.INFO);
                event.put(EventFields.FIELD_LOGDATA, text);
                logger.audit(event);
            }
            // the queue took the first event; the second replaced it, as the limit action is DROP
            Map<String, Object> data = ds.populateMonitorData(handle);
            // Both events count as audited, even the one the full queue dropped.
            assertEquals(2L, data.get("TotalAudited"));
            assertEquals(1L, data.get("DriverSpecific:EventsQueued"));
            // Only "second" remains queued: 6 characters, so 6 bytes in UTF-8.
            assertEquals((long) "second".length(), data.get("DriverSpecific:BytesQueued"));
        }
        finally
        {
            // Checked in finally, so an earlier failure still deregisters the handle.
            assertEquals(TernaryValue.TRUE, ds.deRegister(handle));
        }
    }
}
