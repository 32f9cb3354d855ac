/*
 * Spreads allocations across several servers in proportion to load factors normalized to 100
 * percent, and tracks each server's outstanding count plus a pool-wide total. The constructor
 * normalizes the configured factors with configureLoads, wraps each server in a ServerEntry, and
 * keeps the up list sorted by descending current factor. allocateServer and returnServer adjust
 * the counts under the pool's lock, and reportConnection postpones an entry's heartbeat. When a
 * heartbeat task sees a state change, it moves the entry between the up and down lists under the
 * same lock and renormalizes the up servers' factors. It then notifies listeners outside the lock.
 */
package internal.atlaslite.jcce.pool.server;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.pool.thread.CommonThreadPool;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

class MultiServerPool<T extends ServerPoolMember> extends ServerPoolBase<T>
{
    /**
     * Lets CONFIGURED_LOAD_SORTER order entries by their current, normalized load factor.
     */
    private interface Member extends ServerPoolMember
    {
        int getLoadFactor();
    }

    /**
     * Orders deviation entries by ascending key, so the server furthest below its share comes
     * first.
     */
    private static final Comparator<? super Map.Entry<Integer, ?>> DELTA_LOAD_SORTER = new Comparator<Map.Entry<Integer, ?>>()
    {
        @Override
        public int compare(final Map.Entry<Integer, ?> o1, final Map.Entry<Integer, ?> o2)
        {
            return o1.getKey() - o2.getKey();
        }
    };

    /**
     * Orders by descending current load factor, not the configured one, so higher-share servers
     * are scanned first in allocateServer and win ties there.
     */
    private static final Comparator<? super Member> CONFIGURED_LOAD_SORTER = new Comparator<Member>()
    {
        @Override
        public int compare(final Member o1, final Member o2)
        {
            return o2.getLoadFactor() - o1.getLoadFactor();
        }
    };

    /**
     * Every entry, up or down, keyed by its server. It is filled only in the constructor, so
     * returnServer and reportConnection still find servers that are down.
     */
    private final Map<T, ServerEntry> m_servers = new HashMap<>();

    /**
     * Entries whose last heartbeat state was not TRUE; their load factor is set to 0.
     */
    private final Collection<ServerEntry> m_down = new ArrayList<>();

    /**
     * Entries considered up, sorted by descending load factor. reconfigureLoads replaces it with a
     * new sorted list, and the heartbeat task edits it in place under the pool's lock.
     */
    private Collection<ServerEntry> m_up;

    /**
     * Outstanding allocations across all servers. allocateServer divides by it only after
     * incrementing it, so it is at least 1 there.
     */
    private int m_totalLoad;

    MultiServerPool(final Collection<? extends T> servers, final String poolName, final long heartbeatInterval, final CommonLogger logger)
    {
        super(poolName, heartbeatInterval, logger);
        // configureLoads returns one load per server in the same iteration order, so the two
        // iterators stay aligned.
        final Collection<Integer> loads = configureLoads(servers);
        final List<ServerEntry> up = new ArrayList<>(servers.size());
        final Iterator<? extends T> iterator1 = servers.iterator();
        final Iterator<Integer> iterator2 = loads.iterator();
        while (iterator1.hasNext() && iterator2.hasNext())
        {
            final ServerEntry entry = new ServerEntry(iterator1.next(), iterator2.next());
            up.add(entry);
            m_servers.put(entry.getMember(), entry);
        }
        // Sorted so that higher shares come first; allocateServer relies on this order to prefer
        // idle servers and to break ties.
        Collections.sort(up, CONFIGURED_LOAD_SORTER);
        m_up = up;
    }

