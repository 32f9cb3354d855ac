package internal.atlaslite.jcce.i18n.resources.localization;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.json.HasToResponseTypes;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * Loggable message.
 */

public class LoggableMessage
    implements HasBuildString,
               HasToResponseTypes
{
    /** Implementation class names */
    private static final Collection<? extends String> IMPL_CLASS_NAMES =
        Collections.singleton(LoggableMessage.class.getName());
    /** Message text */
    private final String m_message;
    /** Level */
    private final Level m_level;
    /** Caller info */
    private final StackUtil.CallerInfo m_callerInfo;
    /** Correlation Id */
    private String m_correlationId;

    /**
     * Construct {@code LoggableMessage} through pass-through constructor.
     * @see LoggableMessage#LoggableMessage(java.lang.String, java.util.logging.Level,
     * java.util.Collection)
     */
    public LoggableMessage(final String message,
                           final Level level)
    {
        // The null third argument is cast so the call binds to the Collection constructor rather
        // than the boolean one; only this class is then excluded when finding the caller.
        this(message, level, (Collection<String>)null);
    }

    /**
     * Construct a {@code LoggableMessage}.
     * <p>
     * This alternative construction 'mode' is intended to be used when a
     * Throwable has been caught and needs to be logged - since fromExceptionOrErrorCatch
     * will automatically determine the caller info from existing stack trace
     * data.
     * @param message The message.
     * @param level The level.
     */
    LoggableMessage(
        final String message,
        final Level level,
        final boolean fromExceptionOrErrorCatch)
    {
        final StackUtil.CallerInfo callerInfo;
        if (fromExceptionOrErrorCatch) {
            // A caught Throwable already carries the stack of the failing code, so the caller is
            // taken from it rather than from the current call stack.
            callerInfo = StackUtil.getThrowerInformation();
        } else {
            // Only this class is skipped here, so any wrapper that calls this constructor will
            // itself be reported as the caller.
            callerInfo = StackUtil.getCallerInformation(IMPL_CLASS_NAMES);
        }
        m_callerInfo = callerInfo;
        m_message = message;
        m_level = level;
        // Every new message gets a fresh random correlation Id, which setCorrelationId can later
        // replace.
        m_correlationId = UUIDFactory.newRandomUUID();
    }

    /**
     * Construct a {@code LoggableMessage}.
     * @param excludeClassNames Names of classes to exclude from call stack when
     * determining the caller info.
     */
    LoggableMessage(
        final String message,
        final Level level,
        final Collection<? extends String> excludeClassNames)
    {
        // Initialise collection to exclude stack entries for.
        final Collection<String> excludeNames = new ArrayList<String>();
        // Add classes from the excluded names.
        excludeNames.add(this.getClass().getName());
        // This class name is always added first, so a null or empty exclusion list still skips
        // frames inside LoggableMessage; duplicates in the list are kept as given.
        if (!CollectionUtil.isEmpty(excludeClassNames)) {
            // Callers such as LoggableMessageBuilder pass their own class names here, so the
            // reported caller is the first frame outside both.
            excludeNames.addAll(excludeClassNames);
        }
        // Cache caller info.
        m_callerInfo = StackUtil.getCallerInformation(excludeNames);
        // Cache message.
        m_message = message;
        // Cache level.
        m_level = level;
        // Initialise correlation Id.
        m_correlationId = UUIDFactory.newRandomUUID();
    }

    /**
     * Construct a {@code LoggableMessage}.
     */
    public LoggableMessage(final LoggableMessage message)
    {
        // The copy shares the caller info object and keeps the correlation Id, so the copy and the
        // original compare equal and log under the same Id.
        m_message = message.getRawMessage();
        m_level = message.getLevel();
        m_callerInfo = message.getCallerInfo();
        m_correlationId = message.getCorrelationId();
    }

    /**
     * Construct a {@code LoggableMessage}.
     */
    public LoggableMessage(final Element element)
    {
        // Text.
        String message = XMLUtil.getText(element);
        // Text is stored Base64-encoded UTF-8 by toXML and toXmlConcise, so it is decoded here; a
        // missing text leaves the message null.
        if (null != message) {
            message = StringUtil.toUTF8String(Base64Util.decode(message));
        }
        m_message = message;
        // Caller info; missing attributes, as written for caller info that is not valid, read
        // back as StackUtil's "Unknown" fallback with line 0, which is not valid either.
        m_callerInfo =
            StackUtil.newCallerInfo(XMLUtil.getAttributeNS(element,
                                                              Namespace.NULL,
                                                              JAVACLASS_ATTRIBUTE,
                                                              "Unknown"),
                                     XMLUtil.getAttributeNS(element,
                                                              Namespace.NULL,
                                                              JAVAMETHOD_ATTRIBUTE,
                                                              "Unknown"),
                                     null,
                                     XMLUtil.getAttributeNS(element,
                                                              Namespace.NULL,
                                                              JAVALINENUMBER_ATTRIBUTE));
        // Correlation Id.
        m_correlationId =
            XMLUtil.getAttributeNS(element,
                                     Namespace.NULL,
                                     CORRELATION_ATTRIBUTE);
        // Level.
        int levelInt = XMLUtil.getIntegerAttributeNS(element,
                                                        Namespace.NULL,
                                                        LEVEL_ATTRIBUTE,
                                                        Level.OFF.intValue());
        // A missing level attribute defaults to Level.OFF. Parsing the integer string maps a
        // standard value back to its named level, e.g. 1000 gives SEVERE, while a non-standard
        // number gives a level with that value.
        m_level = Level.parse("" + levelInt);
    }

    /**
     * Get raw string message.
     * <p>
     * E.g. NB {@link #getFormattedMessage(int, java.lang.String)}, which also
     * incorporates other information.
     */
    protected String getRawMessage()
    {
        return m_message;
    }

    /**
     * Get the message.
     */
    public String getUnformattedMessage()
    {
        return getRawMessage();
    }

    /**
     * Get the formatted message.
     * @param indentLevel The number of levels of indentation.
     * @param newLine The new line.
     */
    public String getFormattedMessage(final int indentLevel,
                                      final String newLine)
    {
        // 512 is only the starting capacity; the builder grows for longer text.
        final StringBuilder fm = new StringBuilder(512);
        final String ind = StringUtil.getSpaces(indentLevel);
        // Level.
        fm.append(ind).append("Level: ").append(m_level.toString()).append(newLine);
        // The actual code reference - if it's available.
        if ((null != m_callerInfo) &&
            m_callerInfo.isValid())
        {
            // Output takes the form "Code: com.x.Foo.bar() [42]"; class or method is left out when
            // undefined, but the line number is always written.
            fm.append(ind).append("Code: ");
            // Class name.
            if (StringUtil.isDefined(m_callerInfo.getClassName()))
            {
                fm.append(m_callerInfo.getClassName());
            }
            // Method name.
            if (StringUtil.isDefined(m_callerInfo.getMethodName()))
            {
                fm.append('.').append(m_callerInfo.getMethodName()).append("()");
            }
            // Line number.
            fm.append(" [").append(m_callerInfo.getLineNumber()).append("]").
               append(newLine);
        }
        // Thread name.
        fm.append(ind).append("Thread: ").append(m_callerInfo.getThreadName()).
           append(newLine);
        // Correlation Id.
        if (StringUtil.isDefined(m_correlationId))
        {
            fm.append(ind).append("Correlation Id: ").append(m_correlationId).append(newLine);
        }
        // The actual text.
        fm.append(ind).append("Text: ");
        if (StringUtil.isDefined(m_message)) {
            fm.append(m_message);
            // A newline is added only when the text does not already end with one, so text ending
            // in newLine is not followed by a blank line.
            if (!m_message.endsWith(newLine)) {
                fm.append(newLine);
            }
        }
        return fm.toString();
    }

    /**
     * Get the formatted message.
     * @param newLine The new line.
     */
    public String getFormattedMessage(final String newLine)
    {
        return getFormattedMessage(0, newLine);
    }

    /**
     * Get Java level.
     */
    public Level getLevel()
    {
        return m_level;
    }

    /**
     * Is this message loggable at supplied level?
     * @param level Level.
     */
    public boolean isLoggableAt(final Level level)
    {
        // Higher Level values are more severe, so a SEVERE (1000) message is loggable at a WARNING
        // (900) threshold, but not the other way round.
        return getLevel().intValue() >= level.intValue();
    }

    /**
     * Get the caller info.
     */
    public StackUtil.CallerInfo getCallerInfo()
    {
        return m_callerInfo;
    }

    /**
     * Get java class fully qualified class name.
     */
    protected String getJavaClass()
    {
        return m_callerInfo.getClassName();
    }

    /**
     * Get java source method name.
     */
    protected String getJavaMethod()
    {
        return m_callerInfo.getMethodName();
    }

    /**
     * Get java source line number.
     */
    protected String getJavaLineNumber()
    {
        // These accessors read caller info without a null check, so they require it to be present.
        return Integer.toString(m_callerInfo.getLineNumber());
    }

    /**
     * Get java thread name.
     */
    protected String getThreadName()
    {
        return m_callerInfo.getThreadName();
    }

    /**
     * Set/override the correlation Id that has been auto-assigned on
     * construction.
     */
    public void setCorrelationId(final String correlationId)
    {
        // Null or empty is accepted; the serialisers and getFormattedMessage then leave the
        // correlation Id out.
        this.m_correlationId = correlationId;
    }

    /**
     * Get the correlation id.
     */
    public String getCorrelationId()
    {
        return m_correlationId;
    }

    /**
     * does message exist?
     */
    public boolean messageExists()
    {
        return (StringUtil.isDefined(m_message));
    }

    /** XML name for element. */
    public static final String LOGGABLEMESSAGE_ELEMENT = "LOGM";
    /** Attribute level */
    private static final String LEVEL_ATTRIBUTE = "l";
    /** Attribute javaclass */
    private static final String JAVACLASS_ATTRIBUTE = "jc";
    /** Attribute javamethod */
    private static final String JAVAMETHOD_ATTRIBUTE = "jm";
    /** Attribute javalinenumber */
    private static final String JAVALINENUMBER_ATTRIBUTE = "jl";
    /** Attribute threadname */
    private static final String THREADNAME_ATTRIBUTE = "t";
    /** Attribute correlation Id */
    private static final String CORRELATION_ATTRIBUTE = "c";

    /**
     * Get native XML.
     * <pre>
     * <LOGM l=level jc=javaclass jm=javamethod jl=javalinenumber t=threadName c=correlation>...</LOGM>
     * </pre>
     */
    public Element toXML(final Element parent) throws Exception
    {
        // The parent is returned rather than the new child element, unlike toXmlConcise.
        toXML(parent, LOGGABLEMESSAGE_ELEMENT);
        return parent;
    }

    /**
     * Get concise native XML.
     */
    public Element toXmlConcise(final Element parent)
    {
        final Element messageElement =
            XMLUtil.appendChildNS(parent,
                                    Namespace.NULL,
                                    LOGGABLEMESSAGE_ELEMENT);
        // Text.
        if (StringUtil.isDefined(m_message)) {
            // Text is Base64-encoded UTF-8 so any characters survive as element text; the Element
            // constructor reverses this.
            XMLUtil.setText(messageElement,
                              Base64Util.encode(StringUtil.toUTF8Bytes(m_message)));
        }
        // Level
        if (null != m_level) {
            // The level is written as its integer value, e.g. "900" for WARNING, which the Element
            // constructor parses back.
            XMLUtil.setAttributeNS(messageElement,
                                     Namespace.NULL,
                                     LEVEL_ATTRIBUTE,
                                     "" + m_level.intValue());
        }
        // Caller info.
        if (getCallerInfo().isValid())
        {
            XMLUtil.setAttributeNS(messageElement,
                                     Namespace.NULL,
                                     JAVACLASS_ATTRIBUTE,
                                     getCallerInfo().getClassName());
            XMLUtil.setAttributeNS(messageElement,
                                     Namespace.NULL,
                                     JAVAMETHOD_ATTRIBUTE,
                                     getCallerInfo().getMethodName());
            XMLUtil.setAttributeNS(messageElement,
                                     Namespace.NULL,
                                     JAVALINENUMBER_ATTRIBUTE,
                                     Integer.toString(getCallerInfo().getLineNumber()));
            XMLUtil.setAttributeNS(messageElement,
                                     Namespace.NULL,
                                     THREADNAME_ATTRIBUTE,
                                     getCallerInfo().getThreadName());
        }
        // Correlation Id.
        if (StringUtil.isDefined(m_correlationId))
        {
            XMLUtil.setAttributeNS(messageElement,
                                     Namespace.NULL,
                                     CORRELATION_ATTRIBUTE,
                                     m_correlationId);
        }
        return messageElement;
    }


    /**
     * Get native XML.
     * <pre>
     * <elementName l=level jc=javaclass jm=javamethod jl=javalinenumber t=threadName c=correlation>...</elementName>
     * </pre>
     */
    @Deprecated
    protected Element toXML(final Element parent,
                            final String elementName)
        throws Exception
    {
        // This writes the same attributes as toXmlConcise but under a caller-chosen element name.
        final Element messageElement =
            XMLUtil.appendChildNS(parent,
                                    Namespace.NULL,
                                    elementName);
        // Text.
        if (StringUtil.isDefined(m_message)) {
            XMLUtil.setText(messageElement,
                              Base64Util.encode(StringUtil.toUTF8Bytes(m_message)));
        }
        // Level
        if (null != m_level) {
            XMLUtil.setAttributeNS(messageElement,
                                     Namespace.NULL,
                                     LEVEL_ATTRIBUTE,
                                     "" + m_level.intValue());
        }
        // Caller info.
        if (getCallerInfo().isValid())
        {
            XMLUtil.setAttributeNS(messageElement,
                                     Namespace.NULL,
                                     JAVACLASS_ATTRIBUTE,
                                     getCallerInfo().getClassName());
            XMLUtil.setAttributeNS(messageElement,
                                     Namespace.NULL,
                                     JAVAMETHOD_ATTRIBUTE,
                                     getCallerInfo().getMethodName());
            XMLUtil.setAttributeNS(messageElement,
                                     Namespace.NULL,
                                     JAVALINENUMBER_ATTRIBUTE,
                                     Integer.toString(getCallerInfo().getLineNumber()));
            XMLUtil.setAttributeNS(messageElement,
                                     Namespace.NULL,
                                     THREADNAME_ATTRIBUTE,
                                     getCallerInfo().getThreadName());
        }
        // Correlation Id.
        if (StringUtil.isDefined(m_correlationId))
        {
            XMLUtil.setAttributeNS(messageElement,
                                     Namespace.NULL,
                                     CORRELATION_ATTRIBUTE,
                                     m_correlationId);
        }
        return messageElement;
    }

    /** Element name */
    public static final String ELEMENT_SYSTEMEMESSAGE = "SystemMessage";
    /** Level */
    private static final String ATTRIBUTE_LEVEL = "level";
    /** Java class name */
    private static final String ATTRIBUTE_JAVACLASS = "javaClass";
    /** Java method name */
    private static final String ATTRIBUTE_JAVAMETHOD = "javaMethod";
    /** Java line number */
    private static final String ATTRIBUTE_JAVALINENUMBER = "javaLineNumber";
    /** Thread name */
    private static final String ATTRIBUTE_THREADNAME = "threadName";
    /** Correlation Id */
    private static final String ATTRIBUTE_CORRELATION = "correlation";
    /** Message text */
    private static final String ATTRIBUTE_MESSAGE = "message";

    /**
     * Get as XML.
     * @see LoggableMessage#toXML(org.w3c.dom.Element, java.lang.String)
     */
    @Override
    public void toXml(final XMLStreamWriter xsw) throws XMLStreamException
    {
        // The stream format uses readable attribute names and writes the text unencoded, unlike
        // the short names and Base64 of the DOM form.
        final Namespace ns = Namespace.NULL;
        // Level.
        XMLUtil.setAttributeNS(xsw, ns, ATTRIBUTE_LEVEL, m_level.toString());
        // The actual code reference - if it's available.
        if ((null != m_callerInfo) &&
            m_callerInfo.isValid())
        {
            // Class name.
            if (StringUtil.isDefined(m_callerInfo.getClassName()))
            {
                XMLUtil.setAttributeNS(xsw, ns, ATTRIBUTE_JAVACLASS, m_callerInfo.getClassName());
            }
            // Method name.
            if (StringUtil.isDefined(m_callerInfo.getMethodName()))
            {
                XMLUtil.setAttributeNS(xsw, ns, ATTRIBUTE_JAVAMETHOD, m_callerInfo.getMethodName());
            }
            // Line number.
            XMLUtil.setAttributeNS(xsw, ns, ATTRIBUTE_JAVALINENUMBER, "" + m_callerInfo.getLineNumber());
            // Thread name.
            XMLUtil.setAttributeNS(xsw, ns, ATTRIBUTE_THREADNAME, m_callerInfo.getThreadName());
        }
        // Correlation Id.
        if (StringUtil.isDefined(m_correlationId))
        {
            XMLUtil.setAttributeNS(xsw, ns, ATTRIBUTE_CORRELATION, m_correlationId);
        }
        // The actual text.
        if (StringUtil.isDefined(m_message)) {
            // Character content is written after all attributes, since a stream writer accepts
            // attributes only before any content.
            xsw.writeCharacters(m_message);
        }
    }

    /**
     * Get as JSON.
     * @see JSONHandler
     */
    @Override
    public void toJson(final JSONHandler jh)
        throws IOException
    {
        jh.startObject();
        // Level.
        JSONUtils.value(jh, ATTRIBUTE_LEVEL, m_level.toString());
        // The actual code reference - if it's available.
        if ((null != m_callerInfo) &&
            m_callerInfo.isValid())
        {
            // Class name.
            if (StringUtil.isDefined(m_callerInfo.getClassName()))
            {
                JSONUtils.value(jh, ATTRIBUTE_JAVACLASS, m_callerInfo.getClassName());
            }
            // Method name.
            if (StringUtil.isDefined(m_callerInfo.getMethodName()))
            {
                JSONUtils.value(jh, ATTRIBUTE_JAVAMETHOD, m_callerInfo.getMethodName());
            }
            // Line number.
            JSONUtils.value(jh, ATTRIBUTE_JAVALINENUMBER, Integer.valueOf(m_callerInfo.getLineNumber()));
            // Thread name.
            JSONUtils.value(jh, ATTRIBUTE_THREADNAME, m_callerInfo.getThreadName());
        }
        // Correlation Id.
        if (StringUtil.isDefined(m_correlationId))
        {
            JSONUtils.value(jh, ATTRIBUTE_CORRELATION, m_correlationId);
        }
        // The actual text.
        if (StringUtil.isDefined(m_message)) {
            JSONUtils.value(jh, ATTRIBUTE_MESSAGE, m_message);
        }
        jh.endObject();
    }

    /**
     * Get as text.
     */
    @Override
    public String toText()
    {
        return toText(0);
    }

    /**
     * Get as text with desired level of indentation.
     */
    public String toText(final int indentLevel)
    {
        final StringBuilder sbf = new StringBuilder(512);
        // Content is indented one level deeper than indentLevel, matching buildString.
        sbf.append(getFormattedMessage(indentLevel + 1, "\n"));
        // A line terminator is appended only when the formatted text lacks one, so the result
        // always ends with a line break.
        if (!StringUtil.terminatedByCrLf(sbf))
        {
            sbf.append("\n");
        }
        return sbf.toString();
    }

    /**
     * Build string.
     */
    @Override
    public StringBuilder buildString(final StringBuilder sbf,
                                     final int indentLevel)
    {
        // The class header is written at indentLevel, with the message fields one level below it.
        StringUtil.toStringSimpleClass(sbf, this, indentLevel);
        sbf.append(getFormattedMessage(indentLevel + 1, "\n"));
        if (!StringUtil.terminatedByCrLf(sbf))
        {
            sbf.append("\n");
        }
        return sbf;
    }

    /**
     * Get as string with desired level of indentation.
     */
    public final String toString(final int indentLevel)
    {
        return buildString(new StringBuilder(), indentLevel).toString();
    }

    /**
     * (Weak) Equals.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj instanceof LoggableMessage)
        {
            // Equality uses text, level and caller info only; the correlation Id is ignored, so
            // messages with different Ids can be equal. hashCode uses the same three fields so it
            // stays consistent with this.
            return (StringUtil.areReferencesEqual(this.getRawMessage(),
                                                  ((LoggableMessage)obj).getRawMessage()) &&
                    ObjectUtil.areReferencesEqual(this.getLevel(),
                                                  ((LoggableMessage)obj).getLevel()) &&
                    ObjectUtil.areReferencesEqual(this.getCallerInfo(),
                                                  ((LoggableMessage)obj).getCallerInfo()));
        }
        else
        {
            return false;
        }
    }

    /**
     * hashCode.
     * <p>
     * Uses message text, level and caller info.
     */
    @Override
    public int hashCode()
    {
        // Initialise.
        int hash = 0;
        // Add hash for message text.
        hash = HashCodeUtil.hash(hash, getRawMessage());
        // Add hash for level.
        hash = HashCodeUtil.hash(hash, getLevel());
        // Add hash for caller info.
        hash = HashCodeUtil.hash(hash, getCallerInfo());
        return hash;
    }
}
