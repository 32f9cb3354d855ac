package internal.atlaslite.jcce.i18n.resources;

import internal.atlaslite.jcce.util.LazyAllocator;

import java.util.Collections;
import java.util.Locale;

/**
 * Utility class to "automatically" associate a prefix and bundle definitions to a class, and provide the ability to query resources using
 * that class as the base.
 */
public class ClassResources
{
   //--------------------------------------------------------------------
   //
   // Constructors
   //
   //--------------------------------------------------------------------

   /**
    * Create a new ClassResources instance with the given class as the base.
    * 
    * @param clazz The class to use as the base.
    */
   public ClassResources( final Class<?> clazz )
   throws IllegalArgumentException
   {
      // The one-argument form uses the class's own package for the bundle; a class with no package
      // information gives a null package here, which packageToResLoc cannot handle.
      this( clazz, clazz.getPackage() );
   }

   /**
    * Create a new ClassResources instance with the given class as the base but create bundles from one package and offer
    * up the resources from a different one.
    * 
    * @param clazz The class to use as the base.
    * @param resourceBase The package used to locate the bundle.
    */
   public ClassResources( final Class<?> clazz, final Package resourceBase )
   {
      // The class and package are stored before the lazy allocator is built because the allocator
      // reads them only when the descriptor is first requested.
      m_clazz = clazz;
      m_resourceBase = resourceBase;

      // The prefix is based on the class
      m_prefix = m_clazz.getSimpleName();

      // The id is also based on the class
      m_id = m_prefix + "_configured";

      // Create the slot for the descriptor
      m_resDesc = new LazyAllocator<ResDesc>( new LazyAllocator.HasAllocate<ResDesc>() {
         // The descriptor is built on first use rather than in the constructor, which reads getId
         // and getPrefix, so those fields must already be assigned.
         @Override
         public ResDesc allocate()
         {
            return new ClassResDesc( m_clazz, m_resourceBase );
         }
      } );
   }

   //--------------------------------------------------------------------
   //
   // Public Methods
   //
   //--------------------------------------------------------------------

   /**
    * This method resolves a string selector through the string bundle
    * and provides back the value. This is a convenience method.
    *
    * @param strSelector       The selector to use to query the string resource file.
    * @param pLocale           The desired locale for the query.
    *
    * @return                  The resulting string, may be <code>null</code>.
    */
   public String getSelectorString(final String strSelector,
                                   final Locale pLocale)
   {
      // This is the same as getString without arguments, so the selector still gets the class
      // prefix.
      return getString(strSelector, pLocale);
   }

   /**
    * This method resolves a string selector through the string bundle
    * and provides back the value of the selector with a ".desc" extension.
    * This is a convenience method.
    *
    * @param strBaseSelector   The selector to use to query the string resource file.
    * @param pLocale           The desired locale for the query.
    *
    * @return                  The resulting string, may be <code>null</code>.
    */
   public String getDescriptionString(final String strBaseSelector,
                                      final Locale pLocale)
   {
      // Build the name of the descriptor.
      final String strName = ResDesc.makeDescriptor( strBaseSelector, "desc" );

      // For base selector "title" the looked-up key is "Foo.title.desc" when the class is Foo.
      return getString(strName, pLocale);
   }

   /**
    * This method resolves a string selector through the string bundle
    * and provides back the value.
    *
    * @param strSelector       The selector to use to query the string resource file.
    * @param pLocale           The desired locale for the query.
    *
    * @return                  The resulting string, may be <code>null</code>.
    */
   public String getString(final String strSelector,
                           final Locale pLocale)
   {
      // Construct the complete selector and call resource manager to do the work.
      return(ResourceManager.getInstance().getString(
                                              getResDesc(), getPrefix() + ResDesc.PREFIX_SEPARATOR + strSelector, pLocale));
   }

