/*
 * Reports invalid data with a descriptive message and an optional cause. Every constructor funnels
 * into the two-argument LoggableMessage constructor, which hands both to CoreException.
 */
package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

public class CoreInvalidDataException extends CoreException
  {
    public CoreInvalidDataException(final String string)
      {
        this(string, null);
      }

    public CoreInvalidDataException(final String string, final Throwable t)
      {
        this(new LoggableMessageBuilder(string, true).build(), t);
      }

    /**
     * Protected, so only subclasses and this package can supply a prebuilt LoggableMessage.
     */
    protected CoreInvalidDataException(final LoggableMessage message)
      {
        this(message, null);
      }

    protected CoreInvalidDataException(final LoggableMessage message, final Throwable t)
      {
        super(message, t);
      }
  }
