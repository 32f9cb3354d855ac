package internal.atlaslite.jcce.i18n.resources;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This class describes a resource bundle.  The actual loading mechanism is not designed here.  Each bundle provides an id for use in tracking,
 * a base name, a list of sources and the locale types to use for locating the resource.
 */
public class ResBundleDesc implements HasBuildString, HasId
{
   /**
    * Load treats a source with this marker as a classpath location and every other source as a
    * file-system directory.
    */
   public static final String AS_CLASSPATH_RESOURCE_PREFIX = "%AS-CLASSPATH-RESOURCE%";
   /**
    * Load appends this separator to a classpath location that does not already end with it.
    */
   public static final String CLASSPATH_RESOURCE_SEPARATOR = "/";
   /**
    * Constructor setting the bundle name, including path, and the sources to use for loading the bundle.
    * @param strId The group id.
    * @param strBaseName The base name.
    * @param sources The sources to use for location of the resource.
    * @throws IllegalArgumentException Thrown if the settings are rejected.
    */
   public ResBundleDesc( final String strId,
                         final String strBaseName,
                         final Collection<? extends String> sources )
   throws IllegalArgumentException
   {
      // The null locale types fall back to SPECIFIED in the four-argument constructor.
      this( strId, strBaseName, sources, (Collection<? extends ResLocaleType>)null );
   }

   /**
    * Constructor setting the bundle name, including path, and the single source to use for loading the bundle.
    * @param strId The group id.
    * @param strBaseName The base name.
    * @param strSource The source to use.
    * @param localeTypes The locale treatment types.
    * @throws IllegalArgumentException Thrown if the settings are rejected.
    */
   public ResBundleDesc( final String strId,
                         final String strBaseName,
                         final String strSource,
                         final Collection<? extends ResLocaleType> localeTypes ) 
   {
      // A null source becomes a one-element list holding null, and that list passes the empty
      // check.
      this( strId, strBaseName, Collections.singletonList( strSource ), localeTypes );
   }

   /**
    * Constructor setting the bundle name, including path, and the file location to use for loading the bundle.
    * @param strId The group id.
    * @param strBaseName The base name.
    * @param source The location of the source.
    * @param localeTypes The locale treatment types.
    * @throws IllegalArgumentException Thrown if the settings are rejected.
    */
   public ResBundleDesc( final String strId,
                         final String strBaseName,
                         final File source,
                         final Collection<? extends ResLocaleType> localeTypes ) 
   {
      // The file is stored as its absolute path, so it is later treated as a directory on disk and
      // not as a classpath source.
      this( strId, strBaseName, source.getAbsolutePath(), localeTypes );
   }

   /**
    * Constructor setting the bundle name, including path, and the sources to use for loading the bundle.
    * @param strId The group id.
    * @param strBaseName The base name.
    * @param sources The sources to use for location of the resource.
    * @param localeTypes The locale treatment types. If <code>null</code> or empty, the SpecifiedLocale type is used.
    * @throws IllegalArgumentException Thrown if the settings are rejected.
    */
   public ResBundleDesc( final String strId,
                         final String strBaseName,
                         final Collection<? extends String> sources,
                         final Collection<? extends ResLocaleType> localeTypes ) 
   throws IllegalArgumentException
   {
      // The base name must be defined and at least one source given; the id is not checked and may
      // be null.
      if ( !StringUtil.isDefined( strBaseName ) || CollectionUtil.isEmpty( sources ) )
      {
         throw(new IllegalArgumentException("Parameter is null or empty"));
      }

      m_strId   = strId;
      m_strBaseBundleName = strBaseName;

      // The sources are copied, so later changes to the caller's collection do not affect this
      // descriptor.
      m_lBundleSources = CollectionUtil.assignArrayListNoNull( sources );

      List<ResLocaleType> lLT = CollectionUtil.assignArrayListNoNull( localeTypes );
      // An empty or null locale list becomes just SPECIFIED, so the list is never empty.
      if ( CollectionUtil.isEmpty( lLT ) ) lLT = Collections.singletonList( ResLocaleType.SPECIFIED ); 

      m_lLocaleTypes = lLT;
   }

   /**
    * Constructor setting the bundle name, including path, and the array of sources to use for loading the bundle.
    * @param strId The id of the bundle descriptor.
    * @param strBaseName The name of the bundle descriptor.
    * @param saSources The array of sources to use for locating the resource.
    * @throws IllegalArgumentException Thrown if the parameters are rejected.
    */
   public ResBundleDesc( final String strId,
                         final String strBaseName,
                         final String[] saSources )
   throws IllegalArgumentException
   {
      this( strId, strBaseName, saSources, (ResLocaleType[])null);
   }

