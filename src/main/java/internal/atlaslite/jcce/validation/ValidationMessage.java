/*
 * Represents one validation finding: a severity level, a non-empty context path, a message text
 * and optional typed extra data. The path is joined with '/' for text, JSON and XML output.
 * Equality and hashing use only the level, the joined path and the text, so data and any cause are
 * left out. Static factories and two constructor argument orders build new messages, and the copy
 * constructors can change the level of an existing one.
 */
package internal.atlaslite.jcce.validation;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.json.HasToResponseTypes;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class ValidationMessage implements HasBuildString, HasToResponseTypes {
    /**
     * Severity levels whose toString gives a capitalized display word, used in text, JSON and XML
     * output.
     */
    public static enum Level {
        ERROR("Error"),
        WARNING("Warning"),
        INFORMATION("Information");

        private final String m_msg;

        Level(String msg) {
            m_msg = msg;
        } // ctor

        @Override
        public String toString() {
            return m_msg;
        } // toString()
    }

    /**
     * ERROR maps to SEVERE, WARNING maps to WARNING, and INFORMATION falls through to the default,
     * INFO.
     */
    public java.util.logging.Level getJavaUtilLoggingLevel() {
        switch (getLevel()) {
            case ERROR:
                return java.util.logging.Level.SEVERE;
            case WARNING:
                return java.util.logging.Level.WARNING;
            default:
                return java.util.logging.Level.INFO;
        } // switch
    } // getJavaUtilLoggingLevel()

    public static ValidationMessage error(Collection<? extends String> context, String message) {
        return new ValidationMessage(context, Level.ERROR, message);
    } // error()

    public static ValidationMessage warning(Collection<? extends String> context, String message) {
        return new ValidationMessage(context, Level.WARNING, message);
    } // warning()

    public static ValidationMessage information(Collection<? extends String> context, String message) {
        return new ValidationMessage(context, Level.INFORMATION, message);
    } // information()

    private final Collection<? extends String> m_context;
    private final String m_message;
    /**
     * Extra values by key. It stays null until putData stores the first value or a copy
     * constructor copies the source's map.
     */
    private Map<String, Object> m_data;
    private final Level m_level;
    private static final String TAG_NAME = "ValidationMessage";
    private static final String ATTR_SEVERITY = "Severity";
    private static final String ATTR_MESSAGE = "Message";
    private static final String ATTR_CONTEXT = "Context";

    /**
     * A null or empty context, or a null message, throws IllegalArgumentException. A null level
     * becomes INFORMATION. The context collection is kept as passed.
     */
    public ValidationMessage(Collection<? extends String> context, String message, Level level) {
        if (context == null || context.isEmpty()) {
            throw new IllegalArgumentException("Context may not be null");
        } // if

        if (message == null) {
            throw new IllegalArgumentException("Message may not be null");
        } // if

        m_context = context;
        m_message = message;
        m_level = (level != null) ? level : Level.INFORMATION;
    } // ctor

    public ValidationMessage(ValidationMessage rhs) {
        this(rhs, rhs.getLevel());
    } // ctor

    /**
     * Copies the context into a new list and the data map into a new map that shares the same
     * values. A null level keeps the source's level. Called directly, it yields a plain
     * ValidationMessage whose getCause returns null even when the source carried a cause.
     */
    public ValidationMessage(ValidationMessage other, Level level) {
        m_context = new ArrayList<>(other.getContext());
        m_message = other.getMessage();
        m_level = (level != null) ? level : other.getLevel();
        if (other.m_data != null) {
            m_data = new HashMap<>(other.m_data);
        } // if
    } // ctor

    /**
     * Same as the primary constructor with level and message swapped. The static factories use
     * this order.
     */
    public ValidationMessage(Collection<? extends String> context, Level level, String message) {
        this(context, message, level);
    } // ctor

    public Collection<? extends String> getContext() {
        return m_context;
    } // getContext()

    public String getMessage() {
        return m_message;
    } // getMessage()

    public Level getLevel() {
        return m_level;
    } // getLevel()

    /**
     * Base messages have no cause; ValidationMessageWithCause overrides this.
     */
    public Throwable getCause() {
        return null;
    } // getCause()

    public boolean isError() {
        return getLevel() == Level.ERROR;
    } // isError()

    public boolean isWarning() {
        return getLevel() == Level.WARNING;
    } // isWarning()

    public boolean isInformation() {
        return getLevel() == Level.INFORMATION;
    } // isInformation()

    /**
     * Joins context items with '/': ["config", "port"] gives "config/port", and a single item is
     * written on its own.
     */
    private void appendContext(StringBuilder builder) {
        boolean first = true;
        for (String item : getContext()) {
            if (!first) {
                builder.append('/');
            } // if
            builder.append(item);
            first = false;
        } // for
    } // appendContext()

    private String buildContext() {
        StringBuilder tempBuilder = new StringBuilder(256);
        appendContext(tempBuilder);
        return tempBuilder.toString();
    } // buildContext()

    /**
     * Stores the value only when StringUtil.isDefined accepts the key and the value is not null;
     * otherwise the call does nothing. A second put with the same key replaces the earlier value.
     */
    public <T> void putData(String key, T data) {
        if (StringUtil.isDefined(key) && data != null) {
            if (m_data == null) {
                m_data = new HashMap<>(CollectionUtil.getHashInitialCapacity(2));
            } // if

            m_data.put(key, data);
        } // if
    } // putData()

    /**
     * Returns the stored value only when it is an instance of clazz, otherwise null. For example,
     * an Integer stored under "n" is returned for Number.class but gives null for String.class. A
     * null clazz or a missing key also gives null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData(String key, Class<? extends T> clazz) {
        Object result = null;
        if (m_data != null && clazz != null) {
            Object trial = m_data.get(key);
            if (trial != null && clazz.isAssignableFrom(trial.getClass())) {
                result = trial;
            } // if
        } // if

        return (T)result;
    } // getData()

    /**
     * Compares level, joined context and text. Because context is compared after joining, ["a/b"]
     * equals ["a", "b"]. Data and cause play no part, so a message with a cause can equal one
     * without.
     */
    public boolean equals(Object rhs) {
        if (this == rhs) {
            return true;
        } // if

        if (rhs instanceof ValidationMessage) {
            ValidationMessage castRhs = (ValidationMessage)rhs;
            return getLevel() == castRhs.getLevel() && StringUtil.areReferencesEqual(buildContext(), castRhs.buildContext())
                && StringUtil.areReferencesEqual(getMessage(), castRhs.getMessage());
        } // if

        return false;
    } // equals()

    /**
     * Hashes the same three values that equals compares, so equal messages produce equal hashes.
     */
    public int hashCode() {
        int result = 0;
        result = HashCodeUtil.hash(result, getLevel());
        result = HashCodeUtil.hash(result, buildContext());
        result = HashCodeUtil.hash(result, getMessage());
        return result;
    } // hashCode()

    /**
     * toString is final, so text output always comes from buildString at indent 0. toText returns
     * the same string.
     */
    @Override
    public final String toString() {
        return buildString(new StringBuilder(256), 0).toString();
    } // toString()

    //builds a multiline representation of the message
    @Override
    public StringBuilder buildString(StringBuilder builder, int indentationLevel) {
        // Writes the level label at the given indent, then the joined context and, on the next
        // line, the message, both one indent deeper. Returns the same builder so callers can keep
        // appending.
        StringUtil.label(builder, getLevel().toString(), indentationLevel);
        builder.append(StringUtil.getIndent(indentationLevel + 1));
        appendContext(builder);
        builder.append('\n').append(StringUtil.getIndent(indentationLevel + 1));
        StringUtil.appendWithIndent(builder, getMessage(), indentationLevel + 1);

        return builder;
    } // buildString()

    @Override
    public void toJson(final JSONHandler handler) throws IOException {
        // Writes a JSON object with Severity, Message and Context members; the data map is not
        // written.
        handler.startObject();
        JSONUtils.value(handler, ATTR_SEVERITY, getLevel().toString());
        JSONUtils.value(handler, ATTR_MESSAGE, getMessage());
        JSONUtils.value(handler, ATTR_CONTEXT, buildContext());
        handler.endObject();
    } // toJson()

    public String toText() {
        return toString();
    } // toText()

    @Override
    public void toXml(XMLStreamWriter xsw) throws XMLStreamException {
        // Writes one empty ValidationMessage element with no namespace, whose three attributes
        // mirror the JSON members.
        XMLUtil.startElementNS(xsw, Namespace.NULL, TAG_NAME);
        XMLUtil.setAttributeNS(xsw, Namespace.NULL, ATTR_SEVERITY, getLevel().toString());
        XMLUtil.setAttributeNS(xsw, Namespace.NULL, ATTR_MESSAGE, getMessage());
        XMLUtil.setAttributeNS(xsw, Namespace.NULL, ATTR_CONTEXT, buildContext());
        XMLUtil.endElementNS(xsw);
    } // toXml()
}
