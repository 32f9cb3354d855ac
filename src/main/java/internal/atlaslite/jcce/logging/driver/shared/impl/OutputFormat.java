/*
 * Lists the output formats a log driver can produce, each tied to a lower-case id string that
 * serves both for plain lookup and as its XML form.
 */
package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.xml.XMLEnum;

//----------------
//--IMPLEMENTATION

public enum OutputFormat
    implements
        XMLEnum<OutputFormat>
{
    RAW( "raw" ),
    READABLE( "readable" ),
    PARSEABLE( "parseable" ),
    XML( "xml" ),
    JSON( "json" );

    //================
    //-- CONSTRUCTORS

    OutputFormat(String strId){
        m_strId = strId;
    }

    //================
    //-- PRIVATE FIELDS

    private String m_strId;

    //==========
    //-- ACTIONS

    public static OutputFormat getById(String strId, OutputFormat defaultFormat){
        // Case-sensitive linear search over all constants; an unknown or null id returns the
        // caller's default, so getById("JSON", RAW) gives RAW because only "json" matches.
        for ( OutputFormat ff : OutputFormat.values() ) {
            if ( ff.getId().equals( strId ) ) {
                return ff;
            }
        }
        
        return defaultFormat;
    }

    @Override
    public OutputFormat fromXml(String strId){
        if ( null != strId ) {
            for ( OutputFormat ff : OutputFormat.values() ) {
                if ( ff.toXml().equals( strId ) ) {
                    return ff;
                }
            }
        }

        // Null or unmatched input falls back to RAW instead of failing.
        return OutputFormat.RAW;
    }

    @Override
    public String toXml(){
        return getId();
    }

    @Override
    public OutputFormat[] enumValues(){
        return OutputFormat.values();
    }

    //====================
    //--PROPERTY ACCESSORS

    public String getId(){
        return m_strId;
    }
}
