/*
 * Reports a crossed error threshold as an exception with an outcome whose reason is always
 * XDAS_OUT_THRESHOLD_EXCEEDED. Plain string messages are logged at WARNING, while a caller-built
 * LoggableMessage keeps its own level.
 */
package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;
import internal.atlaslite.jcce.xdas.XdasOutcome;

import java.util.logging.Level;

/**
 * An error threshold limit has been exceeded.
 *
 */
public class CoreLimitExceededException
    extends CoreExceptionWithOutcome
  {
    public CoreLimitExceededException(String strDescriptiveMessage)
      {
        this(strDescriptiveMessage, null);
      }
    
    public CoreLimitExceededException(String strDescriptiveMessage, Throwable exc)
      {
        // WARNING is fixed here; to log at another level, build the LoggableMessage yourself and
        // call the message constructor.
        this(new LoggableMessageBuilder(strDescriptiveMessage, true).level(Level.WARNING).build(), exc);
      }
    
    public CoreLimitExceededException(LoggableMessage descriptiveMessage, Throwable exc)
      {
        // The outcome is fixed, so no caller can choose another reason.
        super(descriptiveMessage, XdasOutcome.XDAS_OUT_THRESHOLD_EXCEEDED, exc);
      }
    
  }
