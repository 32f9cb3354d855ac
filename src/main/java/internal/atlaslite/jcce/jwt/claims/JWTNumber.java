package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.jw.value.JWLongValueFactory;

/**
 * A JWT whose claim value is a JSON number
 */
public class JWTNumber extends JWLongValueFactory implements JWTClaimDefinition<Long>
{

    /**
     * Only the claim name is added. Long values come from the inherited factory.
     */
    private final String m_claimName;

    public JWTNumber(String claimName)
    {
        m_claimName = claimName;
    }

    @Override
    public String getClaimName()
    {
        return m_claimName;
    }

}
