/*
 * Turns a stream of JSON parse events into positions, kept as a stack of JsonPath values, and
 * hands each event with its position to an optional JsonPathConsumer. A name event pushes a path
 * ending in a name segment. A following startObject or startArray turns that segment into an
 * object or array segment; inside an array they push an unnamed one instead. Each scalar value
 * either pops the named path or, inside an array, raises the element index on top of the stack.
 * The stack is per instance and assumes events arrive in parse order. The logger is static and
 * shared with JsonPathConsumer, which reads it through getLogger.
 */
package internal.atlaslite.jcce.json.path;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * This handler tracks the position within the JSON as a stack of JsonPaths
 * and passes the events on to a JsonPathConsumer, if one is set.
 */
public class JsonPathHandler implements JSONHandler {
    private String m_strId;
    /**
     * The top of the stack is the current position; deeper entries are the enclosing positions,
     * each a full path rather than one segment.
     */
    private Deque<JsonPath> m_pathStack = new LinkedList<JsonPath>();
    private JsonPathConsumer m_consumer;
    private List<JsonPath> m_lSensitivePaths;
    /**
     * Static, so one logger serves every handler and every consumer that calls getLogger; null
     * turns all logging here off.
     */
    private static CommonLogger m_logger;

    public JsonPathHandler() {
        m_strId = UUID.randomUUID().toString();
    }

    public JsonPathHandler(JsonPathConsumer consumer) {
        this();
        m_consumer = consumer;
        if(null != m_consumer) {
            // The sensitive list is fetched once, at construction; dump checks each logged value
            // against it.
            m_lSensitivePaths = m_consumer.getSensitive();
        }
    }

    public String getId() {
        return m_strId;
    }

    @Override
    public JSONHandler startObject() throws IOException {
        JsonPath prevPath = m_pathStack.peek();
        // prevPath and curPath are both the top of the stack; prevPath keeps the position from
        // before this event so the consumer can see both.
        JsonPath curPath = m_pathStack.peek();
        if(null == curPath) {
            JsonPath path = JsonPath.buildRootObject();
            // no path elements, this is the root
            m_pathStack.push(path);
        } else {
            JsonPathSegment tail = curPath.getTail();

            // At this stage, if the tail is a name, then
            // we know it is a value directly following it.
            // Otherwise a new, unnamed object segment is added.
            if(tail.isName()) {
                m_pathStack.pop();
                // Example: after name("a") the top ends in name segment a; here it becomes object
                // segment a in place, so endObject pops one entry for the pair.
                m_pathStack.push(JsonPath.replaceSegment(curPath, tail, JsonPathSegment.object(tail.getName())));
            } else {
                // No name precedes an object that is an array element or nested directly, so an
                // unnamed object segment is pushed on top of the enclosing path.
                JsonPath path = JsonPath.build(curPath, JsonPathSegment.object(""));
                m_pathStack.push(path);
            }
        }
        if(null != m_consumer) {
            m_consumer.startObject(prevPath, m_pathStack.peek());
        }

        dump("startObject", "", prevPath, m_pathStack.peek(), m_consumer);
        return(this);
    }

    @Override
    public JSONHandler endObject() throws IOException {
        JsonPath prevPath = m_pathStack.peek();
        /*
         * If the top of the stack is not an array, remove it.
         */
        JsonPath curPath = m_pathStack.peek();
        // The entry pushed by startObject is popped here, unless its tail is an array segment.
        if(!curPath.getTail().isArray()) {
            m_pathStack.pop();
            curPath = m_pathStack.peek();
        }

        // Advance the element count of an enclosing array
        if(null != curPath) {
            JsonPathSegment tail = curPath.getTail();
            if(tail.isArray()) {
                // The object just closed was one element of the enclosing array, so its index
                // moves on; for example, index 2 becomes 3.
                JsonPathSegment adjustedTail = JsonPathSegment.array(tail.getName(), tail.getNth() + 1);
                if(tail.isRoot()) {
                    // A root array segment has to be rebuilt with rootArray, or the root marker
                    // would be lost.
                    adjustedTail = JsonPathSegment.rootArray(tail.getNth() + 1);
                }
                m_pathStack.pop();
                m_pathStack.push(JsonPath.replaceSegment(curPath, tail, adjustedTail));
                curPath = m_pathStack.peek();
            }
        }
        if(null != m_consumer) {
            // Provide the event that the object has ended
            m_consumer.endObject(prevPath, m_pathStack.peek());
        }
        dump("endObject", "", prevPath, m_pathStack.peek(), m_consumer);
        return(this);
    }

