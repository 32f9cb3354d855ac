/*
 * Defines a claim whose value is always JSON null. Every value it creates is a private JWValue
 * that writes null, reports Void as its class, and prints as <null>.
 */
package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jw.value.JWValue;

import java.io.IOException;

/**
 * Defines a JWT claim whose value is null
 */
public class JWTNull implements JWTClaimDefinition<Void>
{
    private final String m_claimName;

    public JWTNull(String claimName)
    {
        m_claimName = claimName;
    }

    @Override
    public String getClaimName()
    {
        return m_claimName;
    }

    @Override
    public Class<? extends Void> getValueClass()
    {
        return Void.class;
    }

    @Override
    public JWValue<Void> newValue()
    {
        return new JWNullValue();
    }

    @Override
    public JWValue<Void> newValue(Void v)
    {
        // The argument is ignored because a Void can only be null, so both factory methods produce
        // the same kind of empty value.
        return newValue();
    }

    private static class JWNullValue extends JWValue<Void>
    {
        @Override
        public void toJson(JSONHandler jsonHandler) throws IOException
        {
            // Writes a JSON null literal for the claim value, whatever the surrounding claim name.
            jsonHandler.nullValue();
        }

        @Override
        public Class<? extends Void> getValueClass()
        {
            return Void.class;
        }

        @Override
        protected void append(StringBuilder sb)
        {
            sb.append("<null>");
        }

        @Override
        public String getValueAsString()
        {
            // A null value has no string form here, so callers get Java null rather than the text
            // "null".
            return null;
        }
    }
}
