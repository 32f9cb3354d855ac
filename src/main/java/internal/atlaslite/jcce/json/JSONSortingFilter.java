/*
 * Buffers each complete top-level JSON object or array received through the handler callbacks as a
 * tree of Member nodes, then replays that tree to a destination handler with every object's keys
 * in comparator order. Events first reach the outer filter, which counts nesting depth and creates
 * the root node on the first startObject or startArray. Every later event goes to that root, and
 * each container node passes it on to its open child until it reaches the level it belongs to.
 * Object nodes keep members in a TreeMap built with the filter's comparator, while arrays keep
 * arrival order in a list. Nothing reaches the destination until the outer depth returns to zero;
 * the root then writes itself out through toJson and is dropped, so another top-level value can
 * follow.
 */
package internal.atlaslite.jcce.json;

import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An implementation of the {@link JSONHandler} that first indexes JSON members
 * (in order to sort them) before delegating to the specified JSONHandler
 * implementation.
 */
public class JSONSortingFilter implements JSONHandler {

    // private variables
    // /////////////////////////////////////////////////////////////////////////

    /**
     * The actual {@link JSONHandler} implementation to which the appropriate
     * calls will be delegated.
     */
    private final JSONHandler m_destination;
    /**
     * The comparator used to sort the keys of objects members.
     */
    private final Comparator<? super String> m_comparator;

    /**
     * Nesting depth of the outer event stream: start events raise it and end events lower it, and
     * an end that brings it to 0 marks the top-level value as complete.
     */
    private int m_depth;
    /**
     * Root node of the top-level value being buffered, or null between values; it is created by
     * the first start event and cleared right after it has been written out.
     */
    private Member<?> m_json;

    // constructors
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Instantiates a new <code>JSONSortingFilter</code> which forwards the
     * calls to the specified <code>JSONHandler</code> using the default
     * case-insensitive unicode comparator to sort the member keys.
     * 
     * @param handler
     *            the JSONHandler to which the calls are forwarded.
     */
    public JSONSortingFilter(final JSONHandler handler) {
        // A null comparator is replaced in the two-argument constructor, so passing null here
        // selects StringUtil.UNICODE_CASE_COMPARATOR.
        this(handler, null);
    }

    /**
     * Instantiates a new <code>JSONSortingFilter</code> which forwards the
     * calls to the specified <code>JSONHandler</code> using the specified
     * comparator to sort the member keys.
     * 
     * @param handler
     *            the JSONHandler to which the calls are forwarded.
     * @param comparator
     *            the comparator for JSON member keys. If <code>null</code> then
     *            the default case-insensitive unicode comparator is used.
     */
    public JSONSortingFilter(final JSONHandler handler, final Comparator<? super String> comparator) {
        super();
        this.m_destination = handler;
        // Every ObjectMember reads this comparator when it builds its TreeMap, so it decides both
        // the output order of keys and which keys count as the same.
        this.m_comparator = (comparator != null ? comparator : StringUtil.UNICODE_CASE_COMPARATOR);
    }

    // accessors
    // /////////////////////////////////////////////////////////////////////////

    protected JSONHandler getDestination() {
        return this.m_destination;
    }

    protected Comparator<? super String> getComparator() {
        return this.m_comparator;
    }

    protected int incDepth() {
        return ++this.m_depth;
    }

    protected int decDepth() {
        return --this.m_depth;
    }

    protected Member<?> getJson() {
        return this.m_json;
    }

    protected void setJson(final Member<?> json) {
        this.m_json = json;
    }

    // JSONHandler implementation
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public JSONHandler startObject() throws IOException {
        // The depth is raised before the root check, so the first start event of a value leaves it
        // at 1, and a root is created only when none is open.
        this.incDepth();
        // A start event while a root is already open is a nested container; it goes to the root,
        // which creates the child itself.
        if (getJson() == null) {
            setJson(new ObjectMember());
        }
        ((JSONHandler) getJson()).startObject();
        return this;
    }

    @Override
    public JSONHandler endObject() throws IOException {
        // Depth is lowered first; a result of 0 means this end closes the top-level value.
        final int depth = this.decDepth();
        if (getJson() == null) {
            throw new IOException("Unexpected end-of-object.");
        }
        ((JSONHandler) getJson()).endObject();
        // Example: for {"b":1,"a":[true]} the depth runs 1, 2, 1, 0, and only at 0 does the root
        // replay startObject, name a, startArray, booleanValue, endArray, name b, numberValue,
        // endObject to the destination, given a comparator that puts "a" before "b".
        if (depth == 0) {
            getJson().toJson(getDestination());
            // Clearing the root lets the next startObject or startArray begin a fresh value
            // instead of adding to the one already written.
            setJson(null);
        }
        return this;
    }

