/*
 * Background thread that ends the life of a manager's stores. It calls initiateShutdown on each
 * user store and on the trust-config store once, then checks every second, up to 60 times,
 * shutting down each store that reports ready. After the wait, every store not yet shut down is
 * shut down by force. Progress is logged through the manager, whose reference is dropped when the
 * run ends.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.util.uuid.UUIDFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * Shuts down the user stores of a JNDIStoreManager, waiting for checked-out connections to be returned.
 */
public class JNDIStoreManagerShutDownThread extends Thread
{
	/**
	 * Copies the given stores, so the caller may clear its own collection; null becomes an empty
	 * list. The manager must not be null, because its id is read for the thread name.
	 */
	JNDIStoreManagerShutDownThread(JNDIStoreManager pUserStoreManager, Collection<? extends JNDIStore> paUserStores, JNDIStore pTrustConfigUserStore)
	{
		m_manager = pUserStoreManager;
		m_alUserStores = (null != paUserStores) ? new ArrayList<JNDIStore>(paUserStores) : Collections.<JNDIStore>emptyList();
		m_trustConfigUserStore = pTrustConfigUserStore;
		this.setName("JNDIShutdown-" + pUserStoreManager.getId() + ":SH" + UUIDFactory.newRandomUUID());
	}

	@Override
	public void run()
	{
		// With no user stores the run does nothing, the trust-config store included, and the
		// manager reference is kept.
		if(null != m_manager && !m_alUserStores.isEmpty())
		{
			try
			{
				m_manager.log(new JNDILogEvent("JNDI User Store Manager Shutting Down:\n", Level.FINEST));

				Collection<JNDIStore> caUserStores = new ArrayList<JNDIStore>();

				// Matching is by identity: with stores [A, B] and trust store B the list stays [A,
				// B]; with trust store C it becomes [A, B, C].
				boolean boolFoundTrustConfigUserStore = false;
				JNDIStore usTrustConfigUserStore = m_trustConfigUserStore;

				Iterator<? extends JNDIStore> iterUserStores = m_alUserStores.iterator();
				while(iterUserStores.hasNext())
				{
					JNDIStore usUserStore = iterUserStores.next();
					caUserStores.add(usUserStore);

					// Optimization to avoid extra comparisons if the trust config user store has been found
					if(!boolFoundTrustConfigUserStore)
					{
						if(usUserStore == usTrustConfigUserStore)
						{
							boolFoundTrustConfigUserStore = true;
							usTrustConfigUserStore = null;
						}
					}
				}

				// Add the trust config user store if was not already added from the general collection of user stores
				if(null != usTrustConfigUserStore) caUserStores.add(usTrustConfigUserStore);

				Iterator<? extends JNDIStore> iter = caUserStores.iterator();
				while(iter.hasNext())
				{
					JNDIStore usUserStore = iter.next();
					// Each store is told to begin shutting down before any waiting, so all of them
					// drain at the same time.
					usUserStore.initiateShutdown();
				}

				boolean boolAllShutdown = false;
				int iWaitCount = 0;
				// Waits at most 60 × 1000 ms, about one minute; because the sleep comes before the
				// check, at least one second passes even if every store is ready at once.
				while(!boolAllShutdown && iWaitCount < SLEEPS_TO_WAIT)
				{
					sleep(SLEEP_MILLIS);
					boolAllShutdown = true;

					iter = caUserStores.iterator();
					while(iter.hasNext())
					{
						JNDIStore usUserStore = iter.next();
						if(!usUserStore.isShutdown())
						{
							// A store shut down here still counts as done, so the loop can end on
							// the same pass.
							if(usUserStore.isReadyForShutdown())
							{
								m_manager.log(new JNDILogEvent("JNDIUserStore shutting down because all checked-out "
									+ "connections have been returned during wait periods.\n", Level.FINEST));
								usUserStore.shutdown();
							}
							else
							{
								boolAllShutdown = false;
							}
						}
					}
					iWaitCount++;
				}

				// Stores still running after the wait are shut down regardless of connections that
				// are still checked out.
				iter = caUserStores.iterator();
				while(iter.hasNext())
				{
					JNDIStore userStore = iter.next();
					if(!userStore.isShutdown())
					{
						m_manager.log(new JNDILogEvent("Forcing JNDIUserStore instance to shutdown. All checked-out connections were "
							+ "not returned during wait periods.\n", Level.FINEST));
						userStore.shutdown();
					}
				}
			}
			catch(InterruptedException e)
			{
				// Ignore
			}

			m_manager.log(new JNDILogEvent("JNDIUserStoreManager shutdown thread complete:\n", Level.FINEST));

			// Set reference to null.

			m_manager = null;
		}
	}

	/**
	 * Poll interval in milliseconds between readiness checks.
	 */
	private static final int SLEEP_MILLIS = 1000;
	/**
	 * Number of polls before shutdown is forced.
	 */
	private static final int SLEEPS_TO_WAIT = 60;

	private JNDIStoreManager m_manager;
	private final Collection<? extends JNDIStore> m_alUserStores;
	private final JNDIStore m_trustConfigUserStore;
}