   /**
    * This method resolves a string selector through the string bundle
    * and to a formatted string based on the parameters specified. The 
    * string bundle item defined by the selector needs to be in a format acceptable
    * to the MessageFormat.format methods, i.e. "Text {0}, more text {1}". The resolved
    * ({0}, new Long(1)) would result in "Text 1, more text {1}" based on
    * the example.
    *
    * @param strSelector       The selector to use to query the string resource file.
    * @param pLocale           The desired locale for the query.
    * @param saArgs            The substitution arguments to use in the formatted result.
    *                                      
    * @return                  The resulting formatted string, may be <code>null</code>
    *                          if the string is not defined.
    */
   public String getString(final String strSelector,
                           final Locale pLocale,
                           final String ... saArgs)
   {
      // Construct the complete selector and call resource manager to do the work.
      return(ResourceManager.getInstance().getString(
                                              getResDesc(), getPrefix() + ResDesc.PREFIX_SEPARATOR + strSelector, pLocale, saArgs));
   }

   //--------------------------------------------------------------------
   //
   // Protected Methods
   //
   //--------------------------------------------------------------------

   /**
    * This method returns the prefix used by the resource descriptor.
    * 
    * @return The prefix.
    */
   protected String getPrefix()
   {
      // Every lookup prepends this prefix and the separator, so callers pass selectors without the
      // class name.
      return m_prefix;
   }

   /**
    * This method returns the group id used by the resource descriptor.
    * 
    * @return The group id.
    */
   protected String getId()
   {
      // This value is the group id and also the single bundle descriptor's id, which is why both
      // match in ClassResDesc.
      return m_id;
   }

   /**
    * This method returns the resource descriptor used by this instance.
    * 
    * @return The resource descriptor.
    */
   protected ResDesc getResDesc()
   {
      // The first call builds the ClassResDesc; later calls return whatever the allocator holds.
      return m_resDesc.get();
   }

   //--------------------------------------------------------------------
   //
   // Inner Classes
   //
   //--------------------------------------------------------------------

   /**
    * INTERNAL CLASS - Internal resource class that is based on the class. This descriptor only contains one enduser bundle.
    */
   private class ClassResDesc extends ResDesc
   {
      /**
       * Create a new ClassResDesc with the essentials.
       *
       * @param clazz          The class to use to form the resource descriptor.
       * @param resourceBase   The package used to locate the bundle.
       */
      ClassResDesc( final Class<?> clazz, final Package resourceBase )
      {
         // For package a.b and class Foo this describes bundle "Foo_enduser_resources" loaded from
         // the classpath location "a/b/resource/enduser", using the standard locale types.
         super( getId(), getPrefix(), Collections.singleton( new ResBundleDesc( getId(), (getPrefix() + "_enduser_resources"),
                                                                                ResBundleDesc.AS_CLASSPATH_RESOURCE_PREFIX + packageToResLoc( resourceBase ),
                                                                                ResourceManager.getStandardLocaleType() ) ) );
      }
   }

   /**
    * INTERNAL METHOD - Utility to convert a package to a resource location.
    * 
    * @param pkg The package to use.
    * @return The resource location.
    */
   private static String packageToResLoc( final Package pkg )
   {
      String strPkg = pkg.getName();

      // Package dots become slashes so the name can be used as a classpath resource path, for
      // example "a.b" becomes "a/b".
      strPkg = strPkg.replace( '.', '/');

      // The suffix is fixed, so every class bundle must sit under "resource/enduser" below its
      // package path.
      return strPkg + "/resource/enduser";
   }

   //--------------------------------------------------------------------
   //
   // Data Fields
   //
   //--------------------------------------------------------------------

   /**
    * The class used as the base for this context.
    */
   private final Class<?> m_clazz;

   /**
    * This package is used to construct the bundle. Typically it's the package of the class, but can be different.
    */
   private final Package m_resourceBase;

   /**
    * The prefix used for selector keys.
    */
   private final String m_prefix;

   /**
    * The identifier used for this context.
    */
   private final String m_id;

   /**
    * The resource descriptor used with this context.
    */
   private LazyAllocator<ResDesc> m_resDesc;
}
