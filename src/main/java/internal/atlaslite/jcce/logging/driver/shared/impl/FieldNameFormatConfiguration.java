/*
 * Holds the FieldNameFormat that decides how each field of a log entry is labelled, falling back
 * to READABLE_ABBREVIATED when none is given. Once built the format cannot change. It can be
 * handed to a shared list of formatting objects, written into a monitor-data map under a fixed
 * key, compared and hashed, and rendered through buildString. getHelp lists the configuration name
 * and the accepted format ids for help output.
 */
package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.List;
import java.util.Map;

//----------------
//--IMPLEMENTATION

public class FieldNameFormatConfiguration
    implements
        HasBuildString
{
    //================
    //-- CONSTRUCTORS

    public FieldNameFormatConfiguration(FieldNameFormat fieldNameFormat){
        super();

        // A null format is replaced by the default here, so new FieldNameFormatConfiguration(null)
        // reports READABLE_ABBREVIATED and the field is non-null for instances built this way.
        m_fieldNameFormat = ( null != fieldNameFormat ? fieldNameFormat : FIELD_NAME_FORMAT_DEFAULT );
    }

    public FieldNameFormatConfiguration(FieldNameFormatConfiguration oFieldNameFormatConfiguration){
        super();

        // Copies the other instance's format as is, without reapplying the default; a null
        // argument fails with a NullPointerException.
        m_fieldNameFormat = oFieldNameFormatConfiguration.getFieldNameFormat();
    }

    //====================
    //--PROPERTY ACCESSORS

    public FieldNameFormat getFieldNameFormat(){
        return m_fieldNameFormat;
    }
    
    /**
     * Appends the format to the caller's list rather than returning it, so several configurations
     * can collect their formatting objects into one list; nothing is added when the format is
     * null.
     */
    public void getFieldFormattingObjects(List<Object> lObjects){
        if ( null != getFieldNameFormat() ) {
            lObjects.add( getFieldNameFormat() );            
        }
    }    

    public static final String MD_KEY_FIELDNAMEFORMAT = "DriverSpecific:FieldNameFormat";

    public void populateMonitorData(Map<String,Object> mpData){
        if ( null != getFieldNameFormat() ) {
            // Stores the format's toString under DriverSpecific:FieldNameFormat, replacing any
            // earlier value under that key in the map.
            mpData.put( MD_KEY_FIELDNAMEFORMAT, getFieldNameFormat().toString() );
        }
    }

    //--------------
    //--OBJECT SPEC
    
    @Override
    public int hashCode(){
        int iCode = 0;
        
        iCode = HashCodeUtil.hash( iCode, getFieldNameFormat() );
        
        return iCode;
    }

    @Override
    public boolean equals( Object o ){
        if     ( this == o ) return true;
        
        if ( o instanceof FieldNameFormatConfiguration ){
            FieldNameFormatConfiguration oO = (FieldNameFormatConfiguration) o;
            
            // Equality rests on the format alone, matching hashCode, which also hashes only the
            // format.
            if ( getFieldNameFormat().equals( oO.getFieldNameFormat() ) ) {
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
        StringUtil.toString( oSB, "Field Name Format", getFieldNameFormat(),  iIndent+1 );

        return oSB;
    }

    @Override
    public final String toString(){
        return buildString( new StringBuilder(), 0 ).toString();
    }

    //----------------------------
    //-- DOCUMENTATION AND USAGE

    public static final String      FIELD_NAME_FORMAT         = "FieldNameFormat";
    /**
     * Used by the first constructor whenever it is given null.
     */
    public static final FieldNameFormat FIELD_NAME_FORMAT_DEFAULT = FieldNameFormat.READABLE_ABBREVIATED;    

    /**
     * Provide a consistent help message format.
     */
    public static String getHelp(){
        StringBuilder oSB = new StringBuilder();
        
        oSB.append( "\n--FIELD NAME FORMAT--\n" );
        oSB.append( "  The field name format defines the label that will be used to name each field in a log entry.\n" );
        oSB.append( "  To configure the field name format, include the single configuration name-value pair:\n" );
        oSB.append( "  The \"name\" will be:\n" ).append( "     " ).append( FIELD_NAME_FORMAT   ).append("\n");
        oSB.append( "  The \"value\" will be one of internal.atlaslite.jcce.logging.entry.FieldNameFormat:\n" );
        // Writes the id of each listed format, one per line, as the values a configuration may
        // name.
        oSB.append( "     " ).append( FieldNameFormat.NONE.getId() ).append("\n");
        oSB.append( "     " ).append( FieldNameFormat.ID.getId() ).append("\n");
        oSB.append( "     " ).append( FieldNameFormat.READABLE.getId() ).append("\n");
        oSB.append( "     " ).append( FieldNameFormat.READABLE_ABBREVIATED.getId() ).append("\n");
        oSB.append( "     " ).append( FieldNameFormat.PARSEABLE.getId() ).append("\n");
        oSB.append( "     " ).append( FieldNameFormat.XML.getId() ).append("\n");
        oSB.append( "     " ).append( FieldNameFormat.JSON.getId() ).append("\n");
        
        return oSB.toString();
    }

    //================
    //--PRIVATE FIELDS

    private final FieldNameFormat m_fieldNameFormat;
}