    /*
     * Scales the configured load factors so that they add up to 100: loads over 100 are reduced proportionally, servers configured with
     * a zero load get a share of their own, and any remainder is spread proportionally across all servers.
     */
    private static Collection<Integer> configureLoads(final Collection<? extends ServerPoolMember> servers)
    {
        final List<Integer> loads = new ArrayList<>(servers.size());
        int sum = 0;
        int zeros = 0;
        for (final ServerPoolMember server : servers)
        {
            loads.add(server.getConfiguredLoadFactor());
            sum += server.getConfiguredLoadFactor();
            if (server.getConfiguredLoadFactor() == 0)
            {
                ++zeros;
            }
        }
        // Trims the excess proportionally: each load loses floor(load*i/sum), and err carries the
        // dropped fractions so the reductions total exactly sum-100. Example: 60, 60, 0 gives sum
        // 120 and i 20, so each 60 loses 10, leaving 50, 50, 0.
        if (sum > 100)
        {
            int i = sum - 100;
            final ListIterator<Integer> iterator = loads.listIterator();
            int err = 0;
            while (iterator.hasNext())
            {
                final int load = iterator.next();
                if (load > 0)
                {
                    int reduce = (load * i) / sum;
                    err += (load * i) % sum;
                    if (err >= sum)
                    {
                        ++reduce;
                        err -= sum;
                    }
                    iterator.set(load - reduce);
                }
            }
            sum = 100;
        }
        if (zeros > 0)
        {
            if (sum == 100)
            {
                // reserve a share for the zero load servers in proportion to how many of the servers they are, taken from the others
                int percent = (zeros * 100) / servers.size();
                // Continuing the example, percent is 1*100/3 = 33. The first 50 loses 16 with
                // remainder 50, and the second loses 16 plus the carried 1, giving 34, 33, 0 and
                // sum 67. Since the loads total 100, the reductions total exactly percent.
                int err = 0;
                final ListIterator<Integer> iterator = loads.listIterator();
                while (iterator.hasNext())
                {
                    final int load = iterator.next();
                    if (load > 0)
                    {
                        int reduce = (load * percent) / 100;
                        err += (load * percent) % 100;
                        if (err >= 100)
                        {
                            ++reduce;
                            err -= 100;
                        }
                        iterator.set(load - reduce);
                    }
                }
                sum -= percent;
            }
            // This also covers a pool whose configured loads are all 0: sum stays 0, the
            // reservation is skipped, and 100 is split evenly.
            if (sum < 100)
            {
                // for zero load servers, evenly divide the resources that remain between them
                int percent = 100 - sum;
                // Each zero server gets percent/zeros, and err hands out the leftover units one at
                // a time, so the zeros share exactly 100-sum. Ending the example, the zero server
                // gets 33, giving 34, 33, 33. From 30, 0, 0 the reservation is skipped and the
                // zeros get 35 each.
                int err = 0;
                final ListIterator<Integer> iterator = loads.listIterator();
                while (iterator.hasNext())
                {
                    final int load = iterator.next();
                    if (load == 0)
                    {
                        int add = (percent * 100) / (zeros * 100);
                        err += (percent * 100) % (zeros * 100);
                        if (err >= zeros * 100)
                        {
                            ++add;
                            err -= zeros * 100;
                        }
                        iterator.set(add);
                    }
                }
                sum = 100;
            }
        }
        // Reached only with no zero loads left and a total under 100. Each load first becomes its
        // percentage of sum (add), then gains that percentage of the shortfall. Example: 20 and 30
        // give sum 50 and shortfall 50; add is 40 and 60, so the loads become 40 and 60. An empty
        // collection never enters the loop, so a sum of 0 there causes no division.
        if (sum < 100)
        {
            // spread the remaining resources proportionally across all servers
            int percent = 100 - sum;
            int err1 = 0;
            int err2 = 0;
            final ListIterator<Integer> iterator = loads.listIterator();
            while (iterator.hasNext())
            {
                final int load = iterator.next();
                int add = (load * 100) / sum;
                err2 += (load * 100) % sum;
                if (err2 >= sum)
                {
                    ++add;
                    err2 -= sum;
                }
                int pct = (percent * add) / 100;
                err1 += (percent * add) % 100;
                if (err1 >= 100)
                {
                    ++pct;
                    err1 -= 100;
                }
                iterator.set(load + pct);
            }
        }
        return loads;
    }

    /**
     * Renormalizes only the up servers from their configured factors, so a down server's share
     * goes to those still up, then publishes a freshly sorted list. With no server up, nothing
     * changes.
     */
    protected void reconfigureLoads()
    {
        synchronized (this)
        {
            if (!getActiveMembers().isEmpty())
            {
                // configureLoads and the entry iterator walk the same up collection in the same
                // order, so each load lands on its own entry.
                final Iterator<Integer> loads = configureLoads(getActiveMembers()).iterator();
                final Iterator<? extends ServerEntry> entries = getActiveMembers().iterator();
                while (loads.hasNext() && entries.hasNext())
                {
                    final ServerEntry entry = entries.next();
                    entry.setLoadFactor(loads.next());
                }
                final List<ServerEntry> up = new ArrayList<>(getActiveMembers());
                Collections.sort(up, CONFIGURED_LOAD_SORTER);
                m_up = up;
            }
        }
    }

    /**
     * Returns the live up list rather than a copy.
     */
    protected Collection<? extends ServerEntry> getActiveMembers()
    {
        return m_up;
    }

    protected Collection<? extends ServerEntry> getInactiveMembers()
    {
        return m_down;
    }

