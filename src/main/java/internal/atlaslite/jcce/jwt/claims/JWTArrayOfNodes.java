/*
 * Describes a claim holding an array of JSON tree nodes. Its values are a private JWArrayValue
 * subclass that writes each node through the node's own toJson. The definition reports itself as
 * both a JSON object claim and a JSON array claim.
 */
package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jw.value.JWArrayValue;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.io.IOException;
import java.util.Collection;

/**
 * Defines a claim whose value is an array of JSONNode objects
 */
public class JWTArrayOfNodes implements JWTClaimDefinition<Collection<? extends JSONNode>>
{
    private final String m_claimName;

    public JWTArrayOfNodes(String claimName)
    {
        m_claimName = claimName;
    }

    @Override
    public String getClaimName()
    {
        return m_claimName;
    }

    @Override
    public JWValue<Collection<? extends JSONNode>> newValue()
    {
        return new JWArrayOfNodesValue();
    }

    @Override
    public JWValue<Collection<? extends JSONNode>> newValue(Collection<? extends JSONNode> v)
    {
        return new JWArrayOfNodesValue(v);
    }

    @Override
    public Class<? extends Collection<? extends JSONNode>> getValueClass()
    {
        // Value class is derived from JSONNode through CollectionUtil, the same route JWTArray
        // uses for its element type.
        return CollectionUtil.getCollectionClass(JSONNode.class);
    }

    /**
     * Returns true together with isJsonArray, so a check for either kind matches this claim.
     */
    @Override
    public boolean isJsonObject()
    {
        return true;
    }

    @Override
    public boolean isJsonArray()
    {
        return true;
    }

    private static class JWArrayOfNodesValue extends JWArrayValue<JSONNode>
    {
        JWArrayOfNodesValue()
        {
            // A null collection is handed to JWArrayValue, the same default JWTArray uses for an
            // unset value.
            this(null);
        }

        JWArrayOfNodesValue(Collection<? extends JSONNode> v)
        {
            super(v, JSONNode.class);
        }

        @Override
        protected void elementToJson(JSONHandler jsonHandler, JSONNode value) throws IOException
        {
            // A node writes itself, so nested objects or arrays inside a node are emitted
            // unchanged as array elements.
            value.toJson(jsonHandler);
        }
    }
}
