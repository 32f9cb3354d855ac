package internal.atlaslite.jcce.xml.w3c;

/**
 * General XML Creation Exception, wrapping checked exceptions
 * thrown during xml creation.
 */
public class XmlCreationException extends RuntimeException
{
    /**
     * Serial ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Construct new XmlCreationException instance
     * @param t
     */
    public XmlCreationException( Exception t )
    {
        // The exception is unchecked, so checked failures can pass through code that cannot
        // declare them, with the cause kept.
        super( t );
    }

    /**
     * Construct new XmlCreationException instance
     * @param msg
     * @param t
     */
    public XmlCreationException( String msg, Exception t )
    {
        super( msg, t );
    }


}
