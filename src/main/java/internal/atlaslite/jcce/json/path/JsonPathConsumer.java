package internal.atlaslite.jcce.json.path;

import internal.atlaslite.jcce.interfaces.base.HasTaggedSet;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This provides hooks that a using API or service can operate over as JSONHandler
 * events are received.
 */
public abstract class JsonPathConsumer {
    public enum VALUE_TYPE {STRING, NUMBER, BOOLEAN, NULL};

    private boolean m_bUsed = false;
    private Map<JsonPath, ConsumerDescriptor> m_mapConsumers = new HashMap<JsonPath, ConsumerDescriptor>();
    private JsonPath m_basePath;
    private HasTaggedSet m_baseObject;
    private JsonPathMatcher m_matcher;
    /**
     * Random per-instance identifier, so two consumers of the same class can be told apart in
     * diagnostics.
     */
    private String m_strId = UUID.randomUUID().toString();

    public String getId() {
        return m_strId;
    }

    /**
     * Called from the various xxxValue methods to provide storage of the value
     * into a target object's field.
     * @param curPath The current, fully expanded path in the JSON body for 
     * the current value.
     * @param value The value to store
     * @param type The type of value.
     * @throws JsonPathNoSuchElementException If the requested value cannot be matched
     * on the path, this will be thrown.
     * @throws IOException If the base path or base object is missing
     */
    public void setValue(
        JsonPath curPath, 
        String value, 
        VALUE_TYPE type)
        throws IOException,
            JsonPathNoSuchElementException {
        // Both the base path and the base object must be set before the first value arrives. This
        // check runs before the matcher is built, so a misconfigured consumer fails with
        // IOException instead of a NullPointerException.
        if(null == m_basePath) {
            throw new IOException("Missing base path in "+getClass().getName());
        }
        if(null == m_baseObject) {
            throw new IOException("Missing base object in "+getClass().getName());
        }
        // The matcher is built lazily on the first stored value and then reused. A later
        // setBasePath call therefore does not affect matching once a value has been stored.
        if(null == m_matcher) {
            m_matcher = new JsonPathMatcher(
                JsonPathMatcher.METHOD.MANUAL,
                this,
                new JsonPathMatcherEntry(
                    m_basePath,
                    1));
        }
        // Matching runs before storing. When the path does not fit the base path, match throws
        // JsonPathNoSuchElementException and nothing is written to the base object.
        m_matcher.match(curPath);
        // The field key is the name of the last path segment only. For example, "{"a":{"b":1}}"
        // stores under "b", not "a.b", so equal names at different depths map to the same key.
        m_baseObject.set(curPath.getTail().getName(), value);
    }

    /**
     * This is used to return an actual consumer that may receive an event on
     * behalf of the current consumer, allowing a consumer to delegate from one
     * consumer to another or to spawn off a nested consumer.
     * The default implementation returns null.
     * @param curPath The current, full path to which significant events are being produced.
     * @param matchedPath The matched path, representing where this consumer's base JSON
     * context is located relative to the current JSON body in JsonPath form.
     * @return A JsonPathConsumer that should be used to provide the final, ultimate consumption
     * of all events.
     */
    public JsonPathConsumer resolveConsumer(
        JsonPath curPath,
        JsonPath matchedPath) {
        // A null return means no delegate. Callers such as stringValue then call a null reference,
        // so subclasses used through descriptors are expected to override this or supply a
        // consumer through the descriptor.
        return null;
    }

    /**
     * Sets the base path, the path of the object that should be parsed.
     * @param basePath The base path to set.
     */
    public void setBasePath(JsonPath basePath) {
        m_basePath = basePath;
    }

    /**
     * Gets the base path of this consumer, as indicated to the consumer.
     * @return The base path of this consumer.
     */
    public JsonPath getBasePath() {
        return m_basePath;
    }

    /**
     * Sets the base object that this consumer should use.
     * @param baseObject The object to store into.
     */
    public void setBaseObject(HasTaggedSet baseObject) {
        m_baseObject = baseObject;
    }

