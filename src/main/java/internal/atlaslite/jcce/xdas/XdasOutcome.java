package internal.atlaslite.jcce.xdas;

import internal.atlaslite.jcce.xml.XMLEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of the application event outcomes.
 * 
 */
public enum XdasOutcome implements XMLEnum<XdasOutcome>
{
    XDAS_OUT_NOT_SPECIFIED(-1),
    XDAS_OUT_SUCCESS(0, 0),
    XDAS_OUT_PRIV_USED(0, 1),
    XDAS_OUT_PRIV_GRANTED(0, 2),
    XDAS_OUT_PRIV_REVOKED(0, 3),
    XDAS_OUT_PRESELECT_CRITERIA_SET(0, 4),
    XDAS_OUT_THRESHOLDS_SET(0, 5),
    XDAS_OUT_ACTIONS_SET(0, 6),

    XDAS_OUT_FAILURE(1, 0),
    XDAS_OUT_SERVICE_UNAVAILABLE(1, 1),
    XDAS_OUT_SERVICE_FAILURE(1, 2),
    XDAS_OUT_HARDWARE_FAILURE(1, 3),
    XDAS_OUT_LOST_ASSOCIATION(1, 4),
    XDAS_OUT_ALREADY_DISABLED(1, 5),
    XDAS_OUT_SERVICE_ERROR(1, 6),
    XDAS_OUT_BUSY(1, 7),
    XDAS_OUT_DISABLED(1, 8),
    XDAS_OUT_INVALID_INPUT(1, 9),
    XDAS_OUT_ENTITY_EXISTS(1, 10),
    XDAS_OUT_ENTITY_NON_EXISTANT(1, 11),
    XDAS_OUT_THRESHOLD_EXCEEDED(1, 12),

    XDAS_OUT_DENIAL(2, 0),
    XDAS_OUT_INSUFFICIENT_PRIVILEGE(2, 1),
    XDAS_OUT_INVALID_IDENTITY(2, 2),
    XDAS_OUT_INVALID_USER_CREDENTIALS(2, 3),
    XDAS_OUT_INSUFFICIENT_INPUT(2, 4),
    XDAS_OUT_POLICY_VIOLATION(2,5),
    XDAS_OUT_EXPIRED(2, 6),

    XDAS_OUT_UNKNOWN(3, 0);
    
    private final int value;
        
    private static final Map<Integer, XdasOutcome> FROM_STRING_MAP;
    
    static {
        // Keyed by packed value; two constants with the same value would leave only the later one
        // reachable through fromString.
        FROM_STRING_MAP = new HashMap<Integer, XdasOutcome>();
        
        for (XdasOutcome outcome : values())
        {
            FROM_STRING_MAP.put(outcome.getValue(), outcome);
        }
    }
    
    public static final int OUTCOME_MASK = 0xFF00;
    public static final int DETAIL_MASK = 0xFF;
    
    public static final int SUCCESS_VALUE = 0x00;
    public static final int FAILURE_VALUE = 0x100;
    public static final int DENIAL_VALUE = 0x200;
    public static final int UNKNOWN_VALUE = 0x300;
    
    /**
     * Constructs an instance of <code>XdasOutcome</code>.
     * 
     * @param outcome
     *            The outcome class (success, failure, denial or unknown).
     * @param detail
     *            The detail within the outcome class.
     */
    private XdasOutcome(final int outcome, final int detail)
    {
        // Packs the class into bits 15-8 and the detail into bits 7-0, so (1, 9) gives 0x109 and
        // (2, 5) gives 0x205; inputs are masked to one byte each.
        value = ((outcome & 0xFF) << 8) | (detail & DETAIL_MASK); 
    }

