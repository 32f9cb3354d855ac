package internal.atlaslite.jcce.xml.w3c.displayfilters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * A thread safe singleton that manages the registration of <em>display filters</em>.
 */
public class XMLDisplayFilterInstances
{
	/**
	 * Set once the current set has been handed out; the next register then copies the set instead
	 * of changing the one callers hold.
	 */
	private boolean m_used;
	private Collection<XMLDisplayFilter> m_alFilters;
	
	private XMLDisplayFilterInstances()
	{
		super();
		m_alFilters = new HashSet<XMLDisplayFilter>();
		m_used = false;
	}
	
	public static XMLDisplayFilterInstances getInstance() {
		return INSTANCE;
	}

	/**
	 * Adds <var>filter</var> to the registered {@link XMLDisplayFilter XMLDisplayFilters}.
	 * <p>
	 * Does nothing if passed <code>null</code> or if the <var>filter</var>
	 * has already been registered. Collections previously returned by
	 * {@link #getAllFilters()} are not changed.</p>
	 *
	 * @param filter may be <code>null</code>.
	 * @see	XMLDisplayFilter#equals(Object)
	 */
	public synchronized void register(
		final XMLDisplayFilter filter)
	{
		// Duplicates are detected through XMLDisplayFilter.equals and hashCode, so filters equal
		// in path, value and attribute are registered only once.
		if ((null != filter) && !isRegistered(filter))
		{
			if (m_used)
			{
				m_alFilters = new HashSet<XMLDisplayFilter>(m_alFilters);
				m_used = false;
			}
			
			m_alFilters.add(filter);
		}
	}
	
	/**
	 * Get the collection of all filters that have been registered thus far.
	 *
	 * @return
	 * 	The filters registered at this time. Later registrations will <em>not</em>
	 * 	affect this collection.
	 */
	public synchronized Collection<? extends XMLDisplayFilter> getAllFilters()
	{
		m_used = true;
		
		// Read-only view; register() copies the set before changing it once it
		// has been handed out.
		return Collections.unmodifiableCollection(m_alFilters);
	}
	
	/**
	 * @param filter <em>may</em> be <code>null</code>.
	 * @return <code>true</code> if <var>filter</var> has been registered; <code>false</code>
	 * otherwise.
	 */
	public synchronized boolean isRegistered(XMLDisplayFilter filter) {
		return m_alFilters.contains(filter);
	}

	/**
	 * Declared last; it must not use other static fields that are initialized after it.
	 */
	private static final XMLDisplayFilterInstances INSTANCE = new XMLDisplayFilterInstances();
}
