/*
 * Represents one LDAP server that backs a JNDIStore. It owns that server's connection pool, hands
 * out admin and user connections from it, and forwards timing and counter events to the store's
 * monitoring listener, tagged with its own id. The constructor registers with the store and opens
 * the pool. When opening fails, or when restart is called later, prepareForRestart closes the pool
 * and a RestartTask is scheduled on a shared or private scheduler to reopen it; the task clears
 * itself on success. m_lock guards the restart task and the shutdown id, which initiateShutdown
 * sets once and getId then reports instead of the base id; the server URL and the root DSE map are
 * built lazily, and JNDIStoreReplicaParams is the mutable builder of host, port, TLS, timeout and
 * pool settings that the constructor reads.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.CoreIdentifiers;
import internal.atlaslite.jcce.crypto.PasswordHolder;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.logging.ConsoleCommonLogger;
import internal.atlaslite.jcce.logging.LogAudience;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.pool.thread.CommonThreadPool;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;
import internal.atlaslite.jcce.xdas.XdasOutcome;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * An object that represents Ldap replicas that are backing the store.
 */
public class JNDIStoreReplica
        extends CoreIdentifiers
        implements IJNDIXML {

    /***********************************************************************************************
     * Constants.
     **********************************************************************************************/

    public static final long BIND_TIMEOUT_DEFAULT = 15000L;
    /**
     * Zero stands for no read timeout; setReadTimeout clamps negative values to this same zero,
     * and READ_TIMEOUT_DEFAULT aliases it.
     */
    public static final long READ_TIMEOUT_NONE = 0L;
    public static final long READ_TIMEOUT_DEFAULT = READ_TIMEOUT_NONE;
    public static final boolean SECURE_CONNECTION_DEFAULT = false;
    /**
     * Standard plain LDAP port; m_serverUrl leaves it out of the URL for non-secure replicas, and
     * setPort substitutes it for a port of 0.
     */
    public static final int PORT_DEFAULT = 389;
    /**
     * Default pool size copied into each new JNDIStoreReplicaParams unless setMaxConnections
     * replaces it.
     */
    public static final int MAX_CONNECTIONS_DEFAULT = 31;

    private static final long MULTI_REPLICA_RESTART_TIME = 60000;

    /**
     * The period of time to wait between restart attempts if this replica is the only one.
     * <p/>
     * 10 seconds.
     */
    private static final long SINGLE_REPLICA_RESTART_TIME = 10000;

    /**
     * The period of time to wait subsequent to initiating a restart before the first restart attempt is invoked.
     * <p/>
     * 1 minute.
     */
    private static final long RESTART_DELAY_TIME = 60000;

    /***********************************************************************************************
     * Attributes.
     **********************************************************************************************/
    private final String m_host;
    private final int m_port;
    private final boolean m_secureConnection;
    private final boolean m_startTls;
    /**
     * Created once in the constructor and never replaced; a restart closes and later reopens this
     * same pool rather than building a new one.
     */
    private final JNDIConnectionPool m_connectionPool;
    private final JNDIStore m_userStore;
    private final long m_bindTimeout;
    private final long m_readTimeout;
    /**
     * Guards m_restartTask and m_shutdownId. restart, initiateShutdown and a successful
     * RestartTask take it for writing; getId and isBeingRestarted take it for reading.
     */
    private final ReadWriteLock m_lock = new ReadWriteLock();
    /**
     * Either the CommonThreadPool executor shared with other code or a private one-thread pool;
     * m_commonScheduler records which, because only the private one is shut down by
     * initiateShutdown.
     */
    private final ScheduledExecutorService m_scheduler;
    private final boolean m_commonScheduler;

    // Guarded by m_lock
    private ScheduledFuture<?> m_restartTask;
    /**
     * Null until initiateShutdown runs; once set it is never cleared, and getId returns it in
     * place of the base id, so monitoring events and XML written after shutdown carry the
     * thread-qualified form.
     */
    private String m_shutdownId;

    /**
     * Built through the LazyAllocator from the final host, port and secure flag, so every
     * computation yields the same string. The port is written only when it differs from the
     * scheme's usual one: secure on 636 or plain on 389 gives host only, while secure on 1636 or
     * plain on 636 adds the port.
     */
    private final LazyAllocator<String> m_serverUrl = new LazyAllocator<>(
            new LazyAllocator.HasAllocate<String>() {
                @Override
                public String allocate() {
                    final GenericURI uri = new GenericURI();
                    // The scheme follows the secure flag only; StartTLS does not affect it, so a
                    // StartTLS replica still gets an ldap scheme.
                    uri.setScheme(isSecureConnection() ? "ldaps" : "ldap");
                    uri.setHost(getHost());
                    if (isSecureConnection()) {
                        // 636 is the standard LDAPS port, so it is left implicit for ldaps.
                        if (getPort() != 636) {
                            uri.setPort(getPort());
                        }
                    } else if (getPort() != PORT_DEFAULT) {
                        uri.setPort(getPort());
                    }
                    return uri.toString();
                }
            });

    /**
     * Reads the root DSE over a pooled admin connection and turns it into an unmodifiable map
     * keyed by attribute id with case-insensitive ordering, so a lookup matches however the server
     * cased the name. Returns null when no admin connection is available or the read throws;
     * getRootDse converts that null into an empty map.
     */
    private final LazyAllocator<Map<String, Collection<String>>> m_rootDse = new LazyAllocator<>(
            new LazyAllocator.HasAllocate<Map<String, Collection<String>>>() {
                @Override
                public Map<String, Collection<String>> allocate() {
                    // getAdminConnection returns null instead of throwing, so this check is how an
                    // unreachable or closed pool shows up here.
                    final JNDIConnection connection = getAdminConnection();
                    if (null == connection) {
                        return null;
                    }
                    try {
                        // An empty name addresses the root entry of the directory, which is where
                        // the root DSE attributes live.
                        final Attributes attrs =
                                connection.getDirContext().getAttributes("");
                        final Map<String, Collection<String>> rss =
                                new TreeMap<>(StringUtil.CASE_IGNORE_COMPARATOR);
                        for (NamingEnumeration<? extends Attribute> attributes =
                                attrs.getAll(); attributes.hasMore();) {
                            final Attribute attr = attributes.next();
                            Collection<String> values;
                            // A single value is wrapped in an immutable singleton. Several values
                            // are copied into a list in enumeration order, and an attribute with
                            // no values takes the else branch and ends up as an empty list.
                            if (attr.size() == 1) {
                                values = Collections.singleton(attr.get().toString());
                            } else {
                                values = new ArrayList<>(attr.size());
                                for (NamingEnumeration<?> vs = attr.getAll(); vs.hasMore();) {
                                    values.add(vs.next().toString());
                                }
                            }
                            // Because of the case-ignoring comparator, put replaces any earlier
                            // entry whose id differs only in case.
                            rss.put(attr.getID(), values);
                        }
                        return Collections.unmodifiableMap(rss);
                    } catch (NamingException e) {
                        // The error goes only to a console logger at FINEST; the caller sees just
                        // the null result.
                        StackUtil.logThrowable("Error while attempting to access RootDSE",
                                e, new ConsoleCommonLogger(Level.FINEST));
                        return null;
                    } finally {
                        // Runs on both the success and the NamingException paths, so the admin
                        // connection always goes back to the pool; the null return above happens
                        // before the try, so no null connection reaches this line.
                        putConnection(connection);
                    }
                }
            });

    /***********************************************************************************************
     * Constructor.
     **********************************************************************************************/

    public JNDIStoreReplica(
            String id,
            String displayName,
            JNDIStore userStore,
            JNDIStoreReplicaParams ldapStoreReplicaParams)
            throws InvalidParameterException {
        // Delegates with no log message builder and indent 0.
        this(id, displayName, userStore, ldapStoreReplicaParams, null, 0);
    }

    /**
     * Validates the store and host, picks a scheduler, builds and opens the pool, and on open
     * failure logs a SEVERE event and schedules a restart instead of throwing, so a replica for an
     * unreachable server is still constructed. InvalidParameterException is raised for a null
     * store or an undefined host.
     */
    public JNDIStoreReplica(
            String id,
            String displayName,
            JNDIStore userStore,
            JNDIStoreReplicaParams ldapStoreReplicaParams,
            LogMessageBuilder logMessageBuilder,
            int indentPadLevel)
            throws InvalidParameterException {
        // An undefined id is replaced by a random UUID. An undefined display name falls back to
        // the id argument as passed, not to that UUID, so with both missing the display name stays
        // undefined.
        super(StringUtil.isDefined(id) ? id : UUIDFactory.newRandomUUID(),
                StringUtil.isDefined(displayName) ? displayName : id);

        if (null == userStore) {
            throw new InvalidParameterException("User Store must not be null.");
        }

        m_userStore = userStore;
        m_userStore.addUserStoreReplica(this);
        m_port = ldapStoreReplicaParams.getPort();
        m_secureConnection = ldapStoreReplicaParams.isSecureConnection();
        m_startTls = ldapStoreReplicaParams.isStartTls();
        m_host = ldapStoreReplicaParams.getHost();

        // Checked after the fields are assigned because getHost reads m_host.
        if (!StringUtil.isDefined(getHost())) {
            throw new InvalidParameterException("No Hostname specified");
        }

        // With the shared executor, initiateShutdown later only cancels the restart task; with the
        // private one-thread pool it shuts the whole executor down.
        if (CommonThreadPool.isInitialized()) {
            m_scheduler = CommonThreadPool.getExecutor();
            m_commonScheduler = true;
        } else {
            m_scheduler = Executors.newScheduledThreadPool(1);
            m_commonScheduler = false;
        }

        // The pool receives both the store and this replica, and its size and socket factory class
        // names come straight from the params.
        m_connectionPool = new JNDIConnectionPool(
                m_userStore,
                this,
                ldapStoreReplicaParams.getMaxConnections(),
                ldapStoreReplicaParams.getSocketFactoryClassname(),
                ldapStoreReplicaParams.getSecureSocketFactoryClassname());
        m_bindTimeout = ldapStoreReplicaParams.getBindTimeout();
        m_readTimeout = ldapStoreReplicaParams.getReadTimeout();

        // Open the connection pool.
        m_connectionPool.open(false, logMessageBuilder, indentPadLevel);

        // If unable to create connection, start the restart task and go away.
        if (!m_connectionPool.isOpen()) {
            // Logged at SEVERE for the sysadmin audience with no session. The restart call closes
            // the pool and schedules reopen attempts, and the return skips the success event
            // below.
            m_userStore.log(new JNDILogEvent(
                    3,
                    "",
                    JNDILogEvent.SESSIONID_INAPPROPRIATE,
                    Level.SEVERE,
                    LogAudience.SYSADMIN));
            restart("LDAP replica construction - failed to open", logMessageBuilder, indentPadLevel);
            return;
        }

        // Replica construction successful.
        m_userStore.log(new JNDILogEvent(
                4,
                "",
                JNDILogEvent.SESSIONID_INAPPROPRIATE,
                Level.INFO,
                LogAudience.SYSADMIN,
                getHost()));
    }

    /**
     * Exposed to subclasses so they can coordinate with restart and shutdown state under the same
     * lock.
     */
    protected ReadWriteLock getLock() {
        return m_lock;
    }

    protected ScheduledExecutorService getScheduler() {
        return m_scheduler;
    }

    protected boolean isCommonScheduler() {
        return m_commonScheduler;
    }

    /**
     * Delegates to m_serverUrl; see there for when the port appears in the URL.
     */
    public String getServerUrl() {
        return m_serverUrl.get();
    }

    /**
     * Returns the superclass id until initiateShutdown records m_shutdownId, and that value
     * afterwards. The lock null check covers calls made while the superclass constructor is still
     * running, when instance fields such as m_lock are not yet assigned.
     */
    @Override
    public String getId() {
        String id = super.getId();
        if (null != getLock()) {
            try (ReadWriteLock.LockState lockState = getLock().lockForRead()) {
                if (null != m_shutdownId) {
                    id = m_shutdownId;
                }
            }
        }
        return id;
    }

    protected JNDIConnectionPool getConnectionPool() {
        return m_connectionPool;
    }

    /**
     * Never returns null: a failed or impossible root DSE read yields an empty map, so callers can
     * look up keys directly.
     */
    public Map<? extends String, ? extends Collection<? extends String>> getRootDse() {
        Map<? extends String, ? extends Collection<? extends String>> rss = m_rootDse.get();
        if (null == rss) {
            rss = Collections.emptyMap();
        }
        return rss;
    }

    /**
     * The body runs once. The first call records the shutdown id as thread name, colon and base id
     * (thread main with id r1 gives main:r1), marks the pool as shutting down and stops restart
     * work. Later calls find m_shutdownId set and do nothing. getId runs before the field is
     * assigned, so it still yields the base id.
     */
    protected void initiateShutdown() {
        try (ReadWriteLock.LockState lockState = getLock().lockForWrite()) {
            if (null == m_shutdownId) {
                m_shutdownId = Thread.currentThread().getName() + ":" + getId();
                m_connectionPool.setShutdown();
                // The private scheduler serves only this replica and is shut down with
                // interruption. The shared one must keep running, so only this replica's restart
                // task is cancelled with interruption. m_restartTask is left set in both branches,
                // so isBeingRestarted keeps reporting true if a restart was pending.
                if (!isCommonScheduler()) {
                    m_scheduler.shutdownNow();
                } else {
                    if (null != m_restartTask) {
                        m_restartTask.cancel(true);
                    }
                }
            }
        }
    }

    /**
     * True once no pool connections are checked out; it does not close anything, which is left to
     * shutdown.
     */
    protected boolean isReadyForShutdown() {
        return 0 == m_connectionPool.getConnectionsInUse();
    }

    /**
     * Closes the pool without consulting isReadyForShutdown, so waiting for in-use connections is
     * left to the caller.
     */
    protected void shutdown() {
        m_connectionPool.close();
    }

    /**
     * Equates a closed pool with shutdown, so this also returns true while a restart has the pool
     * closed.
     */
    protected boolean isShutdown() {
        return !m_connectionPool.isOpen();
    }

    /**
     * Returns the ldapStore.
     *
     * @return The ldapStore.
     */
    public JNDIStore getUserStore() {
        return m_userStore;
    }

    /**
     * Returns the host.
     *
     * @return The host.
     */
    public String getHost() {
        return m_host;
    }

    /**
     * Returns the port.
     *
     * @return The port.
     */
    public int getPort() {
        return m_port;
    }

    /**
     * Returns the secureConnection.
     *
     * @return The secureConnection.
     */
    public boolean isSecureConnection() {
        return m_secureConnection;
    }

    /**
     * @return startTls
     */
    public boolean isStartTls() {
        return m_startTls;
    }

    /**
     * @return bindTimeout
     */
    public long getBindTimeout() {
        return m_bindTimeout;
    }

    /**
     * @return readTimeout
     */
    public long getReadTimeout() {
        return m_readTimeout;
    }

    /**
     * Returns the maxConnections.
     *
     * @return The maxConnections.
     */
    public int getMaxConnections() {
        // Read from the pool rather than stored in this replica.
        return m_connectionPool.getMaxConnections();
    }

    /**
     * Connection based load should more or less be spread out across replicas
     *
     * @return The equivalent number of connections used by this replica
     */
    public int getReplicaLoad() {
        // Starts at Integer.MAX_VALUE and keeps it when the pool is missing or closed, for example
        // during a restart, so a closed replica compares as more loaded than any open one. An open
        // pool reports its own load figure.
        int load = Integer.MAX_VALUE;
        if (null != m_connectionPool) {
            if (m_connectionPool.isOpen()) {
                load = m_connectionPool.getLoad();
            }
        }
        return load;
    }

    /**
     * This setter and the next forward to the pool and do nothing if the pool has not been
     * assigned yet.
     */
    public void setSkipCount(int skipCount) {
        if (null != m_connectionPool) {
            m_connectionPool.setSkipCount(skipCount);
        }
    }

    public void setWaitReservationTimeouts(long reservationTimeout, long maxWaitTimeout) {
        if (null != m_connectionPool) {
            m_connectionPool.setWaitReservationTimeouts(reservationTimeout, maxWaitTimeout);
        }
    }

    /**
     * Each add...Duration method fetches the store's monitoring listener on every call and
     * forwards the duration with this replica's current id; with no listener the measurement is
     * dropped. The id comes from getId, so after initiateShutdown the listener sees the shutdown
     * id instead of the base id.
     */
    public void addLdapCreateConnDuration(long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.createConnectionDuration(getId(), duration);
        }
    }

    public void addLdapCloseConnDuration(long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.closeConnectionDuration(getId(), duration);
        }
    }

    public void addLdapSearchDuration(long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.searchDuration(getId(), duration);
        }
    }

    public void addLdapGetObjectDuration(long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.getObjectDuration(getId(), duration);
        }
    }

    public void addLdapModifyObjectDuration(long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.modifyObjectDuration(getId(), duration);
        }
    }

    public void addLdapCreateObjectDuration(long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.createObjectDuration(getId(), duration);
        }
    }

    public void addLdapDeleteObjectDuration(long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.deleteObjectDuration(getId(), duration);
        }
    }

    public void addLdapExtOperationDuration(long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.extOperationDuration(getId(), duration);
        }
    }

    public void addLdapGetSchemaDuration(long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.getSchemaDuration(getId(), duration);
        }
    }

    public void addLdapRebindOperationDuration(long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.rebindDuration(getId(), duration);
        }
    }

    public void addLdapPasswordRetrievalOperationDuration(long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.passwordRetrievalDuration(getId(), duration);
        }
    }

    /**
     * The addLdapFailed...Duration methods follow the same listener-or-drop pattern but also pass
     * the caller's reason string along untouched.
     */
    public void addLdapFailedCreateConnDuration(String reason, long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.createConnectionFailure(getId(), reason, duration);
        }
    }

    public void addLdapFailedCloseConnDuration(String reason, long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.closeConnectionFailure(getId(), reason, duration);
        }
    }

    public void addLdapFailedSearchDuration(String reason, long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.searchFailure(getId(), reason, duration);
        }
    }

    public void addLdapFailedGetObjectDuration(String reason, long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.getObjectFailure(getId(), reason, duration);
        }
    }

    public void addLdapFailedModifyObjectDuration(String reason, long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.modifyObjectFailure(getId(), reason, duration);
        }
    }

    public void addLdapFailedCreateObjectDuration(String reason, long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.createObjectFailure(getId(), reason, duration);
        }
    }

    public void addLdapFailedDeleteObjectDuration(String reason, long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.deleteObjectFailure(getId(), reason, duration);
        }
    }

    public void addLdapFailedExtOperationDuration(String reason, long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.extOperationFailure(getId(), reason, duration);
        }
    }

    public void addLdapFailedGetSchemaDuration(String reason, long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.getSchemaFailure(getId(), reason, duration);
        }
    }

    public void addLdapFailedRebindOperationDuration(String reason, long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.rebindFailure(getId(), reason, duration);
        }
    }

    public void addLdapFailedPasswordRetrievalOperationDuration(String reason, long duration) {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.passwordRetrievalFailure(getId(), reason, duration);
        }
    }

    /**
     * A monitoring counter that tracks the number of times a client connection reservation wait has expired
     */
    public void incAdminConnectionReservationWaitsExpired() {
        // Each inc... method sends only the replica id; any counting happens inside the listener,
        // and nothing is recorded when the store has no listener.
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.adminConnectionReservationWaitExpired(getId());
        }
    }

    /**
     * A monitoring counter that tracks the number of times a client connection reservation wait has expired
     */
    public void incUserConnectionReservationWaitsExpired() {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.userConnectionReservationWaitExpired(getId());
        }
    }

    /**
     * A monitoring counter that tracks the number of times a client connection reservation wait is skipped when a
     * connection is available to proceed ahead and not be queued
     */
    public void incAdminConnectionReservationWaitsSkipped() {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.adminConnectionReservationWaitSkipped(getId());
        }
    }

    /**
     * A monitoring counter that tracks the number of times a client connection reservation wait is skipped when a
     * connection is available to proceed ahead and not be queued
     */
    public void incUserConnectionReservationWaitsSkipped() {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.userConnectionReservationWaitSkipped(getId());
        }
    }

    /**
     * A monitoring counter that tracks the number of times a client connection reservation wait is permanently skipped
     * when max reservation wait skip hit count is reached
     */
    public void incAdminConnectionReservationWaitsHitMaxSkipped() {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.adminConnectionReservationWaitHitMaxSkipped(getId());
        }
    }

    /**
     * A monitoring counter that tracks the number of times a client connection reservation wait is permanently skipped
     * when max reservation wait skip hit count is reached
     */
    public void incUserConnectionReservationWaitsHitMaxSkipped() {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.userConnectionReservationWaitHitMaxSkipped(getId());
        }
    }

    /**
     * A monitoring counter that tracks the number of times an admin connection is invalidated because it is the oldest
     * rebind count and a user connection reservation is waiting
     */
    public void incAdminConnectionsInvalidatedForPendingUserWait() {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.adminConnectionInvalidatedForPendingUserWait(getId());
        }
    }

    /**
     * A monitoring counter that tracks the number of times a user connection is invalidated because it is the oldest
     * rebind count and an admin connection reservation is waiting
     */
    public void incUserConnectionsInvalidatedForPendingAdminWait() {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.userConnectionInvalidatedForPendingAdminWait(getId());
        }
    }

    /**
     * A monitoring counter that tracks the number of times a user connection is invalidated because it is the oldest
     * rebind count and re-binds are disallowed
     */
    public void incUserConnectionsInvalidatedForReBindDisallowed() {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.userConnectionsInvalidatedForReBindDisallowed(getId());
        }
    }

    /**
     * A monitoring counter that tracks the number of failures to rebind a connection due to a communication exception
     * such as Socket read timeout or connection refused.
     */
    public void incFailedRebindCommunicationException() {
        // Rebind outcomes are split across three events: communication failure here, and
        // authentication failure and success in the next two methods.
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.failedRebindCommunicationException(getId());
        }
    }

    /**
     * A monitoring counter that tracks the number of failures to rebind a connection due to an authentication exception.
     */
    public void incFailedRebindAuthenticationException() {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.failedRebindAuthenticationException(getId());
        }
    }

    /**
     * A monitoring counter that tracks the number of successful rebinds.
     */
    public void incSuccessfulRebind() {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.successfulRebind(getId());
        }
    }

    /**
     * Counterpart of incAdminConnectionReservationNonExisting that reports the listener's Existing
     * admin-reservation event.
     */
    public void incAdminConnectionReservationExisting() {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.createdAdminConnectionReservationExisting(getId());
        }
    }

    /**
     * A monitoring counter that tracks the number of times an admin connection reservation was created.
     */
    public void incAdminConnectionReservationNonExisting() {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.createdAdminConnectionReservationNonExisting(getId());
        }
    }

    /**
     * A monitoring counter that tracks the number of times a user connection reservation was created.
     */
    public void incUserConnectionReservationNonExisting() {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.createdUserConnectionReservationNonExisting(getId());
        }
    }

    /**
     * Reports the listener's rebind event for a user connection reservation, keyed by the current
     * replica id.
     */
    public void incUserConnectionReservationRebind() {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.createdUserConnectionReservationRebind(getId());
        }
    }

    /**
     * A monitoring counter that tracks the number of times an admin connection reservation wait was created.
     */
    public void incAdminConnectionReservationWait() {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.createdAdminConnectionReservationWait(getId());
        }
    }

    /**
     * A monitoring counter that tracks the number of times a user connection reservation wait was created.
     */
    public void incUserConnectionReservationWait() {
        final IJNDIMonitoringListener listener = m_userStore.getMonitoringListener();
        if (null != listener) {
            listener.createdUserConnectionReservationWait(getId());
        }
    }

    /**
     * True from the moment restart schedules a task until a RestartTask run reopens the pool and
     * clears the field. It is read under the lock so it agrees with restart's check-and-set.
     */
    public boolean isBeingRestarted() {
        try (ReadWriteLock.LockState lockState = getLock().lockForRead()) {
            return m_restartTask != null;
        }
    }

    /**
     * Get an administrative connection.
     *
     * @return See above.
     */
    public JNDIConnection getAdminConnection() {
        // Same as the two-argument form with no log builder: a failure is logged to the store at
        // FINEST and null is returned.
        return getAdminConnection(null, 0);
    }

    /**
     * Never throws. Any Throwable from the pool, errors included, is caught and the method returns
     * null, so callers must treat null as no connection available. With no builder the failure
     * goes to the store log at FINEST. With a builder it is written only when verbose logging is
     * on: a JNDIException as a message, any other throwable with its stack.
     */
    public JNDIConnection getAdminConnection(LogMessageBuilder lmb, int indentPadLevel) {
        JNDIConnection connection = null;
        try {
            connection = m_connectionPool.getAdminConnection(lmb, indentPadLevel);
        } catch (final Throwable cause) {
            if (null == lmb) {
                m_userStore.log(new JNDILogEvent("Attempting to get admin connection.",
                        Level.FINEST, new Object[] {cause}));
            } else if (lmb.isLoggableVerbose()) {
                if (cause instanceof JNDIException) {
                    StringUtil.toStringVerbose(lmb, "Error attempting to obtain admin connection", cause, indentPadLevel);
                } else {
                    StackUtil.logThrowable(lmb, "Error attempting to obtain admin connection", cause, indentPadLevel);
                }
            }
        }
        return connection;
    }

    /**
     * Put a connection back into the pool.
     *
     * @param conn The connection to put back into the pool.
     */
    public void putConnection(JNDIConnection conn) {
        // Returns a connection with no log builder; a null connection is tolerated.
        putConnection(conn, null, 0);
    }

    /**
     * A null connection is ignored. When the pool's putConnection answers true, the
     * JNDIConnectionList obtained through getInstance is asked to retire connections; that list is
     * not specific to this replica.
     */
    public void putConnection(JNDIConnection conn, LogMessageBuilder lmb, int indentPadLevel) {
        if (null != conn) {
            if (true == m_connectionPool.putConnection(conn, lmb, indentPadLevel)) {
                // Retire connections when the pool asks for it.
                JNDIConnectionList.getInstance().retire(true);
            }
        }
    }

    public JNDIConnection getUserConnection(String userDn, PasswordHolder passwordHolder)
            throws JNDIException {
        return getUserConnection(userDn, passwordHolder, null, 0);
    }

    /**
     * Unlike getAdminConnection, errors are not caught here: a JNDIException from the pool reaches
     * the caller.
     */
    public JNDIConnection getUserConnection(String userDn, PasswordHolder passwordHolder,
            LogMessageBuilder lmb, int indentPadLevel) throws JNDIException {
        return m_connectionPool.getUserConnection(userDn, passwordHolder, lmb, indentPadLevel);
    }

    /**
     * Termination processing for this replica because it is unreachable.
     *
     * @param reason  String representation of the reason this replica is being placed into restart status.
     * @param lmb     The log message builder.
     * @param indentPadLevel The indent level of the current logged message.
     */
    public void restart(String reason, LogMessageBuilder lmb, int indentPadLevel) {
        // While a restart is pending, further calls have no effect. Under the write lock a second
        // call finds m_restartTask set and returns, so a burst of failures from many threads
        // schedules one task. Otherwise it closes the pool through prepareForRestart and schedules
        // a RestartTask. The first run comes after RESTART_DELAY_TIME, and each later run follows
        // the chosen gap after the previous run ends.
        if (null == lmb) {
            m_userStore.log(new JNDILogEvent("Replica: Id: " + getId() + ", host: " + getHost()
                    + ", Initiating placement onto restart thread.", Level.FINEST));
        }

        try (ReadWriteLock.LockState lockState = getLock().lockForWrite()) {
            if (null != m_restartTask) {
                if (null == lmb) {
                    m_userStore.log(new JNDILogEvent("Replica: Id: " + getId() + ", host: " + getHost()
                            + ", Already on restart thread.", Level.FINEST));
                }
                return;
            }

            // With fewer than two replicas in the store the gap shrinks to 10 s, but the first
            // attempt still waits the full 60 s. With one replica, attempts come about 60 s after
            // scheduling and then every 10 s after each failure. With several replicas they come
            // at 60 s and then every 60 s.
            long restartDelayTime = RESTART_DELAY_TIME;
            if (2 > getUserStore().getUserStoreReplicaCount()) {
                // Shorter restart delay time if this is the only replica.
                restartDelayTime = SINGLE_REPLICA_RESTART_TIME;
            }

            if (null != lmb && lmb.isLoggableVerbose()) {
                StringUtil.toStringVerbose(lmb, "Restarting replica", getId() + '/' + getHost(),
                        indentPadLevel + 1);
                StringUtil.toStringPeriodVerbose(lmb, "Delay period before 1st restart attempt",
                        RESTART_DELAY_TIME, indentPadLevel + 2);
                StringUtil.toStringPeriodVerbose(lmb, "Wait period between restart attempts", restartDelayTime,
                        indentPadLevel + 2);
            }

            // One UUID labels the whole restart episode. beginReplicaRestart receives it here, and
            // the task passes the same value to retryReplicaRestart and endReplicaRestart, so
            // monitoring can pair the events.
            final String id = UUIDFactory.newRandomUUID();
            // The pool is closed while the write lock is held and before the task exists, so no
            // attempt can start reopening it until closing is done.
            prepareForRestart(id, reason);
            // The future is kept so a successful RestartTask can cancel and clear it, and so
            // initiateShutdown can cancel it on a shared scheduler.
            m_restartTask = getScheduler().scheduleWithFixedDelay(
                    new RestartTask(id, restartDelayTime),
                    RESTART_DELAY_TIME,
                    restartDelayTime,
                    TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Closes the current pool for a restart. It snapshots the connection ids, sends the begin
     * event, invalidates and closes the pool, then writes one lost-connection audit per
     * snapshotted id. When the pool is already closed, as after the constructor's failed open, the
     * snapshot is empty and no audits are written.
     */
    protected void prepareForRestart(String id, String reason) {
        // Collect the IDs of the pooled connections before the pool is closed.
        final Collection<String> connectionIds;
        if (getConnectionPool().isOpen()) {
            connectionIds = new ArrayList<>();
            for (final JNDIConnection connection : getConnectionPool().getAllConnections()) {
                connectionIds.add(connection.getId());
            }
        } else {
            connectionIds = Collections.emptyList();
        }

        // Notify monitoring of reason for recycling pool.
        final IJNDIMonitoringListener listener = getUserStore().getMonitoringListener();
        if (null != listener) {
            listener.beginReplicaRestart(id, getId(), getHost(), getPort(), reason);
        }

        // Invalidate and close this pool.
        getConnectionPool().invalidateAllConnections();
        getConnectionPool().close();

        // Audit each lost connection.
        for (final String connectionId : connectionIds) {
            // Auditability is rechecked for each id. Each event names the store's directory as
            // target service and the connection id as component, with a service-unavailable
            // outcome.
            if (getUserStore().isAuditable(XdasTaxonomy.XDAS_AE_TERMINATE_PEER_ASSOC, Level.INFO)) {
                JNDIAuditEvent auditEvent = new JNDIAuditEvent("LostConnection",
                        XdasTaxonomy.XDAS_AE_TERMINATE_PEER_ASSOC, Level.INFO);
                auditEvent.setDescription("Lost connection " + connectionId + " to user store replica")
                        .setTargetServiceName(getUserStore().getDirectoryName())
                        .setTargetServiceComponent(
                                connectionId)
                        .setOutcome(XdasOutcome.XDAS_OUT_SERVICE_UNAVAILABLE);
                getUserStore().audit(auditEvent);
            }
        }
    }

    /**
     * Passes the new count to the pool; this replica keeps no copy of it.
     */
    public void updateConnectionCount(int connectionCount) {
        m_connectionPool.updateConnectionCount(connectionCount);
    }

    /**
     * @see internal.atlaslite.jcce.ldap.jndi.IJNDIXML#toXml(XMLStreamWriter writer)
     */
    @Override
    public void toXml(final XMLStreamWriter writer)
            throws XMLStreamException {

        // Writes one element carrying id, display name, host, port, pool size, restart flag and
        // secure flag as attributes, then nests the pool's own XML before closing the element. The
        // id comes from getId, so it shows the shutdown id after shutdown, and the restart flag
        // takes the read lock.
        XMLUtil.startElementNS(writer, Namespace.NULL, ELEMENT_USR);
        XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_USR_ID, getId());
        XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_USR_DISPLAYNAME, getDisplayName());
        XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_USR_HOST, getHost());
        XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_USR_PORT, getPort());
        XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_USR_MAXCONNECTIONS, getMaxConnections());
        XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_USR_IN_RESTART, isBeingRestarted());
        XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_USR_DOSSL, isSecureConnection());
        XMLUtil.toXml(writer, getConnectionPool());
        XMLUtil.endElementNS(writer);
    }

    /**
     * @see internal.atlaslite.jcce.interfaces.base.HasBuildString#buildString(StringBuilder, int)
     */
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int indentPadLevel) {
        // Appends host, port, secure flag, pool size, the store's loggable name and the pool's
        // description one indent level below the superclass output, and returns the same builder
        // the superclass returned.
        final StringBuilder sb = super.buildString(builder, indentPadLevel);
        StringUtil.toString(sb,   "Host", getHost(), indentPadLevel + 1);
        StringUtil.toString(sb,   "Port", Integer.valueOf(getPort()), indentPadLevel + 1);
        StringUtil.toString(sb,   "Secure Connection", Boolean.valueOf(isSecureConnection()), indentPadLevel + 1);
        StringUtil.toString(sb,   "Max connections", Integer.valueOf(getMaxConnections()), indentPadLevel + 1);
        StringUtil.toString(sb,   "User store", getUserStore().getLoggableName(), indentPadLevel + 1);
        StringUtil.toString(sb,   getConnectionPool(), indentPadLevel + 1);
        return sb;
    }

    /***********************************************************************************************
     * Static Utility Classes
     **********************************************************************************************/

    /**
     * Value holder for constructing a new ldap store replica.
     */
    public static class JNDIStoreReplicaParams implements HasBuildString {

        /***********************************************************************************************
         * Attributes.
         **********************************************************************************************/
        private String m_host;
        /**
         * The defaults mirror the outer class constants: port 389, not secure, StartTLS off, 15000
         * ms bind timeout, no read timeout, 31 connections and no socket factory names.
         */
        private int m_port = PORT_DEFAULT;
        private boolean m_secureConnection = JNDIStoreReplica.SECURE_CONNECTION_DEFAULT;
        private boolean m_startTls;
        private long m_bindTimeout = JNDIStoreReplica.BIND_TIMEOUT_DEFAULT;
        private long m_readTimeout = JNDIStoreReplica.READ_TIMEOUT_NONE;
        private int m_maxConnections = JNDIStoreReplica.MAX_CONNECTIONS_DEFAULT;
        private String m_socketFactoryClassname;
        private String m_secureSocketFactoryClassname;

        /***********************************************************************************************
         * Constructor.
         **********************************************************************************************/

        /**
         * Default constructor.
         */
        public JNDIStoreReplicaParams() {
        }

        /**
         * @return host
         */
        public String getHost() {
            return m_host;
        }

        /**
         * Set the connection information.
         *
         * @param connectionInfo A connection String.
         *
         * @return Self for chaining.
         */
        public JNDIStoreReplicaParams setConnection(String connectionInfo) {
            final GenericURI uri = new GenericURI(connectionInfo);
            setSecureConnection(StringUtil.isDefined(uri.getScheme()) ?
                    "ldaps".equalsIgnoreCase(uri.getScheme()) : false);
            setHost(uri.getHost());
            // A port of 0 from the URI becomes 636 for ldaps, and PORT_DEFAULT (389) through
            // setPort otherwise.
            setPort(0 == uri.getPort() && isSecureConnection() ? 636 : uri.getPort());
            return this;
        }

        public JNDIStoreReplicaParams setHost(String host) {
            m_host = host;
            return this;
        }

        /**
         * @return port
         */
        public int getPort() {
            return m_port;
        }

        public JNDIStoreReplicaParams setPort(int port) {
            // Zero, but not a negative value, is treated as unset and becomes 389 whatever the
            // secure flag is, which is why setConnection supplies 636 itself for ldaps.
            m_port = port != 0 ? port : PORT_DEFAULT;
            return this;
        }

        /**
         * @return sslConnection
         */
        public boolean isSecureConnection() {
            return m_secureConnection;
        }

        public JNDIStoreReplicaParams setSecureConnection(boolean secureConnection) {
            m_secureConnection = secureConnection;
            return this;
        }

        public JNDIStoreReplicaParams setStartTls(boolean startTls) {
            m_startTls = startTls;
            return this;
        }

        public boolean isStartTls() {
            return m_startTls;
        }

        /**
         * @return bindTimeout
         */
        public long getBindTimeout() {
            return m_bindTimeout;
        }

        public JNDIStoreReplicaParams setBindTimeout(long bindTimeout) {
            // Negative values become 0; zero and positive values are stored unchanged.
            m_bindTimeout = bindTimeout < 0L ? 0L : bindTimeout;
            return this;
        }

        /**
         * @return readTimeout
         */
        public long getReadTimeout() {
            return m_readTimeout;
        }

        public JNDIStoreReplicaParams setReadTimeout(long readTimeout) {
            // Same clamping as setBindTimeout; the resulting 0 equals READ_TIMEOUT_NONE.
            m_readTimeout = readTimeout < 0L ? 0L : readTimeout;
            return this;
        }

        /**
         * @return maxConnections
         */
        public int getMaxConnections() {
            return m_maxConnections;
        }

        public JNDIStoreReplicaParams setMaxConnections(int maxConnections) {
            // Stored unchanged, with no substitution for zero or negative values, unlike port and
            // the timeouts.
            m_maxConnections = maxConnections;
            return this;
        }

        /**
         * @return socketFactoryClassname
         */
        public String getSocketFactoryClassname() {
            return m_socketFactoryClassname;
        }

        public JNDIStoreReplicaParams setSocketFactoryClassname(String socketFactoryClassname) {
            m_socketFactoryClassname = socketFactoryClassname;
            return this;
        }

        /**
         * @return secureSocketFactoryClassname
         */
        public String getSecureSocketFactoryClassname() {
            return m_secureSocketFactoryClassname;
        }

        public JNDIStoreReplicaParams setSecureSocketFactoryClassname(String secureSocketFactoryClassname) {
            m_secureSocketFactoryClassname = secureSocketFactoryClassname;
            return this;
        }

        /**
         * @see HasBuildString#buildString(StringBuilder, int)
         */
        @Override
        public StringBuilder buildString(final StringBuilder builder, final int indentPadLevel) {
            // Writes the simple class name line first, then every field one indent level deeper,
            // in declaration order.
            StringUtil.toStringSimpleClass(builder, this, indentPadLevel);
            StringUtil.toString(builder, "Host", getHost(), indentPadLevel + 1);
            StringUtil.toString(builder, "Port", Integer.valueOf(getPort()), indentPadLevel + 1);
            StringUtil.toString(builder, "Secure connection", Boolean.valueOf(isSecureConnection()), indentPadLevel + 1);
            StringUtil.toString(builder, "StartTLS enabled", Boolean.valueOf(isStartTls()), indentPadLevel + 1);
            StringUtil.toString(builder, "Bind timeout", Long.valueOf(getBindTimeout()), indentPadLevel + 1);
            StringUtil.toString(builder, "Read timeout", Long.valueOf(getReadTimeout()), indentPadLevel + 1);
            StringUtil.toString(builder, "Max connections", Integer.valueOf(getMaxConnections()), indentPadLevel + 1);
            StringUtil.toString(builder, "Socket factory", getSocketFactoryClassname(), indentPadLevel + 1);
            StringUtil.toString(builder, "Secure socket factory", getSecureSocketFactoryClassname(), indentPadLevel + 1);
            return builder;
        }

        /**
         * @see Object#toString()
         */
        @Override
        public final String toString() {
            // Being final, this can be changed by subclasses only through buildString; it always
            // renders at indent 0 into a fresh builder.
            return buildString(new StringBuilder(), 0).toString();
        }
    }

    /***********************************************************************************************
     * Private Classes
     **********************************************************************************************/

    private class RestartTask implements Runnable, HasId {
        /**
         * Episode id shared with the begin, retry and end monitoring events for this restart.
         */
        private final String m_id;
        /**
         * Creation time, used only to report the elapsed time since scheduling in each attempt's
         * log.
         */
        private final long m_createTime;
        private final long m_delay;
        /**
         * Counts attempts, reaching 1 on the first run. scheduleWithFixedDelay never runs one task
         * concurrently with itself, so plain increments are enough.
         */
        private int m_runCount;

        /**
         * Constructor
         *
         * @param id    The restart task ID.
         * @param delay The delay amount, in milliseconds, to wait between restart attempts.
         */
        private RestartTask(String id, long delay) {
            m_createTime = System.currentTimeMillis();
            m_id = id;
            m_delay = delay;
        }

        /**
         * Gets the identifier for this LDAP replica restart task.
         *
         * @return See above.
         */
        @Override
        public String getId() {
            return m_id;
        }

        /**
         * Gets the Epoch ms time that this restart task was instantiated.
         *
         * @return See above.
         */
        protected long getCreateTime() {
            return m_createTime;
        }

        /**
         * Gets the amount of delay between restart attempts.
         *
         * @return See above
         */
        protected long getDelay() {
            return m_delay;
        }

        /**
         * Builds a fresh builder for each attempt with levels FINE and FINEST over the store's
         * logger, reached through the pool, or uses the shared null instance when the store has no
         * logger, so the logging calls in run need no null checks.
         */
        private LogMessageBuilder getLogMessageBuilder() {
            if (null != JNDIStoreReplica.this.getConnectionPool().getUserStore().getLogger()) {
                return new LogMessageBuilder(Level.FINE, Level.FINEST,
                        JNDIStoreReplica.this.getConnectionPool().getUserStore().getLogger());
            } else {
                return LogMessageBuilder.NULL_INSTANCE;
            }
        }

        /**
         * @see Runnable#run()
         */
        @Override
        public void run() {
            // Counted before the shutdown check, so runs skipped while the store shuts down still
            // advance the attempt number.
            ++m_runCount;
            // try-with-resources closes the builder after each attempt, whatever the outcome.
            try (LogMessageBuilder lmb = getLogMessageBuilder()) {
                try {
                    // While the store is shutting down, the attempt is skipped but the task stays
                    // scheduled, so it runs again after the delay unless it is cancelled.
                    if (!getUserStore().isShuttingDown()) {
                        StringUtil.messageTerse(lmb, "Attempting LDAP replica restart", 0);
                        StringUtil.toStringVerbose(lmb, "Attempt number", Integer.valueOf(m_runCount), 1);
                        StringUtil.toStringPeriodVerbose(lmb, "Elapsed time since scheduled",
                                System.currentTimeMillis() - getCreateTime(), 1);
                        // open(true, ...) reports success as a boolean, whereas the constructor's
                        // first open passes false and checks isOpen afterwards.
                        if (getConnectionPool().open(true, lmb, 1)) {
                            // The pool was reopened.
                            StringUtil.messageTerse(lmb, "Restart completed", 1);
                            final IJNDIMonitoringListener listener =
                                    getUserStore().getMonitoringListener();
                            if (null != listener) {
                                listener.endReplicaRestart(getId(), JNDIStoreReplica.this.getId(),
                                        JNDIStoreReplica.this.getHost(), JNDIStoreReplica.this.getPort(),
                                        "Communication re-established with LDAP server.");
                            }
                            // cancel(false) stops future runs without interrupting this run, which
                            // is still executing. Clearing the field lets a later restart call
                            // schedule a new task. The end event has already been sent before the
                            // lock is taken.
                            try (ReadWriteLock.LockState lockState = getLock().lockForWrite()) {
                                if (null != m_restartTask) {
                                    m_restartTask.cancel(false);
                                    m_restartTask = null;
                                }
                            }
                        } else {
                            // The pool could not be opened yet.
                            StringUtil.messageTerse(lmb, "Restart attempt failed", 1);
                            // Nothing is rescheduled on failure: the fixed-delay schedule brings
                            // the next attempt getDelay() ms after this run returns.
                            StringUtil.toStringPeriodVerbose(lmb, "Retry again in", getDelay(), 1);
                            final IJNDIMonitoringListener listener =
                                    getUserStore().getMonitoringListener();
                            if (null != listener) {
                                listener.retryReplicaRestart(getId(), JNDIStoreReplica.this.getId(),
                                        JNDIStoreReplica.this.getHost(), JNDIStoreReplica.this.getPort());
                            }
                        }
                    }
                } catch (Throwable cause) {
                    // Catching Throwable keeps the schedule alive. With ScheduledExecutorService a
                    // task that throws gets no further runs, which would leave m_restartTask set
                    // and the pool closed for good.
                    StackUtil.logThrowable(lmb, "Unexpected error during restart task", cause, 1);
                }
            }
        }
    }
}
