package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;
import internal.atlaslite.jcce.xdas.XdasOutcome;

import java.util.logging.Level;

/**
 * Exception for low level call exceptions where XDAS return results are not
 * known and not yet determined, i.e., communication layer errors.
 *
 *
 */

@SuppressWarnings("serial")
public class CoreCommunicationException extends CoreExceptionWithOutcome
{

    //  ==================
    //  Construction
    //  ==================

    /**
     * Public constructor. Sets the exception message but no chaining cause.
     * @param strMessage    Message giving the cause of the exception.
     */
    public CoreCommunicationException( final String strMessage )
    {
        this( strMessage, (Throwable) null );
    }

    /**
     * Public constructor with exception chaining.
     * @param strMessage    Message giving the cause of the exception.
     * @param throwable     Causing exception.
     */
    public CoreCommunicationException( final String strMessage,
                                       final Throwable throwable )
    {
        // Communication failures are always logged at SEVERE and mapped to the service-unavailable
        // outcome, because no real result from the far side is known.
        super( new LoggableMessageBuilder(strMessage, true)
                        .level(Level.SEVERE).build(),
                XdasOutcome.XDAS_OUT_SERVICE_UNAVAILABLE, throwable );
    }

    /**
     * Public constructor with exception chaining. Uses a null message text.
     * @param throwable     Causing exception.
     */
    public CoreCommunicationException( final Throwable throwable )
    {
        // No message builder is used here, so the exception carries no message text, only the
        // outcome and the cause.
        super( XdasOutcome.XDAS_OUT_SERVICE_UNAVAILABLE, throwable );
    }

}
