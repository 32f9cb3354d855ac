package internal.atlaslite.jcce.json;

import java.io.IOException;

/**
 * A handler that ignores every event; it only counts the open objects and arrays. It never throws, not even on
 * unbalanced events, so {@link #INSTANCE} can serve as a shared sink.
 */
public class NullJsonHandler implements JSONHandler {
    /**
     * A shared instance, for use as a sink. Its depth is meaningless.
     */
    public static final NullJsonHandler INSTANCE = new NullJsonHandler();

    /**
     * The number of open objects and arrays.
     */
    private int m_depth;

    /**
     * Returns the number of open objects and arrays: 0 before the top-level value, 1 inside it.
     *
     * @return The depth.
     */
    public int getDepth() {
        return m_depth;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler startObject() throws IOException {
        // INSTANCE is shared, so this counter is changed by every user of it.
        ++m_depth;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler endObject() throws IOException {
        // There is no check, so unbalanced ends make the depth negative instead of throwing.
        --m_depth;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler startArray() throws IOException {
        ++m_depth;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler endArray() throws IOException {
        --m_depth;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler name(String name) throws IOException {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler stringValue(String value) throws IOException {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler stringValue(char[] value) throws IOException {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler numberValue(String value) throws IOException {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler booleanValue(boolean value) throws IOException {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler nullValue() throws IOException {
        return this;
    }
}
