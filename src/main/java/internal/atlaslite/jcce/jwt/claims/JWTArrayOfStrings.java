/*
 * Names a claim whose value is an array of strings. Value creation, type and JSON handling all
 * come from JWArrayOfStringsValueFactory; only the claim name is stored here.
 */
package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.jw.value.JWArrayOfStringsValueFactory;

import java.util.Collection;

/**
 * Defines a claim whose value is an array of strings
 */
public class JWTArrayOfStrings extends JWArrayOfStringsValueFactory implements JWTClaimDefinition<Collection<? extends String>>
{

    private final String m_claimName;

    public JWTArrayOfStrings(String claimName)
    {
        m_claimName = claimName;
    }

    @Override
    public String getClaimName()
    {
        return m_claimName;
    }

}
