package internal.atlaslite.jcce.i18n.resources;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Utility class that describes the location of resource descriptors used with the resource manager.  Each resource descriptor has a
 * group id and a tag prefix.  It also has one or more descriptors to construct the path to the resources to use. Each resource
 * descriptor also has locale types to use with loading the resources. If not specified, only the Specified treatment is applied.
 * 
 * <p>The additional orthogonal resource descriptors such as {@link ResBundleDesc}s include an id, a base bundle name and a set of
 * source locations to use for loading the resource. Additionally, each has locale types to use for locating the resource contained
 * therein.</p>
 */
public abstract class ResDesc implements HasBuildString
{
   /** Separator used to offset the tag from the prefix. */
   public static final String PREFIX_SEPARATOR = ".";

   /**
    * Used only as a range of numbers, from 50000 to 59999 inclusive.
    */
   public static final long THIRD_PARTY_AVAILABLE_BEGIN = 50000;
   public static final long THIRD_PARTY_AVAILABLE_END   = 59999;

   public static final String SUBORDINATE_SEPARATOR = "S";
   public static final String AMPOUNDID_IDP_PATTERN            = "#0010####";
   public static final String AMPOUNDID_IDP_SUBORDINATE_PATTERN = "#0010####S##";

   public static final String SEVERITY_SEVERE   = "1";
   public static final String SEVERITY_ERROR    = "2";
   public static final String SEVERITY_WARN     = "3";
   public static final String SEVERITY_CONFIG   = "4";
   public static final String SEVERITY_INFO     = "5";
   public static final String SEVERITY_DEBUG    = "6";
   public static final String SEVERITY_INTERNAL = "9";

   /**
    * The constructor - used for most cases.
    * @param strGroupId Id of the group, used for logging.
    * @param strTagPrefix The prefix to prepend in front of the text file selectors before resolution.
    * @param bundleDescs The descriptor to use for this group.
    * @throws IllegalArgumentException Thrown if any parameter is rejected.
    */
   public ResDesc( final String strGroupId, final String strTagPrefix, final Collection<? extends ResBundleDesc> bundleDescs )
   throws IllegalArgumentException
   {
      this( strGroupId, strTagPrefix, bundleDescs, (Collection<? extends ResLocaleType> )null );
   }

   /**
    * The constructor with explicit locale types.
    * @param strGroupId Id of the group, used for logging.
    * @param strTagPrefix The prefix to prepend in front of the text file selectors before resolution.
    * @param bundleDescs The descriptor to use for this group.
    * @param localeTypes The locale types of this group. If <code>null</code> or empty, the Specified type is used.
    * @throws IllegalArgumentException Thrown if any parameter is rejected.
    */
   public ResDesc( final String strGroupId, final String strTagPrefix, final Collection<? extends ResBundleDesc> bundleDescs, 
                   final Collection<? extends ResLocaleType> localeTypes )
   throws IllegalArgumentException
   {
      // The bundle collection must not be null but may be empty, as EmptyResDesc relies on.
      if ( !StringUtil.isDefined( strGroupId ) || !StringUtil.isDefined( strTagPrefix ) || bundleDescs == null )
      {
         throw(new IllegalArgumentException("Parameter is null or empty"));
      }

      m_groupId = strGroupId;
      m_tagPrefix = strTagPrefix;

      m_baseBundleDescriptors = new LinkedHashSet<ResBundleDesc>();
      // Repeated bundle descriptors that are equal collapse to one, and the first insertion order
      // is kept as the lookup order.
      m_baseBundleDescriptors.addAll( bundleDescs );

      List<ResLocaleType> lLT = CollectionUtil.assignArrayListNoNull( localeTypes );
      // This tests the argument rather than the copy, so a null or empty argument gives just
      // SPECIFIED.
      if ( CollectionUtil.isEmpty( localeTypes ) ) lLT = Collections.singletonList( ResLocaleType.SPECIFIED ); 

      m_localeTypes = lLT;
   }

