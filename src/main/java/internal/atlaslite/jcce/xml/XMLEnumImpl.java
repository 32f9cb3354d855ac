package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.TreeSet;

/**
 * Static helpers for parsing XML enum values.
 */
public abstract class XMLEnumImpl
{
    private final static String NEVER_USED_IN_A_VALUE = "#!gP6@cV$M0n3y";
    
    /**
     * Returns the first value whose XML values contain strValue, or ex for null, empty or
     * unmatched input.
     */
    public static <T extends Enum<T> & XMLEnum<T>> T fromXml( String strValue , T ex )
    {
        T value = ex;
        if ( strValue != null && !strValue.isEmpty() )
        {
            // Order follows enumValues(), so the first match wins when aliases overlap.
            for ( T i : ex.enumValues() )
            {
                if ( i.xmlValues().contains(strValue) )
                {
                    value = i;
                    break;
                }
            }
        }
        return value;
    }
    /**
     * Like {@link #fromXml}, but returns null when strValue is undefined or matches no
     * XML value, instead of falling back to the default value ex.
     * @param strValue
     * @param ex
     * @return
     */
    public static <T extends Enum<T> & XMLEnum<T>> T fromXmlWithValidation( String strValue , T ex )
    {
        T value = null;
        if ( StringUtil.isDefined(strValue) )
        {
            T temp = XMLEnumImpl.fromXml( strValue , ex );
            // A result that differs from ex is a real match; only a result equal to ex is checked
            // further.
            if ( temp == ex )
            {
                // The string with the suffix resolves to ex by fallback, so a result of ex is only
                // kept when ex really lists strValue among its XML values.
                T fallback = XMLEnumImpl.fromXml( strValue + NEVER_USED_IN_A_VALUE , ex );
                if ( fallback == ex && !ex.xmlValues().contains(strValue) ) // we KNOW this invalid value translates to the default value.
                    temp = null;   // OK so it's not valid.
            }
            value = temp;
        }
        return value;
    }
    
    /**
     * Finds the enum value that both maps strValue to itself through fromXml and
     * lists strValue among its XML values. Returns ex if no such value exists.
     * @param strValue
     * @param ex
     * @return
     */
    public static <T extends Enum<T> & XMLEnum<T>> T fromXmlAttr( String strValue , T ex )
    {
        T value = ex;
        if ( StringUtil.isDefined(strValue) )
        {
            for ( T i : ex.enumValues() )
            {
                T attempt = i.fromXml( strValue );
                if ( attempt == i ) // only do the xmlValues check if we know it's a real shot.
                {
                    if ( i.xmlValues().contains(strValue) )
                    {
                        value = i;
                        break;
                    }
                }
            }
        }
        return value;
    }
    
    /**
     * Just like {@link #fromXmlAttr}, except that it specifically discriminates invalid
     * values from default values. That is, a returned value of null means strValue is not
     * one of the XML values of the resolved enum value, and can be used in configurations
     * to flag illegal XML inputs.
     * @param strValue
     * @param defaultValue
     * @return
     */
    public static <T extends Enum<T> & XMLEnum<T>> T fromXmlAttrWithValidation( String strValue , T defaultValue )
    {
        T value = null;
        if ( StringUtil.isDefined(strValue) )
        {
            // The resolved value may be the default fallback, so its XML values are checked again.
            T temp = XMLEnumImpl.fromXmlAttr( strValue , defaultValue );
            // kick it out if it wasn't used.
            if ( temp.xmlValues().contains(strValue) )
                value = temp;
        }
        return value;
    }
    
    /**
     * Builds an unmodifiable set holding the preferred value and aliases; with ignoreCase,
     * duplicates that differ only in case collapse.
     */
    public static Collection<? extends String> getEnumXmlValues( boolean ignoreCase , String preferredValue , String... aliasValues )
    {
        Collection<? extends String> xmlValues;
        
        if ( ArrayUtil.isEmpty(aliasValues) )
            xmlValues = CollectionUtil.singleton( preferredValue , ignoreCase );
        else
        {
            Collection<String> values;
            if ( ignoreCase )
                values = new TreeSet<>(StringUtil.CS_CASE_IGNORE_COMPARATOR);
            else
                values = new HashSet<>(CollectionUtil.getHashInitialCapacity( 1 + aliasValues.length ));
            
            values.add( preferredValue );
            for ( String alias : aliasValues )
                values.add( alias );
            xmlValues = Collections.unmodifiableCollection(values);
        }
        
        return xmlValues;
    }
    
    /**
     * Returns the member with the given ordinal, or defaultValue when none matches, such as for a
     * negative ordinal.
     */
    public static <E extends Enum<?> & HasFromOrdinal<E>> E fromOrdinal( int ordinal , E defaultValue )
    {
        E value = defaultValue;
        for ( E member : defaultValue.enumValues() )
        {
            if ( member.ordinal() == ordinal )
            {
                value = member;
                break;
            }
        }
        return value;
    }
}