    /**
     * Documents the fact that this JsonPathConsumer was used already.
     */
    public void markUsed() {
        m_bUsed = true;
    }

    /**
     * Indicates whether this JsonPathConsumer was previously used.
     * @return Whether this JsonPathConsumer was previously used.
     */
    public boolean isUsed() {
        return m_bUsed;
    }

    /**
     * Registers a consumer descriptor for the given path.
     * @param path The path the descriptor handles.
     * @param desc The descriptor to register.
     */
    public void registerJsonPath(JsonPath path, ConsumerDescriptor desc) {
        // Paths act as prefixes (see matchRegisteredConsumerDescriptor). Registering the same path
        // again replaces the earlier descriptor.
        m_mapConsumers.put(path, desc);
    }

    /**
     * Provides a notification of the respective value for the given path,
     * if current path's tail matches the handling tail.
     * @param curPath The current, full path to JsonHandler is rendering.
     * @param value The to-be-set value.
     * @throws IOException  If something is fundamentally wrong with path
     */
    public void stringValue(
        JsonPath curPath, 
        String value) throws IOException {
        // This re-use guard exists only on the value methods. name and the start and end object
        // and array events are still forwarded after markUsed.
        if(isUsed()) {
            throw(new IllegalStateException(reportDisallowedReUse(this.getClass(), 0)));
        }

        // Only the first registered prefix found is used. Iteration order follows the HashMap, so
        // overlapping prefixes have no defined priority.
        JsonPath descPath = matchRegisteredConsumerDescriptor(curPath);
        if(null != descPath) {
            ConsumerDescriptor desc = m_mapConsumers.get(descPath);
            // When the descriptor forwards, the event is consumed here and this consumer's own
            // setValue is skipped. That happens even when the resolved consumer is this instance,
            // which prevents infinite recursion.
            if(desc.isForwardToStringValue() || desc.isForwardToSetValue()) {
                // A consumer already held by the descriptor is preferred. Only when none exists is
                // one resolved, with this instance passed as the parent.
                JsonPathConsumer consumer = desc.getConsumer(descPath, curPath);
                if(null == consumer) {
                    consumer = desc.resolveConsumer(this, descPath, curPath);
                }
                if(consumer != this) {
                    consumer.stringValue(curPath, value);
                }
                return;
            }
        }
        // A path that does not match is logged as a warning and does not abort the parse. Only a
        // missing base path or base object propagates, as IOException.
        try {
            setValue(curPath, value, VALUE_TYPE.STRING);
        } catch(JsonPathNoSuchElementException jpnsee) {
            reportExpectedPathNotFound(jpnsee);
        }
    }

    /**
     * Provides a notification of the respective value for the given path,
     * if current path's tail matches the handling tail.
     * @param curPath The current, full path to JsonHandler is rendering.
     * @param chars The to-be-set value.
     * 
     * @throws IOException  If something is fundamentally wrong with path
     */
    public void stringValue(
        JsonPath curPath, 
        char[] chars) throws IOException {
        if(isUsed()) {
            throw(new IllegalStateException(reportDisallowedReUse(this.getClass(), 0)));
        }

        JsonPath descPath = matchRegisteredConsumerDescriptor(curPath);
        if(null != descPath) {
            ConsumerDescriptor desc = m_mapConsumers.get(descPath);
            if(desc.isForwardToStringValue() || desc.isForwardToSetValue()) {
                JsonPathConsumer consumer = desc.getConsumer(descPath, curPath);
                if(null == consumer) {
                    consumer = desc.resolveConsumer(this, descPath, curPath);
                }
                if(consumer != this) {
                    consumer.stringValue(curPath, chars);
                }
                return;
            }
        }

        try {
            // The char array is turned into a String here, so the stored value does not depend on
            // later changes to the caller's buffer.
            setValue(
                curPath, 
                new String(chars), 
                VALUE_TYPE.STRING);
        } catch(JsonPathNoSuchElementException jpnsee) {
            reportExpectedPathNotFound(jpnsee);
        }
    }

