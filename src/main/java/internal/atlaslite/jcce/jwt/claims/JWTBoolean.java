/*
 * Binds a claim name to a boolean value, inheriting creation and parsing of that value from
 * JWBooleanValueFactory.
 */
package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.jw.value.JWBooleanValueFactory;

/**
 * Defines a claim whose value is a boolean
 */
public class JWTBoolean extends JWBooleanValueFactory implements JWTClaimDefinition<Boolean>
{
    private final String m_claimName;

    public JWTBoolean(String claimName)
    {
        m_claimName = claimName;
    }

    @Override
    public String getClaimName()
    {
        return m_claimName;
    }

}
