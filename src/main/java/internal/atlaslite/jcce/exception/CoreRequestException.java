package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LocalizableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.net.HasHttpStatus;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xdas.XdasOutcome;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * representation of exception to communicate an exceptional situation with a
 * request. HTTP outcomes are referenced in preference to XDAS outcomes.
 *
 */
public class CoreRequestException
    extends CoreExceptionWithOutcome
    implements HasHttpStatus
  {
    private final static int SC_BAD_REQUEST = 400 ;
    private static final Map<? extends XdasOutcome, ? extends Integer> OUTCOME_TO_STATUS;
    
    static
      {
        // Outcomes that are missing from this table map to 400, as does XDAS_OUT_FAILURE, which a
        // null outcome is turned into. The map is built once and not modified afterwards.
        OUTCOME_TO_STATUS = CollectionUtil.finalHashMap(CollectionUtil.newEntry(XdasOutcome.XDAS_OUT_DENIAL, 401)
                                                      , CollectionUtil.newEntry(XdasOutcome.XDAS_OUT_INSUFFICIENT_PRIVILEGE, 401)
                                                      , CollectionUtil.newEntry(XdasOutcome.XDAS_OUT_INVALID_IDENTITY, 401)
                                                      , CollectionUtil.newEntry(XdasOutcome.XDAS_OUT_INVALID_USER_CREDENTIALS, 401)
                                                      , CollectionUtil.newEntry(XdasOutcome.XDAS_OUT_SERVICE_ERROR, 500)
                                                      , CollectionUtil.newEntry(XdasOutcome.XDAS_OUT_SERVICE_FAILURE, 500)
                                                      , CollectionUtil.newEntry(XdasOutcome.XDAS_OUT_SERVICE_UNAVAILABLE, 503)
                                                      , CollectionUtil.newEntry(XdasOutcome.XDAS_OUT_ENTITY_NON_EXISTANT, 404)
                                                       );
      }
    
    private final int m_status;
    
    /*
     * Serializable interface
     */
    public static final String ELEMENT_COREREQUESTEXCEPTION = "CoreRequestException";
    private static final String ATTRIBUTE_STATUS = "status";
    
    /*
     * map an XDASOutcome to an HTTP status
     */
    private static int mapOutcomeToStatus(XdasOutcome xdasOutcome)
      {
        // The null check is repeated here because the status is computed before the superclass
        // constructor applies its own fallback.
        if (null == xdasOutcome)
          xdasOutcome = XdasOutcome.XDAS_OUT_FAILURE;
        final Integer status = OUTCOME_TO_STATUS.get(xdasOutcome);
        // For example, XDAS_OUT_SERVICE_UNAVAILABLE gives 503, and XDAS_OUT_THRESHOLD_EXCEEDED
        // gives 400.
        return (null != status) ? status : SC_BAD_REQUEST;
      }
    
    public CoreRequestException(String strDescriptiveMessage)
        {
          // A message given alone defaults to XDAS_OUT_FAILURE, which gives a status of 400.
          this(strDescriptiveMessage, XdasOutcome.XDAS_OUT_FAILURE);
        }
    
    public CoreRequestException(String strDescriptiveMessage, Throwable cause)
        {
          // A message given with a cause defaults to XDAS_OUT_SERVICE_ERROR, which gives a status
          // of 500.
          this(strDescriptiveMessage, XdasOutcome.XDAS_OUT_SERVICE_ERROR, cause);
        }
    
    public CoreRequestException(String strDescriptiveMessage, XdasOutcome xdasOutcome)
        {
          this(strDescriptiveMessage, xdasOutcome, mapOutcomeToStatus(xdasOutcome));
        }
    
    /**
     * An explicit status is stored exactly as given, even when it disagrees with the status the
     * outcome would map to.
     */
    public CoreRequestException(String strDescriptiveMessage, XdasOutcome xdasOutcome, int status)
      {
        this(null, new LoggableMessageBuilder(strDescriptiveMessage, true).build(), xdasOutcome, status, null);
      }
    
    public CoreRequestException(Throwable cause)
        {
          // A cause given alone is treated as a service error, which gives a status of 500.
          this(XdasOutcome.XDAS_OUT_SERVICE_ERROR, cause);
        }
    
    public CoreRequestException(XdasOutcome xdasOutcome, Throwable cause)
        {
          this(xdasOutcome, mapOutcomeToStatus(xdasOutcome), cause);
        }

    public CoreRequestException(String strDescriptiveMessage, XdasOutcome xdasOutcome, Throwable cause)
        {
          this(new LoggableMessageBuilder(strDescriptiveMessage, true).build(), xdasOutcome, mapOutcomeToStatus(xdasOutcome), cause);
        }
    
    public CoreRequestException(String strDescriptiveMessage, XdasOutcome xdasOutcome, int status, Throwable cause)
        {
          this(new LoggableMessageBuilder(strDescriptiveMessage, true).build(), xdasOutcome, status, cause);
        }
    
    public CoreRequestException(XdasOutcome xdasOutcome, int status, Throwable cause)
      {
        this(null, null, xdasOutcome, status, cause);
      }
      
    public CoreRequestException(LoggableMessage descriptiveMessage, XdasOutcome xdasOutcome)
        {
          this(null, descriptiveMessage, xdasOutcome, mapOutcomeToStatus(xdasOutcome), null);
        }
    
    public CoreRequestException(LoggableMessage descriptiveMessage, XdasOutcome xdasOutcome, int status)
        {
          this(null, descriptiveMessage, xdasOutcome, status, null);
        }
    
    public CoreRequestException(LoggableMessage descriptiveMessage, XdasOutcome xdasOutcome, int status, Throwable cause)
        {
          this(null, descriptiveMessage, xdasOutcome, status, cause);
        }

    public CoreRequestException(LocalizableMessage displayMessage, String strDescriptiveMessage)
    {
      this(displayMessage, new LoggableMessageBuilder(strDescriptiveMessage, true).build());
    }

    /**
     * Construct an exception with a descriptive message and a display message.
     *
     * @param displayMessage This is the preferred message for the end user of
     * the system.
     * @param descriptiveMessage This is the message describing the exceptional
     * situation.
     */
    public CoreRequestException(LocalizableMessage displayMessage, LoggableMessage descriptiveMessage)
      {
        this(displayMessage, descriptiveMessage, XdasOutcome.XDAS_OUT_FAILURE);
      }
    
    /**
     * Construct an exception with a descriptive message and a display message.
     *
     * @param displayMessage This is the preferred message for the end user of
     * the system.
     * @param descriptiveMessage This is the message describing the exceptional
     * situation.
     */
    public CoreRequestException(LocalizableMessage displayMessage, LoggableMessage descriptiveMessage, XdasOutcome xdasOutcome)
      {
        this(displayMessage, descriptiveMessage, xdasOutcome, mapOutcomeToStatus(xdasOutcome), (Exception)null);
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
    public CoreRequestException(LocalizableMessage displayMessage, LoggableMessage descriptiveMessage, XdasOutcome xdasOutcome, Throwable cause)
      {
        this(displayMessage, descriptiveMessage, xdasOutcome, mapOutcomeToStatus(xdasOutcome), cause);
      }
    
    /**
     * Construct an exception with a descriptive message and a display message,
     *
     * @param displayMessage This is the preferred message for the end user of
     * the system.
     * @param strDescriptiveMessage This is the message describing the exceptional
     * situation.
     */
    public CoreRequestException(LocalizableMessage displayMessage, String strDescriptiveMessage, XdasOutcome xdasOutcome, int status)
      {
        this(displayMessage, new LoggableMessageBuilder(strDescriptiveMessage, true).build(), xdasOutcome, status);
      }
    
    /**
     * Construct an exception with a descriptive message and a display message.
     *
     * @param displayMessage This is the preferred message for the end user of
     * the system.
     * @param descriptiveMessage This is the message describing the exceptional
     * situation.
     */
    public CoreRequestException(LocalizableMessage displayMessage, LoggableMessage descriptiveMessage, XdasOutcome xdasOutcome, int status)
      {
        this(displayMessage, descriptiveMessage, xdasOutcome, status, (Exception)null);
      }
    
    public CoreRequestException(LocalizableMessage displayMessage, LoggableMessage descriptiveMessage, XdasOutcome xdasOutcome, int status, Throwable cause)
      {
        super(displayMessage, descriptiveMessage, xdasOutcome, cause);
        
        // The status is set independently of the outcome, so callers that supply both are
        // responsible for keeping them consistent.
        m_status = status;
      }
    
    public CoreRequestException(CoreExceptionWithOutcome exc)
      {
        super(exc);
        
        // This runs after super(exc) because the status has to come from the outcome that has just
        // been copied.
        m_status = mapOutcomeToStatus(getReason());
      }
    
    /**
     * Determine the associated HTTP status value
     *
     * @return HTTP status value
     */
    @Override
    public int getHttpStatus()
      {
        return m_status;
      }
  
    /*
     * Serializable interface
     */
    @Override
    public void toJson(JSONHandler json) throws IOException
      {
        json.name(ELEMENT_COREREQUESTEXCEPTION);
        json.startObject();
        
        // The status is written before the nested CoreExceptionWithOutcome object.
        JSONUtils.value(json, ATTRIBUTE_STATUS, getHttpStatus());
        super.toJson(json);
        json.endObject();
      }
    
    @Override
    public void toXml(XMLStreamWriter xml) throws XMLStreamException
      {
        final Namespace ns = Namespace.NULL;
        
        XMLUtil.startElementNS(xml, ns, ELEMENT_COREREQUESTEXCEPTION);
        // The attribute has to come before the child elements that super.toXml writes.
        XMLUtil.setAttributeNS(xml, ns, ATTRIBUTE_STATUS, "" + getHttpStatus());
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
        
        sb.append(StringUtil.getSpaces(level)).append(ELEMENT_COREREQUESTEXCEPTION).append(":\n");
        // The status line is followed by the parent's text, indented one level deeper.
        sb.append(StringUtil.getSpaces(level + 1)).append(ATTRIBUTE_STATUS).append(": ").append(getHttpStatus()).append("\n");
        sb.append(super.toText(level + 1));
        return sb.toString() ;
      }

    @Override
    public StringBuilder buildString(StringBuilder sb, int nLevel)
      {
        sb = super.buildString(sb, nLevel);
        // The status is appended after the fields written by the parent.
        StringUtil.toString(sb, "Status", getHttpStatus(), nLevel + 1);
        return sb;
      }
    
  }
