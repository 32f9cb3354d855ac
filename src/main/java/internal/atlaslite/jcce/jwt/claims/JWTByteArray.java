package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.jw.value.JWByteArrayValueFactory;

/**
 * Defines a claim whose value is an array of bytes
 */
public class JWTByteArray extends JWByteArrayValueFactory implements JWTClaimDefinition<byte[]>
{

    /**
     * Only the claim name is added. Byte-array values come from the inherited factory.
     */
    private final String m_claimName;

    public JWTByteArray(String claimName)
    {
        m_claimName = claimName;
    }

    @Override
    public String getClaimName()
    {
        return m_claimName;
    }

}
