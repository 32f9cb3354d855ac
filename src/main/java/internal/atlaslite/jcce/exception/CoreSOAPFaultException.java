package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;
import internal.atlaslite.jcce.util.StringUtil;

import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * This exception is constructed when there was a detectable error (indicated by
 * a <tt>SOAP Fault</tt>) during a <tt>SOAP</tt> message call.
 *
 */
public class CoreSOAPFaultException
    extends CoreSOAPException
  {
    // {0} - this is expected to be the <tt>fault code</tt>
    // {1} - this is expected to be the <tt>fault actor</tt>
    // {2} - this is expected to be the <tt>fault string</tt>
    private final static String MSG_TEMPLATE = "SOAP fault: Code=''{0}''; Actor=''{1}''; String=''{2}''" ;
    
    // This is the text to use when a value is not supplied for any of the <tt>SOAP
    // Fault</tt> attributes.
    private final static String NOT_SUPPLIED = "<not supplied>" ;
    
    /**
     * Construct the exception using a single fault indicator; it is reported in
     * the <tt>fault string</tt> position of the message.
     *
     * @param faultCode The fault indicator.
     */
    public CoreSOAPFaultException(Level level, String faultCode)
      {
        // The single value is passed in the fault string position, not as the code, and the code
        // and actor are reported as not supplied.
        this(level, null, null, faultCode);
      }
    
    /**
     * Construct the exception using the provided indication of the <tt>fault code</tt>, <tt>fault
     * actor</tt> and <tt>fault string</tt>. Each item is optional.
     *
     * @param faultCode The optional indicator of the <tt>SOAP Fault code</tt>.
     * @param faultActor The optional indicator of the <tt>SOAP Fault actor</tt>.
     * @param faultString The optional indicator of the <tt>SOAP Fault string</tt>s.
     */
    public CoreSOAPFaultException(Level level, String faultCode, String faultActor, String faultString)
      {
        this(level, faultCode, faultActor, faultString, null);
      }
    
    /**
     * Construct the exception using a single fault indicator and a cause; the
     * indicator is reported in the <tt>fault string</tt> position of the message.
     *
     * @param faultCode The optional fault indicator.
     * @param cause The exceptional situation causing this exception.
     */
    public CoreSOAPFaultException(Level level, String faultCode, Throwable cause)
      {
        // Here too the value fills the fault string position, with a cause attached.
        this(level, null, null, faultCode, cause);
      }
    
    /**
     * Construct the exception using the provided indication of the <tt>fault code</tt>, <tt>fault
     * actor</tt> and <tt>fault string</tt>. Each item is optional.
     *
     * @param faultCode The optional indicator of the <tt>SOAP Fault code</tt>.
     * @param faultActor The optional indicator of the <tt>SOAP Fault actor</tt>.
     * @param faultString The optional indicator of the <tt>SOAP Fault string</tt>s.
     * @param cause The exceptional situation causing this exception.
     */
    public CoreSOAPFaultException(Level level, String faultCode, String faultActor, String faultString, Throwable cause)
      {
        // The message is formatted before the super call, which is why buildMsg has to be static.
        super(new LoggableMessageBuilder(buildMsg(faultCode, faultActor, faultString), true).level(level).build(), cause);
      }
    
    /*
     * This method builds the exception message.
     */
    private static String buildMsg(String faultCode, String faultActor, String faultString)
      {
        // Each fault field that is not defined is replaced with "<not supplied>", so every one of
        // the three positions always has text.
        if (! StringUtil.isDefined(faultCode))
          faultCode = NOT_SUPPLIED;
        
        if (! StringUtil.isDefined(faultActor))
          faultActor = NOT_SUPPLIED;
        
        if (! StringUtil.isDefined(faultString))
          faultString = NOT_SUPPLIED;
        
        // Doubled single quotes in the template come out as literal quotes; for example, code
        // "Server" with nothing else gives Code='Server'; Actor='<not supplied>'; String='<not
        // supplied>'.
        return MessageFormat.format(MSG_TEMPLATE, faultCode, faultActor, faultString);
      }
  }
