package internal.atlaslite.jcce.i18n.resources;

/**
 * Helper interface that resolves a resource key to a resource descriptor.
 */
public interface IResourceKeyResolver
{
   /** 
    * Returns a resource descriptor the represents the target of a key being tested.
    * @param strKey The key to use to resolve.  May contain a non-leaf resource tag or the tag itself.
    * @return The resource descriptor.  Should not return <code>null</code>, but should return an empty resource descriptor that does not have
    *         an actual bundle.
    */
   public ResDesc resolve( final String strKey );
}