   /**
    * This method builds the "complete" name of the resource bundle for the given locale-specific extension. It is meant to combine the
    * resource descriptor with the rest of the expanded name to produce the expanded version of the name. It's unique because it supports
    * an undefined extension.
    * 
    * @param strId The id of the desired bundle descriptor.
    * @param extension The specific locale extension to use. May be <code>null</code> to indicate no extension.
    * 
    * @return The bundle name or <code>null</code> if the id is undefined or no bundle descriptor has it.
    */
   public String buildCompleteBundleNameFromDescriptor( final String strId,
                                                        final String extension )
   {
      if ( StringUtil.isDefined( strId) )
      {
         final ResBundleDesc rBD = CollectionUtil.findById( strId, getBaseBundleDescriptors() );
         if ( null != rBD )
         {
            final StringBuilder bundleName = new StringBuilder( rBD.getBaseBundleName() );
            // For base "path/msgs" and extension "fr_CA" this gives "path/msgs_fr_CA.properties";
            // a null or empty extension gives "path/msgs.properties".
            if ( StringUtil.isDefined( extension ) ) bundleName.append("_").append( extension );
            bundleName.append(".properties");
            return bundleName.toString();
         }
      }

      return null;
   }

   /**
    * This method builds the "complete" name of the resource bundle for the given locale-specific extension. It is meant to combine the
    * resource descriptor with the rest of the expanded name to produce the expanded version of the name.
    * 
    * @param strId The id of the desired bundle name.
    * @param locale The locale used to form the bundle extension.
    * 
    * @return The bundle name or <code>null</code> if the id is undefined or no bundle descriptor has it.
    */
   public String buildCompleteBundleNameFromDescriptor( final String strId,
                                                        final Locale locale )
   {
      // The locale must not be null, and its toString includes any variant in the extension.
      return buildCompleteBundleNameFromDescriptor( strId, locale.toString() );
   }

   /**
    * This method builds the "complete" name of the resource bundle for the given base bundle name and Locale-specific extension. It is
    * meant to combine the resource descriptor with the rest of the expanded name to produce the expanded version of the name. It's a
    * simple version of the name for cases where finding or using the descriptor is undesired.
    * 
    * @param baseBundleName The base bundle name to use for forming the complete bundle name.
    * @param locale The locale used to form the bundle extension.
    * 
    * @return The bundle name formatted for the Locale.
    */
   public static String buildCompleteBundleName( final String baseBundleName,
                                                 final Locale locale )
   {
      String result = baseBundleName;

      if ( null != locale )
      {
         // Locale.getLanguage never returns null, so an empty language still adds an underscore,
         // giving "base_.properties" for Locale.ROOT.
         String strExt = locale.getLanguage();
         String strCountry = locale.getCountry();

         // For en_US this gives "base_en_US.properties"; the variant is always left out.
         if ( null != strExt )
         {
            result += "_" + strExt;
            if ( null != strCountry && strCountry.length() > 0 )
            {
               result += "_" + strCountry;
            }
         }
      }

      // A null locale gives "base.properties" with no extension.
      result+=".properties";

      return result;
   }

   /**
    * @return The group id for this resource descriptor.
    */
   public String getGroupId()
   {
      return m_groupId;
   }

   /**
    * @return The collection of base bundle descriptors for the locations to use for managing the text to which this description
    *         applies. The collection cannot be modified.
    */
   public Collection<? extends ResBundleDesc> getBaseBundleDescriptors()
   {
      return Collections.unmodifiableCollection( m_baseBundleDescriptors );
   }

   /**
    * @return The collection of locale types used with this group.
    */
   public Collection<? extends ResLocaleType> getLocaleTypes()
   {
      return Collections.unmodifiableCollection( m_localeTypes );
   }

   /** 
    * METHOD - This method adds a bundle descriptor instance after the ones already in the group.
    * @param descriptor The bundle descriptor to store in the group.
    */
   public void addBundleDescriptor( final ResBundleDesc descriptor )
   {
      if ( null != descriptor )
      {
         m_baseBundleDescriptors.add( descriptor );
      }
   }

   /**
    * This method inserts the given ResBundleDesc instance prior to the first in the set. The backing structure is a LinkedHashSet.
    * 
    * @param descriptor The descriptor to insert.
    */
   public void insertBundleDescriptor( final ResBundleDesc descriptor )
   {
      if ( null != descriptor )
      {
         // This rebuilds the set with the new descriptor first; if an equal one was already
         // present it moves to the front rather than being added twice.
         Collection<ResBundleDesc> newSet = new LinkedHashSet<ResBundleDesc>();
         newSet.add( descriptor );
         newSet.addAll( getBaseBundleDescriptors() );
   
         // The copy is taken before clearing, because getBaseBundleDescriptors is a view over this
         // same set.
         m_baseBundleDescriptors.clear();
         m_baseBundleDescriptors.addAll( newSet );
      }
   }

