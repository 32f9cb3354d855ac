package internal.atlaslite.jcce.ldap.jndi;

/**
 * A callback that receives JNDI log events one at a time.
 */
public interface IJNDILogEventListener
{

    /**
     * Accept a log event
     * 
     * @param pEvent
     *            Log event
     */
    void accept( final JNDILogEvent pEvent );
}
