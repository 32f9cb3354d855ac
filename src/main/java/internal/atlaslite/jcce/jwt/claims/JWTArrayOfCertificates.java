/*
 * Names a claim whose value is an array of X.509 certificates. Value creation and parsing come
 * from JWArrayOfCertificatesValueFactory; only the claim name is added here.
 */
package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.jw.value.JWArrayOfCertificatesValue;
import internal.atlaslite.jcce.jw.value.JWArrayOfCertificatesValueFactory;

import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * Defines a claim that is an array of X.509 certificates
 */
public class JWTArrayOfCertificates extends JWArrayOfCertificatesValueFactory
        implements JWTClaimDefinition<Collection<? extends X509Certificate>>
{
    private final String m_claimName;

    public JWTArrayOfCertificates(String claimName)
    {
        m_claimName = claimName;
    }

    /**
     * Narrows the return type to JWArrayOfCertificatesValue and wraps the given collection in it.
     */
    @Override
    public JWArrayOfCertificatesValue newValue(Collection<? extends X509Certificate> v)
    {
        return new JWArrayOfCertificatesValue(v);
    }

    @Override
    public String getClaimName()
    {
        return m_claimName;
    }
}
