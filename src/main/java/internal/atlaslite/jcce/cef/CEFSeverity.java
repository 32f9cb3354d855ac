package internal.atlaslite.jcce.cef;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;

/** CEF Severity (values 0-10). */
public enum CEFSeverity
    implements XMLEnum<CEFSeverity>
{
    /** Unknown severity. */
    UNKNOWN("Unknown", -1 ,-1),
    
    /** Low severity. */
    LOW("Low", 0, 3),
    
    /** Medium severity. */
    MEDIUM("Medium", 4, 6),
    
    /** High severity. */
    HIGH("High", 7, 8),
    
    /** Very-high severity. */
    VERY_HIGH("Very-High", 9, 10);
    
    
    private final String m_xml;
    private final int m_rangeLo;
    private final int m_rangeHi;
    private final Collection<? extends String> m_allValues;
    
    
    /**
     * No Level maps to HIGH, and levels not listed here, including OFF and custom levels, fall
     * back to the caller's default.
     */
    private static final Map<? extends Level, ? extends CEFSeverity> LEVEL_TO_SEVERITY =
        CollectionUtil.finalHashMap(
                                    CollectionUtil.newEntry(Level.ALL, LOW),
                                    CollectionUtil.newEntry(Level.FINEST, LOW),
                                    CollectionUtil.newEntry(Level.FINER, LOW),
                                    CollectionUtil.newEntry(Level.FINE, LOW),
                                    CollectionUtil.newEntry(Level.CONFIG, LOW),
                                    CollectionUtil.newEntry(Level.INFO, LOW),
                                    CollectionUtil.newEntry(Level.WARNING, MEDIUM),
                                    CollectionUtil.newEntry(Level.SEVERE, VERY_HIGH)
        );
    /**
     * These numbers are separate from the ranges above. For example INFO maps to 2, which is in
     * LOW's range, and WARNING maps to 5, which is in MEDIUM's.
     */
    private static final Map<? extends Level, ? extends Integer> LEVEL_TO_INT =
            CollectionUtil.finalHashMap(
                                        CollectionUtil.newEntry(Level.ALL, Integer.valueOf(0)),
                                        CollectionUtil.newEntry(Level.FINEST, Integer.valueOf(0)),
                                        CollectionUtil.newEntry(Level.FINER, Integer.valueOf(0)),
                                        CollectionUtil.newEntry(Level.FINE, Integer.valueOf(0)),
                                        CollectionUtil.newEntry(Level.CONFIG, Integer.valueOf(1)),
                                        CollectionUtil.newEntry(Level.INFO, Integer.valueOf(2)),
                                        CollectionUtil.newEntry(Level.WARNING, Integer.valueOf(5)),
                                        CollectionUtil.newEntry(Level.SEVERE, Integer.valueOf(10))
                );

    
    /**
     * Constructor.
     * 
     * @param xmlString The XML string.
     * @param rangeLo The lower range value.
     * @param rangeHi The upper range value.
     */
    private CEFSeverity(String xmlString, int rangeLo, int rangeHi)
    {
        m_xml = xmlString;
        m_rangeLo = rangeLo;
        m_rangeHi = rangeHi;
        
        // Each constant lists every integer in its range as an accepted XML value. For example
        // MEDIUM accepts "4", "5" and "6", and UNKNOWN accepts only "-1".
        String[] allStrings = new String[m_rangeHi - m_rangeLo + 1];
        for(int loop = 0; loop <= (m_rangeHi - m_rangeLo); loop++)
            allStrings[loop] = Integer.toString(loop + m_rangeLo);
        
        // The display string is accepted as well as the numeric strings.
        m_allValues = XMLEnumImpl.getEnumXmlValues(isIgnoreCase(), m_xml, allStrings);
    }
    
    
    /** @return The lowest value for the range. */
    public int getRangeLo()
    {
        return m_rangeLo;
    }
    
    /** @return The highest value for the range. */
    public int getRangeHi()
    {
        return m_rangeHi;
    }
    
    /**
     * Gets a value from an integer.
     * 
     * @param severity The severity.
     * 
     * @return The value, or this instance if no range contains the severity.
     */
    public CEFSeverity fromInt(int severity)
    {
        // Ranges do not overlap, so at most one constant can match.
        for(CEFSeverity sev : values())
        {
            if((severity >= sev.getRangeLo()) && (severity <= sev.getRangeHi()))
                return sev;
        }
        // Out-of-range input such as 11 or -5 gives back the constant this was called on, which
        // acts as the default.
        return this;
    }


    @Override
    public CEFSeverity fromXml(String xmlString)
    {
        return XMLEnumImpl.fromXml(xmlString, this);
    }

    @Override
    public String toXml()
    {
        return m_xml;
    }

    @Override
    public CEFSeverity[] enumValues()
    {
        return values();
    }

    @Override
    public Collection<? extends String> xmlValues()
    {
        return m_allValues;
    }
    
    
    /**
     * Gets the severity associated with the given level.
     * 
     * @param level The level.
     * @param defaultSeverity The default severity to use if there is none defined.
     * 
     * @return The severity to use.
     */
    public static CEFSeverity fromLevel(Level level, CEFSeverity defaultSeverity)
    {
        CEFSeverity found = LEVEL_TO_SEVERITY.get(level);
        if(found == null)
            found = defaultSeverity;
        return found;
    }
    
    /**
     * Gets the integer value associated with the given level.
     * 
     * @param level The level.
     * @param defaultValue The default value.
     * 
     * @return The value.
     */
    public static int fromLevel(Level level, int defaultValue)
    {
        Integer value = LEVEL_TO_INT.get(level);
        if(value == null)
            value = defaultValue;
        // Unboxed on return. A level that is not in the map returns defaultValue.
        return value;
    }
}
