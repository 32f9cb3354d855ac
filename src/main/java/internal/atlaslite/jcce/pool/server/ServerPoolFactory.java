/*
 * Builds server pools through one shared instance. An empty server list is rejected, a single
 * server gets a SingleServerPool, and two or more get a MultiServerPool. The overload without an
 * interval passes 0, which for MultiServerPool means no heartbeats are scheduled.
 */
package internal.atlaslite.jcce.pool.server;

import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;

public abstract class ServerPoolFactory
{
    /**
     * Created when the class loads and returned by every getInstance call.
     */
    private final static ServerPoolFactory SINGLETON = new ServerPoolFactoryImpl();

    protected ServerPoolFactory()
    {
    }

    public static ServerPoolFactory getInstance()
    {
        return SINGLETON;
    }

    public <T extends ServerPoolMember> ServerPool<T> newServerPool(final Collection<? extends T> servers, final String poolName,
            final CommonLogger logger)
    {
        return newServerPool(servers, poolName, 0L, logger);
    }

    public abstract <T extends ServerPoolMember> ServerPool<T> newServerPool(final Collection<? extends T> servers, final String poolName,
            final long heartbeatInterval, final CommonLogger logger);

    private static class ServerPoolFactoryImpl extends ServerPoolFactory
    {
        ServerPoolFactoryImpl()
        {
            super();
        }

        @Override
        public <T extends ServerPoolMember> ServerPool<T> newServerPool(final Collection<? extends T> servers, final String poolName,
                final long heartbeatInterval, final CommonLogger logger)
        {
            if (servers.isEmpty())
            {
                throw new IllegalArgumentException("No member servers specified.");
            }
            // MultiServerPool is built only for two or more servers.
            if (servers.size() == 1)
            {
                return new SingleServerPool<>(CollectionUtil.getFirst(servers), poolName, heartbeatInterval, logger);
            }
            return new MultiServerPool<>(servers, poolName, heartbeatInterval, logger);
        }
    }
}
