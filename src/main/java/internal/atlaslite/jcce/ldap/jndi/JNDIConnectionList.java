/*
 * Keeps one process-wide list of open LDAP connections, with a background task that retires
 * invalidated ones. The task runs retire every five seconds on a scheduler and takes a write lock
 * only long enough to unlink expired connections. It then closes them outside the lock, tells each
 * store's monitoring listener, and reports connection counts by state. Writes to the list use the
 * write lock, while queries and invalidation use the read lock. cleanup stops the task, closes the
 * remaining established connections and resets the singleton, so a later getInstance builds a
 * fresh list with a new task.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.pool.thread.CommonThreadPool;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class JNDIConnectionList {
  /**
   * Creates the list only on the first get(); cleanup resets it so it can be created again.
   */
  private static final LazyAllocator<JNDIConnectionList> SINGLETON = new LazyAllocator<JNDIConnectionList>(
      new LazyAllocator.HasAllocate<JNDIConnectionList>() {
        @Override
        public JNDIConnectionList allocate() {
          return new JNDIConnectionList();
        }
      });

  private final ReadWriteLock m_lock = new ReadWriteLock();
  private final Collection<JNDIConnection> m_listConnections = new ArrayList<JNDIConnection>();
  private final ScheduledExecutorService m_scheduler;
  private final ScheduledFuture<?> m_retireTask;
  /**
   * The retirement task waits five seconds before its first run and again between runs.
   */
  private static final long RETIRE_FREQUENCY_MILLIS = 5 * 1000;
  /**
   * How long an invalidated connection is kept before retirement closes it: 5 s if established and
   * checked in, 120 s if established and checked out, 300 s if never established. These are
   * compared in milliseconds against getInvalidatedInterval().
   */
  public static final long INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDIN = 5 * 1000L;
  public static final long INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDOUT = 120 * 1000L;
  private static final long INVALID_WAIT_PERIOD_NONESTABLISHED = 300 * 1000L;

  private JNDIConnectionList() {
    super();
    ScheduledExecutorService scheduler;
    // Uses the shared pool's executor when there is one. m_scheduler is null in that case, so
    // cleanup never shuts down a pool it does not own; otherwise this list owns a private
    // one-thread scheduler.
    if (CommonThreadPool.isInitialized()) {
      scheduler = CommonThreadPool.getExecutor();
      m_scheduler = null;
    } else {
      m_scheduler = Executors.newScheduledThreadPool(1);
      scheduler = m_scheduler;
    }
    // scheduleWithFixedDelay measures each delay from the end of the previous run, so a slow
    // retire never overlaps the next one.
    m_retireTask = scheduler.scheduleWithFixedDelay(
        new JNDIUserStoreReplicaConnectionListRetirementTask(this),
        RETIRE_FREQUENCY_MILLIS, RETIRE_FREQUENCY_MILLIS,
        TimeUnit.MILLISECONDS);
  }

  public static JNDIConnectionList getInstance() {
    return SINGLETON.get();
  }

  protected ReadWriteLock getLock() {
    return m_lock;
  }

  public static void cleanupIfNecessary() {
    cleanupIfNecessary(0);
  }

  public static void cleanupIfNecessary(final long timeoutMillis) {
    cleanupIfNecessary(timeoutMillis, LogMessageBuilder.NULL_INSTANCE, 0);
  }

  @SuppressWarnings("boxing")
  public static void cleanupIfNecessary(long timeoutMillis,
      final LogMessageBuilder message, final int indentLevel) {
    // Checks isAllocated first, so cleaning up never creates a list, and its timer, just to tear
    // it down.
    if (SINGLETON.isAllocated()) {
      SINGLETON.get().cleanup(timeoutMillis, message, indentLevel);
    }
  }

  public void cleanup() {
    cleanup(0);
  }

  public void cleanup(final long timeoutMillis) {
    cleanup(timeoutMillis, LogMessageBuilder.NULL_INSTANCE, 0);
  }

  @SuppressWarnings("boxing")
  public void cleanup(long timeoutMillis, final LogMessageBuilder message,
      final int indentLevel) {

    StringUtil.messageTerse(message, "JNDI connection list cleanup",
        indentLevel);

    // A positive timeout lets the running retire finish; zero or a negative value cancels and
    // interrupts at once.
    if (timeoutMillis > 0) {
      StringUtil.toStringPeriodTerse(message, "Allowable wait",
          timeoutMillis, indentLevel + 1);
    } else {
      StringUtil.messageTerse(message, "No wait", indentLevel + 1);
    }
    try {
      @SuppressWarnings("unused")
      long start = -1;
      if (timeoutMillis > 0) {
        start = System.currentTimeMillis();
        // cancel(false) stops later runs but lets a run already in progress finish.
        m_retireTask.cancel(false); // won't interfere with run
        if (!m_retireTask.isDone()) {
          try {
            m_retireTask.wait(timeoutMillis);
          } catch (final InterruptedException e) {
            // Clears the thread's interrupt status and records the interruption in the message,
            // then carries on with cleanup.
            Thread.interrupted();
            StringUtil.messageTerse(message,
                "Interrupted while waiting for retire task completion",
                indentLevel + 1);
          }
          // Takes the time already spent waiting out of the budget: with 1000 ms allowed and 300
          // ms spent here, the scheduler gets 700 ms to terminate.
          timeoutMillis -= (System.currentTimeMillis() - start);
        }
      } else {
        m_retireTask.cancel(true);
      }

      // Only a scheduler this list created is shut down; the shared pool is left running.
      if (null != m_scheduler) {
        if (timeoutMillis > 0) {
          m_scheduler.shutdown();
          try {
            m_scheduler.awaitTermination(timeoutMillis,
                TimeUnit.MILLISECONDS);
          } catch (final InterruptedException e) {
            Thread.interrupted();
            StringUtil.messageTerse(message,
                "Interrupted while waiting for scheduler completion",
                indentLevel + 1);
          }
        } else {
          m_scheduler.shutdownNow();
        }
      }

      Collection<JNDIConnection> listConnections = null;
      // Takes a copy and clears the list under the write lock, so connections are closed outside
      // the lock and later add calls start from an empty list.
      try (ReadWriteLock.LockState ls = getLock().lockForWrite()) {
        listConnections = new ArrayList<JNDIConnection>(m_listConnections);
        m_listConnections.clear();
      }

      if ((message.isLoggableTerse())
          && (!CollectionUtil.isEmpty(listConnections))) {
        StringUtil.toStringTerse(message,
            "Number of connections to examine", listConnections.size(),
            indentLevel + 1);
      }
      for (final JNDIConnection connection : listConnections) {
        // Connections that were never established are simply dropped; only established ones are
        // closed.
        if (connection.isConnectionEstablished()) {
          StringUtil.toStringAbbreviatedVerbose(message,
              "Closing connection", connection, indentLevel + 1);
          try {
            // A failure closing one connection is ignored so that the rest are still closed.
            connection.close(message, indentLevel + 2);
          } catch (final Throwable t) {
            // Nothing
          }
        }
      }
    } catch (final Throwable t) {
      // Nothing
    } finally {
      // Runs even if a step above threw, so getInstance always builds a new list after cleanup.
      SINGLETON.reset();
    }
  }

  /**
   * Null is ignored. The listener is called after the lock is released, and it is found through
   * the connection's replica and that replica's store.
   */
  public void add(final JNDIConnection connection) {
    if (null != connection) {
      try (ReadWriteLock.LockState ls = getLock().lockForWrite()) {
        m_listConnections.add(connection);
      }

      final JNDIStoreReplica replica = connection.getUserStoreReplica();
      final IJNDIMonitoringListener listener = replica.getUserStore()
          .getMonitoringListener();
      if (null != listener) {
        if (connection.getType() == JNDIConnection.ConnectionType.USER_CONNECTION) {
          listener.userConnectionCreated(replica.getId());
        } else {
          listener.adminConnectionCreated(replica.getId());
        }
      }
    }
  }

  public int size() {
    try (ReadWriteLock.LockState ls = getLock().lockForRead()) {
      return m_listConnections.size();
    }
  }

  /**
   * Only marks the connections; a later retire removes and closes them once the wait period for
   * their state has passed. A read lock is enough because the list is not changed.
   */
  public void invalidateAllConnectionsOnReplica(
      final JNDIStoreReplica replica) {
    final String id = replica.getId();
    try (ReadWriteLock.LockState ls = getLock().lockForRead()) {
      for (final JNDIConnection connection : m_listConnections) {
        // Replicas are matched by id, not by identity, so connections made through an equal-id
        // replica object are also counted or invalidated.
        if (id.equals(connection.getUserStoreReplica().getId())) {
          connection.setInvalidated();// will be closed later by retirer
        }
      }
    }
  }

  public int getConnectionCountForReplica(final JNDIStoreReplica replica) {
    int count = 0;
    final String id = replica.getId();
    try (ReadWriteLock.LockState ls = getLock().lockForRead()) {
      for (final JNDIConnection connection : m_listConnections) {
        if (id.equals(connection.getUserStoreReplica().getId())) {
          ++count;
        }
      }
    }
    return count;
  }

  /**
   * Removes and closes invalidated connections whose wait period has expired
   * and, unless statistics are skipped, reports connection counts to the
   * monitoring listeners.
   * @param skipStatistics
   */
  protected void retire(final boolean skipStatistics) {
    // Stores are collected from every connection, not just retired ones, so statistics still go
    // out on runs where nothing expires.
    final Collection<JNDIStore> userStores = new ArrayList<JNDIStore>();
    Collection<JNDIConnection> removedConnections = new ArrayList<JNDIConnection>();
    try (ReadWriteLock.LockState ls = getLock().lockForWrite()) {
      for (final Iterator<JNDIConnection> it = m_listConnections.iterator(); it
          .hasNext();) {
        final JNDIConnection connection = it.next();
        if (!userStores.contains(connection.getUserStore())) {
          userStores.add(connection.getUserStore());
        }

        final long invalidatedInterval = connection
            .getInvalidatedInterval();
        // An interval of 0 means the connection has not been invalidated.
        if (invalidatedInterval == 0) {
          // nothing, default value is zero, means connection is valid
        } else {
          final boolean connectionEstablished = connection
              .isConnectionEstablished();
          final boolean connectionCheckedOut = connection.isCheckedOut();
          // Example: a connection invalidated 6000 ms ago that is established and checked in is
          // over the 5000 ms limit and is removed. If it were checked out, it would stay until the
          // interval passed 120000 ms.
          if (connectionEstablished && !connectionCheckedOut
              && invalidatedInterval > INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDIN) {
            // Removing through the iterator keeps the loop valid. The close happens later, outside
            // the lock, so a slow close does not block other threads.
            it.remove();// removed from list for close
            removedConnections.add(connection);
          } else if (connectionEstablished && connectionCheckedOut
              && invalidatedInterval > INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDOUT) {
            it.remove();// removed from list for close
            removedConnections.add(connection);
          } else if (!connectionEstablished
              && invalidatedInterval > INVALID_WAIT_PERIOD_NONESTABLISHED) {
            it.remove();// removed from list for close
            removedConnections.add(connection);
          }
        }
      }
    }
    // actually close the removed connections, report events
    for (final JNDIConnection connection : removedConnections) {
      final JNDIStoreReplica replica = connection.getUserStoreReplica();
      final IJNDIMonitoringListener listener = connection.getUserStore()
          .getMonitoringListener();
      try {
        // Reads the established state before close, because closing may change it; the value
        // chooses which listener callback to use.
        final boolean isConnectionEstablished = connection
            .isConnectionEstablished();
        connection.close();
        if (null != listener) {
          if (!isConnectionEstablished) {
            if (connection.getType() == JNDIConnection.ConnectionType.USER_CONNECTION) {
              listener.userConnectionNonEstablishedClosedSuccess(
                  replica.getId());
            } else {
              listener.adminConnectionNonEstablishedClosedSuccess(
                  replica.getId());
            }
          } else {
            if (connection.getType() == JNDIConnection.ConnectionType.USER_CONNECTION) {
              listener.userConnectionClosedSuccess(replica.getId());
            } else {
              listener.adminConnectionClosedSuccess(replica.getId());
            }
          }
        }
      } catch (final Throwable t) {
        // Close failures are reported with the exception's simple class name, and the loop then
        // moves on to the next removed connection.
        if (null != listener) {
          if (connection.getType() == JNDIConnection.ConnectionType.USER_CONNECTION) {
            listener.userConnectionClosedError(replica.getId(),
                t.getClass().getSimpleName());
          } else {
            listener.adminConnectionClosedError(replica.getId(),
                t.getClass().getSimpleName());
          }
        }
      }
    } // each removed connection

    // if any user stores, go over our connection list again
    // and count connections by state
    if ((!skipStatistics) && (0 != userStores.size())) {

      // Gathers each distinct listener that says it is ready, so a listener shared by several
      // stores is told only once.
      final Collection<IJNDIMonitoringListener> listeners = new ArrayList<IJNDIMonitoringListener>();
      for (final JNDIStore store : userStores) {
        final IJNDIMonitoringListener listener = store.getMonitoringListener();
        if ((null != listener)
            && (listener.isReadyForPeriodicConnectionStatistics())
            && (!listeners.contains(listener))) {
          listeners.add(listener);
        }
      }
      if (0 != listeners.size()) {
        long total = 0;
        boolean overInvalid = false;
        boolean overIdleLdapTimeout = false;
        long userInValidNotIdle = 0;
        long userInValidIdle = 0;
        long userValidNotIdle = 0;
        long userValidIdle = 0;
        long userNotEstablished = 0;
        long adminInValidNotIdle = 0;
        long adminInValidIdle = 0;
        long adminValidNotIdle = 0;
        long adminValidIdle = 0;
        long adminNotEstablished = 0;

        // The counts are taken after the removals above, so connections retired on this run are
        // left out. Total still counts connections whose store's listener is not ready.
        try {
          try (ReadWriteLock.LockState ls = getLock().lockForRead()) {
            total = m_listConnections.size();
            for (final JNDIConnection connection : m_listConnections) {
              final boolean isConnectionEstablished = connection
                  .isConnectionEstablished();
              final long lastTimeUsedInterval = connection
                  .getLastTimeUsedInterval();
              final long idleLdapConnectionTimeout = connection
                  .getUserStore().getIdleLdapConnectionTimeout();
              // An idle timeout of 0 turns off idle classification. Example: user connection,
              // established, invalidated, last used 40000 ms ago, store timeout 30000 ms, so it is
              // counted as UserInValidIdle.
              if ((0 != idleLdapConnectionTimeout)
                  && (idleLdapConnectionTimeout < lastTimeUsedInterval)) {
                overIdleLdapTimeout = true;
              } else {
                overIdleLdapTimeout = false;
              }
              if (0 != connection.getInvalidatedInterval()) {
                overInvalid = true;
              } else {
                overInvalid = false;
              }
              if (connection.getType() == JNDIConnection.ConnectionType.USER_CONNECTION) {
                // A connection that is not established counts only as NotEstablished, whatever its
                // invalidated or idle state.
                if (!isConnectionEstablished) {
                  userNotEstablished++;
                } else if (overInvalid) {
                  if (overIdleLdapTimeout) {
                    userInValidIdle++;
                  } else {
                    userInValidNotIdle++;
                  }
                } else {
                  if (overIdleLdapTimeout) {
                    userValidIdle++;
                  } else {
                    userValidNotIdle++;
                  }
                }
              } // cxn type user
              else { // cxn type admin
                if (!isConnectionEstablished) {
                  adminNotEstablished++;
                } else if (overInvalid) {
                  if (overIdleLdapTimeout) {
                    adminInValidIdle++;
                  } else {
                    adminInValidNotIdle++;
                  }
                } else {
                  if (overIdleLdapTimeout) {
                    adminValidIdle++;
                  } else {
                    adminValidNotIdle++;
                  }
                }
              }
            } // each cxn
          } // lock

          // report the counts to each listener
          for (final IJNDIMonitoringListener listener : listeners) {
            // The map is built fresh for each listener; the counts are boxed as Long, and
            // "Version" labels the layout of the keys.
            final Map<String, Object> unmodifiableData = new HashMap<String, Object>();
            unmodifiableData.put("Version", "1.0");
            unmodifiableData.put("Total", total);
            unmodifiableData.put("UserInValidNotIdle", userInValidNotIdle);
            unmodifiableData.put("UserInValidIdle", userInValidIdle);
            unmodifiableData.put("UserValidNotIdle", userValidNotIdle);
            unmodifiableData.put("UserValidIdle", userValidIdle);
            unmodifiableData.put("UserNotEstablished", userNotEstablished);
            unmodifiableData.put("AdminInValidNotIdle", adminInValidNotIdle);
            unmodifiableData.put("AdminInValidIdle", adminInValidIdle);
            unmodifiableData.put("AdminValidNotIdle", adminValidNotIdle);
            unmodifiableData.put("AdminValidIdle", adminValidIdle);
            unmodifiableData.put("AdminNotEstablished", adminNotEstablished);
            listener.connectionCountsOverview(unmodifiableData);
          }
        } catch (final Throwable t) {
          // Nothing
        }
      } // if any listeners
    } // if any user stores
  } // retire

  /**
   * A nested task that holds the list and calls retire(false) on each scheduled run.
   */
  private static class JNDIUserStoreReplicaConnectionListRetirementTask
      implements Runnable {
    private final JNDIConnectionList m_list;

    public JNDIUserStoreReplicaConnectionListRetirementTask(
        final JNDIConnectionList list) {
      m_list = list;
    }

    protected JNDIConnectionList getList() {
      return m_list;
    }

    @Override
    public void run() {
      // Catches everything, since a throwable escaping run would stop a fixed-delay schedule from
      // ever running again.
      try {
        getList().retire(false);
      } catch (final Throwable t) {
        // Nothing
      }
    }
  }
}
