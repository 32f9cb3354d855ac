package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.jw.value.JWValue;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Comparator;

/**
 * Represents a single claim (name/value) pair in a JSON Web Token
 */
public class JWTClaim<T> extends JWValue<T>
{
    /**
     * Orders claims by String.compareTo on their names, so the order is case-sensitive. A claim
     * with a null name throws NullPointerException.
     */
    public static final Comparator<? super JWTClaim<?>> CLAIM_NAME_COMPARATOR = new ClaimNameComparator();

    private final JWTClaimDefinition<T> m_definition;
    private final JWValue<T>            m_value;

    /**
     * Create a new JWT claim
     * 
     * @param definition
     *        The definition of the claim (name & value type)
     * @param value
     *        The value of the claim
     */
    public JWTClaim(JWTClaimDefinition<T> definition, T value)
    {
        // The definition wraps the raw value, so a null definition throws NullPointerException
        // here.
        this(definition, definition.newValue(value));
    }

    /**
     * Create a new JWT claim
     * 
     * @param definition
     *        The definition of the claim (name & value type)
     * @param value
     *        The value of the claim
     */
    public JWTClaim(JWTClaimDefinition<T> definition, JWValue<T> value)
    {
        m_definition = definition;
        // A null JWValue is replaced by the definition's empty value, so m_value is never null.
        m_value = (value != null) ? value : getDefinition().newValue();
    }

    /**
     * @return the definition of the claim (name & value type)
     */
    public JWTClaimDefinition<T> getDefinition()
    {
        return m_definition;
    }

    @Override
    public Class<? extends T> getValueClass()
    {
        return getDefinition().getValueClass();
    }

    @Override
    public T getValue()
    {
        return getJWValue().getValue();
    }

    /**
     * @return the actual JWT value that represents the value of the claim
     */
    public JWValue<T> getJWValue()
    {
        return m_value;
    }

    @Override
    public void toJson(JSONHandler jsonHandler) throws IOException
    {
        // The name must be written before its value, as a JSON object member requires.
        jsonHandler.name(getDefinition().getClaimName());
        getJWValue().toJson(jsonHandler);
    }

    @Override
    protected void append(StringBuilder sb)
    {
        try
        {
            StringWriter sw = new StringWriter();
            toJson(new JSONSerializer(sw));
            sb.append(sw.toString());
        }
        catch (IOException e)
        {
            // A placeholder is appended instead of throwing, so building the string form never
            // fails.
            sb.append("Error serializing JSON");
        }
    }

    /**
     * Compares claims based on their claim name
     */
    private static class ClaimNameComparator implements Comparator<JWTClaim<?>>
    {

        @Override
        public int compare(JWTClaim<?> c1, JWTClaim<?> c2)
        {
            return c1.getDefinition().getClaimName().compareTo(c2.getDefinition().getClaimName());
        }

    }
}
