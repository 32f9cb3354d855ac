package internal.atlaslite.jcce.enumerations;

import internal.atlaslite.jcce.xml.XMLEnum;

import java.util.Collection;

/**
 * Container of the possible values for a ternary state variable, i.e.
 * either TRUE, FALSE, or UNDEFINED. It is represented by an enumerated
 * data type with three discrete values.
 *
 *
 */
public enum TernaryValue implements XMLEnum<TernaryValue>
{
//  ==================
//  Enum Values
//  ==================


    /**
     *  Value that means logically True.
     */
    TRUE                    ("true"),

    /**
     *  Value that means logically False.
     */
    FALSE                   ("false"),

    /**
     *  Value that is asymmetrical.  It is neither true nor false.  For
     *  instance, consider something with an object parameter but empty
     *  parenthesis where others have the object parameter.
     */
    UNDEFINED               ("undefined");

    //  ==================
    //  Construction
    //  ==================

    /**
     * XML value for this enum entry.
     */
    private final String    m_xmlValue;

    /**
     * Constructor
     * @param s XML value string for this entry.
     */
    TernaryValue(final String s)
    {
        this.m_xmlValue = s;
    }


    //  ==================
    //  Public Methods
    //  ==================

    /** {@inheritDoc} */
    @Override
    public TernaryValue fromXml(final String s)
    {
        // A string that matches no entry, including null, returns the receiver, so the caller
        // picks the fallback by choosing which constant to call on.
        TernaryValue retVal = this;

        for( final TernaryValue v : TernaryValue.values() )
        {
            // Compared ignoring case: "TRUE", "True" and "true" all map to TRUE. A null s never
            // equals a value, so the loop just finishes.
            if( v.toXml().equalsIgnoreCase(s) )
            {
                retVal = v;
                break;
            }
        }

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public String toXml()
    {
        return this.m_xmlValue;
    }

    /** {@inheritDoc} */
    @Override
    public TernaryValue[] enumValues()
    {
        return TernaryValue.values();
    }

    /**
     * Gets the boolean equivalent of this value, and only if it is one of
     * true or false.  Otherwise it returns the provided default value.
     *
     * @param bDefault  Value to return for a value of undefined.
     * @return          As calculated.
     */
    public boolean getValue(final boolean bDefault)
    {
        final boolean bRet;

        switch( this )
        {
            case TRUE:
                bRet = true;
                break;
            case FALSE:
                bRet = false;
                break;
            // Only UNDEFINED reaches here; getValue(false) on UNDEFINED gives false,
            // getValue(true) gives true.
            default:
                bRet = bDefault;
        }

        return bRet;
    }

    /**
     * Determines whether this single ternary state is in the given collection
     * of ternary states.
     *
     * @param objects   Objects to check.
     * @return          True if it is in the collection, otherwise false.
     */
    public boolean isIn( final Collection<TernaryValue> objects )
    {
        boolean bIn = false;

        // A null collection counts as containing nothing rather than throwing.
        if( null != objects )
        {
            for( final TernaryValue val : objects )
            {
                // Identity comparison is enough because enum constants are singletons; null
                // elements simply never match.
                if( val == this )
                {
                    bIn = true;
                    break;
                }
            }
        }

        return bIn;
    }

    /**
     * Initializes an array of ternary values with a desired value.
     *
     * @param toInit    Array to initialize.
     * @param toValue   Value to which to initialize.
     * @return          Initialized array, which is the input array returned for
     *                  daisy chaining.
     */
    public static TernaryValue[] initialize(final TernaryValue[] toInit,
                                            final TernaryValue toValue)
    {
        if( null != toInit )
        {
            // Fills the array in place; toValue may be null, which leaves every slot null.
            for( int i = 0; i < toInit.length; i++ )
            {
                toInit[i] = toValue;
            }
        }

        return  toInit;
    }

    /**
     * Checks an array for whether all its values have the same ternary value.
     * @param toCheck   Array to check.
     * @param eVal      Value to check for.
     * @return          True if all values are the specified value, otherwise
     *                  false.
     */
    public static boolean allValuesAre(final TernaryValue[] toCheck,
                                       final TernaryValue eVal)
    {
        boolean bAllAre = false;

        // A null or empty array yields false, not the vacuous true, so callers cannot mistake "no
        // values" for "all match".
        if( (null != toCheck) && (0 != toCheck.length) )
        {
            bAllAre = true;

            for( final TernaryValue val : toCheck )
            {
                // Any null element fails the check unless eVal is also null.
                if( val != eVal )
                {
                    bAllAre = false;
                    break;
                }
            }
        }

        return bAllAre;
    }

    /**
     * Checks an array for whether all its values are in the specified list of
     * values.
     *
     * @param toCheck   Array of values to check.
     * @param toIn      Array indicating the set of all allowed values.
     * @return          True if all values are in the allowed value set, otherwise
     *                  false.
     */
    public static boolean allValuesAreIn(final TernaryValue[] toCheck,
                                        final TernaryValue[] toIn)
    {
        boolean bAllAre = false;

        // Either array null or empty yields false. For example, {TRUE, FALSE} against {TRUE,
        // FALSE, UNDEFINED} is true, while {TRUE, UNDEFINED} against {TRUE} is false.
        if( (null != toCheck) && (0 != toCheck.length) && (null != toIn) && (0 != toIn.length) )
        {
            bAllAre = true;

            for( final TernaryValue checkVal : toCheck )
            {
                boolean bIn = false;
                for( final TernaryValue inVal : toIn )
                {
                    // The inner loop keeps scanning after a match; the result is the same, only
                    // the early exit is absent.
                    if( checkVal == inVal )
                    {
                        bIn = true;
                    }
                }

                if( !bIn )
                {
                    bAllAre = false;
                    break;
                }
            }
        }

        return bAllAre;
    }
}
