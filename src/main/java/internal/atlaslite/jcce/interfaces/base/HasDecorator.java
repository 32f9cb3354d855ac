package internal.atlaslite.jcce.interfaces.base;

/**
 * This interface represents a class that has a decorator property.
 *
 */
public interface HasDecorator
{
    /**
     * The decorator attribute.
     */
    String ATTR_DECORATOR = "decorator";


    /**
     * Returns the decorator.
     *
     * @return The decorator.
     */
    String getDecorator();
}
