package internal.atlaslite.jcce;

import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Provides a factory type for {@code ConfigItem} instances.
 * 
 */
public interface ConfigItemFactory<T>
{
    /** @return The namespace for instances to be created. May not return {@code null} but may return empty namespace. */
    public Namespace getNamespace();

    /** @return The local name for instances to be created. May not return {@code null} or empty. */
    public String getLocalName();

    /**
     * Gets the matching qualified name. (Note: does not include any prefix information even is there is a
     * namespace since there is no guaranteed mapping for the namespace).
     *
     * @return The qualified name of instances created by this factory. May not be {@code null}.
     * 
     * @see #getNamespace()
     * @see #getLocalName()
     */
    public QName getQName();

    /**
     * Creates a config item instance.
     *
     * @param element The XML element for which to create the config item. May not be {@code null}.
     *
     * @return The created config item instance, potentially {@code null}.
     * 
     * @throws ConfigException If there is a problem creating the instance from the provided element.
     */
    public T newInstance(Element element);

    /**
     * Gets the value from an XML element collection. This is used when expecting one value from a collection of elements.
     *
     * @param elements The elements from which to obtain the one value to create.
     *
     * @return The config item instance, or {@code null}.
     * 
     * @throws IllegalArgumentException If the collection is {@code null}.
     * @throws ConfigException If there are too many elements to create an instance.
     */
    public T newInstance(Collection<? extends Element> elements);

    /**
     * Creates a config item collection.
     *
     * @param elements The elements to use to create the collection. Elements not of the correct type are ignored.
     *     May not be {@code null}.
     *
     * @return A collection of the retrieved values.
     * 
     * @throws IllegalArgumentException If the <code>elements</code> paramter is {@code null}.
     * @throws ConfigException If there is a problem creating one of the config items in the collection.
     */
    public Collection<T> newCollection(Collection<? extends Element> elements);

    /**
     * Determines if the element's QName matches the QName of the items created by this factory.
     *
     * @param element The element to check.
     *
     * @return {@code true} if the element's QName matches the QName of the items created by this factory.
     */
    public boolean matches(Element element);
}
