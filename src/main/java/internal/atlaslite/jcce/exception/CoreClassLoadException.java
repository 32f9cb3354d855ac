package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.util.logging.Level;

/**
 * JCCE Core Module exception indicating that a Java Class could not be resolved
 *
 */

@SuppressWarnings("serial")
public class CoreClassLoadException extends CoreReflectionException
{


    //  ==================
    //  Constructors
    //  ==================

    /** Core exception detail message. */
    private static final String strMessage =
            "Error loading Java Class from a class name. Target class:  ";

    /**
     * Constructor.
     * @param eSev      Severity.
     * @param strClass  String name of the class being loaded.
     */
    public CoreClassLoadException( final Level eSev, final String strClass )
    {
        // Cast selects the chaining constructor with an absent cause.
        this( eSev, strClass, (Exception) null);
    }

    /**
     * Constructor with exception chaining.
     *
     * @param eSev      Severity.
     * @param strClass  String name of the class being loaded.
     * @param ex        Cause exception.
     */
    public CoreClassLoadException( final Level eSev, final String strClass,
                                    final Exception ex )
    {
        // The class name is appended after the fixed text, which ends with spaces for that reason;
        // a null name prints "[null]".
        super( new LoggableMessageBuilder( (CoreClassLoadException.strMessage +
                ((null == strClass) ? "[null]" : strClass)), true)
                .level(eSev).build(), ex);
    }
}
