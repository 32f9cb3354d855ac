package internal.atlaslite.jcce.i18n.resources;

import internal.atlaslite.jcce.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

/**
 * Internal class used to manage resource loading and access.
 */
class Resource
{
   /**
    * Constructor to set the resource from an input stream and a locale.
    * @param stream The stream to use for constructing the resource.
    * @param strActual The complete resource name that managed to get loaded.
    * @param locale The locale used with the loading.
    * @throws IOException Thrown if the resource file cannot be read.
    */
   Resource( final InputStream stream, final String strActual, final Locale locale )
   throws IOException
   {
      // PropertyResourceBundle reads the stream at once, so the caller may close it as soon as
      // this returns.
      m_bundle = new PropertyResourceBundle( stream );
      m_locale = locale;
      m_completeBundleName = strActual;
   }

   /**
    * @return The locale used with the resourcing operations.
    */
   Locale getLocale()
   {
      return m_locale;
   }

   /**
    * @return The full resource name from which the resource was loaded.
    */
   String getCompleteBundleName()
   {
      return m_completeBundleName;
   }

   /**
    * This method resolves a string selector through the string bundle and provides back the value.
    * 
    * @param strSelector The selector to use to query the string resource file.
    * 
    * @return The resulting string, may be <code>null</code>.
    * 
    * @throws MissingResourceException Thrown if the selector cannot be found.
    */
   String getString( final String strSelector )
   throws MissingResourceException
   {
      return(m_bundle.getString( strSelector ));
   }

   /**
    * This method converts an integral value to a string and then calls a string-based method to retrieve the string.
    * 
    * @param strSelector   The selector to use to query the string resource file.
    * @param lArg               The substitution arguments in the form of a long integral value.
    *                                      
    * @return                  The resulting formatted string.
    */
   String getString( final String strSelector, final long lArg )
   throws MissingResourceException
   {
      // A long is turned into its decimal text, so 42 is substituted as "42" without locale
      // grouping.
      return(getString( strSelector, new String( "" + lArg ) ));
   }

   /**
    * This method resolves a string selector through the string bundle and to a formatted string based on the parameters specified. The
    * string bundle item defined by the selector needs to be in a format acceptable to the MessageFormat.format methods, i.e.
    * "Text {0}, more text {1}". The resolved ({0}, new Long(1)) would result in "Text 1, more text {1}" based on the example.
    * 
    * @param strSelector The selector to use to query the string resource file.
    * @param strArgs The substitution arguments to use in the formatted result.
    * 
    * @return The resulting formatted string, may be <code>null</code> if the string is not defined or none of the parameters can be
    *       resolved.
    * 
    * @throws MissingResourceException Thrown if the selector cannot be found.
    */
   String getString( final String strSelector, final String... strArgs )
   throws MissingResourceException
   {
      try
      {
         // A missing key makes getString throw MissingResourceException, which passes through
         // unchanged; only NullPointerException and ClassCastException are converted.
         return(StringUtil.format( m_bundle.getString( strSelector ), strArgs ));
      }
      catch ( NullPointerException ngpe )
      {
         // The converted exception drops the selector and gives an empty key.
         throw new MissingResourceException( "A null key tag was supplied.", "NullPointerException", "" );
      }
      catch ( ClassCastException cce )
      {
         throw new MissingResourceException( "The resultant object was not a String.", "ClassCastException", strSelector );
      }
   }

