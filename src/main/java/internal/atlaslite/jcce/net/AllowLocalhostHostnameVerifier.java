package internal.atlaslite.jcce.net;

import java.util.ArrayList;
import java.util.Collection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Implements the {@link HostnameVerifier} interface allowing only the host names "127.0.0.1" and "localhost".
 */
public class AllowLocalhostHostnameVerifier implements HostnameVerifier
{
    private AllowSpecifiedHostnameVerifier m_hostNameVerifier;

    /**
     * Constructs the verifier.
     */
    public AllowLocalhostHostnameVerifier()
    {
        this(false);
    }

    /**
     * Constructs the verifier possibly with logging enabled.
     *
     * @param enableLogging determines whether logging should be enabled.
     */
    public AllowLocalhostHostnameVerifier(boolean enableLogging)
    {
        super();

        // Matching is by exact string. Other spellings or loopback forms, such as "LOCALHOST" or
        // "::1", are rejected.
        Collection<String> cAllowedHostnames = new ArrayList<String>();
        cAllowedHostnames.add("127.0.0.1");
        cAllowedHostnames.add("localhost");
        m_hostNameVerifier = new AllowSpecifiedHostnameVerifier(cAllowedHostnames, enableLogging);
    }

    /**
     * Allows only the 127.0.0.1 and "localhost" host names.
     *
     * @see javax.net.ssl.HostnameVerifier#verify(String, SSLSession)
     */
    public boolean verify(String urlHostName, SSLSession session)
    {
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