    @Override
    public JSONHandler startArray() throws IOException {
        this.incDepth();
        if (getJson() == null) {
            setJson(new ArrayMember());
        }
        ((JSONHandler) getJson()).startArray();
        return this;
    }

    @Override
    public JSONHandler endArray() throws IOException {
        final int depth = this.decDepth();
        if (getJson() == null) {
            throw new IOException("Unexpected end-of-array.");
        }
        ((JSONHandler) getJson()).endArray();
        // Same completion rule as endObject: the root is written and dropped only when the outer
        // depth returns to 0, whichever kind of container the root is.
        if (depth == 0) {
            getJson().toJson(getDestination());
            setJson(null);
        }
        return this;
    }

    @Override
    public JSONHandler name(final String name) throws IOException {
        // A name or scalar value outside any container has no node to hold it, so it is rejected;
        // bare top-level scalars are therefore not accepted.
        if (getJson() == null) {
            throw new IOException("Unexpected member name '" + name + "'.");
        }
        ((JSONHandler) getJson()).name(name);
        return this;
    }

    @Override
    public JSONHandler stringValue(final String value) throws IOException {
        if (getJson() == null) {
            throw new IOException("Unexpected string value.");
        }
        ((JSONHandler) getJson()).stringValue(value);
        return this;
    }

    @Override
    public JSONHandler stringValue(final char[] value) throws IOException {
        if (getJson() == null) {
            throw new IOException("Unexpected char [] value.");
        }
        ((JSONHandler) getJson()).stringValue(value);
        return this;
    }

    @Override
    public JSONHandler numberValue(final String value) throws IOException {
        if (getJson() == null) {
            throw new IOException("Unexpected number value.");
        }
        ((JSONHandler) getJson()).numberValue(value);
        return this;
    }

    @Override
    public JSONHandler booleanValue(final boolean value) throws IOException {
        if (getJson() == null) {
            throw new IOException("Unexpected boolean value.");
        }
        ((JSONHandler) getJson()).booleanValue(value);
        return this;
    }

    @Override
    public JSONHandler nullValue() throws IOException {
        if (getJson() == null) {
            throw new IOException("Unexpected null value.");
        }
        ((JSONHandler) getJson()).nullValue();
        return this;
    }

    // nested types
    // /////////////////////////////////////////////////////////////////////////

    private abstract class Member<T> implements HasToJson {

        /**
         * Payload of a leaf node; container nodes pass null and hold their children in their own
         * fields instead.
         */
        private final T m_value;

        protected Member(final T value) {
            this.m_value = value;
        }

        protected T getValue() {
            return this.m_value;
        }

    }

    private class StringMember extends Member<String> {
        StringMember(final String value) {
            super(value);
        }

        @Override
        public void toJson(final JSONHandler handler) throws IOException {
            handler.stringValue(getValue());
        }
    }

    private class CharArrayMember extends Member<char[]> {
        CharArrayMember(final char[] value) {
            // The array reference is kept as passed, not copied, and is only read when the
            // top-level value is written, so refilling the same buffer before then changes the
            // buffered content.
            super(value);
        }

        @Override
        public void toJson(final JSONHandler handler) throws IOException {
            handler.stringValue(getValue());
        }
    }

    private class BooleanMember extends Member<Boolean> {
        BooleanMember(final boolean value) {
            // The boolean is boxed to fit Member<Boolean> and unboxed again in toJson.
            super(value);
        }

        @Override
        public void toJson(final JSONHandler handler) throws IOException {
            handler.booleanValue(getValue());
        }
    }

    /**
     * Numbers are kept as their text and passed back unchanged, so they are never parsed or
     * reformatted.
     */
    private class NumberMember extends Member<String> {
        NumberMember(final String value) {
            super(value);
        }

        @Override
        public void toJson(final JSONHandler handler) throws IOException {
            handler.numberValue(getValue());
        }

    }

    private class NullMember extends Member<Void> {
        NullMember() {
            // Carries no payload; toJson only emits nullValue.
            super(null);
        }

        @Override
        public void toJson(final JSONHandler handler) throws IOException {
            handler.nullValue();
        }
    }

    /**
     * Object node that is itself a JSONHandler: it receives every event from its opening to its
     * closing and either stores a member directly or hands the event to the child container
     * currently open.
     */
    private class ObjectMember extends Member<Void> implements JSONHandler {