   /**
    * Constructor setting the bundle name, including path, and the array of sources to use for loading the bundle.
    * @param strId The id of the bundle descriptor.
    * @param strBaseName The name of the bundle descriptor.
    * @param saSources The array of sources to use for locating the resource.
    * @param aLocaleTypes The array of locale treatments to use. If <code>null</code>, the SpecifiedLocale type is used.
    * @throws IllegalArgumentException Thrown if the parameters are rejected.
    */
   public ResBundleDesc( final String strId,
                         final String strBaseName,
                         final String[] saSources,
                         final ResLocaleType[] aLocaleTypes )
   throws IllegalArgumentException
   {
      // Only the array itself is checked; entries in it may be null.
      if ( !StringUtil.isDefined( strBaseName ) || (null == saSources) || (0 == saSources.length) )
      {
         throw(new IllegalArgumentException("Parameter is null or empty"));
      }

      m_strId   = strId;

      m_lBundleSources = new ArrayList<String>();
      // The array is copied element by element, so later changes to the caller's array do not
      // reach this descriptor.
      for ( String s : saSources ) m_lBundleSources.add( s );

      // Unlike the collection form, an empty non-null array gives an empty locale list and does
      // not fall back to SPECIFIED.
      if ( null != aLocaleTypes )
      {
         m_lLocaleTypes = new ArrayList<ResLocaleType>();
         for ( ResLocaleType lt : aLocaleTypes ) m_lLocaleTypes.add( lt );
      }
      else
      {
         m_lLocaleTypes = new ArrayList<ResLocaleType>();
         m_lLocaleTypes.add( ResLocaleType.SPECIFIED );
      }

      m_strBaseBundleName = strBaseName;
   }

   @Override
   public String getId()
   {
      return m_strId;
   }

   /**
    * @return The base bundle name for the resource file.
    */
   public String getBaseBundleName()
   {
      return m_strBaseBundleName;
   }

   /**
    * @return The unmodifiable list of sources for locating the bundle.
    */
   public List<String> getBundleSources()
   {
      return Collections.unmodifiableList( m_lBundleSources );
   }

   /**
    * @return The unmodifiable list of locale treatment types.
    */
   public List<ResLocaleType> getLocaleTypes()
   {
      return Collections.unmodifiableList( m_lLocaleTypes );
   }

   /**
    * This method constructs a formatted string representation of the object for debugging.
    * 
    * @param strBuf     The string buffer for the data.
    * @param iIndent    The number of tiers to indent the result.
    * 
    * @return The string buffer passed-in is returned for convenience.
    */
   @Override
   public StringBuilder buildString( final StringBuilder strBuf , final int iIndent )
   {
      strBuf.append( StringUtil.getSpaces( iIndent ) ).append( "Resource Bundle Descriptor:\n" );

      StringUtil.toString( strBuf, "Base Name", getBaseBundleName(), iIndent + 1 );
      StringUtil.toString( strBuf, "Source", getBundleSources(), iIndent + 1 );
      StringUtil.toString( strBuf, "Locale Type", getLocaleTypes(), iIndent + 1 );

      return strBuf;
   }

   /**
    * This method constructs a formatted string representation of the object for debugging.
    * 
    * @param iIndent    The number of tiers to indent the result.
    * 
    * @return The formatted debug-level string.
    */
   public final String toString( final int iIndent )
   {
      final StringBuilder strBuf = new StringBuilder( 256 );

      return buildString( strBuf, iIndent ).toString();
   }

   /**
    * This method constructs a formatted string representation of the object for debugging.
    * 
    * @return The formatted debug-level string.
    */
   @Override
   public final String toString()
   {
      return toString( 0 );
   }

   /**
    * The locale types are left out, in line with equals, so descriptors that differ only in locale
    * types are equal and hash alike.
    */
   @Override
   public int hashCode()
   {
      int iAns = 0;

      iAns = HashCodeUtil.hash( iAns, getId() );
      iAns = HashCodeUtil.hash( iAns, getBaseBundleName() );
      iAns = HashCodeUtil.hash( iAns, getBundleSources() );

      return iAns;
   }

   /**
    * Equality compares id, base name and sources; this is what the LinkedHashSet in ResDesc uses
    * to drop duplicates.
    */
   @Override
   public boolean equals( final Object pObj )
   {
      boolean bIsEq = false;

      if ( this == pObj )
      {
         bIsEq = true;
      }
      else if ( pObj instanceof ResBundleDesc )
      {
         bIsEq = StringUtil.areReferencesEqual( getId(), ((ResBundleDesc)pObj).getId() )
                 &&
                 StringUtil.areReferencesEqual( getBaseBundleName(), ((ResBundleDesc)pObj).getBaseBundleName() )
                 &&
                 CollectionUtil.equals( getBundleSources(), ((ResBundleDesc)pObj).getBundleSources() );
      }

      return bIsEq;
   }


   /** String identifier of the bundle descriptor.  */
   private final String m_strId;

   /**
    * Base bundle name for the properties file, includes prefix. For example, "path/to/messages" would yield
    * a value in the form of "path/to/messages_xx.properties" where xx is the locale extension.
    */
   private final String m_strBaseBundleName;

   /** Sources used for locating the bundle. */
   private final List<String> m_lBundleSources;

   /** Locale types to be used with the descriptor.  */
   private final List<ResLocaleType> m_lLocaleTypes;
}
