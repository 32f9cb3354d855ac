package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.LocaleUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Check whether the attribute is a valid string of locales separated by a
 * delimiter. If the delimited was not specified, the default delimiter comma (,)
 * will be used.
 *
 */
public class AttrDefDelimitedLocales extends AttrDefItem
   {
   /*
    * Define the default delimiter.
    */
   private final static String DEFAULT_DELIMITER = ",";
   /**
    * Like the integer variant, an undefined delimiter is replaced by a comma in the constructor.
    */
   private final String m_delimiter;

   /*
    * Default value.
    */
   private boolean m_haveDefaultValue;
   /**
    * The caller's collection or array view is kept by reference.
    */
   private Collection<? extends String> m_defaultValue;

   /**
    * Define an optional attribute with a delimited locale string value.
    *
    * @param name     is the attribute name.
    */
   public AttrDefDelimitedLocales( final String name )
      {
      this( name, Namespace.NULL, Required.OPTIONAL, DEFAULT_DELIMITER );
      }

   /**
    * Define an required or optional attribute with delimited locale string
    * value.
    *
    * @param name     is the attribute name.
    * @param required is whether the attribute is required.
    */
   public AttrDefDelimitedLocales( final String name, final Required required )
      {
      this( name, Namespace.NULL, required, DEFAULT_DELIMITER );
      }

   /**
    * Define an optional attribute with delimited locale string value.
    *
    * @param name      is the attribute name.
    * @param delimiter is the locale delimiter.
    */
   public AttrDefDelimitedLocales( final String name, final String delimiter )
      {
      this( name, Namespace.NULL, Required.OPTIONAL, delimiter );
      }

   /**
    * Define an required or optional attribute with delimited locale string
    * value.
    *
    * @param name     is the attribute name.
    * @param required is whether the attribute is required.
    * @param delimiter is the locale delimiter.
    */
   public AttrDefDelimitedLocales( final String name, final Required required,
                                   final String delimiter )
      {
      this( name, Namespace.NULL, required, delimiter );
      }

   /**
    * Define a required or optional attribute with a namespace and delimited
    * locale string value.
    *
    * @param name      is the attribute name.
    * @param namespace is the namespace.
    * @param required  is whether the attribute is required.
    * @param delimiter is the locale delimiter.
    */
   public AttrDefDelimitedLocales( final String name, final Namespace namespace,
                                   final Required required,
                                   final String delimiter )
      {
      this( name, namespace, required, Deprecation.NOT_DEPRECATED, null, delimiter );
      }

   /**
    * Define a required or optional attribute with a namespace and delimited
    * locale string value.
    *
    * @param name        is the attribute name.
    * @param namespace   is the namespace.
    * @param required    is whether the attribute is required.
    * @param deprecation is the deprecation status.
    * @param delimiter   is the locale delimiter.
    */
   public AttrDefDelimitedLocales( final String name, final Namespace namespace,
                                   final Required required, final Deprecation deprecation,
                                   final String delimiter )
      {
      this( name, namespace, required, deprecation, null, delimiter );
      }

   /**
    * Define a required or optional attribute with a namespace and delimited
    * locale string value.
    *
    * @param name          is the attribute name.
    * @param namespace     is the namespace.
    * @param required      is whether the attribute is required.
    * @param deprecation   is the deprecation status.
    * @param referenceName is the standard attribute that this replace.
    * @param delimiter     is the locale delimiter.
    */
   public AttrDefDelimitedLocales( final String name, final Namespace namespace,
                                   final Required required,
                                   final Deprecation deprecation,
                                   final String referenceName,
                                   final String delimiter )
      {
      super( name, namespace, required, deprecation, referenceName );
      // The comma fallback here means validate never splits on an undefined delimiter.
      m_delimiter = StringUtil.isDefined( delimiter ) ? delimiter : DEFAULT_DELIMITER;
      }

   public AttrDefDelimitedLocales defaultValue( final String... locales )
      {
      // A null array is turned into an empty list rather than passed on. Either way,
      // haveDefaultValue ends up false.
      return ( defaultValue( locales == null ? Collections.<String>emptyList() :
         Arrays.asList( locales ) ) );
      }

   public AttrDefDelimitedLocales defaultValue(
         final Collection<? extends String> locales )
      {
      m_defaultValue    = locales;
      // An empty or null collection means no default, so invalid locales then produce an error
      // instead of a warning.
      m_haveDefaultValue = !CollectionUtil.isEmpty( locales );
      return ( this );
      }

   public boolean haveDefaultValue()
      {
      return ( m_haveDefaultValue );
      }

   public Collection<? extends String> getDefaultValue()
      {
      return ( m_defaultValue );
      }

   private String getDelimiter()
      {
      return ( m_delimiter );
      }

   @Override
   public ValidationResultValue validate( final XMLBase context,
                                          final String value,
                                          final ValidationMessages msgs )
      {
      final ValidationResultValue subResult = super.validate( context, value, msgs );

      if ( subResult instanceof ValidationResultValueDoesNotExist )
         {
         return ( subResult );
         }

      // Each delimited piece is checked on its own. Only the failing pieces are collected for the
      // message, not the whole value.
      final List<String> elementValues     = StringUtil.divideString( value, m_delimiter, false );
      Collection<String> listErrorLocales = null;
      final StringBuilder errors          = new StringBuilder();

      for ( final String currValue : elementValues )
         {
         // The buffer is reused across tokens and cleared first, so text from a previous token
         // does not carry over into the next check. Its contents are not used afterwards.
         errors.setLength( 0 );

         if ( LocaleUtil.isValidLocale( currValue, errors ) == false )
            {
            if ( listErrorLocales == null )
               {
               listErrorLocales = new ArrayList<String>();
               }

            /*
             * Store singular locale error.
             */
            listErrorLocales.add( currValue );
            }
         }

      /*
       * Generate error or warning message.
       */
      if ( CollectionUtil.isEmpty( listErrorLocales ) == false )
         {
         if ( this.haveDefaultValue() == true )
            {
            msgs.addWarning( ValidationEngine.createMessageAttrNameValueAndDefault(
                  MSG_INVALID_DELIMITED_LOCALES_W_DEFAULT, this.getNamespace(), this.getName(),
                  StringUtil.toSingleString( listErrorLocales ),
                  StringUtil.toSingleString( this.getDefaultValue() ) ) );
            }
         else
            {
            this.addError( context, msgs,
                  ValidationEngine.createMessageAttrNameAndValue( MSG_INVALID_DELIMITED_LOCALES_ATTR,
                        this.getNamespace(),
                        this.getName(),
                        StringUtil.toSingleString( listErrorLocales ) ) );
            }
         }

      // Any single bad locale makes the whole value invalid, even if a warning was issued because
      // a default exists.
      return ( CollectionUtil.isEmpty( listErrorLocales ) == false ?
            new ValidationResultValueExistsButInvalid( this, new ValidationValueString( value ) ) :
               new ValidationResultValueExistsAndValid( this, new ValidationValueString( value ) ) );
      }

   @Override
   public String getMissingRequiredAttributeFormatString()
      {
      return ( MSG_MISSING_REQUIRED_DELIMITED_LOCALES_ATTR );
      }

   @Override
   public int hashCode()
      {
      // This is consistent with equals: only the base state and the delimiter count, not the
      // default value.
      return ( HashCodeUtil.hash( super.hashCode(), this.getDelimiter() ) );
      }

   @Override
   public boolean equals( final Object obj )
      {
      if ( this == obj )
         {
         return ( true );
         }
      else if ( super.equals( obj ) == false )
         {
         return ( false );
         }
      else if ( ( obj instanceof AttrDefDelimitedLocales ) == false )
         {
         return ( false );
         }

      final AttrDefDelimitedLocales that = (AttrDefDelimitedLocales)obj;

      return ( StringUtil.areReferencesEqual( this.getDelimiter(), that.getDelimiter() ) );
      }

   @Override
   public StringBuilder buildString( final StringBuilder appendTarget, final int depth )
      {
      StringBuilder out = super.buildString( appendTarget, depth );

      StringUtil.toString( out, "Delimiter", this.getDelimiter(), depth + 1 );

      return ( out );
      }

   private static final String MSG_MISSING_REQUIRED_DELIMITED_LOCALES_ATTR = "The required delimited locales string attribute ''{0}'' is missing.";
   private static final String MSG_INVALID_DELIMITED_LOCALES_ATTR = "The attribute ''{0}'' must be a valid delimited locales string value (found ''{1}'').";
   private static final String MSG_INVALID_DELIMITED_LOCALES_W_DEFAULT = "The attribute ''{0}'' must be a valid delimited locales string value (found ''{1}'') The default value ''{2}'' will be used.";
   }
