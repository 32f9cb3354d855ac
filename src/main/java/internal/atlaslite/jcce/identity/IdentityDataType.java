/*
 * Lists the top-level identity data types, each with an XML name and an integer code. It provides
 * conversion from both forms back to a constant. fromXml delegates to XMLEnumImpl with the
 * receiver. fromIntValue searches the constants and returns the receiver when no code matches.
 * IdentityDataClassifier orders classifiers by this enum's declaration order in TYPE_COMPARATOR,
 * so reordering constants changes sort results.
 */
package internal.atlaslite.jcce.identity;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 *  The type enumeration for {@link IdentityDataClassifier}s.
 */
public enum IdentityDataType implements XMLEnum<IdentityDataType>
{
  /**
   * NONE, with code -1, is the type of the NOT_IDENTITY_DATA classifier.
   */
  NONE       ("none",       -1),    // Not an identity data item
  /**
   * IdentityDataClassifier calls fromXml on UNKNOWN and treats an UNKNOWN result as a failed
   * parse.
   */
  UNKNOWN    ("unknown",    0),
  NAME       ("name",       1),
  PHYSICAL   ("physical",   2),
  CONTACT    ("contact",    3),
  LOCATION   ("location",   4),
  IMAGE      ("image",      5),
  STATUS     ("status",     6),
  SYSTEM     ("system",     7);

  //---------------------------------------------------------------------------
  //  Instance Properties
  //---------------------------------------------------------------------------

  private final String m_xml;
  private final int m_intValue;

  //---------------------------------------------------------------------------
  //  Constructor
  //---------------------------------------------------------------------------

  IdentityDataType(String v, int i)
  {
    m_xml = v;
    m_intValue = i;
  }
  
  //---------------------------------------------------------------------------
  //  XMLEnum implementation
  //---------------------------------------------------------------------------

  /* (non-Javadoc)
   * @see internal.atlaslite.jcce.xml.XMLEnum#fromXml(java.lang.String)
   */
  @Override
  public IdentityDataType fromXml(String xml)
  {
    // The receiver is passed along with the input, so the constant used for the call can stand in
    // as the result.
    return XMLEnumImpl.fromXml(xml,
                               this);
  }

  /* (non-Javadoc)
   * @see internal.atlaslite.jcce.xml.XMLEnum#toXml()
   */
  @Override
  public String toXml()
  {
    return m_xml;
  }

  //---------------------------------------------------------------------------
  //  Integer value conversion
  //---------------------------------------------------------------------------

  public int toIntValue()
  {
    return m_intValue;
  }

  /**
   * For example, UNKNOWN.fromIntValue(4) returns LOCATION, while UNKNOWN.fromIntValue(42) returns
   * UNKNOWN.
   */
  public IdentityDataType fromIntValue(final int v)
  {
    for ( final IdentityDataType t : values() )
    {
      if ( t.toIntValue() == v )
      {
        return t;
      }
    }
    return this;
  }

  @Override
  public IdentityDataType[] enumValues()
  {
    return IdentityDataType.values();
  }
}
