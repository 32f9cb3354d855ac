/*
 * Maps audit event types to a 32-bit value that packs four byte-wide fields: registry, provider,
 * classification and identifier. Each constant packs its four numbers in its constructor and fixes
 * the two XML spellings it answers to: its name and its dotted form. A static block then indexes
 * every constant by packed value and by name. fromString, and fromXml through it, turn either a
 * bare name or a four-part dotted string back into a constant, falling back to XDAS_UNKNOWN on
 * anything that does not match, while toXml writes the name. The byte getters unpack the fields,
 * and toString joins them with dots.
 */
package internal.atlaslite.jcce.xdas;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Implementation of the Taxonomy structure.
 * 
 */
public enum XdasTaxonomy implements XMLEnum<XdasTaxonomy>
{
    // @formatter:off
    // bit 31 - 24:  The registry portion.
    // bit 23 - 16:  The provider portion.
    // bit 15 - 8:   The classification specifier, a value describing the kind of event being reported.
    // bit 7 - 0:    The event specifier, a value describing the specific event being reported.
    XDAS_UNKNOWN                  (            -1,   -1, -1,  -1),
    /**
     * Each argument should lie in 0..255, because packing keeps only its low byte; two constants
     * whose masked fields coincide would share a packed value. Worked example:
     * XDAS_AE_AUTHENTICATE_ACCOUNT (0, 0, 2, 4) packs to 0x00000204, which is 516.
     */
    XDAS_AE_CREATE_ACCOUNT        (             0,    0,  0,   0),
    XDAS_AE_DELETE_ACCOUNT        (             0,    0,  0,   1),
    XDAS_AE_DISABLE_ACCOUNT       (             0,    0,  0,   2),
    XDAS_AE_ENABLE_ACCOUNT        (             0,    0,  0,   3),
    XDAS_AE_QUERY_ACCOUNT         (             0,    0,  0,   4),
    XDAS_AE_MODIFY_ACCOUNT        (             0,    0,  0,   5),
    XDAS_AE_SET_CRED_ACCOUNT      (             0,    0,  0,   6),
    XDAS_AE_GRANT_ACCOUNT_ACCESS  (             0,    0,  0,   7),
    XDAS_AE_REVOKE_ACCOUNT_ACCESS (             0,    0,  0,   8),
    XDAS_AE_CREATE_TRUST          (             0,    0,  1,   0),
    XDAS_AE_DELETE_TRUST          (             0,    0,  1,   1),
    XDAS_AE_ASSOC_TRUST           (             0,    0,  1,   2),
    XDAS_AE_DEASSOC_TRUST         (             0,    0,  1,   3),
    XDAS_AE_QUERY_TRUST           (             0,    0,  1,   4),
    XDAS_AE_MODIFY_TRUST          (             0,    0,  1,   5),
    XDAS_AE_GRANT_TRUST_ACCESS    (             0,    0,  1,   7),
    XDAS_AE_REVOKE_TRUST_ACCESS   (             0,    0,  1,   8),
    XDAS_AE_CREATE_SESSION        (             0,    0,  2,   0),
    XDAS_AE_TERMINATE_SESSION     (             0,    0,  2,   1),
    XDAS_AE_QUERY_SESSION         (             0,    0,  2,   2),
    XDAS_AE_MODIFY_SESSION        (             0,    0,  2,   3),
    XDAS_AE_AUTHENTICATE_ACCOUNT  (             0,    0,  2,   4),
    XDAS_AE_PRIV_ESCALATE         (             0,    0,  2,   5),
    XDAS_AE_CREATE_DATA_ITEM      (             0,    0,  3,   0),
    XDAS_AE_DELETE_DATA_ITEM      (             0,    0,  3,   1),
    XDAS_AE_QUERY_DATA_ITEM_ATT   (             0,    0,  3,   2),
    XDAS_AE_MODIFY_DATA_ITEM_ATT  (             0,    0,  3,   3),
    XDAS_AE_INSTALL_SERVICE       (             0,    0,  4,   0),
    XDAS_AE_REMOVE_SERVICE        (             0,    0,  4,   1),
    XDAS_AE_MODIFY_SERVICE_CONFIG (             0,    0,  4,   2),
    XDAS_AE_QUERY_SERVICE_CONFIG  (             0,    0,  4,   3),
    XDAS_AE_DISABLE_SERVICE       (             0,    0,  4,   4),
    XDAS_AE_ENABLE_SERVICE        (             0,    0,  4,   5),
    XDAS_AE_INVOKE_SERVICE        (             0,    0,  5,   0),
    XDAS_AE_TERMINATE_SERVICE     (             0,    0,  5,   1),
    XDAS_AE_QUERY_PROCESS_CONTEXT (             0,    0,  5,   2),
    XDAS_AE_MODIFY_PROCESS_CONTEXT(             0,    0,  5,   3),
    XDAS_AE_CREATE_PEER_ASSOC     (             0,    0,  6,   0),
    XDAS_AE_TERMINATE_PEER_ASSOC  (             0,    0,  6,   1),
    XDAS_AE_QUERY_ASSOC_CONTEXT   (             0,    0,  6,   2),
    XDAS_AE_MODIFY_ASSOC_CONTEXT  (             0,    0,  6,   3),
    XDAS_AE_RECEIVE_DATA_VIA_ASSOC(             0,    0,  6,   4),
    XDAS_AE_SEND_DATA_VIA_ASSOC   (             0,    0,  6,   5),
    XDAS_AE_CREATE_DATA_ITEM_ASSOC(             0,    0,  7,   0),
    XDAS_AE_TERMINATE_DATA_ITEM_ASSOC(          0,    0,  7,   1),
    XDAS_AE_QUERY_DATA_ITEM_ASSOC_CONTEXT(      0,    0,  7,   2),
    XDAS_AE_MODIFY_DATA_ITEM_ASSOC_CONTEXT(     0,    0,  7,   3),
    XDAS_AE_QUERY_DATA_ITEM_CONTENTS(           0,    0,  7,   4),
    XDAS_AE_MODIFY_DATA_ITEM_CONTENTS(          0,    0,  7,   5),
    XDAS_AE_START_SYS(                          0,    0,  8,   0),
    XDAS_AE_SHUTDOWN_SYS(                       0,    0,  8,   1),
    XDAS_AE_RESOURCE_EXHAUST(                   0,    0,  8,   2),
    XDAS_AE_RESOURCE_CORRUPT(                   0,    0,  8,   3),
    XDAS_AE_BACKUP_DATASTORE(                   0,    0,  8,   4),
    XDAS_AE_RECOVER_DATASTORE(                  0,    0,  8,   5),
    XDAS_AE_SCAN_START(                         0,    0,  8,   6),
    XDAS_AE_SCAN_STOP(                          0,    0,  8,   7),
    XDAS_AE_CONFUPDATE(                         0,    0,  8,   8),
    XDAS_AE_LICENSE(                            0,    0,  8,   9),
    XDAS_AE_AUD_CONFIG(                         0,    0,  9,   0),
    XDAS_AE_AUD_DS_FULL(                        0,    0,  9,   1),
    XDAS_AE_AUD_DS_CORR(                        0,    0,  9,   2),
    XDAS_AE_AUD_START(                          0,    0,  9,   3),
    XDAS_AE_AUD_STOP(                           0,    0,  9,   4),
    XDAS_AE_AUD_DELETE(                         0,    0,  9,   5),
    XDAS_AE_WF_CREATE(                          0,    0, 10,   0),
    XDAS_AE_WF_INVOKE(                          0,    0, 10,   1),
    XDAS_AE_WF_ASSIGN(                          0,    0, 10,   2),
    XDAS_AE_WF_FINISH(                          0,    0, 10,   3),
    XDAS_AE_IDS_INFO(                           0,    0, 11,   0),
    XDAS_AE_IDS_PENETRATE(                      0,    0, 11,   1),
    XDAS_AE_IDS_DOS(                            0,    0, 11,   2),
    XDAS_AE_IDS_PROBE(                          0,    0, 11,   3),
    XDAS_AE_INFECTED(                           0,    0, 11,   4),
    XDAS_AE_CLEANED(                            0,    0, 11,   5),
    XDAS_AE_QUARANTINED(                        0,    0, 11,   6),
    XDAS_AE_IDS_EVASION(                        0,    0, 11,   7),
    XDAS_AE_IDS_SUSPICIOUS(                     0,    0, 11,   8),
    XDAS_AE_SPAM(                               0,    0, 11,   9),
    XDAS_AE_INFECTED_VIRUS(                     0,    0, 11,  10),
    XDAS_AE_INFECTED_WORM(                      0,    0, 11,  11),
    XDAS_AE_INFECTED_TROJAN(                    0,    0, 11,  12);
    //@formatter:on
    
