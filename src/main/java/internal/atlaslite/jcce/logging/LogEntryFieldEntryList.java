/*
 * Collects field/value entries in insertion order; duplicates and nulls are kept as given.
 */
package internal.atlaslite.jcce.logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LogEntryFieldEntryList
{
	private List<LogEntryFieldEntry>	m_alEntries;


	public LogEntryFieldEntryList()
	{
		m_alEntries = new ArrayList<LogEntryFieldEntry>();
	}

	public void add( LogEntryFieldEntry oEntry )
	{
		m_alEntries.add(oEntry);
	}

	/**
	 * Returns the backing list itself, not a copy.
	 */
	public Collection<? extends LogEntryFieldEntry> getEntries()
	{
		return m_alEntries;
	}

}