    /**
     * Provides a notification of the respective value for the given path,
     * if current path's tail matches the handling tail.
     * @param curPath The current, full path to JsonHandler is rendering.
     * @param value The to-be-set value.
     * @throws IOException  If something is fundamentally wrong with path
     */
    public void numberValue(
        JsonPath curPath, 
        String value) 
        throws IOException {
        if(isUsed()) {
            throw(new IllegalStateException(reportDisallowedReUse(this.getClass(), 0)));
        }

        JsonPath descPath = matchRegisteredConsumerDescriptor(curPath);
        if(null != descPath) {
            ConsumerDescriptor desc = m_mapConsumers.get(descPath);
            // Numbers are handled as their text form from the parser. No numeric conversion takes
            // place, so precision and formatting pass through unchanged.
            if(desc.isForwardToNumberValue() || desc.isForwardToSetValue()) {
                JsonPathConsumer consumer = desc.getConsumer(descPath, curPath);
                if(null == consumer) {
                    consumer = desc.resolveConsumer(this, descPath, curPath);
                }
                if(consumer != this) {
                    consumer.numberValue(curPath, value);
                }
                return;
            }
        }

        try {
            setValue(curPath, value, VALUE_TYPE.NUMBER);
        } catch(JsonPathNoSuchElementException jpnsee) {
            reportExpectedPathNotFound(jpnsee);
        }
    }

    /**
     * Provides a notification of the respective value for the given path,
     * if current path's tail matches the handling tail.
     * @param curPath The current, full path to JsonHandler is rendering.
     * @param value The to-be-set value.
     * @throws IOException  If something is fundamentally wrong with path
     */
    public void booleanValue(
        JsonPath curPath, 
        boolean value) throws IOException {
        if(isUsed()) {
            throw(new IllegalStateException(reportDisallowedReUse(this.getClass(), 0)));
        }

        JsonPath descPath = matchRegisteredConsumerDescriptor(curPath);
        if(null != descPath) {
            ConsumerDescriptor desc = m_mapConsumers.get(descPath);
            if(desc.isForwardToBooleanValue() || desc.isForwardToSetValue()) {
                JsonPathConsumer consumer = desc.getConsumer(descPath, curPath);
                if(null == consumer) {
                    consumer = desc.resolveConsumer(this, descPath, curPath);
                }
                if(consumer != this) {
                    consumer.booleanValue(curPath, value);
                }
                return;
            }
        }

        try {
            // The boolean is stored as the text "true" or "false".
            setValue(
                curPath, 
                ""+value, 
                VALUE_TYPE.BOOLEAN);
        } catch(JsonPathNoSuchElementException jpnsee) {
            reportExpectedPathNotFound(jpnsee);
        }
    }

    /**
     * Provides a notification of a null value at the given path,
     * if current path's tail matches the handling tail. Unless forwarded,
     * this stores an empty string with the NULL value type.
     * @param curPath The current, full path to JsonHandler is rendering.
     * the value for which is null based on context.
     * @throws IOException  If something is fundamentally wrong with path
     */
    public void nullValue(
        JsonPath curPath
    ) throws IOException {
        if(isUsed()) {
            throw(new IllegalStateException(reportDisallowedReUse(this.getClass(), 0)));
        }

        JsonPath descPath = matchRegisteredConsumerDescriptor(curPath);
        if(null != descPath) {
            ConsumerDescriptor desc = m_mapConsumers.get(descPath);
            if(desc.isForwardToNullValue() || desc.isForwardToSetValue()) {

                // As in the other value methods, nullValue is not called on the consumer when it
                // is this instance.
                JsonPathConsumer consumer = desc.getConsumer(descPath, curPath);
                if(null == consumer) {
                    consumer = desc.resolveConsumer(this, descPath, curPath);
                }
                // The nullValue call happens for either forwarding flag. With
                // isForwardToSetValue set, setValue is also called with an empty string.
                if(consumer != this) {
                    consumer.nullValue(curPath);
                }
                if(desc.isForwardToSetValue()) {
                    try {
                        consumer.setValue(
                            curPath, 
                            "",
                            VALUE_TYPE.NULL);
                    } catch(JsonPathNoSuchElementException jpnsee) {
                        reportExpectedPathNotFound(jpnsee);
                    }
                }
                return;
            }
        }
        try {
            // JSON null is stored as an empty string tagged NULL, so the stored value alone cannot
            // tell it apart from "".
            setValue(
                curPath, 
                "", 
                VALUE_TYPE.NULL);
        } catch(JsonPathNoSuchElementException jpnsee) {
            reportExpectedPathNotFound(jpnsee);
        }
    }

