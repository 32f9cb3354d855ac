package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * JCCE Core Module exception indicating that a Class types are not of the
 * expected assignment-compatible types.
 *
 */

@SuppressWarnings("serial")
public class CoreClassAssignmentException extends CoreReflectionException
{
	

    //  ==================
    //  Constructors
    //  ==================

    /** Core exception detail message. */
    private static final String strMessage =
            "Specified class \"{0}\" does not implement or is not derived from \"{1}\"";

    /**
     * Constructor.
     * @param eSev      Severity.
     * @param strClass  Name of the class or interface that does not implement
     *                  or derive from the expected base class or interface.
     * @param strBase   Name of the class or interface expected for assignment
     *                  compatibility.
     */
    public CoreClassAssignmentException( final Level eSev, final String strClass,
            								final String strBase )
    {
        // Delegates with a null cause so the message is built in one place.
        this(eSev, strClass, strBase, (Throwable) null);
    }

    /**
     * Constructor with exception chaining.
     *
     * @param eSev      Severity.
     * @param strClass  Name of the class or interface that does not implement
     *                  or derive from the expected base class or interface.
     * @param strBase   Name of the class or interface expected for assignment
     *                  compatibility.
     * @param throwable Cause exception.
     */
    public CoreClassAssignmentException( final Level eSev, final String strClass,
            								final String strBase, final Throwable throwable )
    {
        // The class names are filled into the pattern's {0} and {1}. A null name is shown as
        // "[null]" so MessageFormat never renders the literal "null" and the message still says
        // which side was missing.
        super( new LoggableMessageBuilder(MessageFormat.format(
                CoreClassAssignmentException.strMessage,
                ( null == strClass) ? "[null]" : strClass,
                        (null == strBase) ? "[null]" : strBase ), true)
                .level(eSev).build(), throwable );
    }

}
