package internal.atlaslite.jcce.logging;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An enum used to identify where log entries will/should be sent.  The
 * fixed audiences handled directly by the logging subsystem are:
 * - Support
 * - Sysadmin
 */
public enum LogAudience
{
	SUPPORT,
	SYSADMIN
	;

	/**
	 * Built once in declaration order; the field is public and mutable, so callers can change the
	 * shared list.
	 */
	public static Collection<LogAudience> ALL;

	static
	{
		LogAudience.ALL = new ArrayList<>();
		for ( LogAudience audience : LogAudience.values() )
		{
			LogAudience.ALL.add(audience);
		}
	}
}