    private final int value;

    /**
     * Keyed by packed value. It is filled in the static block, which runs only after every
     * constant has been built, so constructors cannot consult it.
     */
    private static final Map<Integer, XdasTaxonomy> FROM_STRING_MAP;
    /**
     * Keyed by constant name and ordered by StringUtil.CASE_IGNORE_COMPARATOR rather than natural
     * String order, so name lookups are matched through that comparator.
     */
    private static final Map<String, XdasTaxonomy> FROM_NAME_MAP;
    
    /**
     * The accepted XML spellings of this constant, built once in the constructor and wrapped
     * unmodifiable so xmlValues can return it directly.
     */
    private final Collection<? extends String> m_xmlValues;

    static {
        FROM_STRING_MAP = new HashMap<Integer, XdasTaxonomy>();
        FROM_NAME_MAP = new TreeMap<String, XdasTaxonomy>(StringUtil.CASE_IGNORE_COMPARATOR);
        
        // values() yields the constants in declaration order; if two ever packed to the same
        // value, put would keep the later one.
        for (XdasTaxonomy taxon : values()) {
            FROM_STRING_MAP.put(taxon.getValue(), taxon);
            FROM_NAME_MAP.put(taxon.name(), taxon);
        }
    }
    
    /**
     * These masks are compile-time constants, so the constructor can use them while the enum
     * constants are being built, even though they are declared after the static block. As an int,
     * REGISTRY_MASK is negative because bit 31 is set.
     */
    public static final int REGISTRY_MASK = 0xFF000000;
    public static final int PROVIDER_MASK = 0xFF0000;
    public static final int CLASSIFICATION_MASK = 0xFF00;
    public static final int IDENTIFIER_MASK = 0xFF;

