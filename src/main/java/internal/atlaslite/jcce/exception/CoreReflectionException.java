/*
 * Wraps failures met during reflective work, with string messages defaulting to SEVERE unless a
 * level is given. The string constructors chain down to the protected LoggableMessage constructor,
 * and the cause-only one hands just the cause to CoreException.
 */
package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.util.logging.Level;

public class CoreReflectionException
    extends CoreException
  {
    public CoreReflectionException(Throwable cause)
      {
        super(cause);
      }
  
    public CoreReflectionException(String strMessage, Throwable cause)
      {
        // SEVERE is the level used when the caller supplies none.
        this(strMessage, Level.SEVERE, cause);
      }
  
    public CoreReflectionException(String strMessage, Level level, Throwable cause)
      {
        this(new LoggableMessageBuilder(strMessage, true).level(level).build(), cause);
      }
  
    /**
     * Protected so that subclasses such as CoreObjectInstantiationException can pass a message
     * built with their own wording and level.
     */
    protected CoreReflectionException(LoggableMessage descriptiveMessage, Throwable cause)
      {
        super(descriptiveMessage, cause);
      }
  }
