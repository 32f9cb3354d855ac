package internal.atlaslite.jcce.i18n.resources;

/**
 * Resolves every key to the bundles of a class, found under resource/enduser beside it.
 */
public class ClassResourcesKeyResolver extends ClassResources implements IResourceKeyResolver
{
    /**
     * Creates the resolver.
     *
     * @param clazz The class whose bundles hold the keys.
     */
    public ClassResourcesKeyResolver(final Class<?> clazz)
    {
        super(clazz);
    }

    @Override
    public ResDesc resolve(final String key)
    {
        // The key is ignored; every key resolves to this class's own bundle description.
        return getResDesc();
    }
}
