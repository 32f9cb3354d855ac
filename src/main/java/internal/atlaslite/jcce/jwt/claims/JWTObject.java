/*
 * Defines a claim whose value is a nested JSON object built from other claims. The value holds a
 * collection of JWTClaim instances. Writing it opens an object, lets each claim emit its own name
 * and value, and then closes the object. The string form reuses that JSON output through
 * JSONSerializer, and an empty object yields a null string.
 */
package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;

/**
 * Defines a claim whose value is a JSON object made of nested claims
 */
public class JWTObject implements JWTClaimDefinition<Collection<? extends JWTClaim<?>>>
{

    private final String m_claimName;

    public JWTObject(String claimName)
    {
        m_claimName = claimName;
    }

    @Override
    public String getClaimName()
    {
        return m_claimName;
    }

    @Override
    public Class<? extends Collection<? extends JWTClaim<?>>> getValueClass()
    {
        // A parameterized class literal cannot be written, so the raw Collection class is cast to
        // the generic type; element types are not checked at runtime.
        return (Class) Collection.class;
    }

    @Override
    public JWValue<Collection<? extends JWTClaim<?>>> newValue()
    {
        return new JWObjectValue();
    }

    @Override
    public JWValue<Collection<? extends JWTClaim<?>>> newValue(Collection<? extends JWTClaim<?>> v)
    {
        return new JWObjectValue(v);
    }

    @Override
    public boolean isJsonObject()
    {
        return true;
    }

    private static class JWObjectValue extends JWValue<Collection<? extends JWTClaim<?>>>
    {
        JWObjectValue()
        {
            // Defaults to an empty list rather than null, so toJson can iterate without a null
            // check and writes {}.
            this(Collections.<JWTClaim<?>> emptyList());
        }

        JWObjectValue(Collection<? extends JWTClaim<?>> claims)
        {
            super(claims);
        }

        @Override
        public void toJson(JSONHandler jsonHandler) throws IOException
        {
            jsonHandler.startObject();
            // Claims are written in collection order, and JWTClaim.toJson emits its name before
            // its value, which gives name/value pairs. Duplicate names are not filtered.
            for (JWTClaim<?> value : getValue())
            {
                value.toJson(jsonHandler);
            }
            jsonHandler.endObject();
        }

        @Override
        public Class<? extends Collection<? extends JWTClaim<?>>> getValueClass()
        {
            return (Class) Collection.class;
        }

        @Override
        protected void append(StringBuilder sb)
        {
            sb.append(getValueAsString());
        }

        @Override
        public String getValueAsString()
        {
            // An empty or null collection skips serialization and returns null, so append prints
            // "null" for an empty object instead of {}.
            if (!CollectionUtil.isEmpty(getValue()))
            {
                StringWriter sw = new StringWriter();
                JSONSerializer serializer = new JSONSerializer(sw);
                try
                {
                    toJson(serializer);
                    // Flushes the writer before reading its buffer so that all written output is
                    // included.
                    sw.flush();
                    return sw.toString();
                }
                catch (IOException e)
                {
                    // Can't happen
                    throw new IllegalStateException("Unexpected error producing string representation of "
                                                    + getClass().getSimpleName(),
                            e);
                }
            }

            return null;
        }
    }
}
