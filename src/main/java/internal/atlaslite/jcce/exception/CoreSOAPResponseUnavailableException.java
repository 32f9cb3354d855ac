package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.util.logging.Level;

/**
 * This exception is constructed when the SOAP response was not available.
 *
 */
public class CoreSOAPResponseUnavailableException
    extends CoreSOAPException
  {
    private static final String strMessage = "The SOAP response was not available.";
    
    /**
     * Constructor
     * 
     * @param level
     */
    public CoreSOAPResponseUnavailableException(Level level)
      {
        // The cause is null, and the fixed "not available" message is used together with the given
        // level.
        this(level, null);
      }
    
    /**
     * Constructor
     * 
     * @param level
     * @param cause
     */
    public CoreSOAPResponseUnavailableException(Level level, Exception cause)
      {
        super(new LoggableMessageBuilder(strMessage, true).level(level).build(), cause);
      }
  }
