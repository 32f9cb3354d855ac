package internal.atlaslite.jcce.json;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A handler that forwards every event to a delegate, the top of a stack of handlers. Subclasses override events to
 * look at them, push a delegate to route the following events elsewhere, and pop it to return to the previous one.
 * Every event goes through {@link #getDelegate()}, so overriding it changes where events go.
 */
public class JSONHandlerWrapper implements JSONHandler {
    /**
     * The delegates, the current one first.
     */
    private final Deque<JSONHandler> m_delegates = new ArrayDeque<>();

    /**
     * Constructor.
     *
     * @param delegate The first delegate, not null (use {@link NullJsonHandler#INSTANCE} to drop events).
     */
    public JSONHandlerWrapper(JSONHandler delegate) {
        // ArrayDeque rejects null, so a null delegate fails here with NullPointerException rather
        // than on the first event.
        m_delegates.push(delegate);
    }

    /**
     * Returns the handler that receives the events.
     *
     * @return The current delegate, null if all have been popped.
     */
    protected JSONHandler getDelegate() {
        // peek gives null once the stack is empty, so any event after the last pop fails with
        // NullPointerException.
        return m_delegates.peek();
    }

    /**
     * Makes a handler the current delegate; the following events go to it until it is popped.
     *
     * @param delegate The new delegate, not null.
     */
    protected void pushDelegate(JSONHandler delegate) {
        // A null delegate is rejected by ArrayDeque with NullPointerException.
        m_delegates.push(delegate);
    }

    /**
     * Removes the current delegate; the previous one receives the following events.
     *
     * @return The removed delegate.
     * @throws java.util.NoSuchElementException If there is no delegate.
     */
    protected JSONHandler popDelegate() {
        // Popping the constructor's delegate leaves none; a pop after that throws
        // NoSuchElementException.
        return m_delegates.pop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler startObject() throws IOException {
        // Returns this wrapper, not the delegate's result, so chained events keep going through
        // the wrapper and its overrides.
        getDelegate().startObject();
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler endObject() throws IOException {
        // The delegate is looked up per event, so a push or pop inside an overridden event takes
        // effect from the next event on.
        getDelegate().endObject();
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler startArray() throws IOException {
        getDelegate().startArray();
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler endArray() throws IOException {
        getDelegate().endArray();
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler name(String name) throws IOException {
        getDelegate().name(name);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler stringValue(String value) throws IOException {
        getDelegate().stringValue(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler stringValue(char[] value) throws IOException {
        getDelegate().stringValue(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler numberValue(String value) throws IOException {
        getDelegate().numberValue(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler booleanValue(boolean value) throws IOException {
        getDelegate().booleanValue(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler nullValue() throws IOException {
        getDelegate().nullValue();
        return this;
    }
}
