/*
 * Binds a claim name to a plain string value, inheriting creation and parsing of that value from
 * JWStringValueFactory.
 */
package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.jw.value.JWStringValueFactory;

/**
 * A JWT whose claim value is a String
 */
public class JWTString extends JWStringValueFactory implements JWTClaimDefinition<String>
{

    private final String m_claimName;

    public JWTString(String claimName)
    {
        m_claimName = claimName;
    }

    @Override
    public String getClaimName()
    {
        return m_claimName;
    }

}
