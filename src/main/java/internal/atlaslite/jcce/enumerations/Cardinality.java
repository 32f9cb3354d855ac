package internal.atlaslite.jcce.enumerations;

import internal.atlaslite.jcce.xml.XMLEnum;

/**
 * Specifies the required cardinality of an operation or grouping operator in
 * an atom expression.
 *
 */

public enum Cardinality implements XMLEnum<Cardinality>
{

//  ==================
//  Enum Values
//  ==================

    ZERO                    ("Zero"),
    /**
     * Evaluated against counts by evaluate(): ZEROORONE accepts 0 or 1, so a count of 2 fails it.
     */
    ZEROORONE               ("ZeroOrOne"),
    ZEROORMORE              ("ZeroOrMore"),
    ONE                     ("One"),
    ONEORMORE               ("OneOrMore");


    /**
    *   String value for the enum value as it is rendered in XML.
    */
    private final String    m_strValue;


//  ==================
//  Construction
//  ==================

    /**
     * Constructor. Initializes a set of string values for rendering to and
     * from XML.
     * @param strValue  XML string value.
     */
    private Cardinality(final String strValue)
    {
        this.m_strValue = strValue;
    }

    /** {@inheritDoc} */
    @Override
    public Cardinality fromXml(final String strIn)
    {
        // An unmatched or null input returns the receiver unchanged, so the constant this is
        // called on acts as the default.
        Cardinality retVal = this;

        if( null != strIn)
        {
            for( final Cardinality card : Cardinality.values() )
            {
                // Matching ignores case, so "zeroormore" and "ZeroOrMore" both yield ZEROORMORE.
                if( card.toXml().equalsIgnoreCase(strIn) )
                {
                    retVal = card;
                    break;
                }
            }
        }

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public String toXml()
    {
        return this.m_strValue;
    }

    /** {@inheritDoc} */
    @Override
    public Cardinality[] enumValues()
    {
        return Cardinality.values();
    }


//  ==================
//  Public Methods
//  ==================

    /**
     * Evaluates an integer number for its compliance with this cardinality
     * setting.
     *
     * @param iVal  Value to evaluate.
     * @return      True if the value complies with this cardinality setting.
     */
    public boolean evaluate(final int iVal)
    {
        // Negative counts fall through every branch and are rejected by all cardinalities.
        if( 0 == iVal )
        {
            return ((Cardinality.ZERO == this) || (Cardinality.ZEROORONE == this)
                || (Cardinality.ZEROORMORE == this));
        }
        else if( 1 == iVal )
        {
            return ((Cardinality.ONE == this) || (Cardinality.ZEROORONE == this)
                || (Cardinality.ZEROORMORE == this) || (Cardinality.ONEORMORE == this));
        }
        // Just has to be > 1
        else if( ( 1 < iVal ) && ((Cardinality.ZEROORMORE == this) || (Cardinality.ONEORMORE == this)) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
