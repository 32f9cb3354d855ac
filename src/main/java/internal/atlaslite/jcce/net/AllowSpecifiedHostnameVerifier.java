package internal.atlaslite.jcce.net;

import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Implements the {@link HostnameVerifier} interface allowing only the specified host names, or all host names when
 * {@link #ALLOW_ALL} is specified.
 */
public class AllowSpecifiedHostnameVerifier implements HostnameVerifier
{
    private boolean m_bEnableLogging;
    private StringBuilder m_sbLogging;
    /**
     * Guards m_sbLogging across verify, getLogging and resetLogging.
     */
    private String m_strLoggingSemaphor = "";
    /**
     * Never null after construction. An empty list rejects every host.
     */
    private Collection<String> m_cAllowedHostnames;

    /**
     * As described.
     */
    public static final String ALLOW_ALL = "*";

    /**
     * Constructs allowing the specified hostname, or allowing all hostnames with the value {@link #ALLOW_ALL}.
     *
     * @param strAllowedHostname as per description.
     * @param enableLogging determines if logging is enabled or disabled.
     */
    public AllowSpecifiedHostnameVerifier(String strAllowedHostname, boolean enableLogging)
    {
        super();

        if (null == strAllowedHostname)
        {
            m_cAllowedHostnames = Collections.emptyList();
        }
        else
        {
            // A null host name gives an empty list, which denies every host rather than allowing
            // all.
            m_cAllowedHostnames = Collections.singletonList(strAllowedHostname);
        }

        m_bEnableLogging = enableLogging;
    }

    /**
     * Constructs allowing the specified hostname, or allowing all hostnames with the single value {@link
     * #ALLOW_ALL}.
     *
     * @param cAllowedHostnames as per description.
     * @param enableLogging determines if logging is enabled or disabled.
     */
    public AllowSpecifiedHostnameVerifier(Collection<String> cAllowedHostnames, boolean enableLogging)
    {
        super();

        if (null == cAllowedHostnames)
        {
            cAllowedHostnames = Collections.emptyList();
        }

        // Copied so that later changes to the caller's collection do not change what is allowed.
        m_cAllowedHostnames = new ArrayList<String>(cAllowedHostnames);
        m_bEnableLogging = enableLogging;
    }

    /**
     * Allows the following:
     * <ul>
     * <li>ALLOW_ALL</li>
     * <li>a specific hostname that matches that provided</li>
     * </ul>
     *
     * @see javax.net.ssl.HostnameVerifier#verify(String, SSLSession)
     */
    public boolean verify(String urlHostName, SSLSession session)
    {
        boolean bVerified = false;

        // ALLOW_ALL anywhere in the list allows every host, even when it sits beside specific
        // names.
        if (m_cAllowedHostnames.contains(ALLOW_ALL))
        {
            bVerified = true;
        }

        if (!bVerified && !m_cAllowedHostnames.isEmpty())
        {
            // Whole-name, case-sensitive comparison. ALLOW_ALL is the only wildcard.
            bVerified = m_cAllowedHostnames.contains(urlHostName);
        }

        if (m_bEnableLogging)
        {
            synchronized (m_strLoggingSemaphor)
            {
                // Created lazily, and created again after resetLogging sets it to null.
                if (null == m_sbLogging)
                {
                    m_sbLogging = new StringBuilder(256);
                }

                m_sbLogging.append("Allow Peer SSL Connection? urlHostName: ").append(urlHostName).append(": ").append(bVerified).append(
                        "\n");

                if (m_cAllowedHostnames.contains(ALLOW_ALL))
                {
                    m_sbLogging.append("  Allowed because ALLOW_ALL enabled!\n");
                }
                else if (m_cAllowedHostnames.isEmpty())
                {
                    m_sbLogging.append("  Not allowed because zero host names specified!\n");
                }
                else if (bVerified)
                {
                    m_sbLogging.append("  Allowed because hostname specified!\n");
                }
                else
                {
                    m_sbLogging.append("  Not allowed because hostname NOT specified!\n");
                }

                // Certificate details go to the log only. Nothing in this block changes bVerified.
                try
                {
                    Certificate[] ca = session.getPeerCertificates();
                    if (null != ca)
                    {
                        for (int i = 0; i < ca.length; i++)
                        {
                            m_sbLogging.append("  Cert Chain Entry #").append(i).append("\n");

                            if (ca[i] instanceof X509Certificate)
                            {
                                Principal issuerDN = ((X509Certificate) ca[i]).getIssuerDN();
                                Principal subjectDN = ((X509Certificate) ca[i]).getSubjectDN();

                                m_sbLogging.append("    Issuer: ").append(issuerDN.getName());
                                m_sbLogging.append(", Subject: ").append(subjectDN.getName()).append("\n");
                            }
                        }
                    }
                }
                catch (Throwable e)
                {
                    m_sbLogging.append("  Error attempting to validate a certificate host name: " + e.toString());
                }
            }
        }

        return bVerified;
    }

    /**
     * Returns a {@link String} containing the logging if that capability has been enabled.
     *
     * @return logging if enabled, otherwise all empty string.
     */
    public String getLogging()
    {
        synchronized (m_strLoggingSemaphor)
        {
            if (null != m_sbLogging)
            {
                return m_sbLogging.toString();
            }

            // Empty when logging is off, has not run yet, or was reset.
            return "";
        }
    }

    /**
     * Resets logging.
     */
    public void resetLogging()
    {
        synchronized (m_strLoggingSemaphor)
        {
            m_sbLogging = null;
        }
    }
}
