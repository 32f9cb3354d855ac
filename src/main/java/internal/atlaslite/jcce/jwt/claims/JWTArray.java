/*
 * Describes a claim whose value is a JSON array of elements that can write themselves as JSON and
 * be read back from it. The definition stores only the claim name and the element class. Each
 * newValue call builds a private JWArrayValue subclass that carries that element class. That
 * subclass writes every element by delegating to the element's own toJson.
 */
package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jw.value.JWArrayValue;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.io.IOException;
import java.util.Collection;

/**
 * Defines a claim that has an array as its value
 * 
 * @param <T> Type of elements in the array
 */
public class JWTArray<T extends HasToJson & HasFromJson> implements JWTClaimDefinition<Collection<? extends T>>
{
    private final String        m_claimName;

    /**
     * Element class passed to every value this definition creates; it is also the basis of the
     * reported value class.
     */
    private final Class<? extends T> m_elementType;

    public JWTArray(String claimName, Class<? extends T> elementType)
    {
        m_claimName = claimName;
        m_elementType = elementType;
    }

    protected Class<? extends T> getElementType()
    {
        return m_elementType;
    }

    @Override
    public String getClaimName()
    {
        return m_claimName;
    }

    @Override
    public Class<? extends Collection<? extends T>> getValueClass()
    {
        // Derived from getElementType() on each call, so a subclass overriding that method changes
        // the reported collection class too.
        return CollectionUtil.getCollectionClass(getElementType());
    }

    @Override
    public JWValue<Collection<? extends T>> newValue()
    {
        return new JWTArrayValue<>(getElementType());
    }

    @Override
    public JWValue<Collection<? extends T>> newValue(Collection<? extends T> v)
    {
        return new JWTArrayValue<>(v, getElementType());
    }

    @Override
    public boolean isJsonArray()
    {
        return true;
    }

    private static class JWTArrayValue<T extends HasToJson & HasFromJson> extends JWArrayValue<T>
    {
        JWTArrayValue(Class<? extends T> elementType)
        {
            // Passes null as the initial collection; what an unset value then holds is decided by
            // JWArrayValue.
            this(null, elementType);
        }

        JWTArrayValue(Collection<? extends T> v, Class<? extends T> elementType)
        {
            super(v, elementType);
        }

        @Override
        protected void elementToJson(JSONHandler jsonHandler, T element) throws IOException
        {
            // Each element writes itself into the shared handler, so the element syntax inside the
            // array comes entirely from T.toJson.
            element.toJson(jsonHandler);
        }
    }
}
