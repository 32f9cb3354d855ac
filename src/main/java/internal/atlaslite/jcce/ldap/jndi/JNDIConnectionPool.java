/*
 * Pools LDAP connections to one directory replica, keeping admin-credential connections and
 * end-user connections in separate lists that share one capacity limit. Callers get a connection
 * with getAdminConnection or getUserConnection. These ask the synchronized reserveConnection for a
 * reservation: an idle connection, a slot for a new connection built outside the lock, or a wait
 * that another thread fills. putConnection hands a returned connection to the earliest still-valid
 * wait of either kind, invalidating and replacing it when the kinds differ, and otherwise checks
 * it back in. The pool must be opened with open before connections are handed out, and close
 * invalidates and closes the pooled connections and drops all reservations. The lists are changed
 * only inside synchronized methods or in private helpers called from them.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.CoreIdentifiers;
import internal.atlaslite.jcce.crypto.PasswordHolder;
import internal.atlaslite.jcce.logging.LogAudience;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Contains pools of ldap connections for a single replica.
 */
/* package */ class JNDIConnectionPool
	extends
	CoreIdentifiers
	implements
	IJNDIXML
	{
	//
	// Private instance variables
	//

	private final JNDIStore m_userStore;
	/**
	 * Replica this pool connects to. It supplies the host and id, collects the reservation and
	 * timing statistics counted here, and is restarted when creating a connection fails with a
	 * communication, socket timeout or TLS handshake error.
	 */
	private final JNDIStoreReplica m_userStoreReplica;
	/**
	 * Set only by open and close. While it is false, getAdminConnection and getUserConnection
	 * throw before reserving anything, and putConnection invalidates returned connections instead
	 * of offering them to waiting callers.
	 */
	private boolean m_open;
	/**
	 * Capacity shared by admin and user connections. reserveConnection compares it against pooled
	 * connections plus every pending reservation, waits included, and getLoad divides by it.
	 */
	private int m_maxConnections;

	// admin connections in use or available
	private final Collection<JNDIConnection> m_adminConnections;

	// end-user connections in use or available
	private final Collection<JNDIConnection> m_userConnections;

	// pending reservations for admin connections
	private final Collection<ConnectionReservation> m_adminConnectionReservations;

	// pending reservations for user connections
	private final Collection<ConnectionReservation> m_userConnectionReservations;

	/**
	 * Class names passed unchanged to every JNDIConnection this pool creates, one for plain
	 * sockets and one for TLS sockets.
	 */
	private final String m_socketFactoryClassName;
	private final String m_sslSocketFactoryClassName;

	/**
	 * Replaces a negative value given to setSkipCount. putConnection compares a wait's skip count
	 * against the current value before it lets that wait be passed over again by a younger wait of
	 * the other type.
	 */
	public static final int SKIP_COUNT_DEFAULT = 10;
	/**
	 * Upper clamp for setSkipCount; larger values are lowered to it.
	 */
	public static final int SKIP_COUNT_MAXIMUM = 500000;
	private int m_skipCount = SKIP_COUNT_DEFAULT;

	/**
	 * Lower bound in milliseconds for the wait timeout; smaller values given to
	 * setWaitReservationTimeouts are raised to it.
	 */
	public static final long WAIT_RESERVATION_TIMEOUT_MINIMUM = 500;
	public static final long WAIT_RESERVATION_TIMEOUT_DEFAULT = 60000;
	/**
	 * How long a caller blocks, in milliseconds, for another thread to hand its wait a
	 * reservation. It also sets the wait's good-until time, which putConnection checks with
	 * stillGood before it fills the wait.
	 */
	private long m_waitReservationTimeout = WAIT_RESERVATION_TIMEOUT_DEFAULT;

	/**
	 * Used by the constructor when it is given a limit of zero or less.
	 */
	public static final int MAX_CONNECTION_COUNT_DEFAULT = 10;

	/**
	 * Null until setShutdown runs; from then on getId returns this value instead of the base
	 * identifier.
	 */
	private String m_shutdownId;

	/**
	 * Possible results of putConnection. true means a user connection was invalidated and removed
	 * because user rebinding is disallowed, and the callers in this class then call retire(true)
	 * on the JNDIConnectionList instance. false covers every other outcome, including check-in on
	 * a closed pool.
	 */
	public static final boolean	PUTCONNECTION_CALLER_MUST_CALL_RETIRE = true;
	public static final boolean	PUTCONNECTION_CALLER_MAY_CALL_RETIRE = false;

	//
	// Constructors
	//

	/**
	 * Create a pool of ldap connections.
	 */
	public JNDIConnectionPool(
		final JNDIStore a_userStore,
		final JNDIStoreReplica a_userStoreReplica,
		final int a_maxConnections,
		final String a_socketFactory,
		final String a_sslSocketFactory)
		{
		// The identifier joins a PL prefix, a random UUID and the replica id, so two pools for the
		// same replica get different ids. The display name is the replica's.
		super("PL" + UUIDFactory.newRandomUUID() + ":" + a_userStoreReplica.getId(),
			a_userStoreReplica.getDisplayName());

		m_userStore = a_userStore;
		m_userStoreReplica = a_userStoreReplica;
		m_open = false;

		// A limit of zero or less becomes the default, so 0 or -5 both give 10 and getLoad cannot
		// divide by zero right after construction.
		int maxConnections = a_maxConnections;

		if (maxConnections <= 0)
			maxConnections = MAX_CONNECTION_COUNT_DEFAULT;

		m_maxConnections = maxConnections;

		// Plain ArrayLists keep insertion order. The wait handling depends on this order to serve
		// the earliest wait first. The limit is only an initial capacity and does not cap the list
		// size.
		m_adminConnections = new ArrayList<JNDIConnection>(getMaxConnections());
		m_userConnections = new ArrayList<JNDIConnection>(getMaxConnections());

		// Only NonExisting reservations and waits are ever added to these lists. Existing and
		// rebind reservations go straight to a caller or a wait and are never listed.
		m_adminConnectionReservations = new ArrayList<ConnectionReservation>();
		m_userConnectionReservations = new ArrayList<ConnectionReservation>();

		m_socketFactoryClassName = a_socketFactory;
		m_sslSocketFactoryClassName = a_sslSocketFactory;

		// Message
		getUserStore().log(
			new JNDILogEvent(
				buildString(new StringBuilder(1024), 0).toString(),
				Level.FINEST));
		}

	//
	// Accessors
	//

	protected String getAdminUsername()
		{
		// Read from the user store on every call instead of being cached, so admin connections
		// built later use the store's current admin credentials.
		return getUserStore().getAdminUsername();
		}

	/**
	 * Fetched from the user store each time an admin connection is built; a JNDIException here
	 * reaches the connection-creation failure handling in getAdminConnection.
	 */
	protected PasswordHolder getAdminPassword() throws JNDIException
		{
		return getUserStore().getAdminPassword();
		}

	protected String getSocketFactoryClassName()
		{
		return m_socketFactoryClassName;
		}

	protected String getSSLSocketFactoryClassName()
		{
		return m_sslSocketFactoryClassName;
		}

	@Override
	public String getId()
		{
		// Before setShutdown this is the identifier passed to the base constructor. After it, the
		// result carries the name of the thread that called setShutdown.
		return (m_shutdownId == null ? super.getId() : m_shutdownId);
		}

	/**
	 * Mark this pool as shut down. This method will change the id to contain the current calling thread.
	 */
	public void setShutdown()
		{
		// Prepends the calling thread's name to the id that getId returns at that moment. A second
		// call prepends again, so two calls from a thread named main give main:main: followed by
		// the base id.
		m_shutdownId =  Thread.currentThread().getName() + ":" + getId();
		}

	protected JNDIStore getUserStore()
		{
		return m_userStore;
		}

	protected JNDIStoreReplica getUserStoreReplica()
		{
		return m_userStoreReplica;
		}

	public String getHost()
		{
		return getUserStoreReplica().getHost();
		}

	public int getMaxConnections()
		{
		return m_maxConnections;
		}

	/**
	 * The JNDIConnection load.
	 */
	public synchronized int getLoad()
		{
		// Counts checked-out connections plus all pending reservations, waits included, as a
		// whole-number percentage of the limit. For example, 3 connections in use and 2
		// reservations with a limit of 10 give (5*100)/10 = 50. Queued waits can push the result
		// above 100.
		int numberBound = getConnectionsInUse();
		int numberReserved = m_adminConnectionReservations.size() + m_userConnectionReservations.size();

		return ((numberBound + numberReserved) * 100) / getMaxConnections();
		}

	/**
	 * Returns an iterator of all the connections in the pool, both in use and not.
	 */
	public synchronized Iterable<? extends JNDIConnection> getAllConnections()
		{
		// Returns a new list, admin connections first and then user connections. Callers can
		// iterate it after the lock is released, and changing it does not affect the pool's lists.
		final Collection<JNDIConnection> rv =
			new ArrayList<JNDIConnection>(m_adminConnections.size() + m_userConnections.size());

		rv.addAll(m_adminConnections);
		rv.addAll(m_userConnections);

		return rv;
		}

	/**
	 * Returns the count of connections in the pool that are currently checked out.
	 */
	public synchronized int getConnectionsInUse()
		{
		// Counts over the snapshot from getAllConnections. That call takes the same monitor again,
		// which Java's reentrant locking allows.
		int rv = 0;

		for (final JNDIConnection connection : getAllConnections())
			if (connection.isCheckedOut())
				rv++;

		return rv;
		}

	/**
	 * Set the number of wait reservations that can be skipped, when a connection becomes available.
	 */
	public void setSkipCount(final int skipCount)
		{
		// Clamps the value instead of rejecting it. For example, -1 becomes 10 and 600000 becomes
		// 500000. With 0, an older wait of the other type is served every time, because its skip
		// count is never below 0.
		m_skipCount = skipCount;

		if (m_skipCount < 0)
			m_skipCount = SKIP_COUNT_DEFAULT;
		else if (m_skipCount > SKIP_COUNT_MAXIMUM)
			m_skipCount = SKIP_COUNT_MAXIMUM;
		}

	/**
	 * Get the maximum number of wait reservations that can be skipped, when a connection becomes available.
	 */
	protected int getSkipCount()
		{
		return m_skipCount;
		}

	/**
	 * Set the wait reservation timeout.
	 */
	public void setWaitReservationTimeouts(
		final long outstanding,
		final long shutdown)
		{
		// Only the first argument is stored. For example, a value of 100 is raised to 500.
		m_waitReservationTimeout = outstanding;

		if (m_waitReservationTimeout < WAIT_RESERVATION_TIMEOUT_MINIMUM)
			m_waitReservationTimeout = WAIT_RESERVATION_TIMEOUT_MINIMUM;
		}

	protected long getWaitReservationTimeout()
		{
		return m_waitReservationTimeout;
		}

	/**
	 * Get the FIFO sorted ConnectionReservationWaits.
	 */
	private synchronized Collection<? extends ConnectionReservationWait> getWaitReservations(
		final Collection<? extends ConnectionReservation> reservations)
		{
		// Copies only the wait reservations and leaves NonExisting ones out. The order is that of
		// the given list, which is insertion order, so the first element is the earliest wait.
		// Callers can remove from the result without touching the pool's lists.
		final Collection<ConnectionReservationWait> rv = new ArrayList<ConnectionReservationWait>();

		for (final ConnectionReservation reservation : reservations)
			if (reservation instanceof ConnectionReservationWait)
				rv.add((ConnectionReservationWait)reservation);

		return rv;
		}

	/**
	 * Close the oldest, unused connection.
	 * @return true if a connection was retired.
	 */
	private boolean retireOldestUnused(final Collection<? extends JNDIConnection> connections)
		{
		// always remove the oldest unused connection
		JNDIConnection connectionToBeRetired = null;

		// Picks the idle connection with the longest time since last use. Checked-out connections
		// are never chosen, and on a tie the one found first in list order is kept.
		for (final JNDIConnection connection : connections)
			if (!connection.isCheckedOut())
				if (connectionToBeRetired == null ||
					connection.getLastTimeUsedInterval() > connectionToBeRetired.getLastTimeUsedInterval())
					connectionToBeRetired = connection;

		// Returns false when every connection in the list is checked out or the list is empty.
		// reserveConnection then falls back to creating a wait.
		if (connectionToBeRetired != null)
			{
			// Removing the connection frees one slot under the shared limit. The connection is not
			// closed here; it is only marked invalidated, with a time set just over five seconds
			// in the past.
			connections.remove(connectionToBeRetired);

			// retire connection by invalidating it
			connectionToBeRetired.setInvalidated(System.currentTimeMillis() - 5000L - 1L);

			return true;
			}

		return false;
		}

	/**
	 * Create a connection reservation.
	 * @return the connection reservation; null only for an unknown connection type.
	 */
	private synchronized ConnectionReservation reserveConnection(
		final JNDIConnection.ConnectionType connectionType,
		final LogMessageBuilder lmb,
		final int level)
		throws
		JNDIException
		{
		// Each method here logs through one of two channels. With no message builder, it sends
		// events to the user store, each guarded by its own level check. With a builder, it
		// appends verbose entries indented by level.
		if (lmb == null)
			{
			if (getUserStore().isLoggable(Level.ALL))
				getUserStore().log(new JNDILogEvent("Entering: Type: " + connectionType, Level.ALL, LogAudience.SUPPORT));
			}
		else if (lmb.isLoggableVerbose())
			{
			StringUtil.labelVerbose(lmb, "Reserve connection", level);
			StringUtil.toStringVerbose(lmb, "Type", connectionType, level + 1);
			}

		// Always retire old connections first
		final int countRetiredAdminConnections =
			retireOldConnections( m_adminConnections, getUserStore().getIdleLdapConnectionTimeout());

		final int countRetiredUserConnections =
			retireOldConnections( m_userConnections, getUserStore().getIdleLdapConnectionTimeout());

		// Every connection retired here frees capacity. The total bounds how many queued waits the
		// loop below turns into new-connection reservations before this call serves its own
		// request.
		final int countRetired = countRetiredAdminConnections + countRetiredUserConnections;

		if (lmb == null)
			{
			if (getUserStore().isLoggable(Level.FINEST) &&
				(0 != countRetiredAdminConnections || 0 != countRetiredUserConnections))
				getUserStore().log(
					new JNDILogEvent("Retired Admin: " + countRetiredAdminConnections + ", Retired User: " + countRetiredUserConnections,
					Level.FINEST, LogAudience.SUPPORT));
			}
		else if (lmb.isLoggableVerbose())
			{
			StringUtil.toStringVerbose(lmb, "Retired admin connection count", Integer.valueOf(countRetiredAdminConnections), Integer.valueOf(0), level + 1);
			StringUtil.toStringVerbose(lmb, "Retired user connection count", Integer.valueOf(countRetiredUserConnections), Integer.valueOf(0), level + 1);
			}

		// collect all the waits in FIFO order
		final Collection<ConnectionReservationWait> adminWaitReservationsCollection =
			(Collection<ConnectionReservationWait>)getWaitReservations(m_adminConnectionReservations);

		// Both wait lists are copies. Taking waits off them below only tracks which waits are
		// still candidates; the pool lists are changed explicitly when a wait is filled.
		final Collection<ConnectionReservationWait> userWaitReservationsCollection =
			(Collection<ConnectionReservationWait>)getWaitReservations(m_userConnectionReservations);

		// if any retires have been done, attempt to fill waits for connections to be retired.
		for (int i = countRetired; 0 != i && (0 != adminWaitReservationsCollection.size() || 0 != userWaitReservationsCollection.size()); i--)
			{
			// Runs at most countRetired times and stops early when both candidate lists are empty.
			// For example, with 2 retired connections and 3 queued waits, two waits receive
			// new-connection slots and the third keeps waiting.
			ConnectionReservationWait wait = null;

			// Select the next wait and ensure that the queue it's being removed from is a FIFO queue
			{
			// When only one list still has candidates, its head, the earliest queued wait, is
			// served.
			if (0 == userWaitReservationsCollection.size())
				{
				// pick next first in (admin) wait
				final Iterator<ConnectionReservationWait> iterator = adminWaitReservationsCollection.iterator();
				wait = iterator.next();
				iterator.remove();
				}
			else if (0 == adminWaitReservationsCollection.size())
				{
				// pick next first in (user) wait
				final Iterator<ConnectionReservationWait> iterator = userWaitReservationsCollection.iterator();
				wait = iterator.next();
				iterator.remove();
				}
			else
				{
				// both not empty; pick based on which is oldest
				final Iterator<ConnectionReservationWait> iteratorAdmin = adminWaitReservationsCollection.iterator();
				// When both lists have candidates, both heads are taken off the candidate lists.
				// The head with the greater age is served, and equal ages favour the admin wait.
				final ConnectionReservationWait waitAdmin = iteratorAdmin.next();
				iteratorAdmin.remove();
				final Iterator<ConnectionReservationWait> iteratorUser = userWaitReservationsCollection.iterator();
				final ConnectionReservationWait waitUser = iteratorUser.next();
				iteratorUser.remove();

				if ( waitUser.getAge() > waitAdmin.getAge())
					{
					wait = waitUser;

					userWaitReservationsCollection.remove(wait);
					}
				else
					{
					wait = waitAdmin;

					adminWaitReservationsCollection.remove(waitAdmin);
					}
				}
			}

			// The wait receives a NonExisting reservation of its own type. The new reservation is
			// added and the wait removed in the same step, so connections plus reservations keep
			// the same count. The waiting thread gets the reservation from waitForConnection and
			// builds the connection itself.
			if (wait.getConnectionType() == JNDIConnection.ConnectionType.ADMIN_CONNECTION)
				{
				// create non-existing connection to be filled asynchronously.
				final ConnectionReservationNonExisting reservationNonExisting =
					new ConnectionReservationNonExisting(JNDIConnection.ConnectionType.ADMIN_CONNECTION);

				getUserStoreReplica().incAdminConnectionReservationNonExisting();

				m_adminConnectionReservations.add(reservationNonExisting);

				m_adminConnectionReservations.remove(wait);

				wait.setReservation(reservationNonExisting);

				if (lmb == null)
					{
					if (getUserStore().isLoggable(Level.FINE))
						getUserStore().log(
							new JNDILogEvent(
								"WaitFilledFromRetiredAdmin: Wait:" + wait.getId(), Level.FINE, LogAudience.SUPPORT));
					}
				else if (lmb.isLoggableVerbose())
					{
					StringUtil.labelVerbose(lmb, "Wait filled from retired admin connection", level + 1);
					StringUtil.toStringVerbose(lmb, "Reservation", wait.getId(), level + 2);
					}
				}
			else if (wait.getConnectionType() == JNDIConnection.ConnectionType.USER_CONNECTION)
				{
				// create non-existing connection to be filled asynchronously.
				final ConnectionReservationNonExisting reservationNonExisting =
					new ConnectionReservationNonExisting(JNDIConnection.ConnectionType.USER_CONNECTION);

				// Same hand-over as the admin case, counted as a user NonExisting reservation on
				// the replica.
				getUserStoreReplica().incUserConnectionReservationNonExisting();

				m_userConnectionReservations.add(reservationNonExisting);

				m_userConnectionReservations.remove(wait);

				wait.setReservation(reservationNonExisting);

				if (lmb == null)
					{
					if (getUserStore().isLoggable(Level.FINE))
						getUserStore().log(
							new JNDILogEvent(
								"WaitFilledFromRetiredUser: Wait:" + wait.getId(), Level.FINE, LogAudience.SUPPORT));
					}
				else if (lmb.isLoggableVerbose())
					{
					StringUtil.labelVerbose(lmb, "Wait filled from retired user connection", level + 1);
					StringUtil.toStringVerbose(lmb, "Reservation", wait.getId(), level + 2);
					}
				}
			}

		// attempt to find an unused connection
		if (JNDIConnection.ConnectionType.ADMIN_CONNECTION == connectionType)
			{
			// The first idle admin connection in list order is checked out and stamped with the
			// current time. It stays in the list, so the pool keeps tracking it while the caller
			// uses it.
			for (final JNDIConnection connection : m_adminConnections)
				if (!connection.isCheckedOut())
					{
					connection.setCheckedOut(true);
					connection.setCheckedOutTime(System.currentTimeMillis());

					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.FINER))
							getUserStore().log(new JNDILogEvent("Leaving: Existing: Conn:" + connection.getId(), Level.FINER, LogAudience.SUPPORT));
						}
					else if (lmb.isLoggableVerbose())
						StringUtil.toStringVerbose(lmb, "Wait filled from existing admin connection", connection.getId(), level + 1);

					// The Existing reservation goes straight to the caller and is never added to a
					// reservation list, so it needs no later completion or cancellation.
					getUserStoreReplica().incAdminConnectionReservationExisting();
					return new ConnectionReservationExisting(connectionType, connection);
					}

			// The capacity check counts connections of both kinds plus every pending reservation,
			// waits included. For example, with a limit of 10, 6 connections and 3 reservations
			// total 9, so one more NonExisting slot is granted; 7 and 3 reach 10 and fall through.
			final int currentConnectionTotal =
				m_userConnections.size() + m_adminConnections.size()
				+ m_adminConnectionReservations.size() + m_userConnectionReservations.size();

			if (currentConnectionTotal < getMaxConnections())
				{
				// create a new non-existing connection to be filled asynchronously
				final ConnectionReservationNonExisting reservationNonExisting =
					new ConnectionReservationNonExisting(connectionType);

				// The reservation is listed so that completeReservation can later swap it for the
				// new connection and cancelReservation can drop it on failure. Until then it holds
				// one slot under the limit.
				getUserStoreReplica().incAdminConnectionReservationNonExisting();

				m_adminConnectionReservations.add(reservationNonExisting);

				if (lmb == null)
					{
					if (getUserStore().isLoggable(Level.FINER))
						getUserStore().log(new JNDILogEvent("Leaving: Non-Existing:" + reservationNonExisting.getId(), Level.FINER, LogAudience.SUPPORT));
					}
				else if (lmb.isLoggableVerbose())
					StringUtil.toStringVerbose(lmb, "New reservation (non-existing)", reservationNonExisting.getId(), level + 1);

				return reservationNonExisting;
				}
			else
				{
				// retire the oldest unused user connection to make room for an admin connection
				if (retireOldestUnused(m_userConnections))
					{
					// create a new non-existing connection to be filled asynchronously
					final ConnectionReservationNonExisting reservationNonExisting =
						new ConnectionReservationNonExisting(JNDIConnection.ConnectionType.ADMIN_CONNECTION);

					// Reached at the limit after an idle user connection was retired to make room.
					// The total stays the same, one connection out and one reservation in. Only
					// idle connections qualify, so with every user connection checked out the
					// request falls through to a wait.
					getUserStoreReplica().incAdminConnectionReservationNonExisting();

					m_adminConnectionReservations.add(reservationNonExisting);

					return reservationNonExisting;
					}
				else
					{
					// determine if a wait is possible
					final int maxWaitReservations = getUserStore().getMaxWaitReservations();

					// A cap of -1 from the user store disables the check. Otherwise admin and user
					// waits count together: with a cap of 5 and 3 admin plus 2 user waits, a sixth
					// caller gets JNDIExceptionLDAPServiceNotAvailable instead of a wait.
					if (-1 != maxWaitReservations)
						{
						final Collection<? extends ConnectionReservationWait> adminReservationWaits =
							getWaitReservations(m_adminConnectionReservations);

						final Collection<? extends ConnectionReservationWait> userReservationWaits =
							getWaitReservations(m_userConnectionReservations);

						final int countReservations = adminReservationWaits.size() + userReservationWaits.size();

						if (countReservations >= maxWaitReservations)
							throw new JNDIExceptionLDAPServiceNotAvailable(
								"Maximum number of waiting threads has been reached.");
						}

					// create new wait
					final ConnectionReservationWait reservationWait =
						new ConnectionReservationWait(connectionType);

					// The wait is listed so that putConnection and later reserveConnection calls
					// can find and fill it; the caller blocks on it in getAdminConnection.
					getUserStoreReplica().incAdminConnectionReservationWait();

					m_adminConnectionReservations.add(reservationWait);

					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.FINER))
							getUserStore().log(new JNDILogEvent("Leaving: Wait:" + reservationWait.getId(), Level.FINER, LogAudience.SUPPORT));
						}
					else if (lmb.isLoggableVerbose())
						StringUtil.toStringVerbose(lmb, "New reservation wait", reservationWait.getId(), level + 1);

					return reservationWait;
					}
				}
			}
		else if (JNDIConnection.ConnectionType.USER_CONNECTION == connectionType)
			{
			// An idle user connection is returned as a rebind reservation, so getUserConnection
			// rebinds it to the caller's credentials before handing it out.
			for (final JNDIConnection connection : m_userConnections)
				if (!connection.isCheckedOut())
					{
					connection.setCheckedOut(true);
					connection.setCheckedOutTime(System.currentTimeMillis());

					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.FINER))
							getUserStore().log(new JNDILogEvent("Leaving: Existing Rebind: Conn:" + connection.getId(), Level.FINER, LogAudience.SUPPORT));
						}
					else if (lmb.isLoggableVerbose())
						StringUtil.toStringVerbose(lmb, "Wait filled from existing user connection", connection.getId(), level + 1);

					getUserStoreReplica().incUserConnectionReservationRebind();
					return new ConnectionReservationExistingRebind(connectionType, connection);
					}

			// Same capacity rule as the admin branch, counting both kinds of connections and
			// reservations together.
			final int currentConnectionTotal =
				m_userConnections.size() + m_adminConnections.size()
				+ m_adminConnectionReservations.size() + m_userConnectionReservations.size();

			if (currentConnectionTotal < getMaxConnections())
				{
				// create a new non-existing connection to be filled asynchronously
				final ConnectionReservationNonExisting reservationNonExisting =
					new ConnectionReservationNonExisting(connectionType);

				getUserStoreReplica().incUserConnectionReservationNonExisting();

				m_userConnectionReservations.add(reservationNonExisting);

				if (lmb == null)
					{
					if (getUserStore().isLoggable(Level.FINER))
						getUserStore().log(new JNDILogEvent("Leaving: Non-Existing: " + reservationNonExisting.getId(), Level.FINER, LogAudience.SUPPORT));
					}
				else if (lmb.isLoggableVerbose())
					StringUtil.toStringVerbose(lmb, "New reservation (non-existing)", reservationNonExisting.getId(), level + 1);

				return reservationNonExisting;
				}
			else
				{
				// retire the oldest unused admin connection to make room for a user connection
				if (retireOldestUnused(m_adminConnections))
					{
					// create a new non-existing connection to be filled asynchronously
					final ConnectionReservationNonExisting reservationNonExisting =
						new ConnectionReservationNonExisting(JNDIConnection.ConnectionType.USER_CONNECTION);

					// Reached at the limit after an idle admin connection was retired to make room
					// for a user connection, with the total unchanged.
					getUserStoreReplica().incUserConnectionReservationNonExisting();

					m_userConnectionReservations.add(reservationNonExisting);

					return reservationNonExisting;
					}
				else
					{
					// determine if a wait is possible
					final int maxWaitReservations = getUserStore().getMaxWaitReservations();

					// Same shared wait cap as the admin branch; -1 disables it.
					if (-1 != maxWaitReservations)
						{
						final Collection<? extends ConnectionReservationWait> adminReservationWaits =
							getWaitReservations(m_adminConnectionReservations);

						final Collection<? extends ConnectionReservationWait> userReservationWaits =
							getWaitReservations(m_userConnectionReservations);

						final int countReservations = adminReservationWaits.size() + userReservationWaits.size();

						if (countReservations >= maxWaitReservations)
							throw new JNDIExceptionLDAPServiceNotAvailable(
								"Maximum number of waiting threads has been reached.");
						}

					// create new wait
					final ConnectionReservationWait reservationWait =
						new ConnectionReservationWait(connectionType);

					// The user wait is listed for putConnection and reserveConnection to fill; the
					// caller blocks on it in getUserConnection.
					getUserStoreReplica().incUserConnectionReservationWait();

					m_userConnectionReservations.add(reservationWait);

					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.FINER))
							getUserStore().log(new JNDILogEvent("Leaving: Wait: " + reservationWait.getId(), Level.FINER, LogAudience.SUPPORT));
						}
					else if (lmb.isLoggableVerbose())
						StringUtil.toStringVerbose(lmb, "New reservation wait", reservationWait.getId(), level + 1);

					return reservationWait;
					}
				}
			}

		// Reached only when connectionType is neither ADMIN_CONNECTION nor USER_CONNECTION, null
		// included.
		return null;
		}

	//
	// Public functions
	//

	/**
	 * Get an existing or newly established connection.
	 * @return the connection; can not be null under normal conditions.
	 */
	public JNDIConnection getAdminConnection() throws JNDIException
		{
		// Convenience form that logs through the user store instead of a message builder.
		return getAdminConnection(null, 0);
		}

	/**
	 * Get an existing or newly established connection.
	 * @return the connection; can not be null under normal conditions.
	 */
	public JNDIConnection getAdminConnection(
		final LogMessageBuilder lmb,
		final int level)
		throws
		JNDIException
		{
		if (lmb == null)
			{
			if (getUserStore().isLoggable(Level.ALL))
				getUserStore().log(new JNDILogEvent("Entering", Level.ALL, LogAudience.SUPPORT));
			}
		else if (lmb.isLoggableVerbose())
			{
			StringUtil.labelVerbose(lmb, "Get admin connection from pool", level);
			StringUtil.toStringVerbose(lmb, "Pool", getId(), level + 1);
			}

		// Checked before reserving, so a closed pool neither creates reservations nor makes
		// callers wait.
		if (!isOpen())
			{
			if (lmb == null)
				{
				getUserStore().log(
					new JNDILogEvent(
						"Pool Id: " + getId() + ", Cannot obtain connection from a closed connection pool. Pool Id: " + getId(),
						Level.FINEST, LogAudience.SUPPORT));

				if (getUserStore().isLoggable(Level.FINER))
					getUserStore().log(
						new JNDILogEvent(
							"Leaving: PoolClosed", Level.FINER, LogAudience.SUPPORT));
				}
			else if (lmb.isLoggableTerse())
				StringUtil.messageTerse(lmb, "Pool is closed.", level + 1);

			throw new JNDIExceptionLDAPServiceNotAvailable();
			}

		// reserve the connection based on the connection type
		ConnectionReservation connectionReservation =
			reserveConnection(
				JNDIConnection.ConnectionType.ADMIN_CONNECTION,
				lmb,
				level + 1);

		// process the reservations until the reservation is filled
		for (; null != connectionReservation;)
			{
			// The loop is needed because a wait can end with a handed-over Existing or NonExisting
			// reservation, which the next pass turns into a connection; every other branch returns
			// or throws. reserveConnection and putConnection never give an admin caller a rebind
			// reservation, so one here is treated as an internal error.
			if (connectionReservation instanceof ConnectionReservationExistingRebind)
				{
				throw
					new JNDIException(
						"An admin connection reservation should never be of type existing re-bind.");
				}

			if (connectionReservation instanceof ConnectionReservationExisting)
				{
				// return the existing connection

				final ConnectionReservationExisting connectionReservationExisting =
					(ConnectionReservationExisting)connectionReservation;

				// The connection is already checked out, either by reserveConnection or because
				// putConnection passed it on without checking it in, so it is returned as is.
				final JNDIConnection connection = connectionReservationExisting.getConnection();

				if (lmb == null)
					{
					if (getUserStore().isLoggable(Level.FINER))
						getUserStore().log(
							new JNDILogEvent(
								"Leaving: ExistingConn:" + connection.getId(),
								Level.FINER, LogAudience.SUPPORT));
					}
				else if (lmb.isLoggableVerbose())
					StringUtil.toStringVerbose(lmb, "Obtained existing connection", connection.getId(), level + 1);

				return connection;
				}
			else if (connectionReservation instanceof ConnectionReservationNonExisting)
				{
				// fill the reservation with a new connection

				final long startTime = System.currentTimeMillis();

				// The connection is built outside the pool lock, so other threads can reserve and
				// return connections meanwhile. The listed NonExisting reservation keeps the total
				// within the limit while this happens.
				try
					{
					// create a new authenticated connection
					final JNDIConnection connection =
						new JNDIConnection(
							getUserStore(),
							getUserStoreReplica(),
							getAdminUsername(),
							getAdminPassword(),
							JNDIConnection.ConnectionType.ADMIN_CONNECTION,
							getSocketFactoryClassName(),
							getSSLSocketFactoryClassName(),
							lmb,
							level + 1);

					// Only successful builds add to the creation-duration statistic; failures are
					// recorded separately with their exception class name.
					final long interval = System.currentTimeMillis() - startTime;
					getUserStoreReplica().addLdapCreateConnDuration(interval);

					// fill the connection reservation and return the connection
					completeReservation(connectionReservation, connection);

					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.FINER))
							getUserStore().log(
								new JNDILogEvent(
									"Leaving: CreatedNewAdminConn:" + connection.getId() +
									", Interval:" + interval, Level.FINER,
									LogAudience.SUPPORT));
						}
					else if (lmb.isLoggableVerbose())
						StringUtil.toStringVerbose(lmb, "Created new connection", connection.getId(), level + 1);

					// completeReservation adds the connection to the pool, checked out, only if
					// the reservation is still listed. If close cleared the lists meanwhile, the
					// connection is still returned here but the pool does not track it.
					return connection;
					}
				catch (Throwable e)
					{
					// Every failure first cancels the reservation, freeing its slot under the
					// limit, before the error is reported.
					final long interval = System.currentTimeMillis() - startTime;

					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.FINER))
							getUserStore().log(
								new JNDILogEvent(
									"Leaving: Exception on CreatedNewAdminConn:" +
									e.getClass().getSimpleName() +
									" Inverval:" + interval,
									Level.FINER, LogAudience.SUPPORT));
						}
					else if (lmb.isLoggableTerse() && !(e instanceof JNDIException))
						StackUtil.logThrowable(lmb, "Error creating new connection", e, level + 1);

					// cancel the reservation
					cancelReservation(connectionReservation);

					// Update stats
					getUserStoreReplica().addLdapFailedCreateConnDuration(e.getClass().getSimpleName(), interval);

					if (lmb == null)
						getUserStore().log(
							new JNDILogEvent(
								"Exception while attempting to create ldap connection.",
								Level.FINEST, new Object[] { e }));

					// Communication, socket timeout and TLS handshake failures restart the
					// replica, then fall through to a JNDIExceptionLDAPServiceNotAvailable built
					// from the error's text. Any other JNDIException is rethrown unchanged and any
					// other Exception is wrapped. An Error ends in the same text-only exception.
					if (e instanceof JNDIExceptionCommunication)
						getUserStoreReplica().restart(
							"Create admin connection - communications exception",
							lmb,
							level + 1);
					else if (e instanceof JNDIExceptionSocketTimeout)
						getUserStoreReplica().restart(
							"Create admin connection - socket timeout exception",
							lmb,
							level + 1);
					else if (e instanceof JNDIExceptionSSLHandshake)
						getUserStoreReplica().restart(
							"Create admin connection - TLS connection exception " + e.getMessage(),
							lmb,
							level + 1);
					else if (e instanceof JNDIException)
						throw (JNDIException)e;
					else if (e instanceof Exception)
						throw new JNDIExceptionLDAPServiceNotAvailable((Exception)e);

					throw new JNDIExceptionLDAPServiceNotAvailable(e.toString());
					}
				}
			else if (connectionReservation instanceof ConnectionReservationWait)
				{
				// wait for the reservation with a timeout
				final ConnectionReservationWait connectionReservationWait =
					(ConnectionReservationWait)connectionReservation;

				// wait for the timeout period
				final long startTime = System.currentTimeMillis();

				// The good-until time lets putConnection drop this wait through stillGood once it
				// has outlived the timeout, even before this thread wakes up.
				try
					{
					connectionReservationWait.setGoodUntil(System.currentTimeMillis() + m_waitReservationTimeout);

					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.FINEST))
							getUserStore().log(
								new JNDILogEvent("Start Sleep", Level.FINEST, LogAudience.SUPPORT));
						}
					else if (lmb.isLoggableVerbose())
						StringUtil.messageVerbose(lmb, "Start reservation wait", level + 1);

					// Returns the reservation handed over by another thread, or null on timeout.
					// An interrupt keeps the thread's interrupt flag and takes only a reservation
					// already handed over, so otherwise the wait is cancelled below and the call
					// fails.
					connectionReservation =
						connectionReservationWait.waitForConnection(m_waitReservationTimeout);

					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.FINEST))
							getUserStore().log(
								new JNDILogEvent(
									"End Sleep: No Interrupt: Interval:" +
									(System.currentTimeMillis() - startTime),
									Level.FINEST,
									LogAudience.SUPPORT));
						}
					else if (lmb.isLoggableVerbose())
						StringUtil.toStringVerbose(lmb, "End wait; elapsed time (milliseconds)", Long.valueOf(System.currentTimeMillis() - startTime), level + 1);
					}
				catch (InterruptedException e)
					{
					Thread.currentThread().interrupt();
					connectionReservation = connectionReservationWait.getReservation();
					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.FINEST))
							getUserStore().log(
								new JNDILogEvent(
									"End Sleep: Interrupted: Interval:" +
									(System.currentTimeMillis() - startTime),
									Level.FINEST,
									LogAudience.SUPPORT));
						}
					else if (lmb.isLoggableVerbose())
						StringUtil.toStringVerbose(lmb, "Wait interrupted; elapsed time (milliseconds)", Long.valueOf(System.currentTimeMillis() - startTime), level + 1);
					}

				// cancel the reservation
				cancelReservation(connectionReservationWait);

				// raise an exception if there is no connection to use
				if (null == connectionReservation)
					{
					// No reservation was handed over, either because the timeout passed or because
					// an interrupt came first. The wait was removed from the list just above, so
					// it no longer counts toward the limit or the wait cap. A wait that was filled
					// had already been removed by the thread that filled it, so that cancel
					// changed nothing.
					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.FINEST))
							getUserStore().log(
								new JNDILogEvent(
									"Leaving: Wait Reservation UnFulfilled: Wait:" + connectionReservationWait.getId() +
									", Age:" + connectionReservationWait.getAge(),
									Level.FINEST, LogAudience.SUPPORT));
						}
					else if (lmb.isLoggableVerbose())
						{
						StringUtil.messageVerbose(lmb, "Wait reservation unfulfilled", level + 1);
						StringUtil.toStringVerbose(lmb, "Reservation", connectionReservationWait.getId(), level + 2);
						StringUtil.toStringVerbose(lmb, "Age", Long.valueOf(connectionReservationWait.getAge()), level + 2);
						}

					// update stats
					getUserStoreReplica().incAdminConnectionReservationWaitsExpired();

					throw new JNDIExceptionLDAPServiceNotAvailable();
					}

				// A filled wait loops again with the handed-over reservation, which for an admin
				// caller is Existing or NonExisting.
				if (lmb == null)
					{
					if (getUserStore().isLoggable(Level.FINEST))
						getUserStore().log(
							new JNDILogEvent(
								"Wait Reservation Filled: Wait:" + connectionReservationWait.getId() +
								", Age:" + connectionReservationWait.getAge() + ", Res:" + connectionReservation.getId(),
								Level.FINEST, LogAudience.SUPPORT));
					}
				else if (lmb.isLoggableVerbose())
					{
					StringUtil.messageVerbose(lmb, "Wait reservation fulfilled", level + 1);
					StringUtil.toStringVerbose(lmb, "Reservation", connectionReservationWait.getId(), level + 2);
					StringUtil.toStringVerbose(lmb, "Age", Long.valueOf(connectionReservationWait.getAge()), level + 2);
					}
				}
			}

		// should never be executed by above looping logic
		throw new IllegalStateException("No admin connection could be obtained.");
		}

	/**
	 * Get an existing or newly established connection with rebinding to a new user's credentials.
	 * @param userName the new user's username; can be null for unbinding.
	 * @param userPassword the new user's password; can be a null password if the username is null
	 * @return the connection; can not be null under normal conditions.
	 * @throws JNDIException
	 */
	public JNDIConnection getUserConnection(
		final String userName,
		final PasswordHolder userPassword)
		throws
		JNDIException
		{
		// Convenience form that logs through the user store instead of a message builder.
		return getUserConnection(userName, userPassword, null, 0);
		}

	/**
	 * Get an existing or newly established connection with rebinding to a new user's credentials.
	 * @param userName the new user's username; can be null for unbinding.
	 * @param userPassword the new user's password; can be a null password if the username is null
	 * @return the connection; can not be null under normal conditions.
	 * @throws JNDIException
	 */
	public JNDIConnection getUserConnection(
		final String userName,
		final PasswordHolder userPassword,
		final LogMessageBuilder lmb,
		final int level)
		throws
		JNDIException
		{
		if (lmb == null)
			{
			if (getUserStore().isLoggable(Level.ALL))
				getUserStore().log(new JNDILogEvent("Entering", Level.ALL, LogAudience.SUPPORT));
			}
		else if (lmb.isLoggableVerbose())
			{
			StringUtil.labelVerbose(lmb, "Get user connection from pool", level);
			StringUtil.toStringVerbose(lmb, "Pool", getId(), level + 1);
			}

		if (!isOpen())
			{
			if (lmb == null)
				{
				getUserStore().log(
					new JNDILogEvent(
						"Pool Id: " + getId() + ", Cannot obtain connection from a closed connection pool. Pool Id: " + getId(),
						Level.FINEST));

				if (getUserStore().isLoggable(Level.FINEST))
					getUserStore().log(
						new JNDILogEvent(
							"Leaving: PoolClosed", Level.FINER, LogAudience.SUPPORT));
				}
			else if (lmb.isLoggableTerse())
				StringUtil.messageTerse(lmb, "Pool is closed.", level + 1);

			throw new JNDIExceptionLDAPServiceNotAvailable();
			}

		// reserve the connection based on the connection type
		ConnectionReservation connectionReservation =
			reserveConnection(
				JNDIConnection.ConnectionType.USER_CONNECTION,
				lmb,
				level + 1);

		// process the reservations until the reservation is filled
		for (; null != connectionReservation;)
			{
			// For a user caller an idle pooled connection arrives as a rebind reservation and is
			// rebound to userName and userPassword. A plain Existing reservation is never produced
			// for user connections, so one is treated as an internal error below.
			if (connectionReservation instanceof ConnectionReservationExistingRebind)
				{
				// re-bind credentials to an ldap connection and return it

				final ConnectionReservationExistingRebind connectionReservationExistingRebind =
					(ConnectionReservationExistingRebind)connectionReservation;

				final JNDIConnection connection =
					connectionReservationExistingRebind.getConnection();

				long startTime = System.currentTimeMillis();

				try
					{
					connection.rebind(
						userName, userPassword,
						JNDIConnection.ConnectionType.USER_CONNECTION,
						lmb,
						level + 1);

					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.INFO))
							getUserStore().log(
								new JNDILogEvent(
									"Rebind Success: Conn:" + connection.getId() +
									", Interval:" + (System.currentTimeMillis() - startTime), Level.INFO, LogAudience.SUPPORT));
						}
					else if (lmb.isLoggableVerbose())
						{
						StringUtil.messageVerbose(lmb, "Rebind success", level + 1);
						StringUtil.toStringVerbose(lmb, "Connection", connection.getId(), level + 1);
						StringUtil.toStringVerbose(lmb, "Elapsed time (milliseconds)", Long.valueOf(System.currentTimeMillis() - startTime), level + 1);
						}

					return connection;
					}
				catch (JNDIExceptionCommunication e)
					{
					// A communication failure during rebind marks the connection invalidated and
					// idle, leaving it in the user list. The caller then reserves again, and the
					// loop retries with whatever comes back, which may be another idle connection,
					// a new-connection slot or a wait.
					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.WARNING))
							getUserStore().log(
								new JNDILogEvent(
									"Rebind Exception: " + e.getClass().getSimpleName(),
									Level.WARNING, LogAudience.SUPPORT));
						}
					else if (lmb.isLoggable(Level.WARNING))
						StackUtil.logThrowable(lmb, "Error during rebind", e, level + 1);

					// invalidate the connection
					connection.setInvalidated(System.currentTimeMillis() - 5000L);
					connection.setCheckedOut(false);
					connection.setCheckedOutTime(-1);

					// retry
					connectionReservation = reserveConnection(
						JNDIConnection.ConnectionType.USER_CONNECTION,
						lmb, level + 1);

					continue;
					}
				catch (JNDIException e)
					{
					// Any other JNDIException returns the connection through putConnection, which
					// hands it to a waiting caller or checks it in, and then rethrows. A true
					// result means the connection was invalidated because rebinding is disallowed,
					// and it triggers retire(true) on the JNDIConnectionList instance.
					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.WARNING))
							getUserStore().log(
								new JNDILogEvent(
									"Rebind Exception: " + e.getClass().getSimpleName() +
									", Interval:" + (System.currentTimeMillis() - startTime),
									Level.WARNING, LogAudience.SUPPORT));
						}
					else if (lmb.isLoggable(Level.WARNING))
						StackUtil.logThrowable(lmb, "Error during rebind", e, level + 1);

					// check it back in and retry later
					if (true == putConnection(connection, lmb, level + 1))
						JNDIConnectionList.getInstance().retire(true);

					// raise the exception
					throw e;
					}
				catch (Exception e)
					{
					// Other checked and runtime exceptions are wrapped in
					// JNDIExceptionLDAPServiceNotAvailable; only Errors reach the last handler,
					// which logs them and rethrows their text.
					throw new JNDIExceptionLDAPServiceNotAvailable(e);
					}
				catch (Throwable e)
					{
					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.WARNING))
							getUserStore().log(
								new JNDILogEvent(
									"Rebind Exception: " + e.getClass().getSimpleName() +
									", Interval:" + (System.currentTimeMillis() - startTime),
									Level.WARNING, LogAudience.SUPPORT));
						}
					else if (lmb.isLoggable(Level.WARNING))
						StackUtil.logThrowable(lmb, "Error during rebind", e, level + 1);

					throw new JNDIExceptionLDAPServiceNotAvailable(e.toString());
					}
				}
			else if (connectionReservation instanceof ConnectionReservationExisting)
				{
				throw
					new JNDIException(
						"A user connection reservation should never be of type existing.");
				}
			else if (connectionReservation instanceof ConnectionReservationNonExisting)
				{
				// fill the reservation with a new connection

				final long startTime = System.currentTimeMillis();

				// A new user connection is authenticated with the caller's own credentials, so it
				// needs no rebind. The listed reservation keeps the total within the limit while
				// the connection is built outside the lock.
				try
					{
					// create a new authenticated connection
					final JNDIConnection connection =
						new JNDIConnection(
							getUserStore(),
							getUserStoreReplica(),
							userName,
							userPassword,
							JNDIConnection.ConnectionType.USER_CONNECTION,
							m_socketFactoryClassName,
							m_sslSocketFactoryClassName,
							lmb,
							level + 1);

					final long interval = System.currentTimeMillis() - startTime;
					getUserStoreReplica().addLdapCreateConnDuration(interval);

					// fill the connection reservation and return the connection
					completeReservation(connectionReservation, connection);

					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.FINER))
							getUserStore().log(
								new JNDILogEvent(
									"Leaving: CreatedNewUserConn:" + connection.getId() +
									", Interval:" + (System.currentTimeMillis() - startTime),
									Level.FINER, LogAudience.SUPPORT));
						}
					else if (lmb.isLoggableTerse())
						{
						StringUtil.messageTerse(lmb, "Created new connection", level + 1);
						StringUtil.toStringVerbose(lmb, "Connection", connection.getId(), level + 1);
						StringUtil.toStringVerbose(lmb, "Elapsed time (milliseconds)", Long.valueOf(System.currentTimeMillis() - startTime), level + 1);
						}

					return connection;
					}
				catch (Throwable e)
					{
					// Unlike the admin path, this failure is logged at WARNING to the user store
					// even when a message builder is given.
					if (getUserStore().isLoggable(Level.WARNING))
						getUserStore().log(
							new JNDILogEvent(
								"Leaving: Exception on CreatedNewUserConn:" +
								e.getClass().getSimpleName() +
								", Interval:" + (System.currentTimeMillis() - startTime),
								Level.WARNING, LogAudience.SUPPORT));

					// cancel the reservation
					cancelReservation(connectionReservation);

					// Update stats
					final long interval = System.currentTimeMillis() - startTime;
					getUserStoreReplica().addLdapFailedCreateConnDuration(e.getClass().getSimpleName(), interval);

					if (lmb == null)
						getUserStore().log(
							new JNDILogEvent(
								"Exception while attempting to create ldap connection.",
								Level.FINEST, new Object[] { e }));
					else if (lmb.isLoggable(Level.WARNING))
						StackUtil.logThrowable(lmb, "Error attempting to create LDAP connection", e, level + 1);

					// Same restart-and-rethrow rules as for admin connections, with the restart
					// logged one level deeper.
					if (e instanceof JNDIExceptionCommunication)
						getUserStoreReplica().restart(
							"Create user connection - communications exception",
							lmb, level + 2);
					else if (e instanceof JNDIExceptionSocketTimeout)
						getUserStoreReplica().restart(
							"Create user connection - socket timeout exception",
							lmb,
							level + 2);
					else if (e instanceof JNDIExceptionSSLHandshake)
						getUserStoreReplica().restart(
							"Create user connection - TLS connection exception " + e.getMessage(),
							lmb,
							level + 2);
					else if (e instanceof JNDIException)
						throw (JNDIException)e;
					else if (e instanceof Exception)
						throw new JNDIExceptionLDAPServiceNotAvailable((Exception)e);

					throw new JNDIExceptionLDAPServiceNotAvailable(e.toString());
					}
				}
			else if (connectionReservation instanceof ConnectionReservationWait)
				{
				// Follows the same wait protocol as getAdminConnection. A user wait can be filled
				// with a rebind or a NonExisting reservation, and the next pass of the loop
				// handles either one.
				final long startTime = System.currentTimeMillis();

				// wait for the reservation with a timeout
				final ConnectionReservationWait connectionReservationWait =
					(ConnectionReservationWait)connectionReservation;

				// wait for the timeout period
				try
					{
					connectionReservationWait.setGoodUntil(System.currentTimeMillis() + m_waitReservationTimeout);

					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.FINEST))
							getUserStore().log(
								new JNDILogEvent("Start Sleep", Level.FINEST, LogAudience.SUPPORT));
						}
					else if (lmb.isLoggableVerbose())
						StringUtil.messageVerbose(lmb, "Start reservation wait", level + 1);

					connectionReservation =
						connectionReservationWait.waitForConnection(m_waitReservationTimeout);

					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.FINEST))
							getUserStore().log(
								new JNDILogEvent(
									"End Sleep: No Interrupt: Interval:" +
									(System.currentTimeMillis() - startTime),
									Level.FINEST, LogAudience.SUPPORT));
						}
					else if (lmb.isLoggableVerbose())
						StringUtil.toStringVerbose(lmb, "End wait; elapsed time (milliseconds)", Long.valueOf(System.currentTimeMillis() - startTime), level + 1);
					}
				catch (InterruptedException e)
					{
					Thread.currentThread().interrupt();
					connectionReservation = connectionReservationWait.getReservation();
					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.FINEST))
							getUserStore().log(
								new JNDILogEvent(
									"End Sleep: Interrupted: Interval:" +
									(System.currentTimeMillis() - startTime),
									Level.FINEST, LogAudience.SUPPORT));
						}
					else if (lmb.isLoggableVerbose())
						StringUtil.toStringVerbose(lmb, "Wait interrupted; elapsed time (milliseconds)", Long.valueOf(System.currentTimeMillis() - startTime), level + 1);
					}

				// cancel the reservation
				cancelReservation(connectionReservationWait);

				// The wait ended unfilled and was already removed from the list above; it is
				// counted as an expired user wait before the caller fails.
				if (null == connectionReservation)
					{
					if (lmb == null)
						{
						if (getUserStore().isLoggable(Level.FINEST))
							getUserStore().log(
								new JNDILogEvent(
									"Leaving: Wait Reservation UnFulfilled: Wait:" + connectionReservationWait.getId() +
									", Age:" + connectionReservationWait.getAge(),
									Level.FINEST, LogAudience.SUPPORT));
						}
					else if (lmb.isLoggableVerbose())
						{
						StringUtil.messageVerbose(lmb, "Wait reservation unfulfilled", level + 1);
						StringUtil.toStringVerbose(lmb, "Reservation", connectionReservationWait.getId(), level + 2);
						StringUtil.toStringVerbose(lmb, "Age", Long.valueOf(connectionReservationWait.getAge()), level + 2);
						}

					// update stats
					getUserStoreReplica().incUserConnectionReservationWaitsExpired();

					throw new JNDIExceptionLDAPServiceNotAvailable();
					}

				if (lmb == null)
					{
					if (getUserStore().isLoggable(Level.FINEST))
						getUserStore().log(
							new JNDILogEvent(
							"Wait Reservation Filled: Wait:" + connectionReservationWait.getId() +
							", Age:" + connectionReservationWait.getAge() + ", Res:" + connectionReservation.getId(),
							Level.FINEST, LogAudience.SUPPORT));
					}
				else if (lmb.isLoggableVerbose())
					{
					StringUtil.messageVerbose(lmb, "Wait reservation fulfilled", level + 1);
					StringUtil.toStringVerbose(lmb, "Reservation", connectionReservationWait.getId(), level + 2);
					StringUtil.toStringVerbose(lmb, "Age", Long.valueOf(connectionReservationWait.getAge()), level + 2);
					}
				}
			}

		// should never be executed by above looping logic
		throw new IllegalStateException("No user connection could be obtained.");
		}

	/**
	 * Complete a reservation.
	 * @param reservation the reservation
	 * @param connection the connection
	 */
	private synchronized void completeReservation(
		final ConnectionReservation reservation,
		final JNDIConnection connection)
		{
		// The connection joins the pool, checked out, only if its reservation is still listed. The
		// swap keeps the total unchanged, one reservation out and one connection in. If the
		// reservation is gone, nothing changes.
		if (JNDIConnection.ConnectionType.ADMIN_CONNECTION == reservation.getConnectionType())
			{
			// remove the reservation and add the connection in use
			if (m_adminConnectionReservations.contains(reservation))
				{
				connection.setCheckedOut(true);
				connection.setCheckedOutTime(System.currentTimeMillis());
				m_adminConnections.add(connection);
				m_adminConnectionReservations.remove(reservation);
				}
			}
		else if (JNDIConnection.ConnectionType.USER_CONNECTION == reservation.getConnectionType())
			{
			// remove the reservation and add the connection in use
			if (m_userConnectionReservations.contains(reservation))
				{
				connection.setCheckedOut(true);
				connection.setCheckedOutTime(System.currentTimeMillis());
				m_userConnections.add(connection);
				m_userConnectionReservations.remove(reservation);
				}
			}
		}

	/**
	 * Cancel a reservation.
	 * @param reservation the reservation
	 */
	private synchronized void cancelReservation(
		final ConnectionReservation reservation)
		{
		// Removing an unlisted reservation does nothing. Cancelling a wait that putConnection
		// already removed, or a reservation cleared by close, changes no state.
		if (JNDIConnection.ConnectionType.ADMIN_CONNECTION == reservation.getConnectionType())
			{
			if (m_adminConnectionReservations.contains(reservation))
				m_adminConnectionReservations.remove(reservation);
			}
		else if (JNDIConnection.ConnectionType.USER_CONNECTION == reservation.getConnectionType())
			{
			if (m_userConnectionReservations.contains(reservation))
				m_userConnectionReservations.remove(reservation);
			}
		}

	/**
	 * Remove any connections that have waited longer than the connectionTimeout.
	 */
	private int retireOldConnections(
		final Collection<? extends JNDIConnection> connections,
		final long connectionTimeout)
		{
		// Not synchronized itself; it is called only from reserveConnection under the pool lock.
		// It removes through the iterator so the list can shrink while it is being walked.
		final Iterator<? extends JNDIConnection> i = connections.iterator();

		int retiredCount = 0;

		for (; i.hasNext();)
			{
			final JNDIConnection connection = i.next();

			final long interval = connection.getLastTimeUsedInterval();
			final long invalidatedInterval = connection.getInvalidatedInterval();

			boolean retired = false;

			// An invalidated connection is retired whatever its state, including one that is still
			// checked out.
			if (invalidatedInterval != 0)
				{
				// close an invalidated connection
				getUserStore().log(
					new JNDILogEvent(
						"Closing LDAP connection due to invalidation of connection. Interval: " + invalidatedInterval +
						", Connection: Id: " + connection.getId() +
						", host: " + connection.getUserStoreReplica().getHost(),
						Level.FINEST));

				retired = true;
				}
			else if (0 != connectionTimeout && connectionTimeout < interval)
				{
				// A timeout of zero disables retirement for age. Past the timeout an idle
				// connection is retired at once, but a checked-out one only after ten times as
				// long. With a 30000 ms timeout, a connection last used 45000 ms ago is retired if
				// idle, but kept if checked out until 300000 ms have passed.
				if (connection.isCheckedOut())
					{
					// A checked out connection is only closed after being held
					// for more than 10 times the configured connection timeout.
					final long connectionHeldTimeout = 10 * connectionTimeout;

					if (connectionHeldTimeout < interval)
						{
						// close a connection as if it is in use
						getUserStore().log(
							new JNDILogEvent(
								"Closing in-use LDAP connection due to connection timeout. Interval: " + interval +
								", Timeout: " + connectionTimeout +
								", Connection: Id: " + connection.getId() +
								", host: " + connection.getUserStoreReplica().getHost(),
								Level.FINEST));

						retired = true;
						}
					}
				else
					{
					// close connection as if it is not in use
					getUserStore().log(
						new JNDILogEvent(
							"Closing LDAP connection due to connection timeout. Interval: " + interval +
							", Timeout: " + connectionTimeout +
							", Connection: Id: " + connection.getId() +
							", host: " + connection.getUserStoreReplica().getHost(),
							Level.FINEST));

					retired = true;
					}
				}

			if (retired)
				{
				try
					{
					if (getUserStore().isLoggable(Level.WARNING) && connection.isCheckedOut())
						getUserStore().log(
							new JNDILogEvent(
								"WARNING: Invalidating a checked out connection. Connection: " + connection.getId(),
								Level.WARNING, LogAudience.SUPPORT));

					// Retirement marks the connection invalidated with a time five seconds in the
					// past and drops it from the list; the connection is not closed in this
					// method.
					connection.setInvalidated(System.currentTimeMillis() - 5000L);

					if (getUserStore().isLoggable(Level.INFO))
						getUserStore().log(
							new JNDILogEvent(
								"Retire Conn:" + connection.getId() + ", Invalidated",
								Level.INFO, LogAudience.SUPPORT));

					i.remove();

					retiredCount++;
					}
				catch (Throwable e)
					{
					// If logging or invalidating throws, the connection stays in the list and is
					// not counted, so the next reserveConnection call handles it again.
					getUserStore().log(
						new JNDILogEvent(
							"Attempting to close an LDAP connection.",
							Level.FINEST, new Object[] { e }));
					}
				}
			}

		return retiredCount;
		}

	/**
	 * Put the connection back in the pool.
	 * Will either reuse connections or close (and log) excess connections.
	 * @param connection the connection to return the pool.
	 */
	public synchronized boolean putConnection(
		final JNDIConnection connection)
		{
		// Convenience form that logs through the user store; both forms hold the pool lock for the
		// whole hand-over.
		return
			putConnection(
				connection,
				null /* lmb */,
				0 /* level */);
		}

	/**
	 * Put the connection back in the pool.
	 * Will either reuse connections or close (and log) excess connections.
	 * @param connection the connection to return the pool.
	 */
	public synchronized boolean putConnection(
		final JNDIConnection connection,
		final LogMessageBuilder lmb,
		final int level)
		{
		if (lmb == null)
			{
			if (getUserStore().isLoggable(Level.ALL))
				getUserStore().log(new JNDILogEvent("Entering: Conn:" + connection.getId(),
				Level.ALL, LogAudience.SUPPORT));
			}
		else if (lmb.isLoggableVerbose())
			{
			StringUtil.labelVerbose(lmb, "Put connection", level);
			StringUtil.toStringVerbose(lmb, "Connection", connection.getId(), level + 1);
			}

		// While the pool is open the returned connection is offered to a waiting caller first.
		// When the pool is closed it is invalidated and then checked in below.
		if (isOpen())
			{
			// find the oldest still valid waits and drop expired ones
			ConnectionReservationWait oldestAdminReservationWait = null;

			{
			// Scans the admin reservations in insertion order. Waits past their good-until time
			// are dropped, and the first still-good wait, the earliest queued, becomes the
			// candidate. NonExisting reservations are skipped.
			final Iterator<ConnectionReservation> iterator = m_adminConnectionReservations.iterator();

			while (iterator.hasNext())
				{
				final ConnectionReservation connectionReservation = iterator.next();

				if (connectionReservation instanceof ConnectionReservationWait)
					{
					final ConnectionReservationWait connectionReservationWait =
						(ConnectionReservationWait)connectionReservation;

					if (connectionReservationWait.stillGood())
						{
						if (null == oldestAdminReservationWait)
							oldestAdminReservationWait = connectionReservationWait;
						}
					else
						{
						// retire wait reservation
						if (lmb == null)
							{
							if (getUserStore().isLoggable(Level.INFO))
								getUserStore().log(
									new JNDILogEvent(
										"RetireOldAdminWait:" + connectionReservation.getId(),
										Level.INFO, LogAudience.SUPPORT));
							}
						else if (lmb.isLoggableVerbose())
							StringUtil.toStringVerbose(lmb, "Retire old admin wait", connectionReservation.getId(), level + 1);

						iterator.remove();
						}
					}
				}
			}

			ConnectionReservationWait oldestUserReservationWait = null;

			{
			// Same scan for user reservations: expired waits are dropped and the earliest
			// still-good wait is kept as the candidate.
			final Iterator<ConnectionReservation> iterator = m_userConnectionReservations.iterator();

			while (iterator.hasNext())
				{
				final ConnectionReservation connectionReservation = iterator.next();

				if (connectionReservation instanceof ConnectionReservationWait)
					{
					final ConnectionReservationWait connectionReservationWait =
						(ConnectionReservationWait)connectionReservation;

					if (connectionReservationWait.stillGood())
						{
						if (null == oldestUserReservationWait)
							oldestUserReservationWait = connectionReservationWait;
						}
					else
						{
						// retire wait reservation
						if (lmb == null)
							{
							if (getUserStore().isLoggable(Level.INFO))
								getUserStore().log(
									new JNDILogEvent(
										"RetireOldUserWait:" + connectionReservation.getId(),
										Level.INFO, LogAudience.SUPPORT));
							}
						else if (lmb.isLoggableVerbose())
							StringUtil.toStringVerbose(lmb, "Retire old user wait", connectionReservation.getId(), level + 1);

						iterator.remove();
						}
					}
				}
			}

			// select the oldest wait
			ConnectionReservationWait oldestWait = null;

			// When both kinds have a candidate, the wait matching the returned connection's type
			// is served unless the other wait is strictly older. An older wait of the other type
			// is served once it has been skipped skipCount times; until then it is skipped again
			// and its count grows. For example, with skipCount 10, an admin connection and a user
			// wait skipped 4 times: the admin wait is filled and the user count becomes 5.
			if (null != oldestAdminReservationWait && null == oldestUserReservationWait)
				oldestWait = oldestAdminReservationWait;
			else if (null == oldestAdminReservationWait && null != oldestUserReservationWait)
				oldestWait = oldestUserReservationWait;
			else if (null != oldestAdminReservationWait && null != oldestUserReservationWait)
				{
				final long skipUser = oldestUserReservationWait.getSkipped();
				final long skipAdmin = oldestAdminReservationWait.getSkipped();

				final long ageUser = oldestUserReservationWait.getAge();
				final long ageAdmin = oldestAdminReservationWait.getAge();

				if (JNDIConnection.ConnectionType.ADMIN_CONNECTION == connection.getType())
					{
					if (ageAdmin >= ageUser)
						oldestWait = oldestAdminReservationWait;
					else if (skipUser >= getSkipCount())
						{
						oldestWait = oldestUserReservationWait;

						getUserStoreReplica().incUserConnectionReservationWaitsHitMaxSkipped();
						}
					else
						{
						// skip the user wait to wait longer
						oldestWait = oldestAdminReservationWait;

						oldestUserReservationWait.incSkipped();

						getUserStoreReplica().incUserConnectionReservationWaitsSkipped();
						}
					}
				else if (JNDIConnection.ConnectionType.USER_CONNECTION == connection.getType())
					{
					if (ageUser >= ageAdmin)
						oldestWait = oldestUserReservationWait;
					else if (skipAdmin >= getSkipCount())
						{
						oldestWait = oldestAdminReservationWait;

						getUserStoreReplica().incAdminConnectionReservationWaitsHitMaxSkipped();
						}
					else
						{
						// skip the admin wait to wait longer
						oldestWait = oldestUserReservationWait;

						oldestAdminReservationWait.incSkipped();

						getUserStoreReplica().incAdminConnectionReservationWaitsSkipped();
						}
					}
				}

			if (JNDIConnection.ConnectionType.ADMIN_CONNECTION == connection.getType())
				{
				if (null != oldestWait)
					{
					if (JNDIConnection.ConnectionType.ADMIN_CONNECTION == oldestWait.getConnectionType())
						{
						// fill an oldest admin wait with the newly returned connection
						if (lmb == null)
							{
							if (getUserStore().isLoggable(Level.FINE))
								getUserStore().log(
									new JNDILogEvent(
										"ReuseConn: A->A: + Wait:" + oldestWait.getId() + ", Conn:" + connection.getId(),
										Level.FINE, LogAudience.SUPPORT));
							}
						else if (lmb.isLoggableVerbose())
							{
							StringUtil.labelVerbose(lmb, "Reuse admin connection", level + 1);
							StringUtil.toStringVerbose(lmb, "Pending wait reservation", oldestWait.getId(), level + 2);
							StringUtil.toStringVerbose(lmb, "Connection", connection.getId(), level + 2);
							}

						// Admin connection to admin wait: the connection stays checked out and
						// passes straight to the waiter as an Existing reservation, with its
						// checkout time restarted.
						connection.setCheckedOutTime(System.currentTimeMillis());

						oldestAdminReservationWait.setReservation(
							new ConnectionReservationExisting(
								JNDIConnection.ConnectionType.ADMIN_CONNECTION, connection));

						getUserStoreReplica().incAdminConnectionReservationExisting();

						m_adminConnectionReservations.remove(oldestWait);

						return PUTCONNECTION_CALLER_MAY_CALL_RETIRE;
						}
					else
						{
						// invalidate the conn and create a new non-existing reservation
						connection.setCheckedOut(false);
						// Admin connection to user wait: the admin connection is invalidated and
						// leaves the pool, and the user wait gets a NonExisting reservation in its
						// place. The total stays unchanged, and the waiter builds its own user
						// connection.
						connection.setCheckedOutTime(-1);
						connection.setInvalidated(System.currentTimeMillis() - 5000L - 1L);

						m_adminConnections.remove(connection);

						final ConnectionReservationNonExisting connectionReservationNonExisting =
							new ConnectionReservationNonExisting(JNDIConnection.ConnectionType.USER_CONNECTION);

						getUserStoreReplica().incUserConnectionReservationNonExisting();

						m_userConnectionReservations.add(connectionReservationNonExisting);

						m_userConnectionReservations.remove(oldestWait);

						if (lmb == null)
							{
							if (getUserStore().isLoggable(Level.FINE))
								getUserStore().log(
									new JNDILogEvent(
										"InvalidateAdminConn: A->U: + Wait:" + oldestWait.getId() +
										", NewNon-Existing:" + connectionReservationNonExisting.getId() +
										"InvalidatedConn:" + connection.getId(),
										Level.FINE, LogAudience.SUPPORT));
							}
						else if (lmb.isLoggableVerbose())
							{
							StringUtil.labelVerbose(lmb, "Invalidate admin connection for user connection", level + 1);
							StringUtil.toStringVerbose(lmb, "Pending wait reservation", oldestWait.getId(), level + 2);
							StringUtil.toStringVerbose(lmb, "New reservation", connectionReservationNonExisting.getId(), level + 2);
							StringUtil.toStringVerbose(lmb, "Invalidated connection", connection.getId(), level + 2);
							}

						oldestWait.setReservation(connectionReservationNonExisting);

						getUserStoreReplica().incAdminConnectionsInvalidatedForPendingUserWait();

						return PUTCONNECTION_CALLER_MAY_CALL_RETIRE;
						}
					}
				}
			else if (JNDIConnection.ConnectionType.USER_CONNECTION == connection.getType())
				{
				if (null != oldestWait)
					{
					if (JNDIConnection.ConnectionType.USER_CONNECTION == oldestWait.getConnectionType())
						{
						// fill an oldest user wait with the newly returned connection

						final boolean rebindAllowed = getUserStore().isUserConnectionRebindAllowed();

						// With rebinding disallowed, a user connection is not reused for another
						// caller. It is invalidated and removed, the user wait gets a NonExisting
						// reservation, and the true result tells the caller to run the retire
						// step.
						if (!rebindAllowed)
							{
							// close existing user connection.
							connection.setCheckedOut(false);
							connection.setCheckedOutTime(-1);
							connection.setInvalidated(System.currentTimeMillis() - 5000L - 1L);

							m_userConnections.remove(connection);

							// create a new connection to replace the closed connection.
							final ConnectionReservationNonExisting reservationNonExisting =
								new ConnectionReservationNonExisting(JNDIConnection.ConnectionType.USER_CONNECTION);

							if (lmb == null)
								{
								if (getUserStore().isLoggable(Level.FINE))
									getUserStore().log(
										new JNDILogEvent(
											"InvalidateUserConn: U->U: + Wait:" + oldestWait.getId() +
											", NewNon-Existing:" + reservationNonExisting.getId() +
											"InvalidatedConn:" + connection.getId(),
											Level.FINE, LogAudience.SUPPORT));
								}
							else if (lmb.isLoggableVerbose())
								{
								StringUtil.labelVerbose(lmb, "Invalidate user connection for user connection", level + 1);
								StringUtil.toStringVerbose(lmb, "Pending wait reservation", oldestWait.getId(), level + 2);
								StringUtil.toStringVerbose(lmb, "New reservation", reservationNonExisting.getId(), level + 2);
								StringUtil.toStringVerbose(lmb, "Invalidated connection", connection.getId(), level + 2);
								}

							getUserStoreReplica().incUserConnectionReservationNonExisting();

							m_userConnectionReservations.add(reservationNonExisting);

							m_userConnectionReservations.remove(oldestWait);

							oldestWait.setReservation(reservationNonExisting);

							getUserStoreReplica().incUserConnectionsInvalidatedForReBindDisallowed();

							return PUTCONNECTION_CALLER_MUST_CALL_RETIRE;
							}
						else
							{
							if (lmb == null)
								{
								if (getUserStore().isLoggable(Level.FINE))
									getUserStore().log(
										new JNDILogEvent(
											"ReuseConn: U->U: + Wait:" + oldestWait.getId() + ", Conn:" + connection.getId(),
											Level.FINE, LogAudience.SUPPORT));
								}
							else if (lmb.isLoggableVerbose())
								{
								StringUtil.labelVerbose(lmb, "Reuse user connection", level + 1);
								StringUtil.toStringVerbose(lmb, "Pending wait reservation", oldestWait.getId(), level + 2);
								StringUtil.toStringVerbose(lmb, "Connection", connection.getId(), level + 2);
								}

							// With rebinding allowed the connection stays checked out and goes to
							// the waiter as a rebind reservation, so the waiter rebinds it to its
							// own credentials.
							connection.setCheckedOutTime(System.currentTimeMillis());

							oldestUserReservationWait.setReservation(
								new ConnectionReservationExistingRebind(
									JNDIConnection.ConnectionType.USER_CONNECTION, connection));

							getUserStoreReplica().incUserConnectionReservationRebind();

							m_userConnectionReservations.remove(oldestWait);

							return PUTCONNECTION_CALLER_MAY_CALL_RETIRE;
							}
						}
					else
						{
						// invalidate the conn and create a new non-existing reservation
						connection.setCheckedOut(false);
						// User connection to admin wait: the user connection is invalidated and
						// removed, and the admin wait gets a NonExisting admin reservation,
						// keeping the total unchanged.
						connection.setCheckedOutTime(-1);
						connection.setInvalidated(System.currentTimeMillis() - 5000L - 1L);

						m_userConnections.remove(connection);

						final ConnectionReservationNonExisting connectionReservationNonExisting =
							new ConnectionReservationNonExisting(JNDIConnection.ConnectionType.ADMIN_CONNECTION);

						getUserStoreReplica().incAdminConnectionReservationNonExisting();

						m_adminConnectionReservations.add(connectionReservationNonExisting);

						m_adminConnectionReservations.remove(oldestWait);

						if (lmb == null)
							{
							if (getUserStore().isLoggable(Level.FINE))
								getUserStore().log(
									new JNDILogEvent(
										"InvalidateUserConn: U->A: + Wait:" + oldestWait.getId() +
										", NewNon-Existing:" + connectionReservationNonExisting.getId() +
										"InvalidatedConn:" + connection.getId(),
										Level.FINE, LogAudience.SUPPORT));
							}
						else if (lmb.isLoggableVerbose())
							{
							StringUtil.labelVerbose(lmb, "Invalidate user connection for admin connection", level + 1);
							StringUtil.toStringVerbose(lmb, "Pending wait reservation", oldestWait.getId(), level + 2);
							StringUtil.toStringVerbose(lmb, "New reservation", connectionReservationNonExisting.getId(), level + 2);
							StringUtil.toStringVerbose(lmb, "Invalidated connection", connection.getId(), level + 2);
							}

						oldestWait.setReservation(connectionReservationNonExisting);

						getUserStoreReplica().incUserConnectionsInvalidatedForPendingAdminWait();

						return PUTCONNECTION_CALLER_MAY_CALL_RETIRE;
						}
					}
				}

			// No wait to serve: with rebinding disallowed, a returned user connection is
			// invalidated and removed instead of being checked in.
			if (JNDIConnection.ConnectionType.USER_CONNECTION == connection.getType() &&
				!getUserStore().isUserConnectionRebindAllowed())
				{
				// close excess user connection
				connection.setCheckedOut(false);
				connection.setCheckedOutTime(-1);
				connection.setInvalidated(System.currentTimeMillis() - 5000L - 1L);

				m_userConnections.remove(connection);

				getUserStoreReplica().incUserConnectionsInvalidatedForReBindDisallowed();

				return PUTCONNECTION_CALLER_MUST_CALL_RETIRE;
				}
			}
		else
			{
			if (lmb == null)
				{
				if (getUserStore().isLoggable(Level.WARNING))
					getUserStore().log(
						new JNDILogEvent(
							"PoolClosed: Invalidate: Conn::" + connection.getId(),
							Level.WARNING, LogAudience.SUPPORT));
				}
			else if (lmb.isLoggableVerbose())
				StringUtil.toStringVerbose(lmb, "Pool is closed; invalidating connection", connection.getId(), level + 1);

			// The closed-pool path then falls through to the check-in below, so the connection
			// ends idle and invalidated.
			connection.setInvalidated();
			}

		// no reservation to hand the connection to; check it back in
		if (lmb == null)
			{
			if (getUserStore().isLoggable(Level.FINE))
				getUserStore().log(
					new JNDILogEvent(
						"NoPendingResExists: CheckIn: Conn::" + connection.getId(),
						Level.FINE, LogAudience.SUPPORT));
			}
		else if (lmb.isLoggableVerbose())
			StringUtil.toStringVerbose(lmb, "No pending reservation, check in connection", connection.getId(), level + 1);

		// Check-in leaves the connection in its list as idle, where reserveConnection can hand it
		// out again or retireOldConnections can retire it later.
		connection.setCheckedOut(false);
		connection.setCheckedOutTime(-1);

		return PUTCONNECTION_CALLER_MAY_CALL_RETIRE;
		}

	/**
	 * Invalidate all connections in the pool.
	 */
	public synchronized void invalidateAllConnections()
		{
		// Marks every pooled connection invalidated without removing or closing any; they stay in
		// the lists until a later step removes them.
		for (final JNDIConnection connection : m_adminConnections)
			connection.setInvalidated();

		for (final JNDIConnection connection : m_userConnections)
			connection.setInvalidated();
		}

	/**
	 * Close all connections in the pool.
	 */
	public synchronized void close()
		{
		// The log entry is written even when the pool is already closed.
		if (getUserStore().isLoggable(Level.FINEST))
			{
			final StringBuilder sb = new StringBuilder(512);

			StringUtil.message(sb, "Closing connection pool", 0);
			StringUtil.toString(sb, "Identifier", getId(), 1);
			StringUtil.toStringAbbreviated(sb, "Replica", getUserStoreReplica(), 1);

			getUserStore().log(new JNDILogEvent(sb.toString(), Level.FINEST));
			}

		// A second close does nothing beyond logging.
		if (!isOpen())
			return;

		m_open = false;

		{
		// Each connection is removed before it is closed. Close errors are ignored, so one failing
		// connection does not stop the rest from being closed.
		final Iterator<JNDIConnection> iterator = m_adminConnections.iterator();
		for (; iterator.hasNext();)
			{
			final JNDIConnection connection = iterator.next();

			iterator.remove();

			connection.setInvalidated(System.currentTimeMillis());

			try { connection.close(); } catch (Throwable e) { }
			}
		}

		{
		final Iterator<JNDIConnection> iterator = m_userConnections.iterator();
		for (; iterator.hasNext();)
			{
			final JNDIConnection connection = iterator.next();

			iterator.remove();

			connection.setInvalidated(System.currentTimeMillis());

			try { connection.close(); } catch (Throwable e) { }
			}
		}

		// After clearing, putConnection and reserveConnection see no pending wait or NonExisting
		// reservation. Threads still blocked on a cleared wait are not woken here.
		m_adminConnectionReservations.clear();
		m_userConnectionReservations.clear();
		}

	/**
	 * Just mark the pool open without connecting; code that needs a connection should call open(true, ...).
	 */
	public synchronized boolean open()
		{
		// Marks the pool open without contacting the replica.
		return open(false, null, 0);
		}

	/**
	 * If connect is false just mark the pool open, any code that needs to obtain a connection should call isOpen() to verify
	 * the pool is connected
	 * If connect is true attempt to connect to the replica.
	 * Return the isOpen status.
	 */
	public synchronized boolean open(
		final boolean connect,
		final LogMessageBuilder lmb,
		final int level)
		{
		if (lmb == null)
			getUserStore().log(
				new JNDILogEvent(
					"Pool Id: " + getId() + ", Opening pool on host: " + getUserStoreReplica().getHost(),
					Level.FINEST));
		else if (lmb.isLoggableVerbose())
			{
			StringUtil.labelVerbose(lmb, "Opening connection pool", level);
			StringUtil.toStringVerbose(lmb, "Identifier", getId(), level + 1);
			StringUtil.toStringVerbose(lmb, "Host", getUserStoreReplica().getHost(), level + 1);
			}

		// An open pool returns at once, without reconnecting or clearing anything.
		if (isOpen())
			return true;

		// Before reopening, leftover admin connections are removed and marked invalidated five
		// seconds in the past; user connections are left as they are.
		if (!m_adminConnections.isEmpty())
			{
			final Iterator<JNDIConnection> iterator = m_adminConnections.iterator();

			while (iterator.hasNext())
				{
				final JNDIConnection connection = iterator.next();

				iterator.remove();

				connection.setInvalidated(System.currentTimeMillis() - 5000L);
				}
			}

		if (connect)
			{
			try
				{
				// m_open must be set before getAdminConnection, which throws on a closed pool. The
				// connection obtained goes straight back through putConnection, so opening proves
				// a connection can be made and usually leaves one idle admin connection in the
				// pool.
				m_open = true;

				final JNDIConnection connection = getAdminConnection(lmb, level + 1);

				if (null != connection)
					{
					final boolean retire = putConnection(connection, lmb, level + 1);

					if (lmb == null)
						getUserStore().log(
							new JNDILogEvent(
								"Pool Id: " + getId() + ", open successful.",
								Level.FINEST));
					else if (lmb.isLoggableVerbose())
						StringUtil.messageVerbose(lmb, "Success", level + 1);

					if (true == retire)
						JNDIConnectionList.getInstance().retire(true);
					}
				}
			catch (Throwable e)
				{
				// Any failure leaves the pool closed. The error is reported only through the
				// message builder, so a caller without one sees only the false result.
				m_open = false;

				if (lmb != null && lmb.isLoggableVerbose())
					{
					if (e instanceof JNDIException)
						StringUtil.toStringVerbose(lmb, "Error opening pool", e, level + 1);
					else
						StackUtil.logThrowable(lmb, "Error opening pool", e, level + 1);
					}
				}
			}
		else
			{
			m_open = true;
			}

		return m_open;
		}

	/**
	 * Is the pool open (has an active connection to the replica).
	 */
	public synchronized boolean isOpen()
		{
		return m_open;
		}

	public synchronized void updateConnectionCount(final int connectionCount)
		{
		// Takes effect on later capacity checks in reserveConnection and on getLoad. Connections
		// already pooled beyond a lower limit are not removed here.
		m_maxConnections = connectionCount;
		}

	//
	// IJNDIXML methods
	//

	@Override
	public void toXml(final XMLStreamWriter writer)
		throws
		XMLStreamException
		{
		// Writes the pool settings and load as attributes. Child elements for reservations and
		// connections are written only while the pool is open: reservations before connections,
		// and admin before user.
		XMLUtil.startElementNS(writer, Namespace.NULL, ELEMENT_USRCP);
		XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_USRCP_ADMIN_USERNAME, getAdminUsername());
		XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_USRCP_MAXCONNECTIONS, getMaxConnections());
		XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_USRCP_SKIP_COUNT, getSkipCount());
		XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_USRCP_WAIT_RESERVATION_TIMEOUT, getWaitReservationTimeout());
		XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_USRCP_LOAD, getLoad());
		XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_USRCP_OPEN, isOpen());

		if (isOpen())
			{
			// pending reservations
			for (final ConnectionReservation iter : m_adminConnectionReservations)
				iter.toXml(writer);
			for (final ConnectionReservation iter : m_userConnectionReservations)
				iter.toXml(writer);

			// connections
			for (final JNDIConnection iter : m_adminConnections)
				iter.toXml(writer);
			for (final JNDIConnection iter : m_userConnections)
				iter.toXml(writer);
			}

		XMLUtil.endElementNS(writer);
		}

	//
	// Formatting
	//

	@Override
	public StringBuilder buildString(final StringBuilder builder, final int level)
		{
		// Appends this pool's settings, one level deeper, after the base class's text; the
		// constructor uses the result for its FINEST log entry.
		final StringBuilder rv = super.buildString(builder, level);

		StringUtil.toString(rv, "Admin", getAdminUsername(), level + 1);
		StringUtil.toString(rv, "Open", Boolean.valueOf(isOpen()), level + 1);
		StringUtil.toString(rv, "Max connections", Integer.valueOf(getMaxConnections()), level + 1);
		StringUtil.toString(rv, "Socket factory", getSocketFactoryClassName(), level + 1);
		StringUtil.toString(rv, "TLS socket factory", getSSLSocketFactoryClassName(), level + 1);
		StringUtil.toString(rv, "Skip count", Integer.valueOf(getSkipCount()), level + 1);
		StringUtil.toString(rv, "Wait reservation timeout", Long.valueOf(getWaitReservationTimeout()), level + 1);

		return rv;
		}
	}
