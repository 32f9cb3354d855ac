package internal.atlaslite.jcce.i18n.resources;

import java.util.Locale;

/**
 * This class maintains the locale type used with locating and loading resources.  The type is set by the bundle
 * descriptor and followed by the resource instances.
 */
public class ResLocaleType
{
   /** This is a Specified Locale that infers the "normal" action. */
   public static final ResLocaleType SPECIFIED = new ResLocaleType( ResLocaleTypes.SPECIFIED_LOCALE );

   /** This is a Specified Language Only Locale that indicates the translation should be based on just the language's base. */
   public static final ResLocaleType SPECIFIED_LANGUAGE_ONLY = new ResLocaleType( ResLocaleTypes.SPECIFIED_LANGUAGEONLY_LOCALE );

   /** Indicates that the resource should use the System Default Locale. */
   public static final ResLocaleType SYSTEM_DEFAULT = new ResLocaleType( ResLocaleTypes.SYSTEMDEFAULT_LOCALE );

   /** Indicates the resource will be loaded without any additional locale. */
   public static final ResLocaleType NO_LOCALE = new ResLocaleType( ResLocaleTypes.NO_LOCALE );

   /**
    * Constructor for creating an instance of the given type.
    * @param type The type, cannot be <code>null</code>.
    */
   private ResLocaleType( final ResLocaleTypes type )
   {
      // The type is never null for these shared constants; the fixed-locale constructor is the
      // only one that sets a locale.
      m_type = type;
   }

   /**
    * Constructor for creating a Fixed Locale instance.
    * @param locale The fixed locale.
    */
   public ResLocaleType( final Locale locale )
   {
      // A null locale is accepted here but makes toString throw.
      m_type = ResLocaleTypes.FIXED_LOCALE;
      m_localeFixed = locale;
   }

   /**
    * @return The locale type.
    */
   public ResLocaleTypes getType()
   {
      return m_type;
   }

   /**
    * @return The Fixed Locale, may be <code>null</code>.
    */
   public Locale getFixedLocale()
   {
      return m_localeFixed;
   }

   /**
    * @return Whether the locale type is a Fixed Locale.
    */
   public boolean isFixedLocale()
   {
      return m_type == ResLocaleTypes.FIXED_LOCALE;
   }

   /**
    * @return A string describing the resource locale type.
    */
   @Override
   public String toString()
   {
      String result = "Unknown";
      // The switch covers every value of the enum, so "Unknown" is only a default.
      switch( getType() )
      {
      case SPECIFIED_LOCALE:
         result = "Specified Locale";
         break;
      case SPECIFIED_LANGUAGEONLY_LOCALE:
         result = "Specified Language Only Locale";
         break;
      case SYSTEMDEFAULT_LOCALE:
         result = "System Default Locale";
         break;
      case NO_LOCALE:
         result = "No Locale";
         break;
      case FIXED_LOCALE:
         result = "Fixed Locale: " + m_localeFixed.toString();
         break;
      }

      return result;
   }

   /** This enum defines the supported resource locale types. */
   private enum ResLocaleTypes
   {
      SPECIFIED_LOCALE,
      SPECIFIED_LANGUAGEONLY_LOCALE,
      SYSTEMDEFAULT_LOCALE,
      NO_LOCALE,
      /** This is described by the procedure getFixedLocale(). */
      FIXED_LOCALE
   }

   /** The type of this locale treatment. */
   private ResLocaleTypes  m_type;

   /** The locale, typically set by the caller that's managing the resource instance. */
   private Locale m_localeFixed;
}
