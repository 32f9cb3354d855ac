package internal.atlaslite.jcce;

/**
 * Contains initialization information.
 * 
 */
public class CoreInitialization
{
    /** Identifies this component in communication to external entities. */
    public static final String COMPONENT_NAME = "JCCE";
}
