/*
 * Wraps an IdentifiersHelper that carries an appender's id and display name, exposing them through
 * HasId and HasDisplayName. Accessors, monitor data, equality, hashing and the string form all
 * delegate to that one private helper, so two configurations are equal exactly when their helpers
 * are. getHelp describes the optional id and displayName parameters for help output.
 */
package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.logging.driver.configuration.IdentifiersHelper;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Map;

//----------------
//--IMPLEMENTATION

/**
 * The Identifiers configuration object is used to group together the
 * helpful properties for providing a unique name and description
 * information for a log appender.
 */
public class IdentifiersConfiguration
    implements
        HasBuildString,
        HasId,
        HasDisplayName
{
    //================
    //-- CONSTRUCTORS

    public IdentifiersConfiguration( String strIdentifier, String strDisplayname ){
        super();

        // Both strings go to the helper unchanged; no checks are made here.
        m_identifiersHelper = new IdentifiersHelper( strIdentifier, strDisplayname );
    }

    public IdentifiersConfiguration(IdentifiersConfiguration i ){
        super();

        // Builds a fresh helper from the other instance's helper instead of reusing that helper
        // object, so the two configurations hold separate helper references; a null argument fails
        // with a NullPointerException.
        m_identifiersHelper = new IdentifiersHelper( i.getIdentifiersHelper() );
    }

    //====================
    //--PROPERTY ACCESSORS

    private IdentifiersHelper getIdentifiersHelper(){
        // Kept private so callers reach the values only through getId, getDisplayName and
        // populateMonitorData.
        return m_identifiersHelper;
    }

    @Override
    public String getId(){
        return getIdentifiersHelper().getId();
    }

    @Override
    public String getDisplayName(){
        return getIdentifiersHelper().getDisplayName();
    }

    public void populateMonitorData(Map<String,Object> mpData){
        // Monitor data comes entirely from the helper; this class adds no keys of its own.
        getIdentifiersHelper().populateMonitorData( mpData );
    }

    //--------------
    //--OBJECT SPEC
    
    @Override
    public int hashCode(){
        int iCode = 0;
        
        // Hashes the helper field directly, the same object equals compares, which keeps hashCode
        // consistent with equals.
        iCode = HashCodeUtil.hash( iCode, m_identifiersHelper );
        
        return iCode;
    }

    @Override
    public boolean equals( Object o ){
        if     ( this == o ) return true;
        
        if ( o instanceof IdentifiersConfiguration ){
            IdentifiersConfiguration oO = (IdentifiersConfiguration) o;
            
            if ( getIdentifiersHelper().equals( oO.getIdentifiersHelper() ) ) {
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
        // The helper is rendered at the same indent as this class's header line rather than one
        // level deeper.
        StringUtil.toString( oSB, getIdentifiersHelper(),  iIndent+0 );

        return oSB;
    }

    @Override
    public final String toString(){
        return buildString( new StringBuilder(), 0 ).toString();
    }

    //-------------------------------------------------------------
    //-- CONFIGURATION DOC SPEC FOR CONSISTENT HELP FORMAT OUTPUT
    
    //--------------------------------
    //-- ID CONFIGURATION DOCUMENTATION

    public static String getHelp(){
        StringBuilder oSB = new StringBuilder();
        
        oSB.append( "\n--ID--\n" );
        oSB.append( "  The unique identifier of the driver.\n" );
        oSB.append( "  An optional parameter. Useful for identifying a given driver in monitoring." );
        oSB.append( "  To configure the driver's id, include the single configuration name-value pair:\n" );
        // The parameter names id and displayName are written here as literals, not taken from
        // constants.
        oSB.append( "  The \"name\" will be:\n" ).append( "     " ).append( "id" ).append("\n");
        oSB.append( "  The \"value\" will be a single string\n" );

        oSB.append( "\n--DISPLAY NAME--\n" );
        oSB.append( "  The user readable descriptive name of the driver.\n" );
        oSB.append( "  An optional parameter. Useful for identifying a given driver in monitoring." );        
        oSB.append( "  To configure the driver's dislpay name, include the single configuration name-value pair:\n" );
        oSB.append( "  The \"name\" will be:\n" ).append( "     " ).append( "displayName" ).append("\n");
        oSB.append( "  The \"value\" will be a single string\n" );

        return oSB.toString();
    }

    //----------------
    //--PRIVATE FIELDS

    private IdentifiersHelper m_identifiersHelper;
}
