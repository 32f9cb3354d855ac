package internal.atlaslite.jcce.json;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A handler that keeps track of where it is in the document: the open objects and arrays, the names they were opened
 * under and the last member name of each object. Every event is also forwarded to the current delegate; until a
 * subclass pushes one, events are dropped.
 * <p>
 * For <code>{"a":{"b":[1,{"c":2}]}}</code>, at the value <code>1</code> the depth is 3, the object depth 1, the array
 * name "b", the object name "a" and the member name null (the innermost container is an array). At the value
 * <code>2</code> the depth is 4, the object depth 2, the array name "b", the object name null and the member name
 * "c". A member name stays set until the next name in the same object, also after the value it named has ended.
 */
public class JsonHandlerBase extends JSONHandlerWrapper {
    /**
     * The open objects and arrays, innermost first.
     */
    private final Deque<Frame> m_frames = new ArrayDeque<>();

    /**
     * Constructor.
     */
    public JsonHandlerBase() {
        // Starts on the shared sink, so events are dropped until a subclass sets a delegate.
        super(NullJsonHandler.INSTANCE);
    }

    /**
     * Returns the number of open objects and arrays: 0 before the top-level value, 1 inside it.
     *
     * @return The depth.
     */
    public int getDepth() {
        return m_frames.size();
    }

    /**
     * Returns the number of open objects minus one: 0 inside the top-level object, -1 outside every object.
     *
     * @return The object depth.
     */
    public int getObjectDepth() {
        int objects = 0;
        for (Frame frame : m_frames) {
            if (false == frame.m_array) {
                ++objects;
            }
        }
        // Inside the inner object of {"a":{"b":1}} there are two objects open, so the result is 1.
        return objects - 1;
    }

    /**
     * @return Whether the innermost open container is an array.
     */
    public boolean isInArray() {
        final Frame top = m_frames.peek();
        return top != null && top.m_array;
    }

    /**
     * Returns the last member name seen in the innermost open container.
     *
     * @return The member name, null if the innermost container is an array, has no member yet or there is none.
     */
    public String getMemberName() {
        final Frame top = m_frames.peek();
        return top != null ? top.m_memberName : null;
    }

    /**
     * Returns the member name the innermost open array was opened under.
     *
     * @return The name, null if there is no open array or it has no name (top-level or array element).
     */
    public String getArrayName() {
        // ArrayDeque iterates from the head, where push() inserts, so the first array found is the
        // innermost one.
        for (Frame frame : m_frames) {
            if (frame.m_array) {
                return frame.m_name;
            }
        }
        return null;
    }

    /**
     * Returns the member name the innermost open object was opened under.
     *
     * @return The name, null if there is no open object or it has no name (top-level or array element).
     */
    public String getObjectName() {
        for (Frame frame : m_frames) {
            if (false == frame.m_array) {
                return frame.m_name;
            }
        }
        return null;
    }

    /**
     * Opens a container.
     *
     * @param array Whether it is an array.
     */
    private void open(boolean array) {
        final Frame parent = m_frames.peek();
        // The container is named by the parent's last member name. An array parent keeps null
        // there, so array elements have no name, and nor does the top-level value.
        m_frames.push(new Frame(array, parent != null ? parent.m_memberName : null));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler startObject() throws IOException {
        open(false);
        return super.startObject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler endObject() throws IOException {
        // The frame is removed before the delegate sees the event, so the delegate already sees
        // the parent's state. poll() returns null instead of throwing on an unbalanced end.
        m_frames.poll();
        return super.endObject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler startArray() throws IOException {
        open(true);
        return super.startArray();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler endArray() throws IOException {
        m_frames.poll();
        return super.endArray();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler name(String name) throws IOException {
        final Frame top = m_frames.peek();
        // A name inside an array is still forwarded, but it is not recorded, so an array's member
        // name stays null.
        if (top != null && false == top.m_array) {
            top.m_memberName = name;
        }
        return super.name(name);
    }

    /**
     * An open object or array.
     */
    private static final class Frame {
        /**
         * Whether it is an array.
         */
        private final boolean m_array;
        /**
         * The member name it was opened under, null for the top-level value or an array element.
         */
        private final String m_name;
        /**
         * The last member name seen in it; always null for an array.
         */
        private String m_memberName;

        /**
         * Constructor.
         *
         * @param array Whether it is an array.
         * @param name The member name it was opened under.
         */
        private Frame(boolean array, String name) {
            m_array = array;
            m_name = name;
        }
    }
}
