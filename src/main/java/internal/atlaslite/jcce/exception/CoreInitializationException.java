/*
 * Signals a failed initialization step by handing a descriptive message and an optional cause to
 * CoreException. String constructors first wrap the text in a built LoggableMessage, while the
 * LoggableMessage constructors pass theirs through unchanged.
 */
package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

/**
 * An exception to indicate failure in an System initialization operation.
 *
 */
public class CoreInitializationException
    extends CoreException
  {
    public CoreInitializationException(String strDescriptiveMessage)
      {
        // Chains with a null cause, so no underlying exception is recorded.
        this(strDescriptiveMessage, null);
      }
    
    public CoreInitializationException(String strDescriptiveMessage, Throwable cause)
      {
        // No level is set on the builder here, so the message keeps the builder's default level.
        super(new LoggableMessageBuilder(strDescriptiveMessage, true).build(), cause);
      }
    
    public CoreInitializationException(LoggableMessage descriptiveMessage)
      {
        super(descriptiveMessage);
      }
    
    public CoreInitializationException(LoggableMessage descriptiveMessage, Throwable cause)
      {
        super(descriptiveMessage, cause);
      }
  }
