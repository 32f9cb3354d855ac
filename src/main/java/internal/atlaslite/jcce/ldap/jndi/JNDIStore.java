package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.CoreIdentifiers;
import internal.atlaslite.jcce.crypto.CryptoException;
import internal.atlaslite.jcce.crypto.PasswordHolder;
import internal.atlaslite.jcce.crypto.PasswordInMemory;
import internal.atlaslite.jcce.datasource.SimpleWritableDataSource;
import internal.atlaslite.jcce.datasource.WritableDataSource;
import internal.atlaslite.jcce.identity.IdentitySchema;
import internal.atlaslite.jcce.ldap.jndi.schema.SchemaDescriptor;
import internal.atlaslite.jcce.ldap.jndi.util.DirType;
import internal.atlaslite.jcce.ldap.jndi.util.SearchScope;
import internal.atlaslite.jcce.logging.AuditSink;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.LogAudience;
import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.logging.LoggingSink;
import internal.atlaslite.jcce.store.StorageCache;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.naming.AuthenticationException;
import javax.naming.NamingEnumeration;
import javax.naming.OperationNotSupportedException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Holds the replica list, the admin credentials, the chosen plugin and the optional monitoring,
 * logging and audit sinks; the id and display name are kept by CoreIdentifiers, but getId is
 * overridden so it can change once shutdown starts.
 */
public class JNDIStore extends CoreIdentifiers implements IJNDIXML {


	/**
	 * Wraps an iterator that was already produced so search results can be used in a for-each
	 * loop. iterator() hands back the same Iterator object on every call, so the results can be
	 * walked only once; a second loop over the same Iterable sees nothing.
	 */
	private static class SearchResultIterable<T extends SearchResult>
		implements Iterable<T>
	{
		private final Iterator<T> it;
		SearchResultIterable(Iterator<T> it) {
			this.it = it;
		}
		@Override
		public Iterator<T> iterator()
		{
			return it;
		}
	}

	/**
	 * Zero is the "no idle timeout" value; setIdleLdapConnectionTimeout keeps it unchanged instead
	 * of raising it to the minimum.
	 */
	public static final long IDLELDAP_CONN_TIMEOUT_NONE = 0;

	/**
	 * Smallest positive idle timeout, in milliseconds (3000); any other value below it is raised
	 * to it by the setter.
	 */
	public static final long IDLELDAP_CONN_TIMEOUT_MIN = 3  * 1000;

	/**
	 * Idle timeout in milliseconds (10000) applied by the constructor before any caller can change
	 * it.
	 */
	public static final long IDLELDAP_CONN_TIMEOUT_DEFAULT = 10  * 1000;


	/**
	 * Pause in milliseconds (4000) taken before JNDIExceptionLDAPServiceNotAvailable is thrown
	 * when every replica has been tried without success.
	 */
	private static final long NO_LDAP_SERVICE_SLEEP = 4  * 1000;


	/**
	 * Null until initiateShutdown runs; from then on getId returns this value instead of the
	 * configured id.
	 */
	private String						m_shutdownId;


	/**
	 * Optional; when null, every replica notification is skipped and authenticateUser records no
	 * operation details.
	 */
	private final IJNDIMonitoringListener m_monitoringListener;

	/**
	 * Optional; when null, isLoggable answers false and log does nothing.
	 */
	private final LoggingSink m_logEventListener;
	private final AuditSink m_auditEventListener;


	private final String				m_adminUsername;

	/**
	 * Wraps the admin password given to the constructor; getAdminPassword unwraps it again on each
	 * call.
	 */
	private final PasswordInMemory		m_adminPassword;

	/**
	 * Decides which default plugin the constructor creates when none is supplied, and backs
	 * isEDir, isActiveDirectory and isIPlanet.
	 */
	private final DirType			m_dirType;

	private static final boolean		ALLOW_USERCONNECTION_REBIND_DEFAULT = true;


	/**
	 * Public and mutable; read through isUserConnectionRebindAllowed for toXml and buildString.
	 */
	public boolean					m_allowReBind = ALLOW_USERCONNECTION_REBIND_DEFAULT;

	public static final int				MAX_WAIT_RESERVATIONS_ALLOWED_VALUE_UNLIMITED = -1;

	public static final int				MAX_WAIT_RESERVATIONS_ALLOWED_DEFAULT = MAX_WAIT_RESERVATIONS_ALLOWED_VALUE_UNLIMITED;

	/**
	 * Minus one means unlimited; setMaxWaitReservations lifts any smaller value to minus one.
	 */
	private int					m_maxWaitReservations = MAX_WAIT_RESERVATIONS_ALLOWED_DEFAULT;


	/**
	 * Set by initiateShutdown; no code here clears it again.
	 */
	private boolean m_shuttingDown;


	/**
	 * Kept in insertion order. Every connection search draws from this list, so with no replicas
	 * every operation finds no connection and ends in its "no service" path.
	 */
	private final Collection<JNDIStoreReplica>	m_replicas;

	/**
	 * Milliseconds; zero or at least IDLELDAP_CONN_TIMEOUT_MIN once it has passed through the
	 * setter.
	 */
	private long							m_idleConnectionTimeout;

	private final LDAPStorePlugin			m_ldapStorePlugin;


	/**
	 * Case-insensitive, sorted union of the plugin's binary attribute names and any extra names
	 * given to the constructor; held as an unmodifiable view.
	 */
	private final Collection<? extends String>			m_binaryAttributeNames;


	/**
	 * Lazily filled by getStoreIdentifier; volatile so a value written under the lock is seen by
	 * callers that read it without taking the lock.
	 */
	private volatile String						m_storeIdentifier;

	/**
	 * Used by the one-argument checkLoginPolicy to build its LogMessageBuilder; null until
	 * setLogger is called.
	 */
	private CommonLogger m_logger;

	/**
	 * Builds a store with no monitoring, logging or audit sinks and no extra binary attributes, so
	 * the plugin is chosen from dirType alone.
	 */
	public JNDIStore(String id, String name, String adminUsername, PasswordHolder password, DirType dirType)
	throws InvalidParameterException, IllegalStateException
	{
		this(null,null,null,null,id,name,adminUsername,password,dirType,null);
	}


	/**
	 * Validates the id, wraps the admin password, resolves the directory plugin and builds the
	 * binary attribute set. It throws InvalidParameterException for an undefined id or an
	 * unsupported directory type without a plugin, and IllegalStateException when the password
	 * cannot be wrapped.
	 */
	public JNDIStore(IJNDIMonitoringListener iJNDIMonitoringListener,
					 LoggingSink logEventListener,
					 AuditSink auditEventListener,
					 LDAPStorePlugin ldapStorePlugin,
					 String id, String name, String adminUsername,
					 PasswordHolder adminPassword, DirType dirType,
					 Collection<? extends String> anyBinaryAttributeNames)
		throws InvalidParameterException, IllegalStateException
	{
		// The superclass handles the id and Display Name values.
		super(id, (StringUtil.isDefined(name) ? name : id));
		// The id check comes after the super call because that call must be the first statement,
		// so the superclass has already seen the undefined id when the exception is thrown.
		if (! StringUtil.isDefined(id)) {
			throw new InvalidParameterException ("User Store Id must not be null.");
		}

		// Initialize the replicas collection.
		this.m_replicas			= new ArrayList<JNDIStoreReplica>();

		this.m_monitoringListener = iJNDIMonitoringListener;

		this.m_logEventListener = logEventListener;
		this.m_auditEventListener = auditEventListener;

		this.m_shuttingDown = false;

		// Initialize the default idle connection timeout value.
		setIdleLdapConnectionTimeout(IDLELDAP_CONN_TIMEOUT_DEFAULT);

		// Save the admin credentials.
		this.m_adminUsername	= adminUsername;
		// A CryptoException here aborts construction as an IllegalStateException, so no store
		// exists without a usable admin password.
		try {
			this.m_adminPassword = new PasswordInMemory(adminPassword);
		} catch (CryptoException crypto) {
			throw new IllegalStateException(
					"Unexpected error initializing LDAP admin password",
					crypto);
		}

		this.m_dirType			= dirType;

		// A plugin passed in by the caller wins; otherwise one is created for the three known
		// directory types and any other type is rejected, because this class has no default plugin
		// for it.
		LDAPStorePlugin ldapStorePluginResolved = ldapStorePlugin;
		// Initialise the Directory Type specific plugin object.
		if (null == ldapStorePluginResolved) {
			switch (getDirType()) {
				case EDIR:
					ldapStorePluginResolved = new LDAPStorePluginEDir();
					break;
				case ACTIVE_DIRECTORY:
					ldapStorePluginResolved = new LDAPStorePluginActiveDirectory();
					break;
				case IPLANET:
					ldapStorePluginResolved = new LDAPStorePluginIPlanet();
					break;
				default:
					throw new InvalidParameterException("Missing directory plugin for custom type");
			}
		}
		m_ldapStorePlugin = ldapStorePluginResolved;

		// Check that the corresponding plugin class can be found for this
		// directory type.
		if (null == m_ldapStorePlugin) {
			throw new InvalidParameterException ("LDAP Directory Type Plugin is not Specified.");
		}

		// Combine all the binary attribute names available for the specified
		// directory type.
		final Collection<String> binaryAttrs = new TreeSet<String>(StringUtil.CS_CASE_IGNORE_COMPARATOR);
		// The plugin's names go in first. A TreeSet keeps the element already present when an
		// equal one is added, so when a caller name differs only in case, for example
		// "UserPassword" against a plugin "userPassword", the plugin's spelling is kept.
		binaryAttrs.addAll(getDirTypePlugin().getBinaryAttributeNames());
		if (! CollectionUtil.isEmpty(anyBinaryAttributeNames)) {
			binaryAttrs.addAll(anyBinaryAttributeNames);
		}
		// Callers get a read-only view; the set is never changed after construction.
		this.m_binaryAttributeNames = Collections.unmodifiableCollection(binaryAttrs);
	}

	public CommonLogger getLogger() {
		return m_logger;
	}

	/**
	 * Only the one-argument checkLoginPolicy reads the logger, so it must be set before that
	 * method is called if its messages are wanted.
	 */
	public void setLogger(final CommonLogger logger) {
		this.m_logger = logger;
	}

