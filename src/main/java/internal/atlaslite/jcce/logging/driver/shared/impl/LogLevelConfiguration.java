/*
 * Holds a java.util.logging Level for a log driver inside a LogLevelHelper, where it can be read
 * or replaced at any time through getLevel and setLevel. Hashing, equality and the string form all
 * delegate to that helper, so two configurations match whenever their helpers do.
 */
package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.driver.configuration.LogLevelHelper;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.logging.Level;

//----------------
//--IMPLEMENTATION

public class LogLevelConfiguration
    implements
        HasBuildString
{
    //================
    //-- CONSTRUCTORS

    public LogLevelConfiguration(Level lvl){
        super();

        m_level = new LogLevelHelper( lvl );
    }

    public LogLevelConfiguration(LogLevelConfiguration logLevelConfiguration){
        super();

        // Builds a new helper from the other's helper rather than sharing it, so the two
        // configurations keep separate helper objects.
        m_level = new LogLevelHelper( logLevelConfiguration.getLogLevelHelper() );
    }

    //================
    //--PRIVATE FIELDS
    
    private final LogLevelHelper m_level;

    //====================
    //--PROPERTY ACCESSORS

    public Level getLevel(){
        return getLogLevelHelper().getLevel();
    }

    public void setLevel(Level lvl){
        // Changes the level inside the final helper; hashCode and equals read that same helper, so
        // their results follow the new level.
        getLogLevelHelper().setLevel( lvl );
    }

    //================
    //-- PRIVATE HELPERS

    private LogLevelHelper getLogLevelHelper(){
        return m_level;
    }

    //-------------------------------------
    //-- DATA SPECIFICATION AND COMPARISON

    @Override
    public int hashCode(){
        int iCode = 0;
        
        iCode = HashCodeUtil.hash( iCode, m_level );
        
        return iCode;
    }

    @Override
    public boolean equals( Object o ){
        if     ( this == o ) return true;
        
        if ( o instanceof LogLevelConfiguration ){
            LogLevelConfiguration oO = (LogLevelConfiguration) o;
            
            if ( getLogLevelHelper().equals( oO.getLogLevelHelper() ) ) {
                return true;
            }
        }
        
        return false;
    }    

    //--------------
    //--BUILD STRING

    @Override
    public StringBuilder buildString(StringBuilder oSB, int iIndent) {
        StringUtil.toStringSimpleClass( oSB, this, iIndent );
        // The helper is rendered one indent level below the class header.
        StringUtil.toString( oSB, getLogLevelHelper(),  iIndent+1 );

        return oSB;
    }

    @Override
    public final String toString(){
        return buildString( new StringBuilder(), 0 ).toString();
    }
}
