package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * Exception used to communicate an invalid HTTP content type was received.
 *
 */
public class CoreHTTPContentTypeInvalidException
    extends CoreException
  {
    /**
     * {0} is the expected type and {1} is the received type, both filled in by MessageFormat.
     */
    private static final String strMessage = "Invalid/Unexpected HTTP content type received. Expected \"{0}\", received \"{1}\".";
    
    /**
     * Construct an exception with a preset message, indication of the expected
     * content-type and indication of the received content-type.
     * 
     * @param level the logging level to be applied
     * @param strExpected
     * @param strReceived
     */
    public CoreHTTPContentTypeInvalidException(Level level, String strExpected, String strReceived)
      {
        this(level, strExpected, strReceived, (Exception) null);
      }
    
    /**
     * Construct an exception with a preset message, indication of the expected
     * content-type and indication of the received content-type.
     * 
     * @param level level the logging level to be applied
     * @param strExpected
     * @param strReceived
     * @param cause
     */
    public CoreHTTPContentTypeInvalidException(Level level, String strExpected, String strReceived, Exception cause)
      {
        // Null arguments are printed as "[null]" so the message always names both content types;
        // for example, "application/json" and null become Expected "application/json", received
        // "[null]".
        super(new LoggableMessageBuilder(MessageFormat.format(strMessage, (null==strExpected) ? "[null]" : strExpected, (null==strReceived) ? "[null]" : strReceived), true).level(level).build(), cause);
      }
    
  }
