package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LocalizableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xdas.XdasOutcome;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * representation of exception to communicate an exceptional situation where the
 * numeric XDAS outcome is preferred.
 *
 */
public class CoreExceptionWithOutcome
    extends CoreException
  {
    private final XdasOutcome m_reason;
    
    /*
     * Serializable interface
     */
    public static final String ELEMENT_COREEXCEPTIONWITHOUTCOME = "CoreExceptionWithOutcome";
    private static final String ATTRIBUTE_REASON = "reason";
    
    public CoreExceptionWithOutcome(String strDescriptiveMessage)
        {
          // An outcome given without one defaults to XDAS_OUT_FAILURE.
          this(strDescriptiveMessage, XdasOutcome.XDAS_OUT_FAILURE);
        }
    
    /**
     * Copy constructor; takes over the messages, cause and outcome of the given exception.
     */
    protected CoreExceptionWithOutcome(CoreExceptionWithOutcome exc)
      {
        super(exc);
        
        // The outcome is copied from the source exception, and the messages and cause are taken
        // over by the base copy constructor.
        m_reason = exc.getReason();
      }
    
    public CoreExceptionWithOutcome(XdasOutcome reason, Throwable cause)
        {
          // Both messages are null here, so only the outcome and the cause describe the situation.
          this(null, null, reason, cause);
        }
    
    public CoreExceptionWithOutcome(String strDescriptiveMessage, XdasOutcome reason, Throwable cause)
        {
          // The text is wrapped as a loggable message with no display message; a null reason is
          // later replaced by XDAS_OUT_FAILURE.
          this(null, new LoggableMessageBuilder(strDescriptiveMessage, true).build(), reason, cause);
        }
    
    public CoreExceptionWithOutcome(String strDescriptiveMessage, XdasOutcome reason)
      {
        this(new LoggableMessageBuilder(strDescriptiveMessage, true).build(), reason);
      }
    
    public CoreExceptionWithOutcome(LoggableMessage descriptiveMessage, XdasOutcome reason)
      {
        this(null, descriptiveMessage, reason);
      }
    
    /**
     * Construct an exception with a descriptive message, outcome and cause.
     *
     * @param descriptiveMessage This is the message describing the exceptional
     * situation.
     * @param reason the XDASOutcome value
     * @param cause The exceptional situation causing this exception.
     */
    public CoreExceptionWithOutcome(LoggableMessage descriptiveMessage, XdasOutcome reason, Throwable cause)
      {
        this(null, descriptiveMessage, reason, cause);
      }
    
    /**
     * Construct an exception with a descriptive message and a display message.
     *
     * @param displayMessage This is the preferred message for the end user of
     * the system.
     * @param descriptiveMessage This is the message describing the exceptional
     * situation.
     */
    public CoreExceptionWithOutcome(LocalizableMessage displayMessage, LoggableMessage descriptiveMessage, XdasOutcome reason)
      {
        this(displayMessage, descriptiveMessage, reason, null);
      }
    
    /**
     * Construct an exception with a descriptive message and a display message,
     * as well as an indication of the exceptional situation that caused this exception.
     *
     * @param displayMessage This is the preferred message for the end user of
     * the system.
     * @param descriptiveMessage This is the message describing the exceptional
     * situation.
     * @param cause The exceptional situation causing this exception.
     */
    public CoreExceptionWithOutcome(LocalizableMessage displayMessage, LoggableMessage descriptiveMessage, XdasOutcome reason, Throwable cause)
      {
        super(displayMessage, descriptiveMessage, cause);
        
        // A null outcome is never stored: it falls back to XDAS_OUT_FAILURE, so getReason() never
        // returns null for instances built through this constructor.
        m_reason = (null != reason) ? reason : XdasOutcome.XDAS_OUT_FAILURE ;
      }
    
    /**
     * Determine the associated XDAS outcome value
     *
     * @return XDAS outcome value
     */
    public XdasOutcome getReason()
      {
        return m_reason;
      }
   
    /*
     * Serializable interface
     */
    @Override
    public void toJson(JSONHandler json) throws IOException
      {
        json.name(ELEMENT_COREEXCEPTIONWITHOUTCOME);
        json.startObject();
        
        // The reason is written inside this class's own object, before the base fields, so it
        // nests as {"CoreExceptionWithOutcome": {"reason": ..., <base fields>}}.
        JSONUtils.value(json, ATTRIBUTE_REASON, getReason().toString());
        super.toJson(json);
        json.endObject();
      }
    
    @Override
    public void toXml(XMLStreamWriter xml) throws XMLStreamException
      {
        final Namespace ns = Namespace.NULL;
        
        XMLUtil.startElementNS(xml, ns, ELEMENT_COREEXCEPTIONWITHOUTCOME);
        // XML attributes have to be set right after the start element and before any child
        // content, so the reason comes ahead of super.toXml.
        XMLUtil.setAttributeNS(xml, ns, ATTRIBUTE_REASON, getReason().toXml());
        super.toXml(xml);
        XMLUtil.endElementNS(xml);
      }
    
    @Override
    public String toText()
      {
        return toText(0);
      }
    
    @Override
    public String toText(int level)
      {
        final StringBuilder sb = new StringBuilder(512);
        
        sb.append(StringUtil.getSpaces(level)).append(ELEMENT_COREEXCEPTIONWITHOUTCOME).append(":\n");
        // The reason sits one level deeper than the heading, and the base text is indented at the
        // same depth, so all fields line up under the heading.
        sb.append(StringUtil.getSpaces(level + 1)).append(ATTRIBUTE_REASON).append(": ").append(getReason().toString()).append("\n");
        sb.append(super.toText(level + 1));
        return sb.toString() ;
      }

    @Override
    public StringBuilder buildString(StringBuilder sb, int nLevel)
      {
        // The base fields come first and the reason is appended after them, one level deeper.
        sb = super.buildString(sb, nLevel);
        StringUtil.toString(sb, "Reason", getReason(), nLevel + 1);
        return sb;
      }
  }