    /**
     * Pool-wide count of outstanding allocations, raised by allocateServer and lowered by
     * returnServer, never below 0.
     */
    @Override
    public int getLoad()
    {
        return m_totalLoad;
    }

    protected void incLoad()
    {
        ++m_totalLoad;
    }

    protected void decLoad()
    {
        if (--m_totalLoad < 0)
        {
            m_totalLoad = 0;
        }
    }

    /**
     * Under the pool's lock, picks the first up server with no outstanding work. If all are busy,
     * it picks the one whose share after one more allocation would most undershoot, or least
     * overshoot, its load factor. Throws NoServerAvailableException when no server is up.
     */
    @Override
    public T allocateServer() throws NoServerAvailableException
    {
        synchronized (this)
        {
            if (getActiveMembers().isEmpty())
            {
                throw new NoServerAvailableException();
            }
            // The total is raised before the deviations are computed, so it already counts this
            // allocation and is never 0 as a divisor.
            incLoad();
            // Scanned in descending load-factor order, so the idle server with the largest share
            // is preferred.
            for (final ServerEntry entry : getActiveMembers())
            {
                if (entry.getLoad() == 0)
                {
                    entry.setLoad(entry.getLoad() + 1);
                    return entry.getMember();
                }
            }
            final List<Map.Entry<Integer, ServerEntry>> list = new ArrayList<>(m_up.size());
            for (final ServerEntry entry : getActiveMembers())
            {
                // get the deviation between the actual load and the expected load based upon the number of entries calculated and returned
                // by configureLoads (add one for the additional connection)
                list.add(CollectionUtil.newEntry(((((entry.getLoad() + 1) * 100) / m_totalLoad) - entry.getLoadFactor()), entry));
            }
            // Example: factors 60 and 40, loads 3 and 1, and a total of 5. The first gives
            // 4*100/5-60 = 20 and the second 2*100/5-40 = 0, so the second server is chosen.
            // Collections.sort is stable, so equal deviations keep the up list's order.
            Collections.sort(list, DELTA_LOAD_SORTER);
            final ServerEntry entry = CollectionUtil.getFirst(list).getValue();
            entry.setLoad(entry.getLoad() + 1);
            return entry.getMember();
        }
    }