   /** 
    * METHOD - This method indicates if the target descriptor is contained in this resource descriptor's collection.
    * @param descriptor The bundle descriptor to discover in the group.
    * @return Whether the descriptor is in the group.
    */
   public boolean contains( final ResBundleDesc descriptor )
   {
      return (descriptor != null) && m_baseBundleDescriptors.contains( descriptor );
   }

   /**
    * @return The tag prefix to use on lookups done with this descriptor.
    */
   public String getTagPrefix()
   {
      return m_tagPrefix;
   }

   /**
    * This method indicates if the tag should be used with this descriptor.
    * @param strTag The tag under question.
    * @return Whether the tag should be used with this descriptor.
    */
   public boolean isTagForThisDescriptor( final String strTag )
   {
      // If the tag isn't defined, it's not the correct one. Otherwise, if it starts with a prefix and a separator, it is correct.
      return(StringUtil.isDefined( strTag ) ? strTag.startsWith( getTagPrefix() + ResDesc.PREFIX_SEPARATOR ) : false);
   }

   /**
    * This method returns the string representing everything after the prefix and separator contained therein. If the tag does not
    * start with the tag prefix, the tag is returned as the result.
    * @param strTag The tag under question.
    * @return The string representing everything after the prefix and separator contained therein.
    */
   public String getTagPostfix( final String strTag )
   {
      // This checks only the prefix, not the separator, so "FooBar.x" with prefix "Foo" loses one
      // character too many and gives "ar.x"; a null tag throws.
      if ( 0 != strTag.indexOf( getTagPrefix() ) ) return strTag;

      return strTag.substring( getTagPrefix().length() + PREFIX_SEPARATOR.length() );
   }

   /**
    * This method joins the prefix and the infix with the prefix separator.
    * 
    * @param strPrefix The prefix for the result.
    * @param strInfix The part to append after the separator.
    * 
    * @return The string with the combined values.
    */
   protected static String makeDescriptor( final String strPrefix, final String strInfix )
   {
      // For prefix "title" and infix "desc" this gives "title.desc".
      return(strPrefix + ResDesc.PREFIX_SEPARATOR + strInfix);
   }

   /**
    * This method builds a descriptor with the given prefix and a numeric index. It follows the pattern
    *  prefix + PREFIX_SEPARATOR + index.
    * 
    * @param strPrefix The prefix for the result.
    * @param iIndex The index to add to the result.
    * 
    * @return The string with the combined values.
    */
   protected static String makeDescriptor( final String strPrefix, final int iIndex )
   {
      // For prefix "item" and index 3 this gives "item.3".
      return ResDesc.makeDescriptor( strPrefix, Integer.toString( iIndex ) );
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
   public StringBuilder buildString( final StringBuilder strBuf, final int iIndent )
   {
      strBuf.append( StringUtil.getSpaces( iIndent ) ).append( "Resource Descriptor:\n" );

      StringUtil.toString( strBuf, "Class", getClass().getName(), iIndent + 1);
      StringUtil.toString( strBuf, "Tag Prefix", getTagPrefix(), iIndent + 1);
      StringUtil.toString( strBuf, "Group Id", getGroupId(), iIndent + 1);

      for ( ResBundleDesc desc : getBaseBundleDescriptors() ) StringUtil.toString( strBuf, desc, iIndent+1 );
      StringUtil.toString( strBuf, "Locale Type", getLocaleTypes(), iIndent + 1 );

      return strBuf;
   }

   /**
    * This method constructs a formatted string representation of the object for debugging.
    * 
    * @return The formatted debug-level string.
    */
   @Override
   public final String toString()
   {
      final StringBuilder strBuf = new StringBuilder( 256 );

      return buildString( strBuf, 0 ).toString();
   }

   /** Group id of this descriptor. */
   private final String m_groupId;

   /** Prefix appended to the tag before resolution. */
   private final String m_tagPrefix;

   /** Base descriptors for the resource files with precedence ordering. Iterating implies precedence -- from first to last. */
   private final Collection<ResBundleDesc> m_baseBundleDescriptors;

   /** Locale types supported by this resource group. */
   private final Collection<ResLocaleType> m_localeTypes;
}
