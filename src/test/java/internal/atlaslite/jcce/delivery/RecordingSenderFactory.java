/*
 * Records every sent element as UTF-8 text in one LinkedBlockingQueue that all of its senders
 * share. The test thread can poll that queue with a timeout while delivery threads add to it. Both
 * the factory and each sender report themselves thread-safe.
 */
package internal.atlaslite.jcce.delivery;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A caller's thread-safe sender factory whose senders record each element as UTF-8 text.
 */
public class RecordingSenderFactory implements SenderFactory<OctetStringElement>
{
    /**
     * The queue is unbounded, so add neither blocks nor fails.
     */
    private final BlockingQueue<String> m_received = new LinkedBlockingQueue<>();

    /**
     * Returns what the senders got, in order.
     *
     * @return The texts of the elements sent.
     */
    public BlockingQueue<String> getReceived()
    {
        return m_received;
    }

    @Override
    public boolean isSenderThreadSafe()
    {
        return true;
    }

    @Override
    public boolean isSameDestination(SenderFactory<?> other)
    {
        // Only this very instance counts as the same destination.
        return other == this;
    }

    @Override
    public Sender<OctetStringElement> newSender()
    {
        return new Sender<OctetStringElement>()
        {
            @Override
            public boolean isThreadSafe()
            {
                return true;
            }

            @Override
            public void send(OctetStringElement element)
            {
                m_received.add(new String(element.toOctetString(), StandardCharsets.UTF_8));
            }

            @Override
            public void cleanup()
            {
            }
        };
    }

    @Override
    public Class<? extends Sender<OctetStringElement>> getSenderClass()
    {
        return null;
    }
}