    @Override
    public void returnServer(final T server)
    {
        synchronized (this)
        {
            // All members, active or down, are searched by identity, so a server returned after it
            // moved to m_down still has both loads reduced.
            for (final ServerEntry entry : m_servers.values())
            {
                if (entry.getMember() == server)
                {
                    // The pool total and the entry's count drop together or not at all, which
                    // keeps them in step. A server not in the pool is ignored.
                    if (entry.getLoad() > 0)
                    {
                        decLoad();
                        entry.setLoad(entry.getLoad() - 1);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Finds the entry through the map's equals and hashCode, unlike returnServer's identity
     * search, and without the pool's lock. An unknown server is ignored, and a known entry uses
     * the report to postpone its heartbeat.
     */
    @Override
    public void reportConnection(final T server)
    {
        final ServerEntry entry = m_servers.get(server);
        if (entry != null)
        {
            entry.reportConnection();
        }
    }

    /**
     * Cancels the pending heartbeat of every entry, up or down, and leaves the lists and counts as
     * they are.
     */
    @Override
    public void shutdown(final boolean allowInterrupt)
    {
        synchronized (this)
        {
            for (final ServerEntry server : getActiveMembers())
            {
                server.shutdown(allowInterrupt);
            }
            for (final ServerEntry server : getInactiveMembers())
            {
                server.shutdown(allowInterrupt);
            }
        }
    }

    /**
     * Appends the base description, then each up and each down entry indented two levels deeper.
     */
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int tabs)
    {
        final StringBuilder result = super.buildString(builder, tabs);
        result.append(StringUtil.getSpaces(tabs + 1)).append("Up servers:\n");
        if (getActiveMembers() != null)
        {
            for (final ServerEntry member : getActiveMembers())
            {
                StringUtil.toString(result, member, tabs + 2);
            }
        }
        result.append(StringUtil.getSpaces(tabs + 1)).append("Down servers:\n");
        if (getInactiveMembers() != null)
        {
            for (final ServerEntry member : getInactiveMembers())
            {
                StringUtil.toString(result, member, tabs + 2);
            }
        }
        return result;
    }

    /**
     * Per-server record combining the member, its normalized share, its outstanding count, and the
     * heartbeat state and schedule that HeartbeatTask reads and updates through
     * ServerHeartbeatData.
     */
    private class ServerEntry implements Member, ServerHeartbeatData, HasBuildString
    {
        private final T m_member;

        /**
         * The member's own factor. configureLoads reads it through getConfiguredLoadFactor, so
         * reconfigureLoads can renormalize even after m_loadFactor was changed or zeroed.
         */
        private final int m_configuredLoadFactor;

        /**
         * While true, reportConnection ignores reports. It is atomic because reportConnection
         * reads it before taking any lock.
         */
        private final AtomicBoolean m_heartbeatTaskConnection = new AtomicBoolean(false);

        private final HeartbeatTask m_heartbeatTask;

        /**
         * The pending heartbeat run, replaced each time one is scheduled, so reportConnection and
         * shutdown cancel the current one.
         */
        private ScheduledFuture<?> m_scheduledHeartbeat;

        /**
         * This server's normalized share in percent; set to 0 while the server is down.
         */
        private int m_loadFactor;

        /**
         * Outstanding allocations on this server; setLoad keeps it from going below 0.
         */
        private int m_load;

        /**
         * Starts as TRUE, matching the constructor's placing of every entry in the up list.
         */
        private TernaryValue m_state = TernaryValue.TRUE;

        /**
         * A System.currentTimeMillis value, 0 until a connection is reported.
         */
        private long m_lastConnectionTime = 0L;

        ServerEntry(final T server, final int loadFactor)
        {
            super();
            m_member = server;
            m_configuredLoadFactor = server.getConfiguredLoadFactor();
            setLoadFactor(loadFactor);
            // With a positive interval, the first heartbeat waits two intervals. With 0 or less no
            // task exists, and reportConnection never schedules one.
            if (getHeartbeatInterval() > 0)
            {
                m_heartbeatTask = new EntryHeartbeatTask(this);
                m_scheduledHeartbeat = CommonThreadPool.getExecutor().schedule(m_heartbeatTask, getHeartbeatInterval() * 2,
                        TimeUnit.MILLISECONDS);
            }
            else
            {
                m_heartbeatTask = null;
            }
        }

        public T getMember()
        {
            return m_member;
        }

        public String getPoolName()
        {
            return MultiServerPool.this.getPoolName();
        }

        @Override
        public int getLoadFactor()
        {
            return m_loadFactor;
        }

        public void setLoadFactor(final int loadFactor)
        {
            m_loadFactor = loadFactor;
        }

        @Override
        public int getConfiguredLoadFactor()
        {
            return m_configuredLoadFactor;
        }

        @Override
        public String getName()
        {
            return getMember().getLoggableName();
        }

        @Override
        public TernaryValue getState()
        {
            return m_state;
        }

        @Override
        public void setState(final TernaryValue state)
        {
            m_state = state;
        }

        @Override
        public long getHeartbeatInterval()
        {
            return MultiServerPool.this.getHeartbeatInterval();
        }

        @Override
        public long getLastConnectionInstant()
        {
            return m_lastConnectionTime;
        }

        @Override
        public void setLastConnectionInstant(final long lastConnectionTime)
        {
            m_lastConnectionTime = lastConnectionTime;
        }

        @Override
        public ScheduledFuture<?> getScheduledHeartbeat()
        {
            return m_scheduledHeartbeat;
        }

        @Override
        public void setScheduledHeartbeat(final ScheduledFuture<?> scheduledHeartbeat)
        {
            m_scheduledHeartbeat = scheduledHeartbeat;
        }

        @Override
        public void setHeartbeatTaskConnection(final boolean set)
        {
            m_heartbeatTaskConnection.set(set);
        }

        @Override
        public TernaryValue performHeartbeat()
        {
            return getMember().performHeartbeat();
        }

        @Override
        public void scheduleHeartbeat()
        {
            // Schedules one run a single interval from now and stores its future; reportConnection
            // cancels the earlier run before calling this.
            setScheduledHeartbeat(
                    CommonThreadPool.getExecutor().schedule(m_heartbeatTask, getHeartbeatInterval(), TimeUnit.MILLISECONDS));
        }

        @Override
        public boolean isDebug()
        {
            return MultiServerPool.this.isDebug();
        }

        public int getLoad()
        {
            return m_load;
        }

        public void setLoad(final int load)
        {
            m_load = load >= 0 ? load : 0;
        }

        /**
         * Records the connection time and pushes the next heartbeat a full interval out, so a
         * server in active use is not probed. Reports are skipped while the heartbeat-connection
         * flag is set.
         */
        public void reportConnection()
        {
            if (!m_heartbeatTaskConnection.get())
            {
                if (isDebug() && getLogger().isLoggable(Level.FINEST))
                {
                    getLogger().log(Level.FINEST, getPoolName() + ": " + getName() + ": connection reported.");
                }
                // Locks the entry so that two concurrent reports cannot each cancel the same
                // future and both schedule, which would leave an untracked extra run.
                synchronized (this)
                {
                    m_lastConnectionTime = System.currentTimeMillis();
                    if (getHeartbeatInterval() > 0)
                    {
                        if (m_scheduledHeartbeat != null)
                        {
                            // cancel(false) lets a heartbeat that is already running finish.
                            m_scheduledHeartbeat.cancel(false);
                        }
                        scheduleHeartbeat();
                    }
                }
            }
        }

        /**
         * Cancels only the current future; allowInterrupt decides whether a running heartbeat is
         * interrupted.
         */
        public void shutdown(final boolean allowInterrupt)
        {
            if (m_scheduledHeartbeat != null)
            {
                m_scheduledHeartbeat.cancel(allowInterrupt);
            }
        }

        @Override
        public String getLoggableName()
        {
            return getMember().getLoggableName();
        }

        /**
         * Shows both factors as percentages, plus the outstanding count, last connection time and
         * state.
         */
        @Override
        public StringBuilder buildString(final StringBuilder builder, final int tabs)
        {
            builder.append(StringUtil.getSpaces(tabs)).append(getLoggableName()).append(":\n");
            builder.append(StringUtil.getSpaces(tabs + 1)).append("Configured load factor: ").append(getConfiguredLoadFactor()).append(
                    '%').append('\n');
            builder.append(StringUtil.getSpaces(tabs + 1)).append("Current load factor: ").append(getLoadFactor()).append('%').append(
                    '\n');
            StringUtil.toString(builder, "Outstanding operations", getLoad(), tabs + 1);
            StringUtil.toStringDate(builder, "Last connection time", getLastConnectionInstant(), tabs + 1);
            StringUtil.toString(builder, "State", getState(), tabs + 1);
            return builder;
        }

        @Override
        public final String toString()
        {
            return buildString(new StringBuilder(), 0).toString();
        }
    }

    /**
     * Heartbeat task for one entry; on a state change it moves the entry between the up and down
     * lists and renormalizes the shares.
     */
    private class EntryHeartbeatTask extends HeartbeatTask
    {
        private final ServerEntry m_entry;

        EntryHeartbeatTask(final ServerEntry entry)
        {
            super(entry, MultiServerPool.this.getPoolName(), MultiServerPool.this.getLogger());
            m_entry = entry;
        }

        protected ServerEntry getEntry()
        {
            return m_entry;
        }

        @Override
        protected void onStateChange(final LogMessageBuilder msg, final TernaryValue oldState, final TernaryValue newState)
        {
            // The pool lock guards m_up, m_down and the renormalization against concurrent
            // allocateServer and returnServer calls.
            synchronized (MultiServerPool.this)
            {
                if (msg.isLoggable(Level.FINER))
                {
                    msg.append(StringUtil.getSpaces(1)).append("Reconfigure server load factors:\n");
                    msg.append(StringUtil.getSpaces(2)).append("Current:\n");
                    logActiveServers(msg);
                }
                // Any state other than TRUE counts as down, and the factor is zeroed so a down
                // entry shows 0 percent.
                if (getData().getState() != TernaryValue.TRUE)
                {
                    m_up.remove(getEntry());
                    m_down.add(getEntry());
                    getEntry().setLoadFactor(0);
                }
                else
                {
                    m_down.remove(getEntry());
                    m_up.add(getEntry());
                }
                // Renormalizing after the move gives the down server's share to those still up, or
                // folds a recovered server back in. If no server is up, nothing changes and the up
                // list stays empty, so allocateServer throws.
                MultiServerPool.this.reconfigureLoads();
                if (msg.isLoggable(Level.FINER))
                {
                    msg.append(StringUtil.getSpaces(2)).append("Reconfigured:\n");
                    logActiveServers(msg);
                }
            }
            // Listeners run after the lock is released, so a slow listener does not hold up
            // allocation.
            MultiServerPool.this.notifyListeners(getEntry().getMember(), oldState, newState);
        }

        /**
         * Writes each up server's name and current percentage, or a note that none is up.
         */
        protected void logActiveServers(final LogMessageBuilder msg)
        {
            if (!MultiServerPool.this.getActiveMembers().isEmpty())
            {
                for (final ServerEntry server : MultiServerPool.this.getActiveMembers())
                {
                    msg.append(StringUtil.getSpaces(3)).append(server.getLoggableName()).append(": ").append(server.getLoadFactor()).append(
                            '%').append('\n');
                }
            }
            else
            {
                msg.append(StringUtil.getSpaces(3)).append("No active servers.\n");
            }
        }
    }
}
