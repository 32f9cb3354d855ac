package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.json.tree.JSONNode;

/**
 * Factory implementation for JSON nodes in JSON web tokens.
 */
public class JWJsonNodeValueFactory implements JWValueFactory<JSONNode> {

    /** The singleton instance of this class. */
    public static final JWJsonNodeValueFactory INSTANCE = new JWJsonNodeValueFactory();

    /**
     * Values from this factory hold the JSON node directly.
     */
    @Override
    public Class<? extends JSONNode> getValueClass() {
        // The class returned here matches the class that the created values report.
        return JSONNode.class;
    }

    @Override
    public JWValue<JSONNode> newValue() {
        return new JWJsonNodeValue();
    }

    @Override
    public JWValue<JSONNode> newValue(JSONNode value) {
        // The returned value wraps the given node as is; this factory performs no check on it.
        return new JWJsonNodeValue(value);
    }

    /**
     * Reports a JSON object so callers route object events to the created value.
     */
    @Override
    public boolean isJsonObject() {
        return true;
    }
}
