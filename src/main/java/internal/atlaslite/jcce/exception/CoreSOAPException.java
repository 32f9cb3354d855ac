package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;

/**
 * A base class for programming and data processing errors occuring when building
 * and sending a SOAP request.
 *
 */
public abstract class CoreSOAPException
    extends CoreException
  {
    /**
     * The SOAP subclasses all pass an already-built loggable message and an optional cause.
     */
    protected CoreSOAPException(LoggableMessage descriptiveMessage, Throwable cause)
      {
        super(descriptiveMessage, cause);
      }
  }
