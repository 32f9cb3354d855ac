/*
 * Binds a claim name to a JSON Web Key value, inheriting value creation and parsing from
 * JWKeyValueFactory.
 */
package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.jw.value.JWKeyValueFactory;
import internal.atlaslite.jcce.jwk.JWKey;

/**
 * Defines a claim whose value is a JWKey
 */
public class JWTJWKey extends JWKeyValueFactory implements JWTClaimDefinition<JWKey>
{
    private final String m_claimName;

    public JWTJWKey(String claimName)
    {
        m_claimName = claimName;
    }

    @Override
    public String getClaimName()
    {
        return m_claimName;
    }

}
