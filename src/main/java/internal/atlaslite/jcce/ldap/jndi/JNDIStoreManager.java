/*
 * Holds the LDAP user stores in insertion order plus a separate trust-config store, and answers
 * lookups, LDAPS checks and load averages across them. Log and audit events from the subsystem are
 * passed through optional sinks, and are dropped when no sink is set. Binary attribute names are
 * kept with a lazily built space-separated form. On shutdown the stores go to a background thread
 * and the manager is left empty. toXml writes the id, the binary names, the trust store and each
 * user store.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.logging.AuditSink;
import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.LoggingSink;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Manages LDAP based User Stores.
 */
public class JNDIStoreManager implements IJNDIXML
{
	public JNDIStoreManager()
	{
		// The id is "MG" followed by a random UUID; the shutdown thread also puts it in its name.
		m_strId = "MG" + UUIDFactory.newRandomUUID();
	}

	public void setTrustConfigDataStore(JNDIStore pUserStore)
	{
		m_trustConfigDataStore = pUserStore;
	}

	public JNDIStore getTrustConfigDataStore() { return m_trustConfigDataStore; }

	/**
	 * Replaces the contents rather than adding to them; a null collection leaves the manager with
	 * no user stores.
	 */
	public void setUserStores(Collection<? extends JNDIStore> paUserStores)
	{
		m_alUserStores.clear();
		if(null != paUserStores)
		{
			m_alUserStores.addAll(paUserStores);
		}
	}

	public void addUserStore(JNDIStore pUserStore)
	{
		// There is no null or duplicate check; a store added twice is visited twice by lookups,
		// load and XML output.
		m_alUserStores.add(pUserStore);
	}

	/**
	 * Iterates the live list, so an add or set during iteration makes the iterator fail, and
	 * remove on it removes from the manager.
	 */
	public Iterator<? extends JNDIStore> getUserStores() { return m_alUserStores.iterator(); }

	public int getUserStoreCount() { return m_alUserStores.size(); }

	/**
	 * @return User/Store Manager's id
	 */
	public String getId() { return m_strId; }

	/**
	 * Shut down all user-stores
	 */
	public void initiateShutdown()
	{
		// Checking first avoids building the message string when INFO is not loggable or no
		// logging sink is set.
		if(isLoggable(Level.INFO)) {
			log(new JNDILogEvent("Initiating shutdown of User Store Manager: Id: " + getId(),
					Level.INFO));
		}

		// The thread constructor copies the store list before start, so the clearing below does
		// not empty the set the thread shuts down.
		new JNDIStoreManagerShutDownThread(this, m_alUserStores, m_trustConfigDataStore).start();

		// Clear the collections of user stores since the shutdown thread will be shutting them down
		m_alUserStores.clear();
		// After this the manager holds no stores, but the setters can fill it again.
		m_trustConfigDataStore = null;
	}

	/**
	 * Returns the listener that was replaced, or null if none was set, so a caller can restore it
	 * later.
	 */
	public IJNDIMonitoringListener setMonitoringListener(IJNDIMonitoringListener pListener)
	{
		IJNDIMonitoringListener oldListener = m_monitoringListener;
		m_monitoringListener = pListener;
		return oldListener;
	}

	public IJNDIMonitoringListener getMonitoringListener() { return m_monitoringListener; }

	public boolean existsMonitoringListener() { return null != m_monitoringListener; }

	public void setLogEventListener(LoggingSink pListener) { m_logEventListener = pListener; }

	public void setAuditEventListener(AuditSink pListener) { m_auditEventListener = pListener; }

	/**
	 * Returns false when no logging sink is set, letting callers skip building events that would
	 * be dropped.
	 */
	boolean isLoggable(Level pLevel) {
		if(null != m_logEventListener) {
			return m_logEventListener.isLoggable(pLevel);
		}
		return false;
	}

	/**
	 * Copies the level, message and caller class, method, line and thread into a LogEntry, with
	 * the fixed component name "JNDI SubSystem"; time, id, session, audience and argument objects
	 * are not passed on. The line goes as text, "-1" when unknown.
	 */
	void log(JNDILogEvent pLogEvent)
	{
		if(null != m_logEventListener && m_logEventListener.isLoggable(pLogEvent.getLevel())) {
			LogEntry logEntry = LogEntry.getInstance();
			logEntry.level(pLogEvent.getLevel())
				.initiatorSvcComp("JNDI SubSystem")
				.eventDescription(pLogEvent.getMessage())
				.javaClass(pLogEvent.getClassName())
				.javaMethod(pLogEvent.getMethodName())
				.javaLineNumber("" + pLogEvent.getLineNumber())
				.threadName(pLogEvent.getThreadName());
			m_logEventListener.log(logEntry);
		}
	}

	/**
	 * Returns false when no audit sink is set, so callers can skip building the audit event.
	 */
	public boolean isAuditable(XdasTaxonomy audit, Level level) {
		if(null != m_auditEventListener) {
			return m_auditEventListener.isAuditable(audit, level);
		}
		return false;
	}

	/**
	 * The event is dropped without error when no audit sink is set or the sink declines its
	 * taxonomy and level.
	 */
	void audit(JNDIAuditEvent pAuditEvent)
	{
		if(null != m_auditEventListener && m_auditEventListener.isAuditable(pAuditEvent.getTaxonomy(), pAuditEvent.getLevel())) {
			m_auditEventListener.audit(pAuditEvent.getAudit());
		}
	}

