package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.util.logging.Level;

/**
 * This exception is constructed when the SOAP response was malformed.
 *
 */
public class CoreSOAPResponseInvalidException
    extends CoreSOAPException
  {
    private static final String strMessage = "The SOAP response was malformed.";
    
    /**
     * Constructor
     * 
     * @param level
     */
    public CoreSOAPResponseInvalidException(Level level)
      {
        // The cause is null, and the fixed "malformed" message is used together with the given
        // level.
        this(level, null);
      }
    
    /**
     * Constructor
     * 
     * @param level
     * @param cause
     */
    public CoreSOAPResponseInvalidException(Level level, Exception cause)
      {
        super(new LoggableMessageBuilder(strMessage, true).level(level).build(), cause);
      }
  }
