package internal.atlaslite.jcce.interfaces.base;

/**
 * This interface represents a class that converts itself into a text string.
 */
public interface HasToText
{
    /**
     * Produces a text representation of this object, ala the java.lang.Object value
     * returned from {@link #toString}.
     */
    String toText();
}
