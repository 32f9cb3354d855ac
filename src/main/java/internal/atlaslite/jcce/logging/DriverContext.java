package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.interfaces.security.HasSSLSocketFactory;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.File;

/**
 * A logging callback that allows HasXxx methods to expose facilities
 * like logging without forcing callers to deal with the plumbing of
 * specific ones.
 */
public interface DriverContext extends HasSSLSocketFactory {

	/**
	 * Get the location that should be used if some driver needs to write
	 * to a log file and no location is defined.  The default implementation
	 * checks the (Java) system property "user.home" and returns a File from that.
	 * If the value is not defined, "java.io.tmpdir" is checked.  If defined,
	 * that is used.  Otherwise this returns the current directory.
	 */
	default File getDefaultLogDir( )
	{
		String path = System.getProperty("user.home");

		// Both an unset property and one that StringUtil treats as undefined fall through to the
		// next choice, so the order is user.home, then java.io.tmpdir, then ".".
		if ( !StringUtil.isDefined(path) )
		{
			path = System.getProperty("java.io.tmpdir");
			if ( !StringUtil.isDefined(path) )
			{
				path = ".";
			}
		}
		return new File(path);
	}

    /**
     * Callers that supply no logger get the shared null logger, so the result is never null and
     * needs no check.
     */
    default CommonLogger getLogger() { return NullCommonLogger.INSTANCE; }
}
