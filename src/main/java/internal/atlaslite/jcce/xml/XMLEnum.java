/*
 * Describes an enum that maps to XML strings: toXml gives its text, xmlValues the strings accepted
 * for it (by default just the toXml text, built with isIgnoreCase, true by default), and
 * toSingleString joins several values.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;

public interface XMLEnum<T extends Enum<?>>
{
    T    fromXml( String value );
    String toXml();
    T[]  enumValues();
    
    default Collection<? extends String> xmlValues()
    {
        return CollectionUtil.singleton( toXml() , isIgnoreCase() );
    }
    
    default boolean isIgnoreCase()
    {
        return true;
    }
    
    static <E extends XMLEnum<?>> String toSingleString( Collection<? extends E> values )
    {
        // Stays null for a collection CollectionUtil.isEmpty rejects; otherwise values whose toXml
        // are "a" and "b" give "a, b".
        String specific = null;
        if ( !CollectionUtil.isEmpty(values) )
        {
            StringBuilder strBuild = new StringBuilder();
            boolean first = true;
            for ( XMLEnum<?> xenum : values )
            {
                if ( !first )
                    strBuild.append( ", " );
                strBuild.append( xenum.toXml() );
                first = false;
            }
            specific = strBuild.toString();
        }
        return specific;
    }
}
