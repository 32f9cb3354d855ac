/*
 * Defines a claim such as "aud" that may appear in JSON as one string or as an array of strings,
 * but is always held as a collection of strings. The private value class picks the output form
 * from the collection's size. When reading, each JSON string is added as one more element instead
 * of replacing the value.
 */
package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jw.value.JWArrayOfStringsValue;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

/**
 * A JWT whose claim value is a string or an array of strings, with some oddball output rules
 */
public class JWTStringOrStrings implements JWTClaimDefinition<Collection<? extends String>>
{

    private final String m_claimName;

    public JWTStringOrStrings(String claimName)
    {
        m_claimName = claimName;
    }

    @Override
    public String getClaimName()
    {
        return m_claimName;
    }

    @Override
    public Class<? extends Collection<? extends String>> getValueClass()
    {
        return CollectionUtil.getCollectionClass(String.class);
    }

    @Override
    public JWValue<Collection<? extends String>> newValue()
    {
        return new JWStringOrStringsValue();
    }

    @Override
    public JWValue<Collection<? extends String>> newValue(Collection<? extends String> v)
    {
        return new JWStringOrStringsValue(v);
    }

    @Override
    public boolean isJsonString()
    {
        return true;
    }

    /**
     * Reports both the string kind and the single-value-or-array flag, so this claim is described
     * as accepting either JSON shape.
     */
    @Override
    public boolean isJsonSingleValueOrArray()
    {
        return true;
    }

    private static class JWStringOrStringsValue extends JWArrayOfStringsValue
    {
        JWStringOrStringsValue()
        {
            // Starts from an empty list rather than null, so size checks and added elements work
            // on a fresh value.
            this(Collections.<String> emptyList());
        }

        JWStringOrStringsValue(Collection<? extends String> v)
        {
            super(v);
        }

        @Override
        public void toJson(JSONHandler jsonHandler) throws IOException
        {
            // Output depends on size: an empty collection writes JSON null, one element writes a
            // bare string ("a" for [a]), and two or more use the parent's array form (["a","b"]).
            if (CollectionUtil.isEmpty(getValue()))
            {
                jsonHandler.nullValue();
            }
            else if (getValue().size() == 1)
            {
                jsonHandler.stringValue(CollectionUtil.getFirst(getValue()));
            }
            else
            {
                super.toJson(jsonHandler);
            }
        }

        @Override
        public Class<? extends Collection<? extends String>> getValueClass()
        {
            return CollectionUtil.getCollectionClass(String.class);
        }

        @Override
        protected void append(StringBuilder sb)
        {
            // The text form joins the elements with commas, so the elements a and b become "a,b".
            sb.append(StringUtil.toSingleString(getValue(), ","));
        }

        @Override
        public JSONHandler stringValue(String v) throws IOException
        {
            // Each JSON string read is appended as an element instead of replacing the value, so
            // strings accumulate in the collection.
            addElement(v);
            return this;
        }
    }

}