    @Override
    public JSONHandler startArray() throws IOException {
        JsonPath prevPath = m_pathStack.peek();
        JsonPath curPath = m_pathStack.peek();
        if(null == curPath) {
            // A top-level array starts at element index 0.
            JsonPath path = JsonPath.buildRootArray(0);
            // no path elements, this is the root
            m_pathStack.push(path);
        } else {
            JsonPathSegment tail = curPath.getTail();
            // At this stage, if the tail is a name, then
            // we know it is a value directly following it.
            // Otherwise a new, unnamed array segment is added.
            if(tail.isName()) {
                m_pathStack.pop();
                m_pathStack.push(JsonPath.replaceSegment(curPath, tail, JsonPathSegment.array(tail.getName(), 0)));
            } else {
                JsonPath path = JsonPath.build(curPath, JsonPathSegment.array("", 0));
                m_pathStack.push(path);
            }
        }
        if(null != m_consumer) {
            m_consumer.startArray(prevPath, m_pathStack.peek());
        }
        dump("startArray", "", prevPath, m_pathStack.peek(), m_consumer);
        return(this);
    }

    @Override
    public JSONHandler endArray() throws IOException {
        // Unlike endObject, this always pops, so prevPath is the array's own path as it stood at
        // its end.
        JsonPath prevPath = m_pathStack.pop();
        // Advance the element count of an enclosing array, as endObject does
        JsonPath curPath = m_pathStack.peek();
        if(null != curPath && curPath.getTail().isArray()) {
            JsonPathSegment tail = curPath.getTail();
            m_pathStack.pop();
            // Same index step as in endObject: an array nested in an array counts as one element
            // of the outer one.
            m_pathStack.push(JsonPath.replaceSegment(curPath, tail, tail.isRoot() ? JsonPathSegment.rootArray(tail.getNth() + 1)
                    : JsonPathSegment.array(tail.getName(), tail.getNth() + 1)));
        }
        if(null != m_consumer) {
            m_consumer.endArray(prevPath, m_pathStack.peek());
        }
        dump("endArray", "", prevPath, m_pathStack.peek(), m_consumer);
        return(this);
    }

    @Override
    public JSONHandler stringValue(String value) throws IOException {
        // The path is read before the stack changes, so the consumer sees the position of the
        // value itself.
        JsonPath path = m_pathStack.peek();
        if(null != m_consumer) {
            // Here dump runs before the consumer call; the other value methods log after it.
            dump("stringValue", new String(value), null, path, m_consumer);
            m_consumer.stringValue(path, value);
        }
        JsonPathSegment tail = path.getTail();
        // Example: for the root array [5,6], the first value arrives at index 0 and leaves the top
        // at index 1 for the second.
        if(tail.isArray()) {
            // update the count
            m_pathStack.pop();
            m_pathStack.push(JsonPath.replaceSegment(path, tail, tail.isRoot() ? JsonPathSegment.rootArray(tail.getNth() + 1)
                    : JsonPathSegment.array(tail.getName(), tail.getNth() + 1)));
            path = m_pathStack.peek();
        } else {
            // Outside an array, the top is the name path pushed by name(), and the value ends it.
            m_pathStack.pop();
        }
        return(this);
    }

    @Override
    public JSONHandler stringValue(char[] chars) throws IOException {
        JsonPath path = m_pathStack.peek();
        if(null != m_consumer) {
            // The char array goes to the consumer unconverted; only the log line builds a String
            // from it.
            m_consumer.stringValue(path, chars);
            dump("stringValue Char[]", new String(chars), null, path, m_consumer);
        }
        JsonPathSegment tail = path.getTail();
        if(tail.isArray()) {
            // update the count
            m_pathStack.pop();
            m_pathStack.push(JsonPath.replaceSegment(path, tail, tail.isRoot() ? JsonPathSegment.rootArray(tail.getNth() + 1)
                    : JsonPathSegment.array(tail.getName(), tail.getNth() + 1)));
            path = m_pathStack.peek();
        } else {
            m_pathStack.pop();
        }
        return(this);
    }

    @Override
    public JSONHandler booleanValue(boolean value) throws IOException {
        JsonPath path = m_pathStack.peek();
        if(null != m_consumer) {
            // The boolean goes to the consumer as a boolean; only the log line turns it into text.
            m_consumer.booleanValue(path, value);
            dump("booleanValue", ""+value, null, path, m_consumer);
        }
        JsonPathSegment tail = path.getTail();
        if(tail.isArray()) {
            // update the count
            m_pathStack.pop();
            m_pathStack.push(JsonPath.replaceSegment(path, tail, tail.isRoot() ? JsonPathSegment.rootArray(tail.getNth() + 1)
                    : JsonPathSegment.array(tail.getName(), tail.getNth() + 1)));
            path = m_pathStack.peek();
        } else {
            m_pathStack.pop();
        }
        return(this);
    }

