package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.ConfigItemFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * Base class for executable factories, which has a generic implementation ready,
 * it merely needs to be extended with a custom construction method in
 * order to create instances.
 *
 */
public abstract class ExecutableFactoryImpl<T extends ExecutableConfig>
implements ExecutableFactory<T>
{
    /**
     * The factories for this instance.
     */
    private final Map<? extends QName, ? extends ConfigItemFactory<? extends T>> m_factories;

    /**
     * Create a new factory from the given item factories.
     */
    protected ExecutableFactoryImpl(final Collection<? extends ConfigItemFactory<? extends T>> providers)
    {
        // Keys are ordered by QName.MATCH_COMPARATOR, so two providers whose names compare equal
        // collide and the later one in iteration order replaces the earlier.
        final Map<QName, ConfigItemFactory<? extends T>> fmap = new TreeMap<>(QName.MATCH_COMPARATOR);
        for (final ConfigItemFactory<? extends T> factory : providers)
        {
            fmap.put(factory.getQName(), factory);
        }

        m_factories = Collections.unmodifiableMap(fmap);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<? extends QName> getSupportedElements()
    {
        return m_factories.keySet();
    }

    /**
     * {@inheritDoc}
     *
     * @see ExecutableFactory#construct(Element)
     */
    @Override
    public T construct(final Element element)
    {
        // Elements with no registered factory yield null rather than an exception.
        final ConfigItemFactory<? extends T> factory = m_factories.get(XMLUtil.getQName(element));
        return factory != null ? factory.newInstance(element) : null;
    }

    /**
     * Return a list of all the contained node factories.
     * @return Not <code>null</code>.
     */
    public Collection<? extends ConfigItemFactory<?>> getFactories()
    {
        return m_factories.values();
    }

    /**
     * Create a collection of one or more executables by processing all children of the given element.
     *
     * @param containerQName The name of a container element.
     * @param root A container element. If the element is itself supported 'as is', then a single prototype
     * constructed from it will be returned.
     * @param factoryClass The concrete class implementing the factory. This in order to be able to associate the factory
     * with the right service.
     * @param loader A custom class loader, in case none is provided the context class loader is used.
     */
    public static <T extends ExecutableConfig, F extends ExecutableFactory<T>> Collection<? extends T>
    newExecutables(final QName containerQName, final Element root, final Class<? extends F> factoryClass, final ClassLoader loader)
    {
        final QName qName = XMLUtil.getQName(root);
        final Collection<T>    selected = new ArrayList<>();

        // The service loader is iterated more than once below; each pass goes over the providers
        // again.
        final ServiceLoader<? extends F> serviceLoader = ServiceLoader.load(factoryClass,
                                                                  loader != null ? loader : Thread.currentThread().getContextClassLoader());

        // A container root is expanded into its supported children; any other root is offered to
        // the factories as a single element.
        if (containerQName.matches(qName))
        {
            final Collection<QName> innerElements = new HashSet<>();
            for (final F factory : serviceLoader)
            {
                // getSupportedElements is documented as possibly null; addAll would then throw.
                innerElements.addAll(factory.getSupportedElements());
            }

            // The root is a container, look at the inner elements instead.
            final Collection<Element> elements = XMLUtil.getChildElementsByQName(root, innerElements);
            for (final Element element : elements)
            {
                final QName definitionName = XMLUtil.getQName(element);

                for (final F factory : serviceLoader)
                {
                    for (final QName supported : factory.getSupportedElements())
                    {
                        // For each element, every provider gets a try: the break only ends the
                        // scan of one factory's names, so one element can yield several
                        // prototypes.
                        if (supported.matches(definitionName))
                        {
                            final T proto = factory.construct(element);
                            if (proto != null)
                            {
                                selected.add(proto);
                                // Remember which factories were used to construct these prototypes.
                                element.setUserData(ServiceLoader.class.getName(), factoryClass.getName(), null);
                            }
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            for (final F factory : serviceLoader)
            {
                for (final QName supported : factory.getSupportedElements())
                {
                    if (supported.matches(qName))
                    {
                        final T proto = factory.construct(root);
                        if (proto != null)
                        {
                            selected.add(proto);
                        }
                        break;
                    }
                }
            }
        }

        return selected;
    }
}