    /**
     * This give the object an opportunity to register the sensitive paths in
     * the JSON context that should not be logged.
     * @return The paths sensitive in this JSON context.
     */
    public List<JsonPath> getSensitive() {
        // The default of null means no paths are masked; JsonPathHandler reads this once, in its
        // constructor.
        return null;
    }

    /**
     * Forwards a name event to the consumer registered for the path,
     * if its descriptor is configured to receive names.
     * @param prevPath The previous JsonPath 
     * @param curPath The fully expanded path of the current item.
     * @param value The name.
     * @throws IOException  If something is fundamentally wrong with path
     */
    public void name(
        JsonPath prevPath, 
        JsonPath curPath, 
        String value) 
        throws IOException {
        // name, start and end events are forwarded only when a descriptor opts in. No value is
        // ever stored for them here.
        JsonPath descPath = matchRegisteredConsumerDescriptor(curPath);
        if(null != descPath) {
            ConsumerDescriptor desc = m_mapConsumers.get(descPath);
            if(desc.isForwardToName()) {
                JsonPathConsumer consumer = desc.getConsumer(descPath, curPath);
                if(null == consumer) {
                    consumer = desc.resolveConsumer(this, descPath, curPath);
                }
                if(consumer != this) {
                    consumer.name(prevPath, curPath, value);
                }
            }
        }
    }

    /**
     * Provides an indication of start objects processed from the JSONHandler.
     * @param prevPath The previous JsonPath 
     * @param curPath The current, fully formed JsonPath that marks the beginning of the object.
     * @throws IOException  If something is fundamentally wrong with path
     */
    public void startObject(
        JsonPath prevPath, 
        JsonPath curPath) throws IOException {
        JsonPath descPath = matchRegisteredConsumerDescriptor(curPath);
        if(null != descPath) {
            ConsumerDescriptor desc = m_mapConsumers.get(descPath);
            if(desc.isForwardToStartObject()) {
                JsonPathConsumer consumer = desc.getConsumer(descPath, curPath);
                if(null == consumer) {
                    consumer = desc.resolveConsumer(this, descPath, curPath);
                }
                // As in name, the event is not forwarded when the consumer is this instance.
                if(consumer != this) {
                    consumer.startObject(prevPath, curPath);
                }
            }
        }
    }
    /**
     * Provides an indication of end objects processed from the JSONHandler.
     * @param prevPath The previous JsonPath 
     * @param curPath The current, fully formed JsonPath that marks the end of the object.
     * @throws IOException  If something is fundamentally wrong with path
     */
    public void endObject(
        JsonPath prevPath, 
        JsonPath curPath) throws IOException {
        JsonPath descPath = matchRegisteredConsumerDescriptor(curPath);
        if(null != descPath) {
            ConsumerDescriptor desc = m_mapConsumers.get(descPath);
            if(desc.isForwardToEndObject()) {
                JsonPathConsumer consumer = desc.getConsumer(descPath, curPath);
                if(null == consumer) {
                    consumer = desc.resolveConsumer(this, descPath, curPath);
                }
                if(consumer != this) {
                    consumer.endObject(prevPath, curPath);
                }
            }
        }
    }
    /**
     * Provides an indication of start array processed from the JSONHandler.
     * @param prevPath The previous JsonPath 
     * @param curPath The current, fully formed JsonPath that marks the beginning of the array.
     * @throws IOException  If something is fundamentally wrong with path
     */
    public void startArray(
        JsonPath prevPath, 
        JsonPath curPath) throws IOException {
        JsonPath descPath = matchRegisteredConsumerDescriptor(curPath);
        if(null != descPath) {
            ConsumerDescriptor desc = m_mapConsumers.get(descPath);
            if(desc.isForwardToStartArray()) {
                JsonPathConsumer consumer = desc.getConsumer(descPath, curPath);
                if(null == consumer) {
                    consumer = desc.resolveConsumer(this, descPath, curPath);
                }
                if(consumer != this) {
                    consumer.startArray(prevPath, curPath);
                }
            }
        }
    }
    /**
     * Provides an indication of end array processed from the JSONHandler.
     * @param prevPath The previous JsonPath 
     * @param curPath The current, fully formed JsonPath that marks the end of the array.
     * @throws IOException  If something is fundamentally wrong with path
     */
    public void endArray(
        JsonPath prevPath, 
        JsonPath curPath) throws IOException {
        JsonPath descPath = matchRegisteredConsumerDescriptor(curPath);
        if(null != descPath) {
            ConsumerDescriptor desc = m_mapConsumers.get(descPath);
            if(desc.isForwardToEndArray()) {
                JsonPathConsumer consumer = desc.getConsumer(descPath, curPath);
                if(null == consumer) {
                    consumer = desc.resolveConsumer(this, descPath, curPath);
                }
                if(consumer != this) {
                    consumer.endArray(prevPath, curPath);
                }
            }
        }
    }

