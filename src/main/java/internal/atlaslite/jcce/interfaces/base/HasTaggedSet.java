package internal.atlaslite.jcce.interfaces.base;

/**
 * This interface represents a class that has a set method that accepts name, value pairs.
 */
public interface HasTaggedSet
{
    /**
     * Sets a value assigned to a given name.
     *
     * @param name  The name.
     * @param value The value.
     */
    void set(String name, String value);
}
