package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This attribute represents an enumerated attribute type.
 *
 * @param <T> is the enumeration type.
 */
public class AttrDefEnum<T extends Enum<T> & XMLEnum<T>> extends AttrDefItem
   {
   /*
    * The class value of the type to be processed.
    */
   private final T m_anyValue;

   /*
    * Default value.
    */
   private boolean m_haveDefaultValue;
   private T m_defaultValue;

   /**
    * Create an enum attribute that is optional with the given value (used to
    * determine enum type).
    *
    * @param name     is the attribute name.
    * @param anyValue is any value of the same type as the enum type.
    */
   public AttrDefEnum( final String name, final T anyValue )
      {
      this( name, Namespace.NULL, Required.OPTIONAL, anyValue );
      }

   /**
    * Create an enum attribute with the given value (used to determine enum type).
    *
    * @param name     is the attribute name.
    * @param required is whether the attribute is required.
    * @param anyValue is any value of the same type as the enum type.
    */
   public AttrDefEnum( final String name, final Required required, final T anyValue )
      {
      this( name, Namespace.NULL, required, anyValue );
      }

   /**
    * Create a deprecated enum attribute that is optional with the given value
    * (used to determine enum type).
    *
    * @param name        is the attribute name.
    * @param deprecation is the deprecation status.
    * @param anyValue    is any value of the same type as the enum type.
    */
   public AttrDefEnum( final String name, final Deprecation deprecation, final T anyValue )
      {
      this( name, Namespace.NULL, Required.OPTIONAL, deprecation, null, anyValue );
      }

   /**
    * Create a deprecated enum attribute that is optional with the given value
    * (used to determine enum type).
    *
    * @param name          is the attribute name.
    * @param deprecation   is the deprecation status.
    * @param referenceName is the standard attribute that this replace.
    * @param anyValue      is any value of the same type as the enum type.
    */
   public AttrDefEnum( final String name, final Deprecation deprecation,
                       final String referenceName, final T anyValue )
      {
      this( name, Namespace.NULL, Required.OPTIONAL, deprecation, referenceName, anyValue );
      }

   /**
    * Create an enum attribute with a namespace and the given value (used to
    * determine enum type).
    *
    * @param name      is the attribute name.
    * @param namespace is the namespace.
    * @param required  is whether the attribute is required.
    * @param anyValue  is any value of the same type as the enum type.
    */
   public AttrDefEnum( final String name, final Namespace namespace,
                       final Required required, final T anyValue )
      {
      this( name, namespace, required, Deprecation.NOT_DEPRECATED, anyValue );
      }

   /**
    * Create a deprecated enum attribute with the given value (used to determine
    * enum type).
    *
    * @param name        is the attribute name.
    * @param namespace   is the namespace.
    * @param required    is whether the attribute is required.
    * @param deprecation is the deprecation status.
    * @param anyValue    is any value of the same type as the enum type.
    */
   public AttrDefEnum( final String name, final Namespace namespace,
                       final Required required, final Deprecation deprecation,
                       final T anyValue )
      {
      this( name, namespace, required, deprecation, null, anyValue );
      }

   /**
    * Create a deprecated enum attribute with the given value (used to determine
    * enum type).
    *
    * @param name          is the attribute name.
    * @param namespace     is the namespace.
    * @param required      is whether the attribute is required.
    * @param deprecation   is the deprecation status.
    * @param referenceName is the standard attribute that this replace.
    * @param anyValue      is any value of the same type as the enum type.
    */
   public AttrDefEnum( final String name, final Namespace namespace,
                       final Required required, final Deprecation deprecation,
                       final String referenceName, final T anyValue )
      {
      super( name, namespace, required, deprecation, referenceName );
      m_anyValue = anyValue;
      }

   public AttrDefEnum<T> defaultValue( final T value )
      {
      m_defaultValue    = value;
      // Unlike the delimited variants, any call sets the flag, even with null. A null default
      // would make the warning branch in validate call toXml on null.
      m_haveDefaultValue = true;
      return ( this );
      }

   public boolean haveDefaultValue()
      {
      return ( m_haveDefaultValue );
      }

   public T getDefaultValue()
      {
      return ( m_defaultValue );
      }

   /**
    * Return an example of the enum value (added to define the enum type).
    *
    * @return an example of the enum value (added to define the enum type).
    */
   public T getAnyValue()
      {
      return ( m_anyValue );
      }

   /**
    * Return the enum class name.
    *
    * @return the enum class name.
    */
   public String getEnumClassName()
      {
      // m_anyValue must not be null; this method and allowedValue dereference it. For a constant
      // with its own body, getClass names that body's class, not the enum.
      return ( m_anyValue.getClass().getSimpleName() );
      }

   /**
    * Whether the local XML value is an allowed value for the enum class.
    *
    * @param xmlValue is the XML value to check.
    *
    * @return whether the local XML value is an allowed value for the enum class.
    */
   public boolean allowedValue( final String xmlValue )
      {
      // Undefined text (as judged by StringUtil.isDefined) is never allowed, whatever the enum's
      // fromXml would do with it.
      if ( StringUtil.isDefined( xmlValue ) )
         {
         // fromXml on any constant appears to return a matching constant, or the receiver when
         // nothing matches. A result different from m_anyValue therefore proves the text names
         // some other constant.
         if ( m_anyValue.fromXml( xmlValue ) != m_anyValue )
            {
            return ( true );
            }

         // If the result was m_anyValue, the text is ambiguous: it either names m_anyValue itself
         // or matches nothing. Text among m_anyValue's own XML values names it. Otherwise asking
         // one other constant resolves this: getting m_anyValue back means the text really names it.
         if ( m_anyValue.xmlValues().contains( xmlValue ) )
            {
            return ( true );
            }

         for ( T v : m_anyValue.enumValues() )
            {
            // The receiver is skipped because asking m_anyValue again gives the same ambiguous
            // answer. The loop stops at the first other constant, either way. A single-constant
            // enum has no second constant to ask, so only the XML values check above accepts it.
            if ( v != m_anyValue )
               {
               if ( v.fromXml( xmlValue ) == m_anyValue )
                  {
                  return ( true );
                  }
               else
                  {
                  /*
                   * Only one other constant needs to be asked.
                   */
                  break;
                  }
               }
            }
         }

      return ( false );
      }

   /*
    * Return the allowed values for this enumeration.
    */
   protected Collection<? extends String> getAllowedValues()
      {
      // The values are listed in enumValues order and used only in messages.
      Collection<String> results = new ArrayList<String>();

      for ( final T v : getAnyValue().enumValues() )
         {
         results.add( v.toXml() );
         }

      return ( results );
      }

   @Override
   public ValidationResultValue validate( final XMLBase context, final String xmlValue,
                                          final ValidationMessages msgs )
      {
      final ValidationResultValue subResult = super.validate( context, xmlValue, msgs );

      if ( subResult instanceof ValidationResultValueDoesNotExist )
         {
         return ( subResult );
         }

      // Validity depends only on allowedValue. The default value replaces nothing here; it only
      // switches the report from error to warning.
      if ( allowedValue( xmlValue ) == true )
         {
         return ( new ValidationResultValueExistsAndValid( this, new ValidationValueString( xmlValue ) ) );
         }
      else if ( this.haveDefaultValue() == true )
         {
         msgs.addWarning( ValidationEngine.createMessageAttrNameValueExpectedValuesAndDefault(
               MSG_INVALID_ENUM_W_DEFAULT,
               this.getNamespace(),
               this.getName(),
               xmlValue,
               StringUtil.toSingleString( getAllowedValues() ),
               this.getDefaultValue().toXml() ) );
         }
      else
         {
         this.addError( context, msgs,
               ValidationEngine.createMessageAttrNameValueAndExpectedValues( MSG_INVALID_ENUM_ATTR,
               this.getNamespace(),
               this.getName(),
               xmlValue,
               StringUtil.toSingleString( getAllowedValues() ) ) );
         }

      // A rejected value is still returned as ExistsButInvalid even when a default was announced,
      // so callers must apply the default themselves.
      return ( new ValidationResultValueExistsButInvalid( this, new ValidationValueString( xmlValue ) ) );
      }

   @Override
   public String getMissingRequiredAttributeFormatString()
      {
      return ( MSG_MISSING_REQUIRED_ENUM_ATTR );
      }

   @Override
   public int hashCode()
      {
      return ( HashCodeUtil.hash( super.hashCode(), this.getAnyValue() ) );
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
      else if ( ( obj instanceof AttrDefEnum ) == false )
         {
         return ( false );
         }

      final AttrDefEnum that = (AttrDefEnum)obj;

      // Enum constants are singletons, so reference equality is exact. Two definitions over the
      // same enum, built with different sample constants, are therefore unequal.
      return ( this.getAnyValue() == that.getAnyValue() );
      }

   @Override
   public StringBuilder buildString( final StringBuilder appendTarget, final int depth )
      {
      StringBuilder out = super.buildString( appendTarget, depth );

      StringUtil.toString( out, "Type", this.getEnumClassName(), depth + 1 );

      if ( this.haveDefaultValue() == true )
         {
         StringUtil.toString( out, "Default value",
                              this.getDefaultValue(), depth + 1 );
         }

      return ( out );
      }

   private static final String MSG_MISSING_REQUIRED_ENUM_ATTR = "The required enum attribute ''{0}'' is missing.";
   private static final String MSG_INVALID_ENUM_ATTR = "The attribute ''{0}'' must be a valid enum value of type ''{2}'' (found ''{1}'').";
   /**
    * Placeholder {2} is the list of allowed values and {3} the default value's XML text, matching
    * the argument order in validate.
    */
   private static final String MSG_INVALID_ENUM_W_DEFAULT = "The attribute ''{0}'' must be a valid enum value of type ''{2}'' (found ''{1}''). The default value ''{3}'' will be used.";
   }