    /**
     * Forwards a value to the given consumer, calling the value method
     * that matches the given type.
     * @param consumer The consumer for which to forward the event.
     * @param curPath The current, full path to JsonHandler is rendering.
     * @param value The to-be-set value.
     * @param type The type of value to set.
     * @throws IOException If the type is null or unknown, or forwarding fails
     */
    public void forward(
        JsonPathConsumer consumer, 
        JsonPath curPath, 
        String value, 
        VALUE_TYPE type)
        throws IOException {
        if(null != type) {
            switch(type) {
                case STRING:
                    consumer.stringValue(curPath, value);
                    break;
                case NUMBER:
                    consumer.numberValue(curPath, value);
                    break;
                case BOOLEAN: {
                    // An undefined or empty value becomes false. Text that cannot be parsed also
                    // falls back to false through the default passed to parseBoolean.
                    boolean bBool = false;
                    if(StringUtil.isDefined(value)) {
                        bBool = StringUtil.parseBoolean(value, false);
                    }
                    consumer.booleanValue(curPath, bBool);
                }
                    break;
                case NULL:
                    consumer.nullValue(curPath);
                    break;

                // This branch is reached only if VALUE_TYPE gains a constant that has no case
                // here.
                default:
                    throw(new IOException("Unknown value type while forwarding: "+type));                
            }
        } else {
            throw(new IOException("Null value type while forwarding"));
        }
    }