        /**
         * Sorted by the filter's comparator; putting a key the comparator considers equal to an
         * existing one replaces that entry's value while the earlier key text stays, so duplicate
         * names keep only the last value.
         */
        private final Map<String, Member<?>> m_members;
        /**
         * 1 means events are at this object's own level and 2 or more means they belong to the
         * open child; the filter's own startObject on this node is what sets it to 1.
         */
        private int m_depth;
        /**
         * Name waiting for its value; set by name and cleared once the value or child container is
         * stored, so a second name in a row is an error.
         */
        private String m_currentName;
        /**
         * Child object or array being built at depth 2 and deeper; it is set when the child opens
         * and cleared when the child closes at this level, and while set every event goes to it.
         */
        private Member<?> m_currentMember;

        ObjectMember() {
            super(null);
            this.m_depth = 0;
            this.m_members = new TreeMap<String, Member<?>>(getComparator());
        }

        protected Map<String, Member<?>> getMembers() {
            return this.m_members;
        }

        protected int incDepth() {
            return ++this.m_depth;
        }

        protected int decDepth() {
            return --this.m_depth;
        }

        protected String getCurrentName() {
            return this.m_currentName;
        }

        protected void setCurrentName(final String name) {
            this.m_currentName = name;
        }

        protected Member<?> getCurrentMember() {
            return this.m_currentMember;
        }

        protected void setCurrentMember(final Member<?> member) {
            this.m_currentMember = member;
        }

        @Override
        public void toJson(final JSONHandler handler) throws IOException {
            // Entries come out in comparator order, which is where the sorting takes effect;
            // nested object members sort their own keys in their own toJson.
            handler.startObject();
            for (final Map.Entry<String, Member<?>> entry : getMembers().entrySet()) {
                handler.name(entry.getKey());
                entry.getValue().toJson(handler);
            }
            handler.endObject();
        }

        @Override
        public JSONHandler startObject() throws IOException {

            final int depth = this.incDepth();
            // If opening a new child object.
            if (depth == 2) {
                if (!StringUtil.isDefined(getCurrentName())) {
                    throw new IOException("Unnamed member object.");
                }
                setCurrentMember(new ObjectMember());
            }
            // Else opening something inside a child object.
            if (depth > 1 && getCurrentMember() instanceof JSONHandler) {
                ((JSONHandler) getCurrentMember()).startObject();
            }
            return this;
        }

        @Override
        public JSONHandler endObject() throws IOException {

            // After lowering, 0 is this object's own end with nothing to do here (the owner
            // handles completion), 1 closes a direct child, and higher closes something inside
            // that child.
            final int depth = this.decDepth();
            // Must be object within an object!
            if (depth >= 1) {
                // The end is passed down first so the child's depth also drops, even when this
                // same call then stores the finished child.
                if (getCurrentMember() instanceof JSONHandler) {
                    ((JSONHandler) getCurrentMember()).endObject();
                } else {
                    throw new IOException("Unexpected end-of-object.");
                }
            }
            // If now back to parent level.
            if (depth == 1) {
                // Back at this object's level, the child must be an object matching this end and
                // have a name; it is then stored under that name and both pending fields reset for
                // the next member.
                if (StringUtil.isDefined(getCurrentName()) && getCurrentMember() instanceof ObjectMember) {
                    getMembers().put(getCurrentName(), getCurrentMember());
                    setCurrentName(null);
                    setCurrentMember(null);
                } else {
                    throw new IOException("Unexpected end-of-object.");
                }
            }
            return this;
        }

        @Override
        public JSONHandler startArray() throws IOException {
            final int depth = this.incDepth();
            // If opening a new child array.
            if (depth == 2) {
                if (!StringUtil.isDefined(getCurrentName())) {
                    throw new IOException("Unnamed member array.");
                }
                setCurrentMember(new ArrayMember());
            }
            // Else opening something inside a child member.
            if (depth > 1 && getCurrentMember() instanceof JSONHandler) {
                ((JSONHandler) getCurrentMember()).startArray();
            }
            return this;
        }

