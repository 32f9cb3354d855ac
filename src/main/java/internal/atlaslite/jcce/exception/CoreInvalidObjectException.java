package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;

import java.text.MessageFormat;

/**
 * An exception used to indicate that an object failed validation.
 *
 */
public class CoreInvalidObjectException
    extends CoreException
  {
    private final static String MSG_FORMAT = "''{0}'' failed validation.";
    
    
    /**
     * 
     * @param object
     * @param messages
     */
    public CoreInvalidObjectException(final HasLoggableName object, final ValidationMessages messages)
      {
        // The object must not be null, since its loggable name is read here; the doubled single
        // quotes render as plain quotes around the name.
        super(new LoggableMessageBuilder(MessageFormat.format(MSG_FORMAT, object.getLoggableName()), true).build());

        for (final ValidationMessage message : messages)
          {
            // Only errors and warnings become peers; any other validation message is dropped. Each
            // peer keeps its own logging level and cause.
            if (message.isError() || message.isWarning())
              {
                // Turn each message into an exception and add it as a peer.
                super.addPeer(new CoreException(new LoggableMessageBuilder(message.getMessage(), true).level(message.getJavaUtilLoggingLevel()).build(), message.getCause()));
              }
          }
      }
  }