    /**
     * This method is used to report an exception relating to JSON expectations
     * on input data.  The logging level used shall be WARNING if logging is enabled.
     * This method can be a no-op in the event no logging is set up for the endpoint.
     * @param consumer The consumer that expected the path.
     * @param curPath The path that was not found.
     * @param matcher The matcher in use.
     */
    public void reportExpectedPathNotFound(
        JsonPathConsumer consumer, 
        JsonPath curPath, 
        JsonPathMatcher matcher) {
        if(null != JsonPathHandler.getLogger() && JsonPathHandler.getLogger().isLoggableWarning()) {
            JsonPathHandler.getLogger().logWarning(
                new JsonPathNoSuchElementException(consumer, curPath, matcher).getMessage());
        }
    }
    /**
     * This method is used to report an exception relating to JSON expectations
     * on input data.  The logging level used shall be WARNING if logging is enabled.
     * This method can be a no-op in the event no logging is set up for the endpoint.
     * @param consumer The consumer that expected the path.
     * @param curPath The path that was not found.
     */
    public void reportExpectedPathNotFound(
        JsonPathConsumer consumer, 
        JsonPath curPath) {
        if(null != JsonPathHandler.getLogger() && JsonPathHandler.getLogger().isLoggableWarning()) {
            JsonPathHandler.getLogger().logWarning(
                new JsonPathNoSuchElementException(consumer, curPath, (JsonPathMatcher)null).getMessage());
        }
    }
    /**
     * This method is used to report an exception relating to JSON expectations
     * on input data.  The logging level used shall be WARNING if logging is enabled.
     * This method can be a no-op in the event no logging is set up for the endpoint.
     * @param jpnsee The exception describing the missing value.
     */
    public void reportExpectedPathNotFound(
        JsonPathNoSuchElementException jpnsee) {
        if(null != JsonPathHandler.getLogger() && JsonPathHandler.getLogger().isLoggableWarning()) {
            JsonPathHandler.getLogger().logWarning(
                jpnsee.getMessage());
        }
    }

    /**
     * Builds a message about re-use of an already used instance and logs it as a warning.
     * @param baseClass The base class that is used in this method call.
     * @param indent The number of chars to indent
     * @return A String describing the error.
     */
    public String reportDisallowedReUse(Class baseClass, int indent) {
        StringBuilder sbReturn = new StringBuilder();
        sbReturn.append(StringUtil.getSpaces(indent));
        sbReturn.append("Cannot re-use a previously executed instance of ")
            .append(baseClass.getName())
            .append(".\n");
        if(null != JsonPathHandler.getLogger() && JsonPathHandler.getLogger().isLoggableWarning()) {
            JsonPathHandler.getLogger().logWarning(
                sbReturn.toString()
                );
        }
        return(sbReturn.toString());
    }
    
    /**
     * Looks for a registered descriptor path that the given JsonPath starts with.
     * If one was found, then it is returned.  Otherwise, null is returned.
     * @param curPath The current path of the given method in which this is matching is
     * taking place.
     * @return The matched JsonPath in the descriptor list.
     */
    private JsonPath matchRegisteredConsumerDescriptor(JsonPath curPath) {
        if(null != curPath) {
            Iterator<JsonPath> it = m_mapConsumers.keySet().iterator();
            while(it.hasNext()) {
                JsonPath pathOfInterest = it.next();
                if(curPath.startsWith(pathOfInterest)) {
                    return(pathOfInterest);
                }
            }
        }
        return(null);
    }
    
    /**
     * This is used in debugging capacities to examine the internal state of the object.
     * @param indent The number of chars to indent
     * @return The state of the handler and the list of paths as Json Paths
     */
    public String toString(int indent) {
        StringBuilder sbReturn = new StringBuilder();
        sbReturn.append(StringUtil.getSpaces(indent)).append(this.getClass().getName()).append("\n");
        sbReturn.append(StringUtil.getSpaces(indent)).append("Base Path: ").append(m_basePath).append("\n");
        if(null != m_baseObject) {
            sbReturn.append(StringUtil.getSpaces(indent)).append("Base Object: ").append(m_baseObject.getClass().getName()).append("\n");
        }
        if(!m_mapConsumers.isEmpty()) {
            sbReturn.append(StringUtil.getSpaces(indent)).append("Subordinate Consumers:\n");
            Iterator<JsonPath> it = m_mapConsumers.keySet().iterator();
            while(it.hasNext()) {
                JsonPath curPath = it.next();
                ConsumerDescriptor desc = m_mapConsumers.get(curPath);
                sbReturn.append(StringUtil.getSpaces(indent+1)).append("Registered Path: ").append(curPath).append("\n");
                // Each descriptor renders its own detail two levels deeper than this consumer, so
                // nested consumers indent progressively.
                sbReturn.append(desc.toString(indent+2));
            }
        }
        return(sbReturn.toString());
    }
}