        @Override
        public JSONHandler endArray() throws IOException {

            final int depth = this.decDepth();
            // Must be array within an object!
            if (depth >= 1) {
                if (getCurrentMember() instanceof JSONHandler) {
                    ((JSONHandler) getCurrentMember()).endArray();
                } else {
                    throw new IOException("Unexpected end-of-array.");
                }
            }
            // If now back to parent level.
            if (depth == 1) {
                // Only an ArrayMember may be closed by endArray at this level; any other child
                // type here raises the error.
                if (StringUtil.isDefined(getCurrentName()) && getCurrentMember() instanceof ArrayMember) {
                    getMembers().put(getCurrentName(), getCurrentMember());
                    setCurrentName(null);
                    setCurrentMember(null);
                } else {
                    throw new IOException("Unexpected end-of-array.");
                }
            }
            return this;
        }

        @Override
        public JSONHandler name(final String name) throws IOException {
            // While a child is open the name belongs to it; otherwise this object records it as
            // the pending key.
            if (getCurrentMember() instanceof JSONHandler) {
                ((JSONHandler) getCurrentMember()).name(name);
            } else if (StringUtil.isDefined(getCurrentName())) {
                throw new IOException("Unexpected member name in object '" + name + "'.");
            } else {
                setCurrentName(name);
            }
            return this;
        }

        @Override
        public JSONHandler stringValue(final String value) throws IOException {
            // Scalar values complete a member at this level: with a pending name they are stored
            // and the name cleared, and without one they are an error.
            if (getCurrentMember() instanceof JSONHandler) {
                ((JSONHandler) getCurrentMember()).stringValue(value);
            } else if (!StringUtil.isDefined(getCurrentName())) {
                throw new IOException("Unexpected string value '" + value + "'.");
            } else {
                getMembers().put(getCurrentName(), new StringMember(value));
                setCurrentName(null);
            }
            return this;
        }

        @Override
        public JSONHandler stringValue(final char[] value) throws IOException {
            if (getCurrentMember() instanceof JSONHandler) {
                ((JSONHandler) getCurrentMember()).stringValue(value);
            } else if (!StringUtil.isDefined(getCurrentName())) {
                throw new IOException("Unexpected char [] value'" + new String(value) + "'.");
            } else {
                getMembers().put(getCurrentName(), new CharArrayMember(value));
                setCurrentName(null);
            }
            return this;
        }

        @Override
        public JSONHandler numberValue(final String value) throws IOException {
            if (getCurrentMember() instanceof JSONHandler) {
                ((JSONHandler) getCurrentMember()).numberValue(value);
            } else if (!StringUtil.isDefined(getCurrentName())) {
                throw new IOException("Unexpected number value '" + value + "'.");
            } else {
                getMembers().put(getCurrentName(), new NumberMember(value));
                setCurrentName(null);
            }
            return this;
        }

        @Override
        public JSONHandler booleanValue(final boolean value) throws IOException {
            if (getCurrentMember() instanceof JSONHandler) {
                ((JSONHandler) getCurrentMember()).booleanValue(value);
            } else if (!StringUtil.isDefined(getCurrentName())) {
                throw new IOException("Unexpected boolean value '" + value + "'.");
            } else {
                getMembers().put(getCurrentName(), new BooleanMember(value));
                setCurrentName(null);
            }
            return this;
        }

        @Override
        public JSONHandler nullValue() throws IOException {
            if (getCurrentMember() instanceof JSONHandler) {
                ((JSONHandler) getCurrentMember()).nullValue();
            } else if (!StringUtil.isDefined(getCurrentName())) {
                throw new IOException("Unexpected null value.");
            } else {
                // A JSON null becomes a NullMember entry, so the key still appears in the output
                // rather than being dropped.
                getMembers().put(getCurrentName(), new NullMember());
                setCurrentName(null);
            }
            return this;
        }

    }

    /**
     * Array node with the same forwarding scheme as ObjectMember, but members need no name and
     * keep the order in which they arrived.
     */
    private class ArrayMember extends Member<Void> implements JSONHandler {

        /**
         * A list in arrival order; arrays themselves are never sorted, only the objects inside
         * them.
         */
        private final List<Member<?>> m_members;
        /**
         * Same meaning as in ObjectMember: 1 is this array's own level, 2 or more is inside the
         * open child.
         */
        private int m_depth;
        private Member<?> m_currentMember;

        ArrayMember() {
            super(null);
            this.m_depth = 0;
            this.m_members = new LinkedList<Member<?>>();
        }

        protected List<Member<?>> getMembers() {
            return this.m_members;
        }

        protected int incDepth() {
            return ++this.m_depth;
        }

        protected int decDepth() {
            return --this.m_depth;
        }

        protected Member<?> getCurrentMember() {
            return this.m_currentMember;
        }

        protected void setCurrentMember(final Member<?> member) {
            this.m_currentMember = member;
        }

