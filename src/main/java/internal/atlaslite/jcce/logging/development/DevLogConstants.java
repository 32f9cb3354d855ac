/*
 * Holds two string keys, named for DevLog's home and log file name.
 */
package internal.atlaslite.jcce.logging.development;

public class DevLogConstants {

	public static final String DEVLOG_HOME_SYSTEM_PROPERTY = "devLogHome";
	public static final String DEVLOG_LOG_FILENAME_SYSTEM_PROPERTY = "devLogFileName";

}