    /**
     * Constructs an instance of <code>XdasOutcome</code>.
     * <p>
     * 
     * Useful for default definitions of the enumeration constants.
     * 
     * @param undefined
     *            Defines a completely unknown or undefined outcome.
     */
    private XdasOutcome(final int undefined)
    {
        // Stored as given, so XDAS_OUT_NOT_SPECIFIED holds -1 (all bits set), which falls outside
        // the class/detail layout of every other constant.
        value = undefined;
    }

    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();
        // The class comes from bits 15-8, so 0x109 prints as "1.9" and 0x100 as "1"; for
        // XDAS_OUT_NOT_SPECIFIED this yields "255.255".
        builder.append(Integer.toString((getValue() & OUTCOME_MASK) >> 8));
        // add the detail portion if it's non-zero
        final int detail = getValue() & DETAIL_MASK;
        if (detail != 0)
        {
            builder.append('.').append(Integer.toString(detail));
        }
        return builder.toString();
    }

    /**
     * Creates the corresponding XdasOutcome instance based on the string representation. If
     * <code>str</code> is not a valid XdasOutcome, then XDAS_OUT_UNKNOWN is returned.
     * 
     * @param str
     *            Value denoting the string representation of the outcome. If the detail
     *            portion is not specified, 0 is assumed.
     * @return the matching outcome, never null
     * @see #getValue()
     */
    public static XdasOutcome fromString(final String str)
    {
        XdasOutcome outcome = null;
        if (str != null && !str.isEmpty())
        {
            try
            {
                final String[] strs = str.split("\\.");
                int outcomeValue;
                if (strs.length > 0)
                {
                    // keep only the low byte of each part
                    outcomeValue = (Integer.parseInt(strs[0]) & 0xFF) << 8;
                    if (strs.length > 1)
                    {
                        // Each part keeps only its low byte, so "1.265" packs the same as "1.9";
                        // parts after the second are ignored.
                        outcomeValue |= (Integer.parseInt(strs[1]) & DETAIL_MASK);
                    }
                }
                else
                {
                    // keep only the low byte
                    outcomeValue = (Integer.parseInt(str) & 0xFF) << 8;
                }
                // A value with no matching constant, including the -1 of XDAS_OUT_NOT_SPECIFIED
                // which parsing cannot produce, leaves outcome null.
                outcome = FROM_STRING_MAP.get(outcomeValue);
            }
            catch (final NumberFormatException nfe)
            {
            }
        }
        // Null, empty and non-numeric input all end here and yield XDAS_OUT_UNKNOWN.
        return outcome == null ? XdasOutcome.XDAS_OUT_UNKNOWN : outcome;
    }
    
    /**
     * Returns the value of the enum.
     * 
     * @return The value of the enum.
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Determines if the outcome is a success.
     * 
     * @return true if success, false otherwise.
     */
    public boolean isSuccess()
    {
        return (getValue() & OUTCOME_MASK) == SUCCESS_VALUE;
    }

    /**
     * Determines if the outcome is a failure.
     * 
     * @return true if failure, false otherwise.
     */
    public boolean isFailure()
    {
        return (getValue() & OUTCOME_MASK) == FAILURE_VALUE;
    }

    /**
     * Determines if the outcome is a denial.
     * 
     * @return true if denial, false otherwise.
     */
    public boolean isDenial()
    {
        return (getValue() & OUTCOME_MASK) == DENIAL_VALUE;
    }
    
    /**
     * Determines if the outcome is unknown.
     * 
     * @return true if unknown, false otherwise.
     */
    public boolean isUnknown()
    {
        // XDAS_OUT_NOT_SPECIFIED also counts as unknown, since its -1 value has 0xFF00 in the
        // class bits, not 0x300.
        return this == XDAS_OUT_UNKNOWN || 
               (getValue() & OUTCOME_MASK) == UNKNOWN_VALUE;
    }
   
    /**
    * {@inheritDoc}
    */
    @Override
    public XdasOutcome fromXml(final String value)
    {
        // we expect the entire enum constant (i.e. XDAS_OUT_XXX) here
        XdasOutcome theValue = XdasOutcome.XDAS_OUT_UNKNOWN;

        for (final XdasOutcome enumValue : XdasOutcome.values())
        {
            // Names match case-insensitively; a null or unmatched value leaves XDAS_OUT_UNKNOWN.
            if (enumValue.name().equalsIgnoreCase(value))
            {
                theValue = enumValue;
                break;
            }
        }
        return theValue;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public String toXml()
    {
        // we print out the entire enum constant (i.e. XDAS_OUT_XXX)
        return name();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public XdasOutcome[] enumValues()
    {
        return XdasOutcome.values();
    }
}
