package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.w3c.ConfigNamedValues;
import internal.atlaslite.jcce.xml.w3c.ConfigPlugin;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Log plugin configuration.
 */
public class ConfigLogging extends ConfigPlugin {

    /**
     * Serializable form; changing the fields of this class requires a new value.
     */
    public static final long serialVersionUID = 5252009001L;
    private static final String LOGGING_ELEMENT = "Logging";

    /** Type attribute ({@value}). */
    public static final String TYPE_ATTRIBUTE = "type";

    /**
     * Enumeration of logging types.
     */
    public enum LoggingType implements XMLEnum<LoggingType> {
        FILE("file"),
        AUDIT("audit"),
        @Deprecated
        TELEMETRY("telemetry"),
        UNKNOWN("unknown");

        private final String typeString;

        LoggingType(String typeString) {
            this.typeString = typeString;
        }

        @Override
        public String toXml() {
            return typeString;
        }

        @Override
        public LoggingType fromXml(String identifier) {
            // Unknown, undefined or unmatched text maps to UNKNOWN instead of failing; the match
            // ignores case.
            LoggingType type = UNKNOWN;
            if (StringUtil.isDefined(identifier)) {
                for (LoggingType value : values()) {
                    if (value.toXml().equalsIgnoreCase(identifier)) {
                        type = value;
                        break;
                    }
                }
            }
            return type;
        }

        @Override
        public LoggingType[] enumValues() {
            return values();
        }
    }

    private LoggingType m_type;

    {
        // The initializer runs before any constructor body, so the type is never null, even while
        // the superclass constructor is running.
        m_type = LoggingType.UNKNOWN;
    }

    /**
     * Factory method to provide a factory for constructing new instances of the
     * implementing class on-demand from XML document elements of the
     * corresponding type.
     *
     * @param namespace the XML namespace
     * @return the factory
     */
    public static XMLBaseFactory<ConfigLogging> getFactory(
        Namespace namespace) {
        return new XMLBaseFactoryImpl<ConfigLogging>(namespace, LOGGING_ELEMENT) {
            @Override
            public ConfigLogging newInstance(Element element) {
                return new ConfigLogging(element);
            }
        };
    }

    /**
     * Constructor.
     *
     * @param namespace the XML namespace (<strong>not</strong> <code>null</code>)
     * @param id the id
     * @param name the name
     * @param description the description
     * @param type the type
     */
    public ConfigLogging(Namespace namespace, String id, String name,
        String description, LoggingType type) {
        // Delegates with null named values, which the full constructor accepts.
        this(namespace, id, name, description, type, null);
    }

    /**
     * Constructor.
     *
     * @param namespace the XML namespace (<strong>not</strong> <code>null</code>)
     * @param id the id
     * @param name the name
     * @param description the description
     * @param type the type
     * @param namedValues named values (can be <code>null</code>)
     */
    public ConfigLogging(Namespace namespace, String id, String name,
        String description, LoggingType type, ConfigNamedValues namedValues) {
        super(id, name, description, LOGGING_ELEMENT, namespace);
        setType(type);
        setNamedValues(namedValues);
    }

    protected ConfigLogging(Element element) {
        super(element);
        // A missing or unrecognized type attribute becomes UNKNOWN rather than raising an error.
        setType(
            XMLUtil.getEnumAttributeNS(element, Namespace.NULL, TYPE_ATTRIBUTE,
                LoggingType.UNKNOWN));
    }

    /**
     * Get the type.
     *
     * @return the type
     */
    public LoggingType getType() {
        return m_type;
    }

    /**
     * Set the logging type.
     * @param type logging type
     */
    public void setType(LoggingType type) {
        // Null is turned into UNKNOWN, so getType never returns null and the toXml calls below are
        // valid.
        this.m_type = type != null ? type : LoggingType.UNKNOWN;
    }

    /**
     * Determine whether this is a {@link LoggingType#FILE} plugin
     * configuration.
     * @return {@code true} if file type, {@code false} if not
     */
    public boolean isFileType() {
        return getType() == LoggingType.FILE;
    }

    /**
     * Determine whether this is a {@link LoggingType#AUDIT} plugin
     * configuration.
     * @return {@code true} if audit type, {@code false} if not
     */
    public boolean isAuditType() {
        return getType() == LoggingType.AUDIT;
    }

    /**
     * Determine whether this is a {@link LoggingType#TELEMETRY} plugin
     * configuration.
     * @return {@code true} if telemetry type, {@code false} if not
     * @deprecated (see {@link LoggingType#TELEMETRY})
     */
    @Deprecated
    public boolean isTelemetryType() {
        return getType() == LoggingType.TELEMETRY;
    }

    @Override
    public Element createElement(Document doc) {
        Element element = super.createElement(doc);
        XMLUtil.setAttributeNS(element, Namespace.NULL, TYPE_ATTRIBUTE, getType());
        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int offset) {
        sb = super.buildString(sb, offset);
        // Type is written one level deeper than the superclass output.
        offset++;
        StringUtil.toString(sb, "Type", getType().toXml(), offset);
        return sb;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (obj instanceof ConfigLogging) {
            ConfigLogging cfg = (ConfigLogging)obj;
            // Also compares isEnabled; hashCode below mixes in the same two values to stay
            // consistent with equals.
            return getType() == cfg.getType() && isEnabled() == cfg.isEnabled();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hashcode = super.hashCode();
        hashcode = HashCodeUtil.hash(hashcode, getType());
        // Uses the same fields as equals, so equal configurations give the same hash code.
        return HashCodeUtil.hash(hashcode, isEnabled());
    }
}
