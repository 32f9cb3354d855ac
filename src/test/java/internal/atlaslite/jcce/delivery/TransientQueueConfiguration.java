package internal.atlaslite.jcce.delivery;

/**
 * A caller's in-memory queue settings: a capacity and the interval between delivery runs.
 */
public class TransientQueueConfiguration implements DeliveryQueueConfiguration
{
    private final int m_capacity;
    private final long m_interval;

    /**
     * Creates the settings.
     *
     * @param capacity The most elements the queue holds, 0 for no limit.
     * @param interval Milliseconds before the first run and between runs.
     */
    public TransientQueueConfiguration(int capacity, long interval)
    {
        // Both values are kept as given, with no range check.
        m_capacity = capacity;
        m_interval = interval;
    }

    @Override
    public DeliveryStrategy getStrategy()
    {
        // Always TRANSIENT, so the factory builds an in-memory queue from these settings.
        return DeliveryStrategy.TRANSIENT;
    }

    @Override
    public int getMaximumCapacity()
    {
        return m_capacity;
    }

    @Override
    public long getExecutionInterval()
    {
        return m_interval;
    }
}