    /**
     * Constructs an instance of <code>XdasTaxonomy</code>.
     * <p>
     * 
     * It is assumed that the taxon values are all unsigned bytes.
     * 
     * @param registry
     *            The registry portion
     * @param provider
     *            The provider portion
     * @param classification
     *            The classification portion
     * @param identifier
     *            The identifier portion
     */
    private XdasTaxonomy(final int registry, final int provider, 
                         final int classification, 
                         final int identifier)
    {
        value = ((registry << 24) & REGISTRY_MASK) | ((provider << 16) & PROVIDER_MASK)
                | ((classification << 8) & CLASSIFICATION_MASK) | (identifier & IDENTIFIER_MASK);
        
        // accepted XML forms: the enum name and the dotted value
        Collection<String> valueList = new TreeSet<String>(StringUtil.CS_CASE_IGNORE_COMPARATOR);
        // value must already be assigned here, since toString on the next line reads it through
        // the byte getters.
        valueList.add(name());
        valueList.add(toString());
        m_xmlValues = Collections.unmodifiableCollection(valueList);        
    }

    /**
     * Called from the constructor, so it may rely only on value; the static maps are still empty
     * at that point.
     */
    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();
        // registry.provider.classification.identifier (e.g. "0.0.11.2")
        builder.append(Integer.toString(getRegistry()))
                .append('.')
                .append(Integer.toString(getProvider()))
                .append('.')
                .append(Integer.toString(getClassificationValue()))
                .append('.')
                .append(Integer.toString(getIdentifier()));
        return builder.toString();
    }
    
    /**
     * A string with no dot is looked up by name. Otherwise the first four dot-separated parts are
     * parsed, each cut to its low byte and packed as the constructor does, then looked up by
     * value; parts after the fourth are ignored. The result is never null.
     */
    public static XdasTaxonomy fromString(final String str)
    {
        XdasTaxonomy event = null;
        // Null and empty input skip parsing and fall through to the XDAS_UNKNOWN default.
        if (str != null && !str.isEmpty()) 
        {
            try
            {
                final String[] values = str.split("\\.");
                
                // One part means the string holds no dot, so the whole string is treated as a
                // constant name.
                if (values.length == 1)
                {
                    event = FROM_NAME_MAP.get(str);
                }
                else
                {
                    try
                    {
                        int taxonomyValue = ((Integer.parseInt(values[0]) << 24) & REGISTRY_MASK) |
                                            ((Integer.parseInt(values[1]) << 16) & PROVIDER_MASK) |
                                            ((Integer.parseInt(values[2]) << 8) & CLASSIFICATION_MASK) |
                                            (Integer.parseInt(values[3]) & IDENTIFIER_MASK);

                        event = FROM_STRING_MAP.get(taxonomyValue);
                    }
                    catch (final Throwable t) {
                    }                    
                }
            }
            catch (final NumberFormatException nfe)
            {
            }
        }
        return event != null ? event: XdasTaxonomy.XDAS_UNKNOWN;
    }
    
    /**
     * Returns the value of the enum.
     * 
     * @return The value of the enum.
     */
    public int getValue()
    {
        // A registry byte of 128 or more sets the sign bit and makes this negative; the getters
        // mask after shifting, so each still returns 0..255.
        return value;
    }

    /**
     * Returns the identifier of the registry controlling the taxonomy identification space.
     * 
     * @return Registry
     */
    public int getRegistry()
    {
        // top 8-bits
        return ((getValue() >> 24) & 0xFF);
    }

    /**
     * Returns the provider portion.
     * 
     * @return Provider
     */
    public int getProvider()
    {
        // next 8-bits
        return ((getValue() >> 16) & 0xFF);
    }

    /**
     * Returns the classification portion.
     * 
     * @return The classification of the event.
     */
    public int getClassificationValue()
    {
        // next 8-bits
        return ((getValue() >> 8) & 0xFF);
    }

    /**
     * Returns the event specifier
     * 
     * @return The identifier
     */
    public int getIdentifier()
    {
        // final 8-bits
        return (getValue() & IDENTIFIER_MASK);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public XdasTaxonomy fromXml(final String value)
    {
        // this can handle both formats:
        //  - <AppEventType>XDAS_AE_AUTHENTICATE_ACCOUNT</AppEventType>
        //  - <AppEventType>0.0.2.4</AppEventType>
        //  However, if the string doesn't match then we return
        //  XDAS_UNKNOWN.
        return fromString(value);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public String toXml()
    {
        // we print out the enum name
        return name();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public XdasTaxonomy[] enumValues()
    {
        // Enum.values() returns a new array on each call, so callers may modify the result without
        // affecting the enum.
        return XdasTaxonomy.values();
    }

    @Override
    public Collection<? extends String> xmlValues()
    {
        return m_xmlValues;
    }
}