        @Override
        public void toJson(final JSONHandler handler) throws IOException {
            // Elements are written in arrival order, each member writing its own nested content.
            handler.startArray();
            for (final Member<?> member : getMembers()) {
                member.toJson(handler);
            }
            handler.endArray();
        }

        @Override
        public JSONHandler startObject() throws IOException {

            final int depth = this.incDepth();
            // If opening a new child object.
            if (depth == 2) {
                // Unlike ObjectMember no name is required, so any child opened at depth 2 is
                // accepted.
                setCurrentMember(new ObjectMember());
            }
            // Else opening something inside a child member.
            if (depth > 1 && getCurrentMember() instanceof JSONHandler) {
                ((JSONHandler) getCurrentMember()).startObject();
            }
            return this;
        }

        @Override
        public JSONHandler endObject() throws IOException {

            final int depth = this.decDepth();
            // Must be object within an array!
            if (depth >= 1) {
                if (getCurrentMember() instanceof JSONHandler) {
                    ((JSONHandler) getCurrentMember()).endObject();
                } else {
                    throw new IOException("Unexpected end-of-object.");
                }
            }
            // If now back to parent level.
            if (depth == 1) {
                // Closing at this level appends the finished child object and clears it so the
                // next element can start.
                if (getCurrentMember() instanceof ObjectMember) {
                    getMembers().add(getCurrentMember());
                    setCurrentMember(null);
                } else {
                    throw new IOException("Unexpected end-of-object.");
                }
            }
            return this;
        }

        @Override
        public JSONHandler startArray() throws IOException {
            final int depth = this.incDepth();
            // If opening a new child array.
            if (depth == 2) {
                setCurrentMember(new ArrayMember());
            }
            // Else opening something inside a child member.
            if (depth > 1 && getCurrentMember() instanceof JSONHandler) {
                ((JSONHandler) getCurrentMember()).startArray();
            }
            return this;
        }

        @Override
        public JSONHandler endArray() throws IOException {

            final int depth = this.decDepth();
            // Must be array within an array!
            if (depth >= 1) {
                if (getCurrentMember() instanceof JSONHandler) {
                    ((JSONHandler) getCurrentMember()).endArray();
                } else {
                    throw new IOException("Unexpected end-of-array.");
                }
            }
            // If now back to parent level.
            if (depth == 1) {
                if (getCurrentMember() instanceof ArrayMember) {
                    getMembers().add(getCurrentMember());
                    setCurrentMember(null);
                } else {
                    throw new IOException("Unexpected end-of-array.");
                }
            }
            return this;
        }

        @Override
        public JSONHandler name(final String name) throws IOException {
            // Names are only valid inside an open child object; at this array's own level one is
            // an error.
            if (getCurrentMember() instanceof JSONHandler) {
                ((JSONHandler) getCurrentMember()).name(name);
            } else {
                throw new IOException("Unexpected member name in array '" + name + "'.");
            }
            return this;
        }

        @Override
        public JSONHandler stringValue(final String value) throws IOException {
            if (getCurrentMember() instanceof JSONHandler) {
                ((JSONHandler) getCurrentMember()).stringValue(value);
            } else {
                // Scalars at this level are appended directly; nothing is pending, so no check is
                // needed.
                getMembers().add(new StringMember(value));
            }
            return this;
        }

        @Override
        public JSONHandler stringValue(final char[] value) throws IOException {
            if (getCurrentMember() instanceof JSONHandler) {
                ((JSONHandler) getCurrentMember()).stringValue(value);
            } else {
                getMembers().add(new CharArrayMember(value));
            }
            return this;
        }

        @Override
        public JSONHandler numberValue(final String value) throws IOException {
            if (getCurrentMember() instanceof JSONHandler) {
                ((JSONHandler) getCurrentMember()).numberValue(value);
            } else {
                getMembers().add(new NumberMember(value));
            }
            return this;
        }

        @Override
        public JSONHandler booleanValue(final boolean value) throws IOException {
            if (getCurrentMember() instanceof JSONHandler) {
                ((JSONHandler) getCurrentMember()).booleanValue(value);
            } else {
                getMembers().add(new BooleanMember(value));
            }
            return this;
        }

        @Override
        public JSONHandler nullValue() throws IOException {
            if (getCurrentMember() instanceof JSONHandler) {
                ((JSONHandler) getCurrentMember()).nullValue();
            } else {
                // A JSON null is appended as a NullMember, so the element count and positions are
                // kept.
                getMembers().add(new NullMember());
            }
            return this;
        }

    }

}
