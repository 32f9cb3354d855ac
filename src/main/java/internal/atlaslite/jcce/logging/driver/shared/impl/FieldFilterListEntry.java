/*
 * Holds an unchangeable pairing of a field id and a value of any type, usable wherever a
 * FieldFilterEntry is expected. Equality and hashing both draw on the id and the value, so entries
 * built separately from the same pair match in hash-based collections, and toString renders
 * through buildString.
 */
package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.driver.configuration.FieldFilterEntry;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import java.util.Objects;

//----------------
//--IMPLEMENTATION

public class FieldFilterListEntry
    implements
        HasBuildString, 
        FieldFilterEntry
{
    //================
    //-- CONSTRUCTORS

    public FieldFilterListEntry( FieldFilterEntry e ) {
        // Copies the id and value out of any FieldFilterEntry, so the result compares by content
        // with entries built from the raw pair; a null argument fails here with a
        // NullPointerException.
        this( e.getId(), e.getValue() );
    }

    public FieldFilterListEntry( String strFieldId, Object oFieldValue ) {
        super();

        m_strFieldId = strFieldId;
        m_oValue = oFieldValue;
    }

    //====================
    //--PROPERTY ACCESSORS

    public String getId(){
        return m_strFieldId;
    }

    /**
     * Alias for getId; equals, hashCode and buildString all read the id through this accessor.
     */
    public String getFieldId(){
        return getId();
    }

    public Object getValue(){
        return m_oValue;
    }

    @Override
    public int hashCode(){
        // Starts from zero and folds in the id and then the value, the same two members equals
        // compares, so equal entries always get equal codes.
        int iCode = 0;

        iCode = HashCodeUtil.hash( iCode, getFieldId() );
        iCode = HashCodeUtil.hash( iCode, getValue() );

        return iCode;
    }

    @Override
    public boolean equals( Object o ){
        if ( this == o ) return true;
        
        if ( o instanceof FieldFilterListEntry ){
            FieldFilterListEntry oO = (FieldFilterListEntry) o;
            
            // Compares value and id null-safely, so a null value or id here is equal only to a
            // null on the other entry.
            if ( Objects.equals( getValue(), oO.getValue() ) 
                 && 
                 Objects.equals( getFieldId(), oO.getFieldId() ) )
            {
                return true;
            }
        }

        return false;
    }
    
    //==============
    //-- BUILD STRING

    @Override
    public StringBuilder buildString(StringBuilder oSB, int iIndent) {
        StringUtil.toStringSimpleClass( oSB, this, iIndent );
        StringUtil.toString( oSB, "IField Id",   getFieldId(),  iIndent+1 );

        // Only the value's simple class name is written, never the value itself, and a null value
        // leaves the line out entirely.
        if ( null != getValue() ) {
            StringUtil.toString( oSB, "Value", getValue().getClass().getSimpleName(), iIndent+1 );
        }

        return oSB;
    }

    @Override
    public final String toString(){
        return buildString( new StringBuilder(), 0 ).toString();
    }

    //================
    //--PRIVATE FIELDS

    private final String m_strFieldId;
    private final Object m_oValue;
}