   /**
    * This static method loads the resource.  It attempt to load the bundle's locale specific descriptor for the resource name.
    * @param mon The monitor to use for tracking handling.
    * @param desc The resource descriptor whose group id is used for tracking.
    * @param bundleDesc The bundle to load.
    * @param pLocale The locale to use. 
    * @return The Resource instance. If it doesn't load, null is returned.
    */
   static Resource load( final ResourceMonitor mon, final ResDesc desc, final ResBundleDesc bundleDesc, final Locale pLocale )
   {
      // The complete name is the same for all sources.
      final String strExt = ResDesc.buildCompleteBundleName( bundleDesc.getBaseBundleName(), pLocale );

      final List<String> sources = bundleDesc.getBundleSources();

      // First check to see if the resource is classpath or disk base.
      for ( String source : sources )
      {
         // Sources carrying the classpath prefix are loaded from the classpath.
         if ( source.startsWith( ResBundleDesc.AS_CLASSPATH_RESOURCE_PREFIX ) )
         {
            // After the marker is stripped, an empty remainder means the root, and no separator is
            // added then.
            String strLocation = source.substring( (ResBundleDesc.AS_CLASSPATH_RESOURCE_PREFIX).length() );

            if ( StringUtil.isDefined( strLocation ) &&
                 !strLocation.endsWith( ResBundleDesc.CLASSPATH_RESOURCE_SEPARATOR ) ) strLocation += ResBundleDesc.CLASSPATH_RESOURCE_SEPARATOR;

            // Set the name.
            String strName = strLocation + strExt;

            Resource newREs = null;
            InputStream stream = null;
            try
            {
               // Class.getResourceAsStream resolves a relative name against this class's package,
               // so a bare location is first tried there; the class loader then tries it from the
               // classpath root.
               stream = bundleDesc.getClass().getResourceAsStream( strName );
               if ( (stream == null) && (bundleDesc.getClass().getClassLoader() != null) ) stream = bundleDesc.getClass().getClassLoader().getResourceAsStream( strName );
               if ( null != stream )
               {
                  try
                  {
                     // The stored complete name is the locale file name without the classpath
                     // location.
                     newREs = new Resource( stream, strExt, pLocale );
                     mon.putBundleLoad( desc.getGroupId(), new ResourceMonitorBundleLoad( strName, ResourceMonitorBundleLoad.eLoadType.CLASSPATH, true ) );
                     // Return the new resource with the loaded portion.
                     return newREs;
                  }
                  catch ( Exception innerEx )
                  {
                     // Fall through and record the failed load.
                  }
               }
            }
            finally
            {
               // The stream is closed on every path, including after a successful return, because
               // the bundle has already read it.
               try { if ( stream != null ) stream.close(); } catch ( IOException ignored ) {}
            }
            // If the step got here, nothing was loaded.
            mon.putBundleLoad( desc.getGroupId(), new ResourceMonitorBundleLoad( strName, ResourceMonitorBundleLoad.eLoadType.CLASSPATH, false ) );
         }
         else
         {
            // For each of the file locations, construct and load the resource.
            File fileName = new File( new File( source ), strExt );
            // A missing file is logged as a failed load, and the next source is then tried.
            if ( fileName.exists() )
            {
               // try-with-resources closes the file even when parsing fails; any exception falls
               // through and the load is recorded as failed.
               try ( FileInputStream fStream = new FileInputStream( fileName) )
               {
                  // Return the new resource with the loaded portion.
                  final Resource newRes = new Resource( fStream, strExt, pLocale );
                  mon.putBundleLoad( desc.getGroupId(), new ResourceMonitorBundleLoad( fileName.getAbsolutePath(), ResourceMonitorBundleLoad.eLoadType.FILE, true ) );
                  return newRes;
               }
               catch ( Exception IGNORED ) { /* Falls through to record the failed load. */ }
            }
            // If the step got here, nothing was loaded.
            mon.putBundleLoad( desc.getGroupId(), new ResourceMonitorBundleLoad( fileName.getAbsolutePath(), ResourceMonitorBundleLoad.eLoadType.FILE, false ) );
         }
      }

      // Return nothing.
      return null;
   }

   /** The string bundle used with the Resource instance. */
   private final PropertyResourceBundle m_bundle;

   /** The locale used with using this instance. */
   private final Locale m_locale;

   /** Name of the complete resource used with this instance. */
   private final String m_completeBundleName;
}
