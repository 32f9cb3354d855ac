package internal.atlaslite.jcce.xml.w3c;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Generic instance which "executes" factories can implement to be piped through in order to
 * extract "executables" from a configuration.
 *
 */
public interface ExecutableFactory<T extends ExecutableConfig>
{
    /**
     * Return a list containing all supported elements.
     * @return A collection. The result may be <code>null</code>.
     */
    public Collection<? extends QName> getSupportedElements();

    /**
     * Construct a new instance.
     *
     * @param element The element the construct with as seed.
     */
    public T construct(final Element element);
}