    @Override
    public JSONHandler numberValue(String value) throws IOException {
        JsonPath path = m_pathStack.peek();
        if(null != m_consumer) {
            // Numbers reach the consumer as the text that was parsed, with no conversion here.
            m_consumer.numberValue(path, value);
            dump("numberValue", ""+value, null, path, m_consumer);
        }
        JsonPathSegment tail = path.getTail();
        if(tail.isArray()) {
            // update the count
            m_pathStack.pop();
            m_pathStack.push(JsonPath.replaceSegment(path, tail, tail.isRoot() ? JsonPathSegment.rootArray(tail.getNth() + 1)
                    : JsonPathSegment.array(tail.getName(), tail.getNth() + 1)));
            path = m_pathStack.peek();
        } else {
            m_pathStack.pop();
        }
        return(this);
    }

    @Override
    public JSONHandler nullValue() throws IOException {
        JsonPath path = m_pathStack.peek();
        if(null != m_consumer) {
            // Null is passed on with no value; the consumer decides what to store.
            m_consumer.nullValue(path);
            dump("nullValue", "", null, path, m_consumer);
        }
        JsonPathSegment tail = path.getTail();
        if(tail.isArray()) {
            // update the count
            m_pathStack.pop();
            m_pathStack.push(JsonPath.replaceSegment(path, tail, tail.isRoot() ? JsonPathSegment.rootArray(tail.getNth() + 1)
                    : JsonPathSegment.array(tail.getName(), tail.getNth() + 1)));
            path = m_pathStack.peek();
        } else {
            m_pathStack.pop();
        }
        return(this);
    }

    @Override
    public JSONHandler name(String value) throws IOException {
        JsonPath prevPath = m_pathStack.peek();

        // The name path is pushed and stays on the stack until the matching value, startObject or
        // startArray event changes or pops it.
        JsonPath curPath = JsonPath.build(prevPath, JsonPathSegment.name(value));
        m_pathStack.push(curPath);
        if(null != m_consumer) {
            m_consumer.name(prevPath, curPath, value);
        }
        dump("name", ""+value, prevPath, curPath, m_consumer);
        return(this);
    }

    /**
     * Sets the logger for the objects in this container.
     * @param m_logger The logger to use.
     * @return The previous logger, if any.
     */
    public static CommonLogger setLogger(
        CommonLogger m_logger) {
        // Returns the old logger so a caller can put it back later; passing null disables logging
        // for all instances.
        CommonLogger logger = JsonPathHandler.m_logger;
        JsonPathHandler.m_logger = m_logger;
        return(logger);
    }

    /**
     * Gets the logger for the objects in this container.
     * @return The current logger, if any.
     */
    public static CommonLogger getLogger() {
        return(m_logger);
    }

    private void dump(String strMethod, String strValue, JsonPath prevPath, JsonPath curPath, JsonPathConsumer consumer) {
        // The line is built only when a logger is set and trace logging is on, so untraced parsing
        // pays nothing for it.
        if(null != getLogger() && getLogger().isLoggableTrace()) {
            StringBuilder sbReturn = new StringBuilder(128);
            sbReturn.append(strMethod).append(" ");
            if(null != prevPath) {
                sbReturn.append("Prev: ").append(prevPath.toString()).append(" ");
            }
            if(null != curPath) {
                sbReturn.append("Cur: ").append(curPath.toString()).append(" ");
            }
            // An empty or undefined value gets no "V:" part at all, so there is nothing to mask.
            if(StringUtil.isDefined(strValue)) {
                if(null != m_lSensitivePaths) {
                    Iterator<JsonPath> it = m_lSensitivePaths.iterator();
                    while(it.hasNext()) {
                        JsonPath sensitiveMaybe = it.next();
                        // The value is masked if either the previous or the current path contains
                        // any sensitive path; later matches write the same mask again.
                        if((null != prevPath && prevPath.contains(sensitiveMaybe)) ||
                           (null != curPath && curPath.contains(sensitiveMaybe))) {
                            strValue = "*******";
                        }
                    }
                }

                sbReturn.append("V: ").append(strValue).append(" ");
            }
            if(null != consumer) {
                sbReturn.append("C: ").append(consumer.getClass().getSimpleName());
            }
            getLogger().logTrace(sbReturn.toString());
        }
    }

    /**
     * Lists each path in the given deque on its own line, in the deque's iteration order; a null
     * deque gives an empty string.
     */
    public String dump(Deque<JsonPath> path) {
        StringBuilder sbReturn = new StringBuilder();

        if(null != path) {
            Iterator<JsonPath> it = path.iterator();
            while(it.hasNext()) {
                JsonPath curPath = it.next();
                sbReturn.append(curPath).append("\n");
            }
        }

        return(sbReturn.toString());
    }
}
