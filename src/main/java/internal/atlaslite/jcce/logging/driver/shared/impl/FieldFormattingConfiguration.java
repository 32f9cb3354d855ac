package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.FieldResolvableId;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.IFieldGroup;
import internal.atlaslite.jcce.logging.entry.schema.EventFields;
import internal.atlaslite.jcce.logging.entry.schema.ExceptionFields;
import internal.atlaslite.jcce.logging.entry.schema.FieldsUtil;
import internal.atlaslite.jcce.logging.entry.schema.JavaFields;
import internal.atlaslite.jcce.logging.entry.schema.LevelFields;
import internal.atlaslite.jcce.logging.entry.schema.PreambleFields;
import internal.atlaslite.jcce.logging.entry.schema.TimeFields;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

//----------------
//--IMPLEMENTATION

public class FieldFormattingConfiguration
    implements
        HasBuildString
{
    //================
    //-- CONSTRUCTORS

    public FieldFormattingConfiguration(){
        this( Collections.emptyList() );
    }

    public FieldFormattingConfiguration(Iterable<? extends String> ltFields){
        super();

        // A null or empty field list falls back to the debug template, so a new configuration
        // never starts with no fields.
        if ( CollectionUtil.isEmpty( ltFields ) ) {
            //-- Use default fields.
            ltFields = Collections.singleton( DEFAULT_TEMPLATE_DEBUG_ID );
        }

        for ( String strField : ltFields ) {
            // Ids are trimmed because they usually come from splitting a comma separated string,
            // as in " Level" from "Preamble, Level".
            strField = strField.trim();
            
            //========
            //-- Handle default templates

            //-
            if ( DEFAULT_TEMPLATE_ALLWELLKNOWN_ID.equals( strField ) ){
                // Adds every well known group in the order FieldsUtil returns them, each keyed by
                // its ID-format identifier.
                for ( IFieldGroup oFieldGroup : FieldsUtil.getAllWellKnownFieldGroups() ) {
                    m_lFields.add( new FieldResolvableId( oFieldGroup.getIdentifier( FieldNameFormat.ID ), oFieldGroup ) );
                }
                // A template id is only expanded and is never itself matched as a group or field
                // id.
                continue;
            }
            
            //-
            if ( DEFAULT_TEMPLATE_DEBUG_ID.equals( strField ) ){
                //-- Always log preamble
                m_lFields.add( new FieldResolvableId( PreambleFields.FIELD_PREAMBLE.getIdentifier( FieldNameFormat.ID ),
                                                      PreambleFields.FIELD_PREAMBLE ) );
                // The entries below are added in output order; reordering them changes the order
                // fields appear in the log entry.
                m_lFields.add( new FieldResolvableId( PreambleFields.FIELD_AUTH_TRACKING.getIdentifier( FieldNameFormat.ID ),
                                                      PreambleFields.FIELD_AUTH_TRACKING ) );
                
                //-- Always log level
                m_lFields.add( new FieldResolvableId( LevelFields.LevelFieldsGroup.getInstance().getIdentifier( FieldNameFormat.ID ),
                                                      LevelFields.LevelFieldsGroup.getInstance() ) );

                //-- Always log java information
                m_lFields.add( new FieldResolvableId( JavaFields.JavaFieldsGroup.getInstance().getIdentifier( FieldNameFormat.ID ),
                                                      JavaFields.JavaFieldsGroup.getInstance() ) );

                //-- Always log time. Time is fundamental to most operations.
                m_lFields.add( new FieldResolvableId( TimeFields.TimeFieldsGroup.getInstance().getIdentifier( FieldNameFormat.ID ),
                                                      TimeFields.TimeFieldsGroup.getInstance() ) );

                //-- Always log exception. Exceptions provide excellent diagnostics info.
                m_lFields.add( new FieldResolvableId( ExceptionFields.ExceptionFieldsGroup.getInstance().getIdentifier( FieldNameFormat.ID ),
                                                      ExceptionFields.ExceptionFieldsGroup.getInstance() ) );                

                //-- Always log the log message.
                m_lFields.add( new FieldResolvableId( EventFields.FIELD_LOGDATA.getIdentifier( FieldNameFormat.ID ),
                                                      EventFields.FIELD_LOGDATA ) );
                continue;
            }

            //========
            //-- Try to locate an entire field group. If yes, then create an IFieldGroup.

            boolean bFound = false;

            // Group ids are matched before individual field ids, so an id shared by a group and a
            // field resolves to the group.
            for ( IFieldGroup oFieldGroup : FieldsUtil.getAllWellKnownFieldGroups() ) {
                if ( oFieldGroup.getIdentifier( FieldNameFormat.ID ).equals( strField ) ) {
                    m_lFields.add( new FieldResolvableId( strField, oFieldGroup ) );
                    bFound = true;
                    break;
                }
            }

            //========
            //-- Try to locate an individual IField. If yes, then create an IField.
            if ( !bFound ) {
                // Only the first field whose ID-format identifier matches is taken; both loops
                // stop as soon as bFound is set.
                for ( IFieldGroup oFieldGroup : FieldsUtil.getAllWellKnownFieldGroups() ) {
                    for ( IField oField : oFieldGroup.getGroupMembers() ) {
                        if ( strField.equals( oField.getIdentifier( FieldNameFormat.ID ) ) ) {
                            m_lFields.add( new FieldResolvableId( strField, oField ) );
                            bFound = true;
                            break;
                        }
                    }

                    if ( bFound ) {
                        break;
                    }
                }
            }

            //========
            //-- Non-existent group or field. Add it as an unresolved FieldResolvableId. We'll continue to attempt
            //-- to resolve this field as elements become available via the LogEntry.
            if ( !bFound ) {
                // Unmatched ids are kept unresolved, in place, so resolveFields can bind them
                // later to fields that appear in a LogEntry.
                m_lFields.add( new FieldResolvableId( strField ));
            }
        }
    }

    /**
     * Reads the comma separated list of field identifiers configured
     * under FIELD_IDENTIFIERS in the specified map of parameters.
     *
     * @param mpParms A map of key/value pairs which may optionally
     * contain the field identifiers for this configuration.
     *
     * @return Collection of the configured field identifiers. If no
     * such parameter exists, an empty collection is returned.
     */
    public static Collection<? extends String> getIdentifiers(Map<? extends String,? extends String> mpParms){
        String strVal = mpParms.get( FIELD_IDENTIFIERS );

        if ( StringUtil.isDefined( strVal ) ) {
            // The third argument is passed as false; the constructor trims each id anyway, so
            // stray spaces around commas do no harm.
            return StringUtil.divideString( strVal, ",", false );
        }

        return Collections.emptyList();
    }

    public FieldFormattingConfiguration(FieldFormattingConfiguration oFieldFormattingConfiguration){
        super();

        // Shares the other configuration's list instead of copying it, so resolving fields through
        // either object is seen by both.
        setFields( oFieldFormattingConfiguration.getFields() );
    }

    //====================
    //--PROPERTY ACCESSORS

    public List<FieldResolvableId> getFields(){
        return m_lFields;
    }

    public void setFields( List<FieldResolvableId> lFields ){
        // The list is stored as given and may be null; existsFields, resolveFields and
        // populateMonitorData all allow for that.
        m_lFields = lFields;
    }

    public boolean existsFields(){
        if ( null == getFields() || getFields().isEmpty() ) {
            return false;
        }

        return true;
    }

    //=======================
    //-- FIELD RESOLVER LOGIC

    /**
     * Attempt to resolve currently unresolved fields found within the
     * LogEntry's field group. Once all fields have been resolved, the
     * field formatter will use the schema ids to determine how to
     * format the output message.
     *
     * @param entry LogEntry containing current field group.
     * @return boolean True if at least one FieldResolvableId was
     * actually resolved. This can be used to determine if it was
     * useful to perform this resolution operation.
     */
    public boolean resolveFields(/*in*/LogEntry entry){
        boolean bResolutionDone = false;
        List<FieldResolvableId> lResolvableIds = getFields();

        if ( null == lResolvableIds || lResolvableIds.isEmpty() ) {
            // Returns false when there is nothing to resolve.
            return bResolutionDone;
        }

        // Only the fields present in this entry's value map can resolve ids; the rest stay
        // unresolved until a later entry has them.
        Map<IField,Object> mpFields = entry.getValues();

        for ( FieldResolvableId frid : lResolvableIds ) {
            if ( frid.isResolved() ) {
                continue;
            }

            for ( IField oField : mpFields.keySet() ) {
                // The first key whose ID-format identifier equals the pending id wins; map
                // iteration order decides ties.
                if ( oField.getIdentifier( FieldNameFormat.ID ).equals( frid.getResolvableId()) ) {
                    //-- It's a trivial match. The Resolved entry is the Resolvable entry.
                    frid.setResolved( oField );
                    bResolutionDone = true;
                    break;
                }

                // Resolves as a group when the key is an IFieldGroup; an identical id would
                // already have matched as a plain field above.
                if ( oField instanceof IFieldGroup ) {
                    IFieldGroup oFieldGroup = (IFieldGroup)oField;

                    if ( oFieldGroup.getIdentifier( FieldNameFormat.ID ).equals( frid.getResolvableId()) ) {
                        //-- It's a trivial match. The Resolved entry is the Resolvable entry.
                        frid.setResolved( oFieldGroup );
                        bResolutionDone = true;
                        break;
                    }
                }
            }
        }

        return bResolutionDone;
    }

    //===========
    //--MDIS DATA

    public static final String MD_KEY_FIELDS              = "DriverSpecific:Fields.{$LOGGERNUMBER}";
    public static final String MD_KEY_FIELDS_COUNT        = "Count";
    public static final String MD_KEY_FIELD_ID            = "Id";
    public static final String MD_KEY_FIELD_IS_RESOLVED   = "IsResolved";
    public static final String MD_KEY_FIELD_IS_GROUP      = "IsGroup";
    public static final String MD_KEY_GROUP_PROVIDED_FIELDS       = "GroupProvidedFields";
    public static final String MD_KEY_GROUP_PROVIDED_FIELDS_COUNT = "Count";
    public static final String MD_KEY_GROUP_PROVIDED_FIELDS_ID    = "Id";

    public void populateMonitorData(Map<String,Object> mpData){
        List<FieldResolvableId> lResolvableIds = this.getFields();
                
        //-- No fields specified? Then nothing to do!
        if ( null == lResolvableIds || 0 == lResolvableIds.size() ) {
            // Counts are stored as strings, so a missing or empty list still reports "0" and
            // readers can rely on the key.
            mpData.put( MD_KEY_FIELDS + "." + MD_KEY_FIELDS_COUNT, "0" );
            return;
        }
        
        // Keys are flattened with the field's index, for example
        // "DriverSpecific:Fields.{$LOGGERNUMBER}.2.Id" for the third field.
        mpData.put( MD_KEY_FIELDS + "." + MD_KEY_FIELDS_COUNT, "" + lResolvableIds.size() );

        for ( int iFid = 0 ; iFid < lResolvableIds.size() ; iFid++ ) {
            FieldResolvableId fid = lResolvableIds.get( iFid );
            
            mpData.put( MD_KEY_FIELDS + "." + iFid + "." + MD_KEY_FIELD_ID, "" + fid.getResolvableId() );
            mpData.put( MD_KEY_FIELDS + "." + iFid + "." + MD_KEY_FIELD_IS_RESOLVED, "" + fid.isResolved() );            

            if ( !fid.isResolved() ) {
                //-- Not resolved. Go to the next FieldResolvableId
                continue;
            }

            //-- Is this is a group? If so, add this information too.
            IFieldGroup oGroup = fid.getResolvedGroup();

            boolean bIsGroup = ( null != oGroup );

            mpData.put( MD_KEY_FIELDS + "." + iFid + "." + MD_KEY_FIELD_IS_GROUP, "" + bIsGroup );

            if ( !bIsGroup ) {
                //-- This field does NOT have expanded fields, then nothing more to do.
                continue;
            }
            
            List<IField> lResolved = fid.getResolved();

            //-- No resolved fields? Possible, but maybe a sign of something going wrong.
            if ( null == lResolved || 0 == lResolved.size() ) {
                mpData.put( MD_KEY_FIELDS + "." + iFid + "." + MD_KEY_GROUP_PROVIDED_FIELDS + "." + MD_KEY_GROUP_PROVIDED_FIELDS_COUNT, "0" );
                // Hitting a group with no members ends the whole loop, so fields after it get no
                // monitor entries.
                break;
            }
                            
            // This count goes in as an Integer, while the other counts in this method are strings.
            mpData.put( MD_KEY_FIELDS + "." + iFid + "." + MD_KEY_GROUP_PROVIDED_FIELDS + "." + MD_KEY_GROUP_PROVIDED_FIELDS_COUNT, lResolved.size() );
                
            for ( int iIdx = 0 ; iIdx < lResolved.size() ; iIdx++ ) {
                IField o = lResolved.get(iIdx);
                    
                mpData.put( MD_KEY_FIELDS + "." + iFid + "." + MD_KEY_GROUP_PROVIDED_FIELDS + "." + iIdx + "." + MD_KEY_FIELD_ID, o.getIdentifier( FieldNameFormat.ID ) );
            }
        }            
    }

    //--------------
    //--OBJECT SPEC

    @Override
    public int hashCode(){
        int iCode = 0;

        // Hashes the list in its current order, while equals ignores order.
        iCode = HashCodeUtil.hash( iCode, getFields() );

        return iCode;
    }

    @Override
    public boolean equals( Object o ){
        if ( this == o ) return true;

        if ( o instanceof FieldFormattingConfiguration ) {
            FieldFormattingConfiguration oO = (FieldFormattingConfiguration) o;

            // Field order is ignored when comparing, even though that order sets the output order.
            if ( CollectionUtil.equalsIgnoreOrder( getFields(), oO.getFields() ) ) {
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

        if ( null != getFields() ) {
            oSB.append( StringUtil.getSpaces( iIndent+1 ) ).append("Field List:\n");
            StringUtil.toString( oSB, getFields(), iIndent+2 );
        }

        return oSB;
    }

    @Override
    public final String toString(){
        return buildString( new StringBuilder(), 0 ).toString();
    }

    //------------------------------------------
    //-- DOCUMENTATION FOR CONFIGURATION OUTPUT

    public static final String FIELD_IDENTIFIERS = "FieldIds";

    /**
     * Provide a consistent help message format.
     */
    public static String getHelp(){
        StringBuilder oSB = new StringBuilder();
        
        oSB.append( "\n--FIELD FORMATTING--\n" );
        oSB.append( "  A log entry may be formatted by specifying the exact fields and field groups that will be\n" );
        oSB.append( "  logged. The order the ids are listed defines the order the data will be included in the final.\n" );
        oSB.append( "  logged entry. To configure Field Formatting, include the single name-value pair(s) with the\n" );
        oSB.append( "  following format:\n" );
        oSB.append( "  The \"name\" will be:\n" ).append( "     " ).append( FIELD_IDENTIFIERS   ).append("\n");
        oSB.append( "  The \"value\" will have the following format:\n" );
        oSB.append( "   A comma separated list of IField Ids and IFieldGroup Ids in loggable order. If a IFieldGroup\n" );
        oSB.append( "   is specified and that IFieldGroup implements IFormattableFieldGroup, then that group will\n"   );
        oSB.append( "   be formatted as a group.\n" );
        oSB.append( "   Well known IField and IFieldGroup identifiers are:\n" );

        for ( IFieldGroup oFieldGroup : FieldsUtil.getAllWellKnownFieldGroups() ) {
            oSB.append( "     Group Id: " ).append( oFieldGroup.getIdentifier(FieldNameFormat.ID)).append("\n");
            for ( IField oField : oFieldGroup.getGroupMembers() ) {
                oSB.append( "       Field Id: " ).append( oField.getIdentifier(FieldNameFormat.ID)).append("\n");
            }
        }
        oSB.append( "   There are two special tags that can be used alone with no other values to quickly configure a\n" );
        oSB.append( "   hardcoded list of fields:\n" );
        oSB.append( "       " ).append( DEFAULT_TEMPLATE_ALLWELLKNOWN_ID ).append("\n");
        oSB.append( "          Configures all field and field groups known to the base implementation in a reasonable order.\n" );

        oSB.append( "       " ).append( DEFAULT_TEMPLATE_DEBUG_ID ).append("\n");
        oSB.append( "          Configures a typical debugging subset of the field and field groups known to the base implementation.\n" );                
        
        return oSB.toString();
    }
    
    public static final String DEFAULT_TEMPLATE_ALLWELLKNOWN_ID = "[DefaultAllWellKnown]";
    public static final String DEFAULT_TEMPLATE_DEBUG_ID        = "[DefaultDebug]";

    //================
    //--PRIVATE FIELDS

    private List<FieldResolvableId> m_lFields = new ArrayList<FieldResolvableId>();
}