	/**
	 * Searches the stores in insertion order and returns the first replica CollectionUtil.findById
	 * reports; gives null for no match or no stores.
	 */
	public JNDIStoreReplica getUserStoreReplicaForId(String pstrId)
	{
		JNDIStoreReplica returnUserStoreReplica = null;
		Iterator<? extends JNDIStore> iter = m_alUserStores.iterator();
		while(iter.hasNext())
		{
			JNDIStore usUserStore = iter.next();
			returnUserStoreReplica = CollectionUtil.findById(pstrId, usUserStore.getUserStoreReplicas());
			if(null != returnUserStoreReplica) {
				return returnUserStoreReplica;
			}
		}
		return null;
	}

	public JNDIStore getUserStoreForId(String pstrId)
	{
		return CollectionUtil.findById(pstrId, m_alUserStores);
	}

	/**
	 * Stops at the first store reporting an LDAPS replica; with no stores the answer is false.
	 */
	public boolean areAnyUserStoreLDAPS() {
		Iterator<? extends JNDIStore> iter = m_alUserStores.iterator();
		while(iter.hasNext())
		{
			JNDIStore usUserStore = iter.next();
			if(usUserStore.areAnyReplicasLDAPS()) return true;
		}
		return false;
	}

	/**
	 * Resetting the cached string forces getSpaceSeperatedBinaryLdapAttributeNames to rebuild it
	 * from the new names.
	 */
	public void setBinaryLdapAttributeNames(Collection<? extends String> caBinaryAttributes)
	{
		m_alLdapAttrsBinary.clear();
		m_strLdapAttrsBinary = null;
		if(null != caBinaryAttributes) {
			m_alLdapAttrsBinary.addAll(caBinaryAttributes);
		}
	}

	/**
	 * Read-only view over the live list, so later calls to setBinaryLdapAttributeNames show
	 * through it.
	 */
	public Collection<? extends String> getBinaryLdapAttributeNames() { return Collections.unmodifiableCollection(m_alLdapAttrsBinary); }

	/**
	 * Built once by StringUtil.toSingleString with a space separator and reused until
	 * setBinaryLdapAttributeNames clears it.
	 */
	public String getSpaceSeperatedBinaryLdapAttributeNames()
	{
		if(null == m_strLdapAttrsBinary) {
			m_strLdapAttrsBinary = StringUtil.toSingleString(m_alLdapAttrsBinary, " ");
		}
		return m_strLdapAttrsBinary;
	}

	/**
	 * One collection of instance loads per store, in store order; an empty list when there are no
	 * stores.
	 */
	private Collection<? extends Collection<? extends Integer>> getLoad()
	{
		if(!m_alUserStores.isEmpty())
		{
			Collection<Collection<? extends Integer>> returnLoads = new ArrayList<Collection<? extends Integer>>(m_alUserStores.size());

			for(JNDIStore userStore : m_alUserStores)
			{
				returnLoads.add(userStore.getLoad());
			}

			return returnLoads;
		}
		else
		{
			return Collections.emptyList();
		}
	}

	/**
	 * Averages over all instances of all stores, not over per-store averages: loads [10, 20] and
	 * [30] give 60 / 3 = 20, where averaging the store means would give 22. Integer division
	 * truncates, so [1, 2] gives 1, and no instances gives 0.
	 */
	public int getAverageLoad()
	{
		Collection<? extends Collection<? extends Integer>> load = getLoad();
		int iLoadTotal = 0;
		int iInstanceCount = 0;

		for(Collection<? extends Integer> caInstance : load)
		{
			for(Integer instance : caInstance)
			{
				iLoadTotal += instance.intValue();
				iInstanceCount++;
			}
		}

		if(iInstanceCount == 0) return 0;

		return iLoadTotal / iInstanceCount;
	}

	/**
	 * Order of output: the manager element with its id attribute, a binary-attributes block only
	 * if names exist, the trust-config store, each user store in order, then the closing tag.
	 */
	@Override
	public void toXml(XMLStreamWriter pWriter) throws XMLStreamException
	{
		XMLUtil.startElementNS(pWriter, Namespace.NULL, ELEMENT_USM);
		XMLUtil.setAttributeNS(pWriter, Namespace.NULL, ATTR_USM_ID, getId());

		if(!CollectionUtil.isEmpty(getBinaryLdapAttributeNames()))
		{
			XMLUtil.startElementNS(pWriter, Namespace.NULL, ELEMENT_USM_BINARY_ATTRIBUTES);
			XMLUtil.setAllNS(pWriter, Namespace.NULL, ELEMENT_USM_BINARY_ATTRIBUTE, getBinaryLdapAttributeNames());
			XMLUtil.endElementNS(pWriter);
		}

		XMLUtil.toXml(pWriter, getTrustConfigDataStore());

		Iterator<? extends JNDIStore> ii = getUserStores();
		while(ii.hasNext())
		{
			JNDIStore us = ii.next();
			us.toXml(pWriter);
		}

		XMLUtil.endElementNS(pWriter);
	}

	/**
	 * Null until set, and set back to null by initiateShutdown.
	 */
	private JNDIStore m_trustConfigDataStore			= null;
	private final Collection<JNDIStore> m_alUserStores					= new ArrayList<JNDIStore>();
	private String m_strId = null;

	private final Collection<String> m_alLdapAttrsBinary = new ArrayList<String>();
	/**
	 * Null means the joined form must be rebuilt on next request.
	 */
	private String m_strLdapAttrsBinary;

	private LoggingSink m_logEventListener;
	private AuditSink m_auditEventListener;
	private IJNDIMonitoringListener m_monitoringListener;
}
