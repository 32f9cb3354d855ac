/*
 * Signals a failure to load a logging driver class, with a WARNING-level LoggableMessage built
 * from a fixed prefix plus the caller's detail text, and optionally a cause.
 */
package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;

import java.util.logging.Level;

public class DriverLoadException
	extends
		CoreException
{
	/**
	 * Detail "not found" yields "Error loading logging driver class: not found".
	 */
	private static String strMessage =
		"Error loading logging driver class: "
	;

	public DriverLoadException( String strSubMessage )
	{
		super(
			new LoggableMessage(
				DriverLoadException.strMessage + strSubMessage,
				Level.WARNING
			)
		);
	}

	public DriverLoadException( String strSubMessage, Throwable throwable )
	{
		super(
			new LoggableMessage(
				DriverLoadException.strMessage + strSubMessage,
				Level.WARNING
			),
			throwable
		);
	}
}
