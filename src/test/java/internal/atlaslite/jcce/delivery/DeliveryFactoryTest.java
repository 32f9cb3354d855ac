/*
 * Checks that deliveries from DeliveryFactory hand their elements to the caller's
 * RecordingSenderFactory, and that a bounded queue refuses extra elements. Each test gets its own
 * single-thread scheduled executor, which reaches the factory through a supplier and is shut down
 * after that test. The random pools are closed once, after all tests have run. The first test
 * covers the immediate, in-memory queue and file queue strategies in turn. The second test fills a
 * queue whose first run is far off, so its contents stay put while the test checks it.
 */
package internal.atlaslite.jcce.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.util.RandomUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests the deliveries that {@link DeliveryFactory} builds for each strategy, with a caller's
 * sender that records what it got.
 */
class DeliveryFactoryTest
{
    /**
     * JUnit gives each test a fresh directory. The persistent configuration puts its queue file
     * here, and the test later checks that the directory is not empty.
     */
    @TempDir
    File m_dir;

    private ScheduledExecutorService m_executor;
    private DeliveryFactory<OctetStringElement> m_factory;

    /**
     * The caller's sender factory, whose senders record what they got.
     */
    private final RecordingSenderFactory m_senders = new RecordingSenderFactory();

    @BeforeEach
    void setUp()
    {
        // A new executor per test keeps the shutdownNow in tearDown from cutting off the next
        // test's runs.
        m_executor = Executors.newSingleThreadScheduledExecutor();
        m_factory = DeliveryFactory.newInstance(OctetStringElement.class);
        // The supplier reads the field when it is called, so it always returns the current test's
        // executor.
        m_factory.setExecutorService(() -> m_executor);
    }

    @AfterEach
    void tearDown()
    {
        // shutdownNow also drops runs scheduled far ahead, such as the one-minute first run in
        // fullQueueRefuses.
        m_executor.shutdownNow();
    }

    /**
     * Stops the random pools that the queue file uses.
     */
    @AfterAll
    static void closeRandom()
    {
        // The pools are static, so they are closed once per class rather than after each test.
        RandomUtil.close(true);
    }

    private static OctetStringElement element(String text)
    {
        // The recorder decodes with UTF-8 too, so each element comes back as the same text.
        return new OctetStringElement(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Waits for the given number of deliveries and returns them.
     */
    private List<String> take(int count) throws InterruptedException
    {
        // Each poll waits up to five seconds and stops on a timeout, so a short result fails the
        // assertion instead of hanging the test. Example: with count 2 and only "t1" sent, take
        // returns ["t1"] after one empty wait.
        List<String> got = new ArrayList<>();
        while (got.size() < count)
        {
            String next = m_senders.getReceived().poll(5, TimeUnit.SECONDS);
            if (null == next)
            {
                break;
            }
            got.add(next);
        }
        return got;
    }

    @Test
    void deliversImmediatelyAndFromQueues() throws Exception
    {
        // A lambda that supplies only the IMMEDIATE strategy is enough for this strategy.
        HasDelivery<OctetStringElement> immediate = m_factory.getDelivery(() -> DeliveryStrategy.IMMEDIATE, m_senders);
        assertTrue(immediate.offer(element("now")));
        // The send has already happened when offer returns, since the queue is read here without
        // waiting.
        assertEquals(List.of("now"), new ArrayList<>(m_senders.getReceived()));
        assertEquals(1, immediate.getSuccessfulSendsCount());
        immediate.close();
        // Clearing the queue leaves take below to see only what the queued deliveries send.
        m_senders.getReceived().clear();

        // A capacity of 0 means no limit, and the first run comes after 10 ms.
        HasDelivery<OctetStringElement> queued = m_factory.getDelivery(new TransientQueueConfiguration(0, 10), m_senders);
        assertTrue(queued instanceof RunnableHasDelivery);
        // accept throws when there is no room, while offer returns false, as fullQueueRefuses
        // shows.
        queued.accept(element("t1"));
        assertTrue(queued.offer(element("t2")));
        assertEquals(List.of("t1", "t2"), take(2));
        assertTrue(queued.close(1000));

        // The file-backed configuration needs the element factory to rebuild elements from the
        // file, plus the temp directory as the path and an identifier for the queue.
        FilePersistentDeliveryConfiguration<OctetStringElement> fileConfig = new FilePersistentDeliveryConfiguration<OctetStringElement>()
        {
            @Override
            public DeliveryStrategy getStrategy()
            {
                return DeliveryStrategy.PERSISTENT;
            }

            @Override
            public ElementFactory<OctetStringElement> getElementFactory()
            {
                return OctetStringElement.getFactory();
            }

            @Override
            public long getExecutionInterval()
            {
                return 10;
            }

            @Override
            public File getPath()
            {
                return m_dir;
            }

            @Override
            public String getIdentifier()
            {
                return "audit-queue";
            }
        };
        HasDelivery<OctetStringElement> persistent = m_factory.getDelivery(fileConfig, m_senders);
        assertTrue(persistent.offer(element("p1")));
        persistent.accept(element("p2"));
        assertEquals(List.of("p1", "p2"), take(2));
        assertTrue(persistent.close(1000));
        // The queue's files stay in the directory after close.
        assertTrue(m_dir.list().length > 0);
    }

    @Test
    void fullQueueRefuses() throws Exception
    {
        // the first run is a minute away, so nothing leaves the queue during the test
        HasDelivery<OctetStringElement> queued = m_factory.getDelivery(new TransientQueueConfiguration(2, 60_000), m_senders);
        // The capacity is 2, so the third element is refused both ways: offer returns false and
        // accept throws.
        assertTrue(queued.offer(element("a")));
        assertTrue(queued.offer(element("b")));
        assertFalse(queued.offer(element("c")));
        assertThrows(DeliveryNoCapacityException.class, () -> queued.accept(element("c")));
        // The queued delivery also implements HasQueuedSize, which reports how many entries it
        // holds.
        assertEquals(2, ((HasQueuedSize) queued).getQueuedSize().getEntryCount());

        // dropping what is queued makes room again
        queued.clear();
        assertTrue(queued.offer(element("c")));
        assertEquals(1, ((HasQueuedSize) queued).getQueuedSize().getEntryCount());
        assertTrue(queued.close(1000));
        // The one queued element was not handed to the sender by close, because the first run was
        // still a minute away.
        assertTrue(m_senders.getReceived().isEmpty());

        // a configuration that does not fit its strategy is a bad argument
        assertThrows(IllegalArgumentException.class, () -> m_factory.getDelivery(() -> DeliveryStrategy.TRANSIENT, m_senders));
    }
}
