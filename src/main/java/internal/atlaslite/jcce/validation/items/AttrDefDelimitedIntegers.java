package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Check whether the attribute is a valid string of delimited integers. If the
 * delimiter was not specified, the default separate (comma) will be used.
 * <p>
 * If no range is specified, <code>Integer.MIN_VALUE</code> is used as the
 * minimum value and <code>Integer.MAX_VALUE</code> is used as the maximum value.
 *
 */
public class AttrDefDelimitedIntegers extends AttrDefItem
   {
   /*
    * Delimiter and allowed range.
    */
   private final static String DEFAULT_DELIMITER = ",";
   /**
    * This is never left undefined after construction; the constructor substitutes the default
    * comma.
    */
   private final String delimiter;
   /**
    * The minimum and maximum satisfy minimum <= maximum after construction. An inverted pair given
    * to the constructor becomes 0..0.
    */
   private final int minimum;
   private final int maximum;

   /*
    * Default value.
    */
   private boolean m_haveDefaultValue;
   /**
    * The reference to the caller's collection is stored as given. haveDefaultValue, not a null
    * check on this field, decides whether a default exists.
    */
   private Collection<? extends Integer> m_defaultValue;

   /**
    * Define an optional attribute with a delimited integer string value using the
    * delimited <code>,</code>.
    *
    * @param name     is the attribute name.
    */
   public AttrDefDelimitedIntegers( final String name )
      {
      // Every constructor funnels into the eight-argument one. Where no range is given, it is the
      // full int range, so only unparsable tokens can fail.
      this( name, Namespace.NULL, Required.OPTIONAL, DEFAULT_DELIMITER );
      }

   /**
    * Create an optional attribute with a delimited integer string value using the
    * given <code>delimiter</code>.
    *
    * @param name      is the attribute name.
    * @param delimiter is the delimiter string used.
    */
   public AttrDefDelimitedIntegers( final String name, final String delimiter )
      {
      this( name, Namespace.NULL, Required.OPTIONAL, delimiter );
      }

   /**
    * Create an optional attribute with a delimited integer string constraint
    * using the delimited <code>,</code> and given the minimum and maximum value
    * allowed.
    *
    * @param name    is the attribute name.
    * @param minimum is the minimum integer value allowed.
    * @param maximum is the maximum integer value allowed.
    */
   public AttrDefDelimitedIntegers( final String name, final int minimum, final int maximum )
      {
      this( name, Namespace.NULL, Required.OPTIONAL, DEFAULT_DELIMITER, minimum, maximum );
      }

   /**
    * Create an optional attribute with a delimited integer string constraint
    * using the given <code>delimiter</code> and given the minimum and maximum
    * value allowed.
    *
    * @param name      is the attribute name.
    * @param delimiter is the delimiter string used.
    * @param minimum   is the minimum integer value allowed.
    * @param maximum   is the maximum integer value allowed.
    */
   public AttrDefDelimitedIntegers( final String name,
                                    final String delimiter,
                                    final int minimum,
                                    final int maximum )
      {
      this( name, Namespace.NULL, Required.OPTIONAL, delimiter, minimum, maximum );
      }

   /**
    * Create an attribute with a delimited integer string value using the
    * given delimiter.
    *
    * @param name      is the attribute name.
    * @param required  is whether the attribute is required.
    * @param delimiter is the delimiter string used.
    */
   public AttrDefDelimitedIntegers( final String name, final Required required,
                                    final String delimiter )
      {
      this( name, Namespace.NULL, required, delimiter );
      }

   /**
    * Create an attribute with a delimited integer string constraint
    * using the delimited <code>,</code> and given the minimum and maximum value
    * allowed.
    *
    * @param name      is the attribute name.
    * @param required  is whether the attribute is required.
    * @param minimum   is the minimum integer value allowed.
    * @param maximum   is the maximum integer value allowed.
    */
   public AttrDefDelimitedIntegers( final String name, final Required required,
                                    final int minimum, final int maximum )
      {
      this( name, Namespace.NULL, required, DEFAULT_DELIMITER, minimum, maximum );
      }

   /**
    * Create an attribute with a delimited integer string constraint
    * using the given delimited and given the minimum and maximum value allowed.
    *
    * @param name      is the attribute name.
    * @param required  is whether the attribute is required.
    * @param delimiter is the delimiter string used.
    * @param minimum   is the minimum integer value allowed.
    * @param maximum   is the maximum integer value allowed.
    */
   public AttrDefDelimitedIntegers( final String name, final Required required,
                                    final String delimiter,
                                    final int minimum, final int maximum )
      {
      this( name, Namespace.NULL, required, delimiter, minimum, maximum );
      }

   /**
    * Create an attribute with a deprecated delimited integer string value using
    * the given delimiter.
    *
    * @param name        is the attribute name.
    * @param deprecation is the deprecation status.
    * @param delimiter   is the delimiter string used.
    */
   public AttrDefDelimitedIntegers( final String name, final Deprecation deprecation,
                                    final String delimiter )
      {
      this( name, Namespace.NULL, Required.OPTIONAL, deprecation, null, delimiter );
      }

   /**
    * Create an attribute with a deprecated delimited integer string value using
    * the given delimiter and reference name.
    *
    * @param name          is the attribute name.
    * @param deprecation   is the deprecation status.
    * @param referenceName is the standard attribute that this replace.
    * @param delimiter     is the delimiter string used.
    */
   public AttrDefDelimitedIntegers( final String name, final Deprecation deprecation,
                                    final String referenceName,
                                    final String delimiter )
      {
      this( name, Namespace.NULL, Required.OPTIONAL, deprecation, referenceName, delimiter );
      }

   /**
    * Define a deprecated attribute with a delimited integer string constraint
    * using the delimited <code>,</code> and given the minimum and maximum value
    * allowed.
    *
    * @param name        is the attribute name.
    * @param deprecation is the deprecation status.
    * @param minimum     is the minimum integer value allowed.
    * @param maximum     is the maximum integer value allowed.
    */
   public AttrDefDelimitedIntegers( final String name, final Deprecation deprecation,
                                    final int minimum, final int maximum )
      {
      // The cast selects the overload with a referenceName, instead of one where null could match
      // another parameter type.
      this( name, Namespace.NULL, Required.OPTIONAL, deprecation, (String)null,
            DEFAULT_DELIMITER, minimum, maximum );
      }

   /**
    * Define a deprecated attribute with a delimited integer string constraint
    * using the given delimiter and given the minimum and maximum value allowed.
    *
    * @param name        is the attribute name.
    * @param deprecation is the deprecation status.
    * @param delimiter   is the delimiter string used.
    * @param minimum     is the minimum integer value allowed.
    * @param maximum     is the maximum integer value allowed.
    */
   public AttrDefDelimitedIntegers( final String name, final Deprecation deprecation,
                                    final String delimiter,
                                    final int minimum, final int maximum )
      {
      this( name, Namespace.NULL, Required.OPTIONAL, deprecation, (String)null,
            delimiter, minimum, maximum );
      }

   /**
    * Define a deprecated attribute with a delimited integer string constraint
    * using the given delimiter and given the minimum and maximum value allowed.
    *
    * @param name          is the attribute name.
    * @param deprecation   is the deprecation status.
    * @param referenceName is the standard attribute that this replace.
    * @param delimiter     is the delimiter string used.
    * @param minimum       is the minimum integer value allowed.
    * @param maximum       is the maximum integer value allowed.
    */
   public AttrDefDelimitedIntegers( final String name, final Deprecation deprecation,
                                    final String referenceName,
                                    final String delimiter,
                                    final int minimum, final int maximum )
      {
      this( name, Namespace.NULL, Required.OPTIONAL, deprecation, referenceName,
            delimiter, minimum, maximum );
      }

   /**
    * Define an attribute with a namespace of string value using the given delimiter.
    *
    * @param name      is the attribute name.
    * @param namespace is the namespace.
    * @param required  is whether the attribute is required.
    * @param delimiter is the delimiter string used.
    */
   public AttrDefDelimitedIntegers( final String name, final Namespace namespace,
                                    final Required required,
                                    final String delimiter )
      {
      // No range given means Integer.MIN_VALUE..Integer.MAX_VALUE, so inRange is true for every
      // parsed int.
      this( name, namespace, required, Deprecation.NOT_DEPRECATED, null, delimiter,
            Integer.MIN_VALUE, Integer.MAX_VALUE );
      }

   /**
    * Define a deprecated attribute with a namespace of string value using the
    * given delimiter.
    *
    * @param name        is the attribute name.
    * @param namespace   is the namespace.
    * @param required    is whether the attribute is required.
    * @param deprecation is the deprecation status.
    * @param delimiter   is the delimiter string used.
    */
   public AttrDefDelimitedIntegers( final String name, final Namespace namespace,
                                    final Required required, final Deprecation deprecation,
                                    final String delimiter )
      {
      this( name, namespace, required, deprecation, null, delimiter, Integer.MIN_VALUE,
            Integer.MAX_VALUE );
      }

   /**
    * Define a deprecated attribute with a namespace of string value using the
    * given delimiter and reference name.
    *
    * @param name        is the attribute name.
    * @param namespace   is the namespace.
    * @param required    is whether the attribute is required.
    * @param deprecation is the deprecation status.
    * @param referenceName is the standard attribute that this replace.
    * @param delimiter   is the delimiter string used.
    */
   public AttrDefDelimitedIntegers( final String name,
                                    final Namespace namespace,
                                    final Required required,
                                    final Deprecation deprecation,
                                    final String referenceName,
                                    final String delimiter )
      {
      this( name, namespace, required, deprecation, referenceName, delimiter,
            Integer.MIN_VALUE, Integer.MAX_VALUE );
      }

   /**
    * Define an attribute with a namespace of string value using the delimited.
    *
    * @param name      is the attribute name.
    * @param namespace is the namespace.
    * @param required  is whether the attribute is required.
    * @param delimiter is the delimiter string used.
    * @param minimum   is the minimum integer value allowed.
    * @param maximum   is the maximum integer value allowed.
    */
   public AttrDefDelimitedIntegers( final String name, final Namespace namespace,
                                    final Required required,
                                    final String delimiter,
                                    final int minimum, final int maximum )
      {
      this( name, namespace, required, Deprecation.NOT_DEPRECATED, null, delimiter,
            minimum, maximum );
      }

   /**
    * Define a deprecated attribute with a namespace of string value using the
    * delimited and given the minimum and maximum value allowed.
    *
    * @param name        is the attribute name.
    * @param namespace   is the namespace.
    * @param required    is whether the attribute is required.
    * @param deprecation is the deprecation status.
    * @param delimiter   is the delimiter string used.
    * @param minimum     is the minimum integer value allowed.
    * @param maximum     is the maximum integer value allowed.
    */
   public AttrDefDelimitedIntegers( final String name, final Namespace namespace,
                                    final Required required, final Deprecation deprecation,
                                    final String delimiter,
                                    final int minimum, final int maximum )
      {
      this( name, namespace, required, deprecation, null, delimiter, minimum, maximum );
      }

   /**
    * Define a deprecated attribute with a namespace of string value using the
    * delimited and given the minimum and maximum value allowed.
    *
    * @param name          is the attribute name.
    * @param namespace     is the namespace.
    * @param required      is whether the attribute is required.
    * @param deprecation   is the deprecation status.
    * @param referenceName is the standard attribute that this replace.
    * @param delimiter     is the delimiter string used.
    * @param minimum       is the minimum integer value allowed.
    * @param maximum       is the maximum integer value allowed.
    */
   public AttrDefDelimitedIntegers( final String name, final Namespace namespace,
                                    final Required required, final Deprecation deprecation,
                                    final String referenceName,
                                    final String delimiter,
                                    final int minimum, final int maximum )
      {
      super( name, namespace, required, deprecation, referenceName );
      // If the range is inverted, both bounds collapse to 0, so only the value 0 passes. For
      // example, minimum 10 and maximum 5 gives a range of 0..0, not 5..10.
      this.minimum   = minimum > maximum ? 0 : minimum;
      // This tests the original parameters, not the fields, so both assignments see the same
      // condition. Swapping the order or testing this.minimum would not change the result, because
      // the parameters are final.
      this.maximum   = minimum > maximum ? 0 : maximum;
      // An undefined delimiter (as judged by StringUtil.isDefined) falls back to a comma, so the
      // split in validate always has a delimiter to use.
      this.delimiter = StringUtil.isDefined( delimiter ) ? delimiter : DEFAULT_DELIMITER;
      }

   /*
    * Convert the specified value array to a Collection.
    */
   private static Collection<? extends Integer> toArray( final int[] v )
      {
      Collection<Integer> result;

      // A null varargs array becomes an empty list. defaultValue then records that no default
      // exists.
      if ( v == null )
         {
         result = Collections.emptyList();
         }
      else
         {
         result = new ArrayList<Integer>( v.length );

         for ( int u : v )
            {
            result.add( u );
            }
         }

      return result;
      }

   /**
    * Set the default value as an array.
    *
    * @param array is the array containing zero or more values.
    * @return This AttrDefDelimitedIntegers (for chaining further calls).
    */
   public AttrDefDelimitedIntegers defaultValue( final int... array )
      {
      // Passing no values, for example defaultValue(), yields an empty collection. This clears
      // haveDefaultValue instead of setting an empty default.
      return ( defaultValue( toArray( array ) ) );
      }

   /**
    * Set the default value.
    *
    * @param value is the value to be set.
    * @return This AttrDefDelimitedIntegers (for chaining further calls).
    */
   public AttrDefDelimitedIntegers defaultValue( final Collection<? extends Integer> value )
      {
      m_defaultValue    = value;
      // Both null and an empty collection count as "no default". Such a default is stored but
      // never reported or used for a warning.
      m_haveDefaultValue = CollectionUtil.isEmpty( value ) == false;
      return ( this );
      }

   /**
    * Return whether the default value was defined.
    *
    * @return whether the default value was defined.
    */
   public boolean haveDefaultValue()
      {
      return ( m_haveDefaultValue );
      }

   /**
    * Return the default value.
    *
    * @return the default value.
    */
   public Collection<? extends Integer> getDefaultValue()
      {
      return ( m_defaultValue );
      }

   /**
    * Return the minimum integer value allowed.
    *
    * @return the minimum integer value allowed.
    */
   public int getMinimum()
      {
      return ( minimum );
      }

   /**
    * Return the maximum integer value allowed.
    *
    * @return the maximum integer value allowed.
    */
   public int getMaximum()
      {
      return ( maximum );
      }

   /**
    * Return the delimiter that separates each integer entry in the string.
    *
    * @return the delimiter that separates each integer entry in the string.
    */
   private String getDelimiter()
      {
      return ( delimiter );
      }

   /**
    * Whether the value is in the given range.
    *
    * @param value is the value to check.
    *
    * @return whether the value is in the given range.
    */
   public boolean inRange( final int value )
      {
      // Both bounds are inclusive. With 1..10, both 1 and 10 pass, while 0 and 11 are out of
      // range.
      return ( ( value >= minimum ) && ( value <= maximum ) );
      }

   @Override
   public ValidationResultValue validate( final XMLBase context, final String value,
                                          final ValidationMessages msgs )
      {
      // The base class handles absence and required checks. Only a present value reaches the token
      // parsing below.
      final ValidationResultValue subResult = super.validate( context, value, msgs );

      if ( subResult instanceof ValidationResultValueDoesNotExist )
         {
         return ( subResult );
         }

      /*
       * Determine the failures into invalid values and out of range values.
       * "invalidValues" contains all the values that can't be parsed into an
       * integer and "outOfRangeValues" contains all the integer values that
       * are out of range.
       */
      final List<String> values                 = StringUtil.divideString( value, delimiter, false );
      // Both lists stay null until the first failure, so the common all-valid path allocates
      // nothing. CollectionUtil.isEmpty below treats null as empty.
      Collection<String> invalidValues         = null;
      Collection<Integer> outOfRangeValues = null;

      // Every token is checked, so one message lists all bad tokens rather than stopping at the
      // first. For "1,x,99" with range 1..10, "x" is invalid and 99 is out of range.
      for ( final String currentValue : values )
         {
         try
            {
            // Integer.parseInt takes no surrounding spaces and no value beyond int range. For
            // example, " 5" and "3000000000" both land in invalidValues, not outOfRangeValues.
            // Whether tokens are trimmed depends on divideString.
            final int numericValue = Integer.parseInt( currentValue );

            if ( inRange( numericValue ) == false )
               {
               if ( outOfRangeValues == null )
                  {
                  outOfRangeValues = new ArrayList<Integer>();
                  }

               outOfRangeValues.add( numericValue );
               }
            }
         catch ( NumberFormatException exp )
            {
            if ( invalidValues == null )
               {
               invalidValues = new ArrayList<String>();
               }

            invalidValues.add( currentValue );
            }
         }

      if ( CollectionUtil.isEmpty( invalidValues ) == false )
         {
         // When a default exists, bad tokens produce only a warning naming the default. Without
         // one, addError is used instead.
         if ( this.haveDefaultValue() == true )
            {
            msgs.addWarning( ValidationEngine.createMessageAttrNameValueAndDefault(
                  MSG_INVALID_INTEGER_W_DEFAULT, this.getNamespace(), this.getName(),
                  StringUtil.toSingleString( invalidValues ),
                  StringUtil.toSingleString( this.getDefaultValue() ) ) );
            }
         else
            {
            this.addError( context, msgs,
                  ValidationEngine.createMessageAttrNameAndValue( MSG_INVALID_INTEGER_ATTR,
                        this.getNamespace(),
                        this.getName(),
                        StringUtil.toSingleString( invalidValues ) ) );
            }
         }

      // Invalid and out-of-range tokens are reported independently, so one value can produce both
      // messages.
      if ( CollectionUtil.isEmpty( outOfRangeValues ) == false )
         {
         if ( this.haveDefaultValue() == true )
            {
            msgs.addWarning( ValidationEngine.createMessageAttrNameValueRangeAndDefault(
                  MSG_OUT_OF_RANGE_INTEGER_W_DEFAULT,
                  this.getNamespace(),
                  this.getName(),
                  StringUtil.toSingleString( outOfRangeValues ),
                  Integer.toString( this.getMinimum() ),
                  Integer.toString( this.getMaximum() ),
                  StringUtil.toSingleString( this.getDefaultValue() ) ) );
            }
         else
            {
            this.addError( context, msgs,
                  ValidationEngine.createMessageAttrNameValueAndRange( MSG_OUT_OF_RANGE_INTEGER_ATTR,
                        this.getNamespace(),
                        this.getName(),
                        StringUtil.toSingleString( outOfRangeValues ),
                        Integer.toString( this.getMinimum() ),
                        Integer.toString( this.getMaximum() ) ) );
            }
         }

      // Invalid outranks out-of-range in the result. A value with both kinds of failure returns
      // ValidationResultValueExistsButInvalid.
      return ( CollectionUtil.isEmpty( invalidValues ) == false ) ?
            new ValidationResultValueExistsButInvalid( this, new ValidationValueString( value ) ) :
               CollectionUtil.isEmpty( outOfRangeValues ) == false ?
                     new ValidationResultValueExistsButOutOfRange( this, new ValidationValueString( value ) ) :
                        new ValidationResultValueExistsAndValid( this, new ValidationValueString( value ) );
      }

   @Override
   public String getMissingRequiredAttributeFormatString()
      {
      return ( MSG_MISSING_REQUIRED_INTEGER_ATTR );
      }

   @Override
   public int hashCode()
      {
      // This hashes the same fields equals compares (maximum, minimum, delimiter), keeping both
      // consistent. The default value takes part in neither.
      return ( HashCodeUtil.hash( HashCodeUtil.hash( HashCodeUtil.hash( super.hashCode(), this.getMaximum() ),
                                                   this.getMinimum() ),
                                  this.getDelimiter() ) );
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
      else if ( ( obj instanceof AttrDefDelimitedIntegers ) == false )
         {
         return ( false );
         }

      final AttrDefDelimitedIntegers that = (AttrDefDelimitedIntegers)obj;

      return ( ( this.getMaximum() == that.getMaximum() ) &&
               ( this.getMinimum() == that.getMinimum() ) &&
               StringUtil.areReferencesEqual( this.getDelimiter(), that.getDelimiter() ) );
      }

   @Override
   public StringBuilder buildString( final StringBuilder appendTarget, final int depth )
      {
      StringBuilder out = super.buildString( appendTarget, depth );

      StringUtil.toString( out, "Delimiter", this.getDelimiter(), depth + 1 );
      // The extra argument is the full-range bound. It is passed alongside the value, which may
      // let StringUtil omit an unrestricted limit.
      StringUtil.toString( out, "Min", this.getMinimum(), Integer.MIN_VALUE, depth + 1 );
      StringUtil.toString( out, "Max", this.getMaximum(), Integer.MAX_VALUE, depth + 1 );

      if ( this.haveDefaultValue() == true )
         {
         StringUtil.toString( out, "Default value",
                              StringUtil.toSingleString( this.getDefaultValue() ),
                              depth + 1 );
         }

      return ( out );
      }

   private static final String MSG_MISSING_REQUIRED_INTEGER_ATTR = "The required delimited integer string attribute ''{0}'' is missing.";
   private static final String MSG_INVALID_INTEGER_ATTR = "The attribute ''{0}'' must be a valid delimited integer string value (found ''{1}'').";
   /**
    * Placeholder {1} holds the offending values, while {2} and {3} hold the minimum and maximum,
    * matching the argument order at the call site.
    */
   private static final String MSG_OUT_OF_RANGE_INTEGER_ATTR = "The attribute ''{0}'' must be contain valid integer value(s) between {2} and {3} (found ''{1}'').";
   private static final String MSG_INVALID_INTEGER_W_DEFAULT = "The attribute ''{0}'' must be a valid delimited integer string value (found ''{1}'') The default value ''{2}'' will be used.";
   /**
    * Placeholder {4} is the default value, the last argument passed at the call site.
    */
   private static final String MSG_OUT_OF_RANGE_INTEGER_W_DEFAULT = "The attribute ''{0}'' must be contain valid integer value(s) between {2} and {3} (found ''{1}'') The default value ''{4}'' will be used.";
   }
