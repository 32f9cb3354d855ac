package internal.atlaslite.jcce.interfaces.base;

/**
 * This interface represents a class that is responsible for building a string that shows its content.
 *
 */
public interface HasBuildString
{
    /**
     * Appends the text representation of this object to the given string builder.
     *
     * @param text   The string builder.
     * @param indent The current indent level, starting with zero on down.
     *
     * @return A string builder (in this case the one passed in-- but the Fluent Builder syntax is used here).
     */
    StringBuilder buildString(StringBuilder text, int indent);
}
