/*
 * Reports a failure to send a SOAP request, using a fixed default text unless the caller supplies
 * one. The level and optional cause flow into the three-argument constructor, which builds the
 * LoggableMessage and passes it to CoreSOAPException.
 */
package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.util.logging.Level;

/**
 * This exception is constructed when there was an error calling the expected
 * SOAP service.
 *
 */
public class CoreSOAPRequestSendException
    extends CoreSOAPException
  {
    /**
     * Default text used by the level-only and level-with-cause constructors.
     */
    private static final String strMessage = "Error sending SOAP request.";
    
    /**
     * Constructor
     */
    public CoreSOAPRequestSendException(Level level)
      {
        this(level, null);
      }
    
    /**
     * Constructor
     */
    public CoreSOAPRequestSendException(Level level, Throwable cause)
      {
        // Here strMessage names the static default field, because this constructor has no
        // parameter of that name.
        this(strMessage, level, cause);
      }
    
    /**
     * Constructor
     */
    public CoreSOAPRequestSendException(String strMessage, Level level, Throwable cause)
      {
        // Inside this constructor the strMessage parameter shadows the static field, so the
        // caller's text is used instead of the default.
        super(new LoggableMessageBuilder(strMessage, true).level(level).build(), cause);
      }
  }
