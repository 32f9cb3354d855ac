package internal.atlaslite.jcce.identity;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Comparator;

/**
 *  A data classifier describes an attribute value and is composed of
 *  a type and subtype.  The type and subtype enums define a controlled
 *  vocabulary for identity data.
 *
 *  <p>Objects of this class are immutable.</p>
 */
public class IdentityDataClassifier 
implements HasBuildString, HasLoggableName
{
  //---------------------------------------------------------------------------
  //  Pseudo-classifiers
  //---------------------------------------------------------------------------

  /**
   *  A data classifier that represents data that is not identity data.
   */
  public static final IdentityDataClassifier NOT_IDENTITY_DATA = 
      new IdentityDataClassifier(IdentityDataType.NONE, IdentityDataSubtype.NONE);


  //---------------------------------------------------------------------------
  //  Comparators
  //---------------------------------------------------------------------------

  public static final Comparator<? super IdentityDataClassifier> PRIORITY_COMPARATOR = new Comparator<IdentityDataClassifier>()
  {
    // The plain subtraction relies on priorities staying far enough apart that the result cannot
    // overflow; MAX_VALUE minus a negative priority would wrap around.
    @Override
    public int compare(IdentityDataClassifier l1, IdentityDataClassifier l2)
    {
      return l1.getPriority() - l2.getPriority();
    }
  };

  public static final Comparator<? super IdentityDataClassifier> TYPE_COMPARATOR = new Comparator<IdentityDataClassifier>()
  {
    @Override
    public int compare(IdentityDataClassifier l1, IdentityDataClassifier l2)
    {
      // When only the second argument is null the result is still 1, so nulls do not sort the same
      // way in both directions.
      if ( null == l1 )
      {
        return null == l2 ? 0 : 1;
      }
      if ( null == l2 )
      {
        return 1;
      }
      
      // Orders by type first and then subtype, using enum declaration order and not the int
      // values. Priority is ignored, so this comparator can return 0 for classifiers that are not
      // equal.
      int nResult = l1.getType().ordinal() - l2.getType().ordinal();
      
      if ( 0 == nResult )
      {
        nResult = l1.getSubtype().ordinal() - l2.getSubtype().ordinal();
      }

      return nResult;
    }
  };


  //---------------------------------------------------------------------------
  //  Creation Methods
  //---------------------------------------------------------------------------

  /**
   *  Construct an {@code IdentityDataClassifier} instance from its serialized form, e.g., {@code "name.given-name"}.
   *  Both the type and the subtype must be known values of the controlled vocabulary.
   *
   *  <p>The serialized form is dot-separated two-element <em>type</em>.<em>subtype</em>) string that
   *  may optionally be suffixed with a priority number in square braces, e.g., {@code "name.family-name[2]"}.</p>
   *  <p>If the value cannot be parsed into a type or subtype, null is returned.</p>
   *  @param v The string to parse.
   *  @return The {@code IdentityDataClassifier} object or null if a valid instance can't be constructed.
   */
  public static IdentityDataClassifier fromSerializedForm(String v)
  {
    IdentityDataClassifier result = null;

    // A null or undefined string yields null and is never parsed.
    if ( StringUtil.isDefined(v) )
    {
      // NOTE: Setting limit to -1 tells split() to keep trailing empty strings.  This way, strings
      //       consisting of a single separator will split into two empty strings.  If we didn't do 
      //       this, those strings would result in an empty array being returned when limit is 0.
      String[] parts = v.split("\\.", -1);

      // A string with more or fewer than one dot is rejected, for example "a.b.c".
      if ( parts.length == 2 ) // should be type.subtype
      {
        // At this point, we have an array with two elements
        IdentityDataType t = IdentityDataType.UNKNOWN.fromXml(parts[0]); 

        if ( t != IdentityDataType.UNKNOWN )
        {
          // Check for presence of a priority suffix
          int priority     = Integer.MAX_VALUE;
          int priorityBegin = parts[1].indexOf('[');
          // A bracket at index 0 is skipped, so the subtype part "[2]" is not treated as a
          // priority.
          if ( priorityBegin > 0 )
          {
            // A non-numeric suffix, or one without a closing bracket, leaves the priority at
            // MAX_VALUE. The suffix is still cut off below, so "given-name[x]" parses as
            // "given-name".
            if ( parts[1].charAt(parts[1].length()-1) == ']' )
            {   
              try
              {   
                priority = Integer.parseInt(parts[1].substring(priorityBegin+1,parts[1].length()-1));
              }   
              catch (NumberFormatException e)
              {   
                // leave priority defaulted to MAX_VALUE if not a number
              } 
            }   

            // Trim priority suffix from the member name
            parts[1] = parts[1].substring(0,priorityBegin);
          }

          // fromXml returns its receiver when nothing matches, so UNKNOWN is the "not found"
          // marker here.
          IdentityDataSubtype st = IdentityDataSubtype.UNKNOWN.fromXml(parts[1]); 

          if ( st != IdentityDataSubtype.UNKNOWN )
          {
            result = new IdentityDataClassifier(t, st, priority);
          }
        }
      }
    }

    return result;
  }

  //---------------------------------------------------------------------------
  //  Instance Properties
  //---------------------------------------------------------------------------

  final private IdentityDataType m_type;
  final private IdentityDataSubtype m_subtype;
  final private int m_priority;

  //---------------------------------------------------------------------------
  //  Constructor
  //---------------------------------------------------------------------------

  /**
   *  Create a new data classifier with the specified type and subtype.  Some
   *  sources may be able to distinguish alternatives for a given value.
   *
   *  <p>The priority value is used to order these alternatives.  For data
   *  sources that do not distinguish this value is not needed.</p>
   *
   *  @param type The {@link IdentityDataType} classifier.  Must not be null.
   *  @param subtype The {@link IdentityDataSubtype} classifier.  Must not be null.
   */
  public IdentityDataClassifier(IdentityDataType type, IdentityDataSubtype subtype)
  {
    // MAX_VALUE means "no priority"; appendSerializedForm omits the suffix for it, so such
    // classifiers round-trip as "type.subtype".
    this(type, subtype, Integer.MAX_VALUE);
  }

  /**
   *  Create a new data classifier with the specified type, subtype, and priority.
   *  Some sources may be able to distinguish alternatives for a given value.  The
   *  priority value is used to order these alternatives.
   *
   *  @param type The {@link IdentityDataType} classifier.  Must not be null.
   *  @param subtype The {@link IdentityDataSubtype} classifier.  Must not be null.
   *  @param priority The priority of the data item.  For data sources that do not
   *    make distinctions, this parameter need not be provided as it will be assumed
   *    implicitly.
   */
  public IdentityDataClassifier(IdentityDataType type, IdentityDataSubtype subtype, int priority)
  {
    if ( null == type )
    {
      throw new IllegalArgumentException("Type must not be null.");
    }
    if ( null == subtype )
    {
      throw new IllegalArgumentException("Subtype must not be null.");
    }
    m_type = type;
    m_subtype = subtype;
    m_priority = priority;
  }

  //---------------------------------------------------------------------------
  //  Getter methods
  //---------------------------------------------------------------------------

  /**
   *  The data type of this classifier.
   *  @return The value that was passed to this classifier's constructor.
   */
  public IdentityDataType getType()
  {
    return m_type;
  }

  /**
   *  The data subtype of this classifier.
   *  @return The value that was passed to this classifier's constructor.
   */
  public IdentityDataSubtype getSubtype()
  {
    return m_subtype;
  }

  /**
   *  The priority of this classifier.
   *  @return The value that was passed to this classifier's constructor.
   */
  public int getPriority()
  {
    return m_priority;
  }

  //---------------------------------------------------------------------------
  //  Implementation of Object
  //---------------------------------------------------------------------------

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    int h = 0;
    h = HashCodeUtil.hash(h, getType());
    h = HashCodeUtil.hash(h, getSubtype());
    // Priority is part of both equality and the hash, so "name.given-name" and
    // "name.given-name[1]" are distinct keys.
    h = HashCodeUtil.hash(h, getPriority());
    
    return h;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    if ( this == obj )
    {
      return true;
    }
    if ( obj instanceof IdentityDataClassifier )
    {
      // Reference comparison works here because the type and subtype are enum constants.
      return (getType()          == ((IdentityDataClassifier) obj).getType()) &&
             (getSubtype()       == ((IdentityDataClassifier) obj).getSubtype()) &&
             (getPriority() == ((IdentityDataClassifier) obj).getPriority());
    }
    return false;
  }

  //---------------------------------------------------------------------------
  //  Implementation of HasLoggableName
  //---------------------------------------------------------------------------

  /* (non-Javadoc)
   * @see internal.atlaslite.jcce.interfaces.base.HasLoggableName#getLoggableName()
   */
  @Override
  public String getLoggableName()
  {
    return toString();
  }

  //---------------------------------------------------------------------------
  //  Implementation of HasBuildString
  //---------------------------------------------------------------------------

  /**
   *  Get the serialized dot-separated representation of this classifier, e.g., {@code "name.family-name[2]"}.
   *  @return The serialized form.  Not null.
   */
  public String toSerializedForm()
  {
    StringBuilder sb = new StringBuilder(32);
    appendSerializedForm(sb);
    return sb.toString();
  }

  public void appendSerializedForm( StringBuilder buffer )
  {
    // Rebuild the value
    buffer.append(getType().toXml()).
           append('.').
           append(getSubtype().toXml());

    // Any priority below MAX_VALUE is written as "[n]", including negative values, so
    // fromSerializedForm can read it back.
    if ( getPriority() < Integer.MAX_VALUE )
    {
      buffer.append('[').append(getPriority()).append(']');
    }
  }

  /* (non-Javadoc)
   * @see internal.atlaslite.jcce.interfaces.base.HasBuildString#buildString(java.lang.StringBuilder, int)
   */
  @Override
  public StringBuilder buildString(StringBuilder buffer, int indent)
  {
    buffer.append(StringUtil.getSpaces(indent));
    appendSerializedForm(buffer);

    return buffer;
  }

  /**
   *  Get a string representation of this object.
   *  @return The string.  Not null.
   */
  @Override
  public final String toString()
  {
    // toString is final and goes through buildString, so getLoggableName and toString always match
    // the serialized form.
    return buildString(new StringBuilder(), 0).toString();
  }

}