	/**
	 * Marks the store as shutting down and tells every replica to begin its own shutdown. It is
	 * synchronized on this together with isReadyForShutdown, shutdown and updateConnectionCount.
	 */
	public synchronized void initiateShutdown()
	{
		// The shutdown id joins the calling thread's name and the configured id, for example
		// thread "main" and id "store1" give "main:store1". Since getId changes, lookups under
		// getId() in a StorageCache made after this point use the new key and no longer find the
		// replica remembered before shutdown.
		m_shutdownId = (Thread.currentThread().getName()
						+ ":"
						+ getId());
		m_shuttingDown = true;
		for (JNDIStoreReplica replica : m_replicas) {
			replica.initiateShutdown();
		}
	}

	/**
	 * True only when every replica reports it is ready; an empty replica list counts as ready.
	 */
	public synchronized boolean isReadyForShutdown()
	{
		boolean result = true;
		for (JNDIStoreReplica replica : m_replicas) {
			if (! replica.isReadyForShutdown()) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Calls shutdown on every replica without checking isReadyForShutdown first; callers that need
	 * an orderly stop poll isReadyForShutdown before this.
	 */
	public synchronized void shutdown()
	{
		for (final Iterator<JNDIStoreReplica> i = m_replicas.iterator(); i.hasNext();) {
			JNDIStoreReplica replica = i.next();
			replica.shutdown();
		}
	}

	public boolean isShuttingDown()
	{
		return m_shuttingDown;
	}

	/**
	 * True only when every replica is shut down, and true for an empty list; unlike the other
	 * shutdown methods it does not take the lock.
	 */
	public boolean isShutdown()
	{
		boolean result = true;
		for (JNDIStoreReplica replica: m_replicas) {
			if (! replica.isShutdown()) {
				result = false;
				break;
			}
		}
		return result;
	}

	@Override
	public String getId()
	{
		// Falls back to the superclass id until initiateShutdown has set m_shutdownId.
		return (m_shutdownId == null) ? super.getId() : m_shutdownId;
	}

	@Override
	public String getLoggableName()
	{
		return StringUtil.buildLoggableName(this);
	}

	public String getAdminUsername() { return m_adminUsername; }

	/**
	 * Returns the administrator user's password.
	 *
	 * @return a {@link PasswordHolder} instance that contains the administrator user's password.
	 */
	public PasswordHolder getAdminPassword() throws JNDIException {
		// Unwraps the password on every call; a CryptoException is passed on as a JNDIException.
		try {
			return m_adminPassword.getPassword();
		} catch (CryptoException crypto) {
			throw new JNDIException(
					"Unexpected error decrypting LDAP admin password",
					crypto);
		}
	}


	public DirType getDirType() { return m_dirType; }

	public long getIdleLdapConnectionTimeout() { return m_idleConnectionTimeout; }

	/**
	 * Examples: 1500 becomes 3000, 0 stays 0 (no timeout), 5000 stays 5000, and a negative value
	 * such as -5 becomes 3000 because it is neither zero nor at least the minimum.
	 */
	public void setIdleLdapConnectionTimeout(long timeout) {

		// Zero (no timeout) is kept; smaller positive values are raised to
		// the minimum.
		if ((0 != timeout) && (timeout < IDLELDAP_CONN_TIMEOUT_MIN)) {
			timeout = IDLELDAP_CONN_TIMEOUT_MIN;
		}

		this.m_idleConnectionTimeout = timeout;
	}


	public LDAPStorePlugin getDirTypePlugin()
	{
		return m_ldapStorePlugin;
	}


	public boolean isEDir() { return (getDirType() == DirType.EDIR); }

	public boolean isActiveDirectory() { return (getDirType() == DirType.ACTIVE_DIRECTORY); }

	public boolean isIPlanet() { return (getDirType() == DirType.IPLANET); }


	/**
	 * Stops at the first replica with a secure connection; false for an empty list.
	 */
	public boolean areAnyReplicasLDAPS()
	{
		for (final Iterator<JNDIStoreReplica> i = m_replicas.iterator(); i.hasNext();) {
			if (i.next().isSecureConnection()) { return true; }
		}
		return false;
	}

	public Collection<? extends String> getBinaryAttributeNames() { return m_binaryAttributeNames; }


	/**
	 * No null or duplicate check. Connection searches skip replicas by id, so a second replica
	 * with an id already tried in the same operation is passed over.
	 */
	public void addUserStoreReplica(JNDIStoreReplica replica) { m_replicas.add(replica); }

	public int getUserStoreReplicaCount() { return m_replicas.size(); }

	/**
	 * Read-only view of the live list, so replicas added later are visible through it.
	 */
	public Collection<? extends JNDIStoreReplica> getUserStoreReplicas() { return Collections.unmodifiableCollection(m_replicas); }

	/**
	 * One load per replica, in list order, in a new list each call; an empty replica list gives an
	 * immutable empty list.
	 */
	public Collection<? extends Integer> getLoad()
	{
		if (! m_replicas.isEmpty()) {
			final Collection<Integer> result = new ArrayList<Integer>(m_replicas.size());
			for (JNDIStoreReplica replica : m_replicas) {
				result.add(replica.getReplicaLoad());
			}
			return result;
		}
		return Collections.emptyList();
	}

	/**
	 * Returns the replicas ordered by their current load.
	 */
	private Collection<? extends JNDIStoreReplica> getUserStoreReplicasInLoadOrder()
	{
		// With zero or one replica there is nothing to order, so the live read-only view is
		// returned without reading any load.
		if (m_replicas.size() <= 1) { return getUserStoreReplicas(); }

		// Each replica's load is read exactly once into a snapshot pair, so the sort below works
		// on fixed values even if loads change meanwhile.
		final List<JNDIUserStoreReplicaLoad> loads = new ArrayList<>(m_replicas.size());
		int nextLoad, previous;

		// Initialise the first element of the list.
		final Iterator<JNDIStoreReplica> i = m_replicas.iterator();
		JNDIStoreReplica next = i.next();
		nextLoad = next.getReplicaLoad();
		previous = nextLoad;
		loads.add(new JNDIUserStoreReplicaLoad(next, nextLoad));

		// Comparing each load with the one before it is enough: if no neighbouring pair differs,
		// all the loads are equal.
		boolean loadsDiffer = false;
		while (i.hasNext()) {
			next = i.next();
			nextLoad = next.getReplicaLoad();
			loads.add(new JNDIUserStoreReplicaLoad(next, nextLoad));
			if (nextLoad != previous) { loadsDiffer = true; }
			previous = nextLoad;
		}

		// Unless all the loads are exactly equal, sort the load array;
		// equal loads are shuffled.
		if (! loadsDiffer) {
			// Equal loads are shuffled so connections spread across replicas instead of always
			// starting at the first. Otherwise the sort is ascending and stable, for example loads
			// 1, 3, 1 for replicas A, B, C give the order A, C, B.
			Collections.shuffle(loads);
		}
		else {
			Collections.sort(loads);
		}
		final Collection<JNDIStoreReplica> result;

		result = new ArrayList<JNDIStoreReplica>(loads.size());
		for (final JNDIUserStoreReplicaLoad load : loads) {
			result.add(load.getReplica());
		}
		return result;
	}

	/**
	 * Snapshot pair of a replica and the load read for it, used only to order replicas in
	 * getUserStoreReplicasInLoadOrder.
	 */
	private class JNDIUserStoreReplicaLoad implements Comparable<JNDIUserStoreReplicaLoad> {
		// Member variables
		private JNDIStoreReplica m_replica;
		private int m_iLoad = 0;


		// Constructor
		public JNDIUserStoreReplicaLoad(final JNDIStoreReplica replica, final int load)
		{
			this.m_replica	= replica;
			this.m_iLoad	= load;
		}


		/**
		 * Accessors
		 */
		public JNDIStoreReplica getReplica() { return m_replica; }

		public int getLoad() { return m_iLoad; }


		/**
		 * Orders by ascending load. The instanceof test fails only for a null argument, which then
		 * sorts as greater than this one.
		 */
		@Override
		public int compareTo(final JNDIUserStoreReplicaLoad anotherReplicaLoad) {

			if (anotherReplicaLoad instanceof JNDIUserStoreReplicaLoad) {

				final int thisLoad = getLoad();
				final int otherLoad = anotherReplicaLoad.getLoad();

				if (thisLoad == otherLoad) { return 0; }
				else if (thisLoad > otherLoad) { return 1; }
			}
			return -1;
		}
	}


	/**
	 * Passes the same adjustment to every replica; with no replicas nothing happens.
	 */
	public synchronized void updateConnectionCount(int adjustment)
	{
		for (final Iterator<JNDIStoreReplica> i = m_replicas.iterator(); i.hasNext();) {
			JNDIStoreReplica replica = i.next();
			replica.updateConnectionCount(adjustment);
		}
	}

	public void setUserConnectionRebindAllowed(boolean allowReBind) { m_allowReBind = allowReBind; }

	protected boolean isUserConnectionRebindAllowed() { return m_allowReBind; }


	/**
	 * Examples: -5 becomes -1 (unlimited), -1 and 0 stay as given, 10 stays 10.
	 */
	public void setMaxWaitReservations(int maxWaitReservations) {

		m_maxWaitReservations = maxWaitReservations;

		if (MAX_WAIT_RESERVATIONS_ALLOWED_VALUE_UNLIMITED > m_maxWaitReservations) {
			m_maxWaitReservations = MAX_WAIT_RESERVATIONS_ALLOWED_VALUE_UNLIMITED;
		}
	}

	protected int getMaxWaitReservations() { return m_maxWaitReservations; }

	/**
	 * Same as the two-argument form with no message builder, so the read is logged through the log
	 * sink.
	 */
	public String getStoreIdentifier()
	throws JNDIException
	{
		return getStoreIdentifier(null, 0);
	}


	/**
	 * Reads the directory's identifier once and caches it; later calls return the cached value
	 * without touching the directory. Replicas are tried in turn until the plugin returns a
	 * non-null identifier. Communication failures and timeouts move on, and any other
	 * JNDIException propagates after the connection is returned. If every replica fails, this
	 * method returns null instead of throwing, and because null is cached the next call queries
	 * the directory again.
	 */
	public String getStoreIdentifier(final LogMessageBuilder builder, final int tabIndent)
	throws JNDIException
	{
		String result = m_storeIdentifier;

		// If this is the first request for the connected directory's identifier
		// then request it from the directory (using the next available
		// connection to the directory).
		//
		if (result == null) {

			// The two logging paths used throughout: with no builder a FINEST event goes to the
			// log sink, otherwise a terse label is added to the builder at the given indent.
			if (builder == null) {
				log(new JNDILogEvent("Read directory identifier",
									Level.FINEST));
			}
			else if (builder.isLoggableTerse()) {
				StringUtil.labelTerse(builder, "Read directory identifier",
									tabIndent);
			}

			JNDIConnection connection = null;
			String identifier = null;
			// One set per call: getNextAdminConnection adds each replica it considers, so each
			// replica is tried at most once per call.
			final Set<String> failedStoreReplica = new HashSet<String>();
			for (;;) {
				// Get an admin connection.
				final JNDIConnection curConnection = getNextAdminConnection(connection, null,
													failedStoreReplica, builder,
													tabIndent + 1);
				if (null == curConnection) { break; }

				try {
					// A null identifier is treated like a failure: the loop continues, and the
					// replica of this connection is restarted when the next connection is
					// requested.
					identifier = m_ldapStorePlugin.getStoreIdentifier(curConnection);
					if (null != identifier) {
						break;									// normal exit.
					}
				}
				catch (final JNDIExceptionCommunication communicationFailure) {
				}
				catch (final JNDIExceptionSocketTimeout timeout) {
				}
				finally {
					// Return the connection to its replica.
					putConnection(curConnection, builder, tabIndent + 1);
				}
				// Passing this connection into the next getNextAdminConnection call restarts its
				// replica before another is chosen.
				connection = curConnection;
			}

			// Two threads can both query the directory, but only the first to reach this block
			// stores a value; a later caller then returns the stored value, not its own result.
			synchronized (this) {
				result = m_storeIdentifier;
				if (null == result) {
					m_storeIdentifier = identifier;
					result = identifier;
				}
			}
		}
		return result;
	}


	/**
	 * Same as the three-argument form with no message builder.
	 */
	public IdentitySchema getIdentitySchema(final StorageCache storeCache)
	throws JNDIException {
		return getIdentitySchema(storeCache, null, 0);
	}

	/**
	 * Reads the directory schema through the plugin on the first replica that answers.
	 * Communication failures and timeouts move to the next replica; any other JNDIException is
	 * rethrown at once. When no replica is left it pauses and throws
	 * JNDIExceptionLDAPServiceNotAvailable.
	 */
	public IdentitySchema getIdentitySchema(final StorageCache storeCache,
											final LogMessageBuilder builder, final int tabIndent)
	throws JNDIException
	{
		if (builder == null) {
			log(new JNDILogEvent("Read directory schema",
									Level.FINEST));
		}
		else if (builder.isLoggableTerse()) {
			StringUtil.labelTerse(builder, "Read directory schema",
									tabIndent);
		}

		JNDIConnection connection = null;
		final Set<String> failedStoreReplica = new HashSet<String>();
		// The previous connection is passed back each time round, so its replica is restarted
		// before the next one is picked; the loop ends when no untried replica can supply a
		// connection.
		while ((connection = getNextAdminConnection(connection, storeCache, failedStoreReplica,
													builder, tabIndent + 1)) != null) {
			try {
				return m_ldapStorePlugin.getSchema(connection);
			}
			catch (final JNDIExceptionCommunication communicationFailure) {
			}
			catch (final JNDIExceptionSocketTimeout timeout) {
			}
			catch (final JNDIException ioe) {
				// Only communication-type failures justify trying another replica; an error from
				// the directory itself is the answer, so it ends the operation.
				throw ioe;
			}
			finally {
				// Return the connection to its replica.
				putConnection(connection, builder, tabIndent + 1);
			}
		}

		// If we fail to connect to any services, sleep for a while and throw
		// an exception as no LDAP servers are available.
		//
		try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (final Throwable intentionallyIgnored) {}
		// Reached only after every replica was considered; callers see a failure only after the
		// pause.
		throw new JNDIExceptionLDAPServiceNotAvailable();
	}


	/**
	 * Same as the full form with no message builder.
	 */
	public void modifyAttribute(
		String entryDn,
		String attrName,
		Object attrValue,
		StorageCache storeCache) throws JNDIException {
		modifyAttribute(entryDn, attrName, attrValue, storeCache, null, 0);
	}

	/**
	 * Sets one attribute to a single value on the entry named by entryDn, failing over between
	 * replicas as in getIdentitySchema. With no builder the DN and attribute name are logged at
	 * FINEST; the value itself is never logged.
	 */
	public void modifyAttribute(final String entryDn,
			final String attrName, final Object attrValue,
			final StorageCache storeCache,
			final LogMessageBuilder builder, final int tabIndent)
	throws JNDIException
	{
		// Get a connection to an admin based user store.
		JNDIConnection connection = null;

		if (builder == null) {
			log(new JNDILogEvent("Target object dn: "+ entryDn
					+ ", Attribute: " + attrName, Level.FINEST));
		}
		else if (builder.isLoggableTerse()) {
			StringUtil.labelTerse(builder, "Modify attribute", tabIndent);
			StringUtil.toStringTerse(builder, "DN", entryDn, tabIndent + 1);
			StringUtil.toStringTerse(builder, "Attribute", attrName, tabIndent + 1);
		}

		final Set<String> failedStoreReplica = new HashSet<String>();
		while ((connection = getNextAdminConnection(connection, storeCache, failedStoreReplica,
													builder, tabIndent + 1)) != null) {

			try {

				// Formulate/Reformulate the context DN, if needed.
				String dn = getDirTypePlugin().processDN(entryDn, connection);
				// The DN is processed again for each connection, because the plugin may
				// reformulate it differently for each replica.
				if (builder != null) {
					// The builder's level is changed to WARNING only for the duration of the call,
					// scoped by the try-with-resources block.
					try (final LogMessageBuilder.LevelState state = builder.pushLevel(Level.WARNING)) {
						connection.modifyAttribute(dn, attrName,attrValue, builder, tabIndent + 1);
					}
					// The return inside try still runs the finally block, so the connection is
					// back with its replica before the caller resumes.
					return; // Normal exit.
				}
				else {
					connection.modifyAttribute(dn, attrName,attrValue, null, 0);
					return; // Normal exit.
				}
			}
			catch (final JNDIExceptionCommunication communicationFailure) {
			}
			catch (final JNDIExceptionSocketTimeout timeout) {
			}
			catch (final JNDIException ioe) {
				throw ioe;
			}
			finally {
				// Return the connection to its replica.
				putConnection(connection, builder, tabIndent + 1);
			}
		}

		// If we fail to connect to any services, sleep for a while and throw
		// an exception as no LDAP servers are available.
		//
		try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (final Throwable intentionallyIgnored) {}
		throw new JNDIExceptionLDAPServiceNotAvailable();
	}

	/**
	 * Same as the full form with no message builder.
	 */
	public void modifyAttributes(
			final String entryDn,
			final Collection<? extends Map.Entry<? extends String,
									? extends Collection<? extends Object>>> attrs,
			final StorageCache cache)
	throws JNDIException
	{
		modifyAttributes(entryDn,  attrs, cache, null, 0);
	}

	/**
	 * Attempt to modify the attributes on the object identified by its DN.
	 */
	public void modifyAttributes(
			final String entryDn,
			final Collection<? extends Map.Entry<? extends String,
										? extends Collection<? extends Object>>> attrs,
			final StorageCache cache,
			final LogMessageBuilder builder, final int tabIndent)
	throws JNDIException
	{
		JNDIConnection connection = null;

		// Nothing is logged when the builder is null; only the builder path records this
		// operation.
		if ((null != builder) && builder.isLoggableTerse()) {
			StringUtil.labelTerse(builder, "Modify attributes", tabIndent);
			StringUtil.toStringTerse(builder, "DN", entryDn, tabIndent + 1);
			StringUtil.toStringTerse(builder, "Attributes", attrNamesToSingleString(attrs), tabIndent + 1);
		}
		final Set<String> failedStoreReplica = new HashSet<String>();
		while ((connection = getNextAdminConnection(connection, cache,
													failedStoreReplica, builder, tabIndent + 1)) != null) {
			try {
				// Formulate/Reformulate the context DN, if needed.
				String dn = getDirTypePlugin().processDN(entryDn, connection);
				if (builder == null) {
					connection.modifyAttributes(dn, attrs, null, 0);
				}
				else {
					try (final LogMessageBuilder.LevelState state = builder.pushLevel(Level.WARNING)) {
						connection.modifyAttributes(dn, attrs, builder, tabIndent + 1);
					}
				}
				return; // Normal exit.
			}
			catch (final JNDIExceptionCommunication communicationFailure) {
			}
			catch (final JNDIException ioe) {
				throw ioe;
			}
			finally {
				// Return the connection to its replica.
				putConnection(connection, builder, tabIndent + 1);
			}
		}

		// If we fail to connect to any services, sleep for a while and throw
		// an exception as no LDAP servers are available.
		//
		try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (final Throwable intentionallyIgnored) {}
		throw new JNDIExceptionLDAPServiceNotAvailable();
	}


	/**
	 * Attempt to modify the attribute on the object identified by its DN.
	 */
	public void modifyAttribute(
		String entryDn, String attrName,
		Collection<? extends String> attrValues, StorageCache cache)
	throws JNDIException {
		modifyAttribute(entryDn, attrName, attrValues, cache, null, 0);
	}

	/**
	 * Attempt to modify the attribute on the object identified by its DN.
	 */
	public void modifyAttribute(
		String entryDn, String attrName,
		Collection<? extends String> attrValues,
		StorageCache cache, LogMessageBuilder builder, int tabIndent)
	throws JNDIException
	{
		JNDIConnection connection = null;

		if ((null != builder) && builder.isLoggableTerse()) {
			StringUtil.labelTerse(builder, "Modify attribute", tabIndent);
			StringUtil.toStringTerse(builder, "DN", entryDn, tabIndent + 1);
			StringUtil.toStringTerse(builder, "Attribute", attrName, tabIndent + 1);
		}
		final Set<String> failedStoreReplica = new HashSet<String>();
		while ((connection = getNextAdminConnection(connection, cache, failedStoreReplica,
													builder, tabIndent + 1)) != null) {
			try {

				// Formulate/Reformulate the context DN, if needed.
				String dn = getDirTypePlugin().processDN(entryDn, connection);
				// The values are copied into an array for the connection; a null collection is
				// passed on as a null array.
				String[] attrValuesEnv = ((null != attrValues)
											? attrValues.toArray(new String[attrValues.size()])
											: null);

				if (builder != null) {
					try (final LogMessageBuilder.LevelState state = builder.pushLevel(Level.WARNING)) {
						connection.modifyAttribute(dn, attrName,attrValuesEnv, builder, tabIndent + 1);
					}
					return; // Normal exit.
				}
				else {
					connection.modifyAttribute(dn, attrName,attrValuesEnv, null, 0);
					return; // Normal exit.
				}
			}
			catch (final JNDIExceptionCommunication communicationFailure) {
			}
			catch (final JNDIExceptionSocketTimeout timeout) {
			}
			catch (final JNDIException ioe) {
				throw ioe;
			}
			finally {
				// Return the connection to its replica.
				putConnection(connection, builder, tabIndent + 1);
			}
		}

		// If we fail to connect to any services, sleep for a while and throw
		// an exception as no LDAP servers are available.
		//
		try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (final Throwable intentionallyIgnored) {}
		throw new JNDIExceptionLDAPServiceNotAvailable();
	}


	/**
	 * Same as the full form with no message builder.
	 */
	public void getObject(
		String entryDn,
		Collection<? extends String> attrNames,
		WritableDataSource<String> objAttributes, StorageCache cache)
	throws JNDIException {
		getObject(entryDn, attrNames, objAttributes, cache, null, 0);
	}

	/**
	 * Attempts to get the specified object
	 */
	public void getObject(
			String entryDn,
			Collection<? extends String> attrNames,
			WritableDataSource<String> objAttributes, StorageCache cache,
			LogMessageBuilder builder, int tabIndent)
	throws JNDIException
	{
		// The message lists one attribute per line, for example "Target object dn: cn=a" then "
		// Attr: cn" and " Attr: mail". It is built before log checks the level, so the string is
		// made even when FINEST is off.
		if (builder == null) {
			final StringBuilder msg = new StringBuilder(256);

			msg.append("Target object dn: ").append(entryDn).append('\n');
			if (null != attrNames && ! attrNames.isEmpty()) {
				for (String attrName : attrNames) {
					msg.append(" Attr: ").append(attrName).append('\n');
				}
			} else {
				msg.append("Attrs: null or zero.");
			}
			log(new JNDILogEvent(msg.toString(), Level.FINEST));
		}
		else if (builder.isLoggableTerse()) {
			StringUtil.labelTerse(builder, "Get object", tabIndent);
			StringUtil.toStringTerse(builder, "DN", entryDn, tabIndent + 1);
			if (! CollectionUtil.isEmpty(attrNames)) {
				StringUtil.toStringTerse(builder, "Attributes",
											StringUtil.toSingleString(attrNames), tabIndent + 1);
			} else {
				StringUtil.messageTerse(builder, "No attributes requested", tabIndent + 1);
			}
		}

		// Get a connection to an admin based user store.
		JNDIConnection connection = null;
		final Set<String> failedStoreReplica = new HashSet<String>();
		while ((connection = getNextAdminConnection(connection, cache, failedStoreReplica,
													builder, tabIndent + 1)) != null) {
			try {

				// Formulate/Reformulate the context DN, if needed.
				String dn = getDirTypePlugin().processDN(entryDn, connection);
				// Unlike the other overload, the builder is passed on without changing its level.
				connection.getObject(dn, attrNames, objAttributes, builder, tabIndent + 1);
				return; // Normal exit.
			}
			catch (final JNDIExceptionCommunication communicationFailure) {
			}
			catch (final JNDIException ioe) {
				throw ioe;
			}
			finally {
				// Return the connection to its replica.
				putConnection(connection, builder, tabIndent + 1);
			}
		}

		// If we fail to connect to any services, sleep for a while and throw
		// an exception as no LDAP servers are available.
		//
		try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (final Throwable intentionallyIgnored) {}
		throw new JNDIExceptionLDAPServiceNotAvailable();
	}

	/**
	 * Same as the full form with no message builder.
	 */
	public SearchResult getObject(
		String entryDn,
		Collection<? extends String> attrNames,
		StorageCache cache) throws JNDIException {
		return getObject(entryDn, attrNames, cache, null, 0);
	}

	/**
	 * Attempts to get the specified object
	 */
	public SearchResult getObject(
			String entryDn,
			Collection<? extends String> attrNames,
			StorageCache cache,
			LogMessageBuilder builder, int tabIndent)
	throws JNDIException
	{
		if (builder == null) {
			final StringBuilder msg = new StringBuilder(256);

			msg.append("Target object dn: ").append(entryDn).append('\n');
			if (null != attrNames && ! attrNames.isEmpty()) {
				for (String attrName : attrNames) {
					msg.append(" Attr: ").append(attrName).append('\n');
				}
			} else {
				msg.append("Attrs: null or zero.");
			}
			log(new JNDILogEvent(msg.toString(), Level.FINEST));
		}
		else if (builder.isLoggableTerse()) {
			StringUtil.labelTerse(builder, "Get object", tabIndent);
			StringUtil.toStringTerse(builder, "DN", entryDn, tabIndent + 1);
			if (! CollectionUtil.isEmpty(attrNames)) {
				StringUtil.toStringTerse(builder, "Attributes",
											StringUtil.toSingleString(attrNames), tabIndent + 1);
			} else if (null == attrNames) {
				StringUtil.messageTerse(builder, "All attributes requested", tabIndent + 1);
			} else {
				StringUtil.messageTerse(builder, "No attributes requested", tabIndent + 1);
			}
		}

		// Get a connection to an admin based user store.
		JNDIConnection connection = null;
		final Set<String> failedStoreReplica = new HashSet<String>();
		while ((connection = getNextAdminConnection(connection, cache, failedStoreReplica,
													builder, tabIndent + 1)) != null) {
			try {
				// Formulate/Reformulate the context DN, if needed.
				String dn = getDirTypePlugin().processDN(entryDn, connection);
				if (builder != null) {
					try (final LogMessageBuilder.LevelState state = builder.pushLevel(Level.WARNING)) {
						return connection.getObject(dn, attrNames, builder, tabIndent+1);
					}
				}
				else {
					return connection.getObject(dn, attrNames, null, 0);
				}
			}
			catch (final JNDIExceptionCommunication communicationFailure) {
			}
			catch (final JNDIExceptionSocketTimeout timeout) {
			}
			catch (final JNDIException ioe) {
				throw ioe;
			}
			finally {
				// Return the connection to its replica.
				putConnection(connection, builder, tabIndent + 1);
			}
		}

		// If we fail to connect to any services, sleep for a while and throw
		// an exception as no LDAP servers are available.
		//
		try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (final Throwable intentionallyIgnored) {}
		throw new JNDIExceptionLDAPServiceNotAvailable();
	}


	/**
	 * Same as the full form with no message builder.
	 */
	public void deleteObject(
		String entryDn, StorageCache storeCache)
	throws JNDIException {
		deleteObject(entryDn,  storeCache, null, 0);
	}

	/**
	 * Attempt to delete the specified object.
	 */
	public void deleteObject(
			String entryDn, StorageCache storeCache,
			LogMessageBuilder builder, int tabIndent)
	throws JNDIException
	{
		JNDIConnection connection = null;

		if ((null != builder) && builder.isLoggableTerse()) {
			StringUtil.labelTerse(builder, "Delete object", tabIndent);
			StringUtil.toStringTerse(builder, "DN", entryDn, tabIndent + 1);
		}
		final Set<String> failedStoreReplica = new HashSet<String>();
		while ((connection = getNextAdminConnection(connection, storeCache, failedStoreReplica,
													builder, tabIndent + 1)) != null) {
			try {
				// Formulate/Reformulate the context DN, if needed.
				String dn = getDirTypePlugin().processDN(entryDn, connection);
				// With no builder given to the connection, details of the delete itself appear
				// only in whatever the connection logs on its own.
				connection.deleteObject(dn);
				return; // Normal exit.
			}
			catch (final JNDIExceptionCommunication communicationFailure) {
			}
			catch (final JNDIExceptionSocketTimeout timeout) {
			}
			catch (final JNDIException ioe) {
				throw ioe;
			}
			finally {
				// Return the connection to its replica.
				putConnection(connection, builder, tabIndent + 1);
			}
		}

		// If we fail to connect to any services, sleep for a while and throw
		// an exception as no LDAP servers are available.
		//
		try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (final Throwable intentionallyIgnored) {}
		throw new JNDIExceptionLDAPServiceNotAvailable();
	}


	/**
	 * Attempt to create a new object.
	 */
	public void createObject(
		String containerDn, String entryRdn,
		Collection<? extends Map.Entry<? extends String,
										? extends Collection<? extends Object>>> attrs,
		StorageCache cache)
	throws JNDIException {
		createObject(containerDn, entryRdn, attrs, cache, null, 0);
	}

	/**
	 * Attempt to create a new object.
	 */
	public void createObject(
		String containerDN, String entryRdn,
		Collection<? extends Map.Entry<? extends String,? extends Collection<? extends Object>>> attrs,
		StorageCache cache, LogMessageBuilder builder, int tabIndent)
	throws JNDIException
	{
		// Get a connection to an admin based user store.
		JNDIConnection connection = null;

		if ((null != builder) && builder.isLoggableTerse()) {
			StringUtil.labelTerse(builder, "Create object", tabIndent);
			StringUtil.toStringTerse(builder, "Container", containerDN, tabIndent + 1);
			StringUtil.toStringTerse(builder, "Attributes",
										attrNamesToSingleString(attrs), tabIndent + 1);
		}
		final Attributes attributes = new BasicAttributes();
		for (final Iterator<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>>
				i = attrs.iterator(); i.hasNext();) {
			final Map.Entry<? extends String, ? extends Collection<? extends Object>> entry = i.next();
			// Entries with an empty value list are left out, for example ("mail", []) adds
			// nothing, while ("cn", ["a", "b"]) becomes one attribute cn with values a and b.
			if (! entry.getValue().isEmpty()) {
				final Iterator<?> i2 = entry.getValue().iterator();
				// The first value seeds the attribute and the rest are added in iteration order; a
				// later entry with the same attribute name replaces the earlier one when put into
				// the set.
				Attribute attr = new BasicAttribute(entry.getKey(), i2.next());
				while (i2.hasNext()) {
					attr.add(i2.next());
				}
				attributes.put(attr);
			}
		}
		final Set<String> failedStoreReplica = new HashSet<String>();
		while ((connection = getNextAdminConnection(connection, cache, failedStoreReplica,
													builder, tabIndent + 1)) != null) {
			try {
				// Formulate/Reformulate the context DN, if needed.
				String dn = getDirTypePlugin().processDN(containerDN, connection);
				connection.createObject(dn, entryRdn, attributes);
				return; // Normal exit.
			}
			catch (final JNDIExceptionCommunication communicationFailure) {
			}
			catch (final JNDIExceptionSocketTimeout timeout) {
			}
			catch (final JNDIException ioe) {
				throw ioe;
			}
			finally {
				// Return the connection to its replica.
				putConnection(connection, builder, tabIndent + 1);
			}
		}

		// If we fail to connect to any services, sleep for a while and throw
		// an exception as no LDAP servers are available.
		//
		try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (final Throwable intentionallyIgnored) {}
		throw new JNDIExceptionLDAPServiceNotAvailable();
	}


	/**
	 * Lists entries below ancestorDn of the given user class, with the named attributes, through
	 * the first replica that answers. It takes no builder and logs nothing itself; failover and
	 * errors follow getIdentitySchema.
	 */
	public Collection<? extends SimpleWritableDataSource> getChildren(
		String ancestorDn,
		Collection<? extends String> attrNames,
		String userClass, StorageCache storeCache)
	throws JNDIException
	{
		JNDIConnection connection = null;
		final Set<String> failedStoreReplicas = new HashSet<String>();
		while ((connection = getNextAdminConnection(
							connection, storeCache,
							failedStoreReplicas, null, 0)) != null) {
			try {

				// Formulate/Reformulate the context DN, if needed.
				String subTreeDn = getDirTypePlugin().processDN(ancestorDn, connection);
				return connection.getChildren(subTreeDn, attrNames, userClass);
			}
			catch (final JNDIExceptionCommunication communicationFailure) {
			}
			catch (final JNDIExceptionSocketTimeout timeout) {
			}
			catch (final JNDIException ioe) {
				throw ioe;
			}
			finally {
				// Return the connection to its replica.
				putConnection(connection, null, 0);
			}
		}

		// If we fail to connect to any services, sleep for a while and throw
		// an exception as no LDAP servers are available.
		//
		try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (final Throwable intentionallyIgnored) {}
		throw new JNDIExceptionLDAPServiceNotAvailable();
	}


	/**
	 * Same as the full form with no message builder.
	 */
	public Iterator<SearchResult> doAdminSearch(
		String contextDn, String searchFilter,
		Collection<? extends String> retAttrNames,
		int scope, StorageCache cache)
	{
		return doAdminSearch(contextDn, searchFilter, retAttrNames, scope, cache, null, 0);
	}

	/**
	 * Attempt to search the user store.
	 */
	public Iterator<SearchResult> doAdminSearch(
			String contextDn, String searchFilter,
			Collection<? extends String> retAttrNames, int scope,
			StorageCache cache, LogMessageBuilder builder, int tabIndent)
	{
		final SearchControls searchControls = new SearchControls();
		searchControls.setSearchScope(scope);
		if (null != retAttrNames) {
			searchControls.setReturningAttributes(retAttrNames.toArray(new String[retAttrNames.size()]));
		}
		return doAdminSearch(contextDn, searchFilter, searchControls, cache, builder, tabIndent);
	}


	/**
	 * Same as the full form with no message builder.
	 */
	public Iterable<? extends SearchResult> doAdminSearchEx(
		String contextDn, String searchFilter,
		Collection<? extends String> retAttrNames,
		int scope, StorageCache cache)
	{
		return doAdminSearchEx(contextDn, searchFilter, retAttrNames, scope, cache, null, 0);
	}

	/**
	 * Attempt to search the user store.
	 */
	public Iterable<? extends SearchResult> doAdminSearchEx(
			String contextDn, String searchFilter,
			Collection<? extends String> retAttrNames, int scope,
			StorageCache cache, LogMessageBuilder builder,
			int tabIndent)
	{
		return new SearchResultIterable<SearchResult>(
				doAdminSearch(contextDn, searchFilter, retAttrNames, scope,
							cache, builder, tabIndent));
	}

	public Iterator<SearchResult> doAdminSearch(
			String contextDn, String searchFilter, SearchControls searchControls,
			StorageCache cache)
	{
		return doAdminSearch(contextDn, searchFilter, searchControls, cache, null, 0);
	}

	/**
	 * Searches with no request or response controls.
	 */
	public Iterator<SearchResult> doAdminSearch(
			String contextDn, String searchFilter, SearchControls searchControls,
			StorageCache cache, LogMessageBuilder builder, int tabIndent)
	{
		return doAdminSearch(contextDn, searchFilter, searchControls, (Control[])null, (Control[][])null, cache, builder, tabIndent);
	}


	/**
	 * Attempt to search the user store.
	 */
	public Iterator<SearchResult> doAdminSearch(
			String contextDn, String searchFilter, SearchControls searchControls,
			Control[] requestControls, Control[][] responseControls,
			StorageCache cache)
	{
		return doAdminSearch(contextDn, searchFilter, searchControls, requestControls, responseControls, cache, null, 0);
	}

	/**
	 * Attempt to search the user store.
	 */
	@SuppressWarnings("resource")
	public Iterator<SearchResult> doAdminSearch(
			String contextDn, String searchFilter, SearchControls searchControls,
			Control[] requestControls, Control[][] responseControls,
			StorageCache cache, LogMessageBuilder builder, int tabIndent)
	{
		JNDIConnection connection = null;
		final List<SearchResult> searchResults = new LinkedList<SearchResult>();
		// Only the number of request controls is logged on the sink path, for example "2" for two
		// controls or "0" for none.
		final String strRequestControlCount = (null == requestControls) ? "0" : ("" + requestControls.length);

		//---------------------------------------------------------------------
		// Log a message if logging is enabled
		//---------------------------------------------------------------------

		String strAtts = "";
		// With no returning attributes set, the logged attribute string stays empty.
		final String[] atts = searchControls.getReturningAttributes();
		if (null != atts) {
			strAtts = StringUtil.toSingleString(atts);
		}
		// The numeric scope is turned into its XML name for logging only; the search uses the
		// number held in the controls.
		String scope = SearchScope.fromNumber(searchControls.getSearchScope()).toXml();

		if (builder == null) {
			log(new JNDILogEvent("Base context: " + contextDn
								 + ", Filter: " + searchFilter
								 + ", Scope: " + scope
								 + ", Attributes: " + strAtts
								 + ", Request Controls: " + strRequestControlCount,
								 Level.FINEST));
		}
		else if (builder.isLoggableTerse()) {
			StringUtil.labelTerse(builder, "Admin search", tabIndent);
			StringUtil.toStringTerse(builder, "Context", contextDn, tabIndent + 1);
			StringUtil.toStringTerse(builder, "Scope", scope, tabIndent + 1);
			StringUtil.toStringTerse(builder, "Filter", searchFilter, tabIndent + 1);
			if (builder.isLoggableVerbose()) {
				StringUtil.toStringVerbose(builder, "Attributes", strAtts, tabIndent + 1);
				StringUtil.toStringVerbose(builder, "Request controls", requestControls, tabIndent + 1);
				StringUtil.toStringVerbose(builder, "Response controls", responseControls, tabIndent + 1);
			}
		}
		//---------------------------------------------------------------------
		// Perform the search
		//---------------------------------------------------------------------

		final Set<String> failedStoreReplicas = new HashSet<String>();
		while ((connection = getNextAdminConnection(
							connection, cache,
							failedStoreReplicas, builder, tabIndent + 1)) != null) {

			// Which replica host is tried is recorded for each attempt, so retries show as
			// separate entries.
			if (builder == null) {
				log(new JNDILogEvent(
						"Try connection: " + connection.getUserStoreReplica().getHost(),
						Level.FINEST));
			}
			else if (builder.isLoggableVerbose()){
				StringUtil.toStringVerbose(builder, "Try connection",
											connection.getUserStoreReplica().getHost(),
											tabIndent + 1);
			}

			// The inner try lets a PartialResultException count as success: results read before it
			// stay in the list and are returned as a normal result.
			try {
				try {

					// Formulate/Reformulate the context DN, if needed.
					String contextDn_2 = getDirTypePlugin().processDN(contextDn, connection);
					final NamingEnumeration<SearchResult> namingEnumeration;

					if (builder != null) {
						try (final LogMessageBuilder.LevelState state = builder.pushLevel(Level.WARNING)) {
							namingEnumeration = connection.doSearch(contextDn_2, searchControls,
																	searchFilter, requestControls,
																	responseControls,
																	builder, tabIndent + 2);
						}
					}
					else {
						namingEnumeration = connection.doSearch(contextDn_2, searchControls, searchFilter,
																requestControls, responseControls,
																null, 0);
					}
					// The enumeration is fully drained here, while the connection is still
					// borrowed.
					while (namingEnumeration.hasMore()) {
						searchResults.add(namingEnumeration.next());
					}
				}
				catch (final PartialResultException partialResultException) {
					if (builder == null) {
					log(new JNDILogEvent(
						"Searching for LDAP object: base: " + contextDn
						+ ", filter: " + searchFilter,
						Level.FINEST, new Object[] { partialResultException }));
					}
					else if (builder.isLoggableVerbose()) {
						StringUtil.toStringVerbose(builder, "Partial result reported",
													partialResultException.toString(),
													tabIndent + 2);
					}
				}

				if (builder == null) {
					log(new JNDILogEvent("Found " + searchResults.size() + " results.",
							Level.FINEST));
				}
				else if (builder.isLoggableTerse()) {
					StringUtil.toStringTerse(builder, "Result count", searchResults.size(),
												tabIndent + 2);
				}
				return searchResults.iterator(); // Normal exit.
			}
			catch (final JNDIExceptionCommunication | JNDIExceptionSocketTimeout communicationFailure) {
				if (builder == null) {
					log(new JNDILogEvent(
							"While performing a LDAP search: Base context: " + contextDn
							+ ", Filter: " + searchFilter
							+ ", Scope: " + searchControls.getSearchScope(),
							Level.FINEST,
							new Object[] { communicationFailure }));
				}
				else if (builder.isLoggableTerse()) {
					StackUtil.logThrowable(builder,
											"Communication error while performing search",
											communicationFailure, tabIndent + 2);
				}
			}
			catch (final JNDIExceptionNameNotFound nameNotFound) {
				if (builder == null) {
					log(new JNDILogEvent(
							"No hits for search.",
							Level.FINEST,
							new Object[] { nameNotFound }));
				}
				else if (builder.isLoggableTerse()) {
					StringUtil.toStringTerse(builder, "Result count", 0, tabIndent + 2);
				}
				break;
			}
			catch (final Exception e) {
				if (builder == null) {
					log(new JNDILogEvent(
							"While performing a LDAP search: Base context: " + contextDn
							+ ", Filter: " + searchFilter
							+ ", Scope: " + searchControls.getSearchScope(),
							Level.FINEST,
							new Object[] { e }));
				}
				else if (builder.isLoggableTerse()) {
					StackUtil.logThrowable(builder, "Error while performing search", e, tabIndent + 2);
				}
				break;
			}
			finally {
				// Return the connection to its replica.
				putConnection(connection, builder, tabIndent + 1);
			}
		}

		// Connection is null only when the loop ran out of replicas; after a break it still holds
		// the last connection, so nothing is logged here.
		if (null == connection) {
			if (builder == null) {
				log(new JNDILogEvent("Unable to obtain non-null connection.",
									Level.FINEST));
			}
			else if (builder.isLoggableTerse()) {
				StringUtil.messageTerse(builder, "Unable to obtain a connection",
										tabIndent + 1);
			}
		}
		return searchResults.iterator();
	}


	/**
	 * Same as the full form with no message builder.
	 */
	public ExtendedResponse extendedOperation(ExtendedRequest request, StorageCache cache)
	throws JNDIException {
		return extendedOperation(request, cache, null, 0);
	}
	/**
	 * Attempt the nominated extended operation.
	 */
	public ExtendedResponse extendedOperation(
				ExtendedRequest request, StorageCache cache,
				LogMessageBuilder builder, int tabIndent)
	throws JNDIException
	{
		JNDIConnection connection = null;

		if ((null != builder) && builder.isLoggableTerse()) {
			StringUtil.labelTerse(builder, "Extended operation", tabIndent);
			StringUtil.toStringTerse(builder, "Identifier", request.getID(), tabIndent + 1);
		}
		final Set<String> failedStoreReplica = new HashSet<String>();
		while ((connection = getNextAdminConnection(connection, cache, failedStoreReplica,
													builder, tabIndent + 1)) != null) {
			try {
				return connection.extendedOperation(request, builder, tabIndent + 1);
			}
			catch (final JNDIExceptionCommunication communicationFailure) {
			}
			catch (final JNDIExceptionSocketTimeout timeout) {
			}
			catch  (final JNDIException ioj) {
				throw ioj; // Fail immediately
			}
			finally {
				// Return the connection to its replica.
				putConnection(connection, builder, tabIndent + 1);
			}
		}

		// If we fail to connect to any services, sleep for a while and throw
		// an exception as no LDAP servers are available.
		//
		try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (final Throwable intentionallyIgnored) {}
		throw new JNDIExceptionLDAPServiceNotAvailable();
	}


	/**
	 * Reads the schema descriptor for the named object.
	 */
	public SchemaDescriptor getSchema(String objName) throws JNDIException {
		return getSchema(objName, null, 0);
	}

	/**
	 * Reads the schema descriptor for the named object.
	 */
	public SchemaDescriptor getSchema(String objName,
			LogMessageBuilder builder, int tabIndent)
	throws JNDIException {

		JNDIConnection connection = null;

		if ((null != builder) && builder.isLoggableTerse()) {
			StringUtil.labelTerse(builder, "Read schema", tabIndent);
			StringUtil.toStringTerse(builder, "DN", objName, tabIndent + 1);
		}
		final Set<String> failedStoreReplica = new HashSet<String>();
		while ((connection = getNextAdminConnection(connection, null,
													failedStoreReplica,
													builder, tabIndent + 1)) != null) {
			try {
				// Formulate/Reformulate the context DN, if needed.
				String dn = getDirTypePlugin().processDN(objName, connection);
				return connection.getSchema(dn);
			}
			catch (final JNDIExceptionCommunication communicationFailure) {
			}
			catch (final JNDIExceptionSocketTimeout timeout) {
			}
			catch (final JNDIException ex) {
				throw ex;
			}
			finally {
				// Return the connection to its replica.
				putConnection(connection, builder, tabIndent + 1);
			}
		}

		// If we fail to connect to any services, sleep for a while and throw
		// an exception as no LDAP servers are available.
		//
		try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (final Throwable intentionallyIgnored) {}
		throw new JNDIExceptionLDAPServiceNotAvailable();
	}

	/**
	 * @param  userDn the FQDN.
	 * @param  password the user password.
	 * @param  cache the cache.
	 *
	 * @exception  JNDIException if the user cannot be authenticated or no
	 *             user connection can be obtained
	 */
	public void authenticateUser(
			String userDn, PasswordHolder password,
			StorageCache cache)
	throws JNDIException
	{
		authenticateUser(userDn, password, cache, null, 0);
	}

	/**
	 * @param  userDn the FQDN.
	 * @param  password the user password.
	 * @param  cache the cache.
	 *
	 * @exception  JNDIException if the user cannot be authenticated or no
	 *             user connection can be obtained
	 */
	@SuppressWarnings("resource")
	public void authenticateUser(
			String userDn, PasswordHolder password,
			StorageCache cache,
			LogMessageBuilder builder, int tabIndent)
	throws JNDIException
	{

		// Both maps are created only when the monitoring listener has operation details enabled; a
		// non-null runtimeData is the test used below for recording.
		Map perfData = null;
		Map runtimeData = null;
		final long startTime = System.currentTimeMillis();

		//---------------------------------------------------------------------
		// Log a message if logging is enabled.
		//---------------------------------------------------------------------
		if (builder == null) {
			// Logged at INFO with the support audience, and only when the log sink accepts INFO.
			if (isLoggable(Level.INFO)) {
				log(new JNDILogEvent(
							"AuthenticateUser: User Store: " + getDisplayName()
								+ ", User DN: " + userDn,
							Level.INFO, LogAudience.SUPPORT));
			}
		}
		else if (builder.isLoggableTerse()) {
			StringUtil.labelTerse(builder, "Authenticate user", tabIndent);
			StringUtil.toStringTerse(builder, "DN", userDn, tabIndent + 1);
		}

		//---------------------------------------------------------------------
		// Record performance data, if enabled
		//---------------------------------------------------------------------
		if (null != m_monitoringListener) {
			if (m_monitoringListener.isOperationDetailsEnabled()) {
				perfData = new HashMap();
				perfData.put("UserDN", userDn);
				runtimeData = new HashMap();
			}
		}

		//---------------------------------------------------------------------
		// Try to create the connection
		//---------------------------------------------------------------------
		int failedBinds = 0;
		while (true) {
			// Loops so that a communication error or socket timeout retries the bind. A null
			// connection or any other JNDIException ends the loop by throwing, and success ends it
			// with break. Each retry calls getNextUserConnection again with a fresh failed set, so
			// the loop gives up once as many binds have failed as there are replicas.
			JNDIConnection connection = null;
			try {

				// Formulate/Reformulate the context DN, if needed.
				String dn = getDirTypePlugin().processDN(userDn, null);
				connection = getNextUserConnection(
								dn, password, cache, builder, tabIndent + 1);
				if (null == connection) {

					//-------------------------------------------------
					// Log a message if logging is enabled
					//-------------------------------------------------
					if (null != runtimeData) {
						// Records the failure with "<unavailable>" as the connection id and the
						// time since the method started; the SEVERE message is sent only when
						// operation details are enabled.
						runtimeData.put("Exception",
										"LDAP Service Not Available: Null Connection");
						final long opTime = System.currentTimeMillis() - startTime;
						m_monitoringListener.addOperationDetails(
								"AuthenticateUser",
								"<unavailable>", perfData, runtimeData, opTime, false);
						if (isLoggable(Level.SEVERE)) {
							log(new JNDILogEvent("AuthenticateUser: LDAP service not available: null connection.",
												Level.SEVERE));
						}
					}

					// Sleep before reporting that no LDAP service is available.
					//
					try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (final Throwable intentionallyIgnored) {}
					throw new JNDIExceptionLDAPServiceNotAvailable();
				}

				//---------------------------------------------------------
				// Log a message if logging is enabled
				//---------------------------------------------------------
				if (null != runtimeData) {
					// Elapsed time is measured from method entry, so it includes retries and any
					// earlier failed binds.
					final long opTime = System.currentTimeMillis() - startTime;
					m_monitoringListener.addOperationDetails(
							"AuthenticateUser",
							connection.getId(), perfData, runtimeData, opTime, true);
					if (isLoggable(Level.INFO)) {
						log(new JNDILogEvent("AuthenticateUser: success.",
								Level.INFO));
					}
				}
				break; // normal exit.
			}
			catch (final JNDIExceptionCommunication | JNDIExceptionSocketTimeout communicationFailure) {
				// Example with three replicas: the first and second communication failures loop
				// again, and the third pauses and throws service not available.
				if (++failedBinds >= m_replicas.size()) {
					try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (final Throwable intentionallyIgnored) {}
					throw new JNDIExceptionLDAPServiceNotAvailable();
				}
			}
			catch (final JNDIException ca) {
				//-------------------------------------------------
				// Log a message if logging is enabled
				//-------------------------------------------------
				if (null != runtimeData) {
					runtimeData.put("Exception",
							"The Connection Bind Threw: "
						+ getExceptionDescription(ca, 4));

					final long opTime = System.currentTimeMillis() - startTime;
					m_monitoringListener.addOperationDetails(
								"AuthenticateUser",
								((null != connection) ? connection.getId() : "[Unknown]"),
								perfData, runtimeData,
								opTime, false);
					if (isLoggable(Level.WARNING)) {
						log(new JNDILogEvent("AuthenticateUser: Exception on Create Connection: " + ca.toString(),
						Level.WARNING));
					}
				}
				throw ca;
			}
			finally {

				// Return the connection to its replica.
				if (connection != null) {
					// The authenticated connection is not kept; it goes straight back to its
					// replica.
					putConnection(connection, builder, tabIndent + 1);
				}
			}
		}
	}


	/**
	 * Wraps the check in a builder at FINER and FINEST that uses this store's logger and is closed
	 * when the check ends.
	 */
	public LDAPStorePlugin.LoginPolicyResult checkLoginPolicy(String userDn)
	throws JNDIException
	{
		try (final LogMessageBuilder builder = new LogMessageBuilder(Level.FINER, Level.FINEST, getLogger())) {
			return checkLoginPolicy(userDn, builder, 0);
		}
	}


	/**
	 * Asks the plugin for the login-policy result for userDn over an admin connection.
	 * Communication failures and timeouts move to the next replica; any other JNDIException
	 * propagates as is. When no replica is left it throws a plain JNDIException at once, with no
	 * pause.
	 */
	public LDAPStorePlugin.LoginPolicyResult checkLoginPolicy(final String userDn,
											final LogMessageBuilder builder,
											final int tabIndent)
	throws JNDIException
	{
		StringUtil.messageTerse(builder, "Perform login policy check, if available",
								tabIndent);

		JNDIConnection connection = null;
		final Set<String> failedStoreReplica = new HashSet<String>();
		while ((connection = getNextAdminConnection(connection, null, failedStoreReplica,
													builder, tabIndent + 1)) != null) {
			try {
				return getDirTypePlugin().checkLoginPolicy(userDn,connection,builder,tabIndent + 1);
			}
			catch (final JNDIExceptionCommunication communicationFailure) {
			}
			catch (final JNDIExceptionSocketTimeout timeout) {
			}
			finally {

				// Return the connection to its replica.
				putConnection(connection, builder, tabIndent + 1);
			}
		}
		throw new JNDIException("No admin connection is available");
	}


	/**
	 * Finds a replica that accepts the user's bind. The replica remembered in the cache is tried
	 * first, then the rest in load order, each at most once; replicas being restarted are skipped
	 * and reported. It returns null when none yields a connection.
	 */
	private JNDIConnection getNextUserConnection(final String userDn, final PasswordHolder password,
			final StorageCache storeCache,	final LogMessageBuilder builder,
			final int tabIndent) throws JNDIException
	{
		//---------------------------------------------------------------------
		// Iterate over the available LDAP servers trying to create a bind
		//---------------------------------------------------------------------
		JNDIConnection connection = null;
		// Try to find a connection that we haven't tried before
		final Set<String> failedUserStoreReplica = new HashSet<String>();
		// For the remembered replica only, JNDIExceptionLDAPServiceNotAvailable is swallowed so
		// the load-ordered loop can try the rest; other exceptions from it propagate.
		if (null != storeCache) {
			final String defaultDir = storeCache.getItem(getId());
			if (null != defaultDir) {
				// Try the replica remembered in the cache first.
				final JNDIStoreReplica replica = CollectionUtil.findById(defaultDir, m_replicas);
				if (replica != null) {
					if (replica.isBeingRestarted()) {
						replicaIgnored(replica);
					} else {
						// Marked before the attempt, so the loop below never tries this replica a
						// second time in the same call.
						failedUserStoreReplica.add(replica.getId());
						replicaConsideredForConnection(replica);
						try {
							// Formulate/Reformulate the user's DN, if needed.
							connection = replica.getUserConnection(
													getDirTypePlugin().processDN(userDn, connection),
													password,
													builder, tabIndent + 1);
							if (null != connection) {
								gotUserConnection(replica);
								return connection; // Normal exit.
							}
						}
						catch (final JNDIExceptionLDAPServiceNotAvailable ae) {
						}
					}
				}
			}
		}
		// Exceptions from getUserConnection in this loop are not caught and end the search; the
		// caller decides whether to retry.
		for (JNDIStoreReplica replica : getUserStoreReplicasInLoadOrder()) {

			if (! failedUserStoreReplica.contains(replica.getId())) {

				replicaConsideredForConnection(replica);
				failedUserStoreReplica.add(replica.getId());

				// Ignore this replica if it is being restarted
				if (! replica.isBeingRestarted()) {
					// Formulate/Reformulate the user's DN, if needed.
					connection = replica.getUserConnection(
											getDirTypePlugin().processDN(userDn, connection),
											password,
											builder, tabIndent + 1);
					if (null != connection) {
						 // Remember this connection so we can try it first next time
						if (null != storeCache) {
							// Remembers the successful replica under this store's id so the next
							// call tries it first.
							storeCache.putItem(getId(), replica.getId());
						}
						gotUserConnection(replica);
						return connection; // Normal exit.
					}
				} else {
					replicaIgnored(replica);
				}
			}
		}
		return null;
	}


	/**
	 * Picks the next admin connection for a retry loop. It restarts the replica of failedConn,
	 * tries the cached replica only on the first call of an operation (empty set), then tries
	 * untried replicas in load order, recording each in failedStoreReplica. It returns null when
	 * every replica has been tried, is being restarted or gives no connection.
	 */
	private JNDIConnection getNextAdminConnection(
		JNDIConnection failedConn, StorageCache adjustCache,
		final Set<String> failedStoreReplica,
		LogMessageBuilder builder, int tabIndent)
	{

		if ((null != builder) && builder.isLoggableVerbose()) {
			StringUtil.labelVerbose(builder, "Get next available admin connection",
									tabIndent);
		}

		if (null != failedConn) {

			// Restart the connection's replica.
			final JNDIStoreReplica replica = failedConn.getUserStoreReplica();
			if (null != replica) {
				// The replica of the connection the caller gave up on is restarted before another
				// one is picked.
				replica.restart("Get next connection - failed replica", builder, tabIndent + 1);
			}
		}

		if (null != adjustCache) {
			// Get the default user store
			//
			final String defaultStoreId = adjustCache.getItem(getId());

			// Do we have a user store that matches the default?
			if (failedStoreReplica.isEmpty() && (null != defaultStoreId)) {
				// The cached id must still match a replica in the list; an unknown id falls
				// through to the load-ordered search.
				final JNDIStoreReplica replica = CollectionUtil.findById(defaultStoreId, m_replicas);
				// We have a user store that matches the default store
				if (replica != null) {
					 // Ignore this replica if it is being restarted
					if (! replica.isBeingRestarted()) {
						// Recorded even if no connection comes back, so the loop below does not
						// try it twice.
						failedStoreReplica.add(replica.getId());

						replicaConsideredForConnection(replica);
						// Get the connection
						final JNDIConnection connection = replica.getAdminConnection(builder, tabIndent + 1);
						if (null != connection) {
							return connection; // Normal exit.
						}
					}
				}
			}
		}

		// Normal to search for any connection
		//
		for (JNDIStoreReplica replica : getUserStoreReplicasInLoadOrder()) {
			// Each replica is added to the set whether or not it yields a connection, which is
			// what bounds every caller's retry loop by the replica count.
			if (! failedStoreReplica.contains(replica.getId())) {

				replicaConsideredForConnection(replica);
				failedStoreReplica.add(replica.getId());

				// Ignore this replica if it is being restarted
				if (! replica.isBeingRestarted()) {
					// Get the connection
					final JNDIConnection connection = replica.getAdminConnection(builder, tabIndent + 1);
					if (null != connection) {
						 // Remember this connection so we can try it first next time
						if (null != adjustCache) {
							// Remembers this replica under the store's id so later operations
							// sharing the cache try it first.
							adjustCache.putItem(getId(), replica.getId());
						}
						gotAdminConnection(replica);
						return connection; // Normal exit.
					}
				} else {
					replicaIgnored(replica);
				}
			}
		}
		return null;
	}


	/**
	 * The connection must not be null; one with no replica is dropped instead of returned.
	 */
	private void putConnection(
		final JNDIConnection connection,
		final LogMessageBuilder builder, final int tabIndent)
	{
		final JNDIStoreReplica replica = connection.getUserStoreReplica();
		if (null != replica) {
			replica.putConnection(connection, builder, tabIndent);
		}
	}


	/**
	 * These four notifiers forward the replica's display name and host to the monitoring listener,
	 * and do nothing when there is none.
	 */
	public void replicaConsideredForConnection(JNDIStoreReplica replica) {
		if (null != m_monitoringListener) {
			m_monitoringListener.replicaConsideredForConnection(replica.getDisplayName(), replica.getHost());
		}
	}


	public void replicaIgnored(JNDIStoreReplica replica) {
		if (null != m_monitoringListener) {
			m_monitoringListener.replicaIgnored(replica.getDisplayName(), replica.getHost());
		}
	}


	public void gotUserConnection(JNDIStoreReplica replica) {
		if (null != m_monitoringListener) {
			m_monitoringListener.gotUserConnection(replica.getDisplayName(), replica.getHost());
		}
	}


	public void gotAdminConnection(JNDIStoreReplica replica) {
		if (null != m_monitoringListener) {
			m_monitoringListener.gotAdminConnection(replica.getDisplayName(), replica.getHost());
		}
	}


	/**
	 * Write the XML element 'UserStore' for this instance to the specified XML writer.
	 *
	 * @param writer an XML writer.
	 * @throws XMLStreamException if a general XML processing error occurs.
	 */
	@Override
	public void toXml(final XMLStreamWriter writer)
	throws XMLStreamException
	{
		// Write the enclosing tag.
		XMLUtil.startElementNS(writer, Namespace.NULL, ELEMENT_US);

		// Write mandatory and significant attributes.
		XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_US_ID, getId());
		// After initiateShutdown the id written above is the shutdown id, not the configured one.
		XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_US_DISPLAYNAME, getDisplayName());
		// The directory name comes from the plugin, not from DirType.
		XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_US_DIRECTORYNAME, getDirectoryName());
		XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_US_ADMIN_USERNAME, getAdminUsername());
		// Written in milliseconds, as held.
		XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_US_IDLE_TIMEOUT, getIdleLdapConnectionTimeout());
		XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_US_ALLOW_REBIND, isUserConnectionRebindAllowed());
		XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_US_MAX_WAIT_RESERVATIONS, getMaxWaitReservations());

		// Write all the replicas.
		try {
			// Any Throwable while writing a replica stops the remaining replicas, but the
			// enclosing element is still closed below.
			for (final JNDIStoreReplica replica : m_replicas) {
				replica.toXml(writer);
			}
		}
		catch (final Throwable intentionallyIgnored) {
		}

		// Close the Tag.
		XMLUtil.endElementNS(writer);
	}

	/**
	 * Builds "Class: RootClass: CauseClass: message" from up to causeDepth class names, with
	 * depths below 1 raised to 1. Example, depth 4 with root R whose cause is C: "E: R: C:" plus
	 * C's message. If R has no cause, the message comes from the outer exception E, since cause is
	 * updated only to a later link. A null exception gives an empty string.
	 */
	private String getExceptionDescription(final JNDIException exception, final int causeDepth) {
		final StringBuilder description = new StringBuilder(512);

		final int causeDepth_2 = (causeDepth < 1) ? 1 : causeDepth;
		int causeCount = 0;
		Throwable cause = null;

		if (null != exception) {

			cause = exception;
			description.append(exception.getClass().getSimpleName());
			causeCount++;

			// Append the class names along the cause chain, up to the requested depth.
			Throwable t = exception.getRoot();
			while ((null != t) && (causeCount < causeDepth_2)) {
				description.append(": ").append(t.getClass().getSimpleName());
				causeCount++;
				t = t.getCause();
				if (null != t) {
					cause = t;
				}
			}

			description.append(": ").append(cause.getLocalizedMessage());
		}
		return description.toString();
	}

	/**
	 * This and the methods below pass straight through to the directory plugin; their results are
	 * whatever the plugin returns.
	 */
	public String getDirectoryName() { return m_ldapStorePlugin.getDirectoryName(); }


	public String getGUIDAttributeName() { return m_ldapStorePlugin.getGUIDAttributeName(); }


	public String getMemberAttributeName() { return m_ldapStorePlugin.getMemberAttributeName(); }


	public String getUserClassName() {
		return m_ldapStorePlugin.getUserClassName();
	}


	public Collection<? extends String> getUserNamingAttrNames() {
		return m_ldapStorePlugin.getSearchUserAttrNames();
	}


	/**
	 * Lets the plugin add or change entries in the connection environment before a connection is
	 * created.
	 */
	public void onCreateConnection(Hashtable<String, Object> conEnv) { m_ldapStorePlugin.onCreateConnection(conEnv); }


	/**
	 * Lets the plugin return attributes for a new user account before it is created, given the DN,
	 * uid, password and requested attributes.
	 */
	public Map<? extends String, ? extends Collection<? extends Object>> preUserAccountCreation(
		String dn, String uid, String pwd,
		Collection<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>> attrs) {
		return m_ldapStorePlugin.preUserAccountCreation(dn, uid, pwd, attrs);
	}

	public Map<? extends String, ? extends Collection<? extends Object>> postUserAccountCreation(
			String dn, String uid, String pwd) {
		return m_ldapStorePlugin.postUserAccountCreation(dn, uid, pwd);
	}


	public void onCreateConnectionException(AuthenticationException ae)
	throws JNDIException {
		m_ldapStorePlugin.onCreateConnectionException(ae);
	}

	public void onCreateConnectionException(OperationNotSupportedException oe)
	throws JNDIException {
		m_ldapStorePlugin.onCreateConnectionException(oe);
	}

	public boolean supportsEffectiveRightsRetrieval() {
		return m_ldapStorePlugin.supportsEffectiveRightsRetrieval();
	}


	public ExtendedRequest getEntryEffectiveRightsExtendedRequest(String entryDn, String forAgainstDn) {
		return m_ldapStorePlugin.getEntryEffectiveRightsExtendedRequest(entryDn, forAgainstDn);
	}

	public ExtendedRequest getAttributeEffectiveRightsExtendedRequest(String entryDn, String forAgainstDn) {
		return m_ldapStorePlugin.getAttributeEffectiveRightsExtendedRequest(entryDn, forAgainstDn);
	}

	/**
	 * The plugin turns an extended response into a rights value, which the has... methods below
	 * test.
	 */
	public int getEntryEffectiveRights(ExtendedResponse response) { return m_ldapStorePlugin.getEntryEffectiveRights(response); }

	public int getAttributeEffectiveRights(ExtendedResponse response) { return m_ldapStorePlugin.getAttributeEffectiveRights(response); }

	public boolean hasEntrySupervisorRights(int rights) { return m_ldapStorePlugin.hasEntrySupervisorRights(rights); }

	public boolean hasEntryBrowseRights(int rights) { return m_ldapStorePlugin.hasEntryBrowseRights(rights); }

	public boolean hasEntryRenameRights(int rights) { return m_ldapStorePlugin.hasEntryRenameRights(rights); }

	public boolean hasEntryDeleteRights(int rights) { return m_ldapStorePlugin.hasEntryDeleteRights(rights); }

	public boolean hasEntryAddRights(int rights) { return m_ldapStorePlugin.hasEntryAddRights(rights); }

	public boolean hasAttributeCompareRights(int rights) { return m_ldapStorePlugin.hasAttributeCompareRights(rights); }

	public boolean hasAttributeReadRights(int rights) { return m_ldapStorePlugin.hasAttributeReadRights(rights); }

	public boolean hasAttributeWriteRights(int rights) { return m_ldapStorePlugin.hasAttributeWriteRights(rights); }

	public boolean hasAttributeSelfRights(int rights) { return m_ldapStorePlugin.hasAttributeSelfRights(rights); }

	public boolean hasAttributeSupervisorRights(int rights) { return m_ldapStorePlugin.hasAttributeSupervisorRights(rights); }

	public boolean hasObjectSearchRights(int entryRights, int attrRights) {
		return m_ldapStorePlugin.hasObjectSearchRights(entryRights, attrRights);
	}


	public IJNDIMonitoringListener getMonitoringListener() { return m_monitoringListener; }
	/**
	 * Callers can check this before building monitoring data.
	 */
	public boolean existsMonitoringListener() { return null != m_monitoringListener; }


	/**
	 * False whenever no log sink is set.
	 */
	boolean isLoggable(final Level level) {
		if (null != m_logEventListener) {
			return m_logEventListener.isLoggable(level);
		}
		return false;
	}

	/**
	 * Turns a JNDILogEvent into a LogEntry, adding source class, method, line and thread, and
	 * sends it only when the sink accepts the event's level.
	 */
	void log(final JNDILogEvent logEvent) {

		if (null != m_logEventListener) {
			if (m_logEventListener.isLoggable(logEvent.getLevel())) {

				final LogEntry logEntry = LogEntry.getInstance();
				logEntry.level(logEvent.getLevel())
							  .initiatorSvcComp("JNDI SubSystem")
							  .eventLogData(logEvent.getMessage())
							  .javaClass(logEvent.getClassName())
							  .javaMethod(logEvent.getMethodName())
							  .javaLineNumber("" + logEvent.getLineNumber())
							  .threadName(logEvent.getThreadName());
				m_logEventListener.log(logEntry);
			}
		}
	}


	public boolean existsAuditEventListener() { return null != m_auditEventListener; }

	/**
	 * False whenever no audit sink is set.
	 */
	public boolean isAuditable(XdasTaxonomy taxonomy, Level level) {
		if (null != m_auditEventListener) {
			return m_auditEventListener.isAuditable(taxonomy, level);
		}
		return false;
	}

	/**
	 * Sends the event's audit record only when the sink accepts its taxonomy and level.
	 */
	void audit(JNDIAuditEvent auditEvent) {

		if (null != m_auditEventListener) {

			if (m_auditEventListener.isAuditable(auditEvent.getTaxonomy(), auditEvent.getLevel())) {
				m_auditEventListener.audit(auditEvent.getAudit());
			}
		}
	}


	/**
	 * Joins attribute names with commas, for example keys cn and mail give "cn,mail"; duplicates
	 * are kept, and a null or empty collection gives null.
	 */
	private String attrNamesToSingleString(final Collection<? extends Map.Entry<? extends String,
			? extends Collection<? extends Object>>> attrs) {
		if (CollectionUtil.isEmpty(attrs)) { return null; }

		final StringBuilder result = new StringBuilder(256);
		boolean first = true;
		for (final Iterator<? extends Map.Entry<? extends String,? extends Collection<? extends Object>>>
				i = attrs.iterator(); i.hasNext();) {
			final Map.Entry<? extends String, ? extends Collection<? extends Object>> next = i.next();
			if (! first) { result.append(','); }
			result.append(next.getKey());
			first = false;
		}
		return result.toString();
	}

	/**
	 * Adds this store's settings and its replicas below the superclass output, one more tab in.
	 */
	@Override
	public StringBuilder buildString(final StringBuilder builder, final int indentTabs) {

		final StringBuilder result = super.buildString(builder, indentTabs);
		StringUtil.toString(result, "Admin", getAdminUsername(), indentTabs + 1);
		// Three negations equal one, so this is true when a password is held; the password itself
		// is never written.
		StringUtil.toString(result, "Have admin password",
							!!! m_adminPassword.isEmpty(), indentTabs + 1);
		StringUtil.toString(result, "Directory type", getDirType(), indentTabs + 1);
		StringUtil.toString(result, "Allow rebind", isUserConnectionRebindAllowed(),
							indentTabs + 1);
		StringUtil.toString(result, "Max wait reservations", getMaxWaitReservations(), indentTabs + 1);
		StringUtil.toString(result, "Idle connection timeout", getIdleLdapConnectionTimeout(),
								indentTabs + 1);
		StringUtil.toString(result, "Binary attributes",
			StringUtil.toSingleString(getBinaryAttributeNames()), indentTabs + 1);

		// Replicas.
		StringUtil.toString(result, getUserStoreReplicas(), indentTabs + 1);
		// Returns the builder that the superclass returned, with these lines added.
		return result;
	}
}
