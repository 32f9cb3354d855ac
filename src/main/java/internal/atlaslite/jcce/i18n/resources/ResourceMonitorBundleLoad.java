package internal.atlaslite.jcce.i18n.resources;

import internal.atlaslite.jcce.util.DateTimeUtil;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * One recorded bundle search attempt; the time is taken when the object is created, not when the
 * load finished.
 */
public class ResourceMonitorBundleLoad
{
////////////////////////////////////////////////////////////////////////////////
// Member Classes
////////////////////////////////////////////////////////////////////////////////
	enum eLoadType
	{
		CLASSPATH,
		FILE
	}

////////////////////////////////////////////////////////////////////////////////
// Public Static Member Variables
////////////////////////////////////////////////////////////////////////////////
	// Status of a bundle load: true means the search succeeded, false
	// means it failed. SUCCESS_DEFAULT is the status used when none is
	// given, which is false (failed).
	public static final boolean SUCCESS = true;
	public static final boolean FAILURE = false;
	/**
	 * Loads built with the two-argument constructor are recorded as failed unless the caller
	 * passes SUCCESS.
	 */
	public static final boolean SUCCESS_DEFAULT = FAILURE;
	
////////////////////////////////////////////////////////////////////////////////
// Private Member Variables
////////////////////////////////////////////////////////////////////////////////
	private final long m_lTime = System.currentTimeMillis();
	private final eLoadType m_eLoadType;
	private final String m_strPath;
	private final boolean m_bSuccess;
	
////////////////////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////////////////////
	ResourceMonitorBundleLoad( final String strPath, final eLoadType eLoadType )
	{
		this( strPath, eLoadType, SUCCESS_DEFAULT );
	}

	ResourceMonitorBundleLoad( final String strPath,
		final eLoadType eLoadType, final boolean bSuccess )
	{
		m_strPath = strPath;
		m_eLoadType = eLoadType;
		m_bSuccess = bSuccess;
	}
	
////////////////////////////////////////////////////////////////////////////////
// Public Member Functions
////////////////////////////////////////////////////////////////////////////////
	/**
	 * Return recorded time.
	 * @return Time recorded.
	 */
	public long getTime()
	{
		return m_lTime;
	}

	/**
	 * Return the resource path.
	 * @return Path of the resource bundle
	 */
	public String getPath()
	{
		return m_strPath;
	}

	/**
	 * Type of load.
	 * @return Type of load
	 */
	public eLoadType getType()
	{
		return m_eLoadType;
	}

	/**
	 * Return whether load was successful or not.
	 * @return True if loaded, false otherwise.
	 */
	public boolean isSuccess()
	{
		return m_bSuccess;
	}

	public String toString( final int nIndentLevel )
	{
		final StringBuilder sbToString = new StringBuilder();
	
		// Builds a new string on each call; the time is formatted with the DF_YMDHMSM pattern.
		sbToString.append( StringUtil.getSpaces( nIndentLevel ) ).append( "Resource Bundle Load\n" );
		sbToString.append( StringUtil.getSpaces( nIndentLevel + 1 ) ).append( "Time: " ).append(
			DateTimeUtil.getTime( DateTimeUtil.DF_YMDHMSM, getTime() ) ).append( "\n" );
		sbToString.append( StringUtil.getSpaces( nIndentLevel + 1 ) ).append( "Path: " ).append(
			getPath() ).append( "\n" );
		sbToString.append( StringUtil.getSpaces( nIndentLevel + 1 ) ).append( "Type: " ).append(
			m_eLoadType.toString() ).append( "\n" );
		sbToString.append( StringUtil.getSpaces( nIndentLevel + 1 ) ).append( "Success: " ).append(
			isSuccess() ).append( "\n" );
		
		return sbToString.toString();
	}
}
