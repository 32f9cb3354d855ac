package internal.atlaslite.jcce.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Provides a default, but simple, implementation of the {@link HostnameVerifier} interface that simply allows
 * all possible host names.  <b>This is not a secure method of securing connections, and should only be used with
 * caution!  Do so at your own risk.</b>
 */
public class AllowAllHostnameVerifier implements HostnameVerifier
{
    /**
     * Built with ALLOW_ALL, so verify returns true for every host name. Only the logging depends
     * on the arguments.
     */
    private AllowSpecifiedHostnameVerifier m_hostNameVerifier;

    /**
     * Constructs the verifier.
     */
    public AllowAllHostnameVerifier()
    {
        this(false);
    }

    /**
     * Constructs the verifier possibly with logging enabled.
     *
     * @param enableLogging determines whether logging should be enabled.
     */
    public AllowAllHostnameVerifier(boolean enableLogging)
    {
        super();
        m_hostNameVerifier = new AllowSpecifiedHostnameVerifier(AllowSpecifiedHostnameVerifier.ALLOW_ALL, enableLogging);
    }

    /**
     * Allows all hostnames.
     *
     * @see javax.net.ssl.HostnameVerifier#verify(String, SSLSession)
     */
    public boolean verify(String urlHostName, SSLSession session)
    {
        // Always true. The session is read only when logging is enabled, and only to record the
        // peer certificate chain.
        return m_hostNameVerifier.verify(urlHostName, session);
    }

    /**
     * Returns a {@link String} containing the logging if that capability has been enabled.
     *
     * @return logging if enabled, otherwise all empty string.
     */
    public String getLogging()
    {
        return m_hostNameVerifier.getLogging();
    }

    /**
     * Resets logging.
     */
    public void resetLogging()
    {
        m_hostNameVerifier.resetLogging();
    }
}
