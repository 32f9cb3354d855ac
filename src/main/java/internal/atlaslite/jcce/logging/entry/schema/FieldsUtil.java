package internal.atlaslite.jcce.logging.entry.schema;

import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.IFieldGroup;
import internal.atlaslite.jcce.logging.entry.metadata.FieldMetadata;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

///////////////////////////////////////////////////////////////////////////////
/**
 * Basic utilities for the discovey of fields and field groups.
 */
public class FieldsUtil
{
    /**
     * Singleton.
     */
    private static List<IField> m_lAllWellKnownFields;
    
    /**
     * Returns an immutable list of all well-known fields in every field group.
     * 
     * @return An immutable list of all well-known fields in every field group.
     */
    public static List<IField> getAllWellKnownFields()
    {
        // The cache is filled without locking, so two first callers may each build a list; both
        // lists hold the same members, and whichever is assigned last is kept.
        if(null == m_lAllWellKnownFields)
        {
            // Collect the members of every group.
            List<IField> lFields = new ArrayList<IField>();

            // Group order fixes the order of the returned list: all correlation fields come first
            // and time fields last, each group in the order its own member collection iterates.
            lFields.addAll(CorrelationFields.CorrelationFieldsGroup.getInstance().getGroupMembers());
            lFields.addAll(EventFields.EventFieldsGroup.getInstance().getGroupMembers());
            lFields.addAll(ExceptionFields.ExceptionFieldsGroup.getInstance().getGroupMembers());
            lFields.addAll(FilterFields.FilterFieldsGroup.getInstance().getGroupMembers());
            lFields.addAll(InitiatorFields.InitiatorFieldsGroup.getInstance().getGroupMembers());
            lFields.addAll(JavaFields.JavaFieldsGroup.getInstance().getGroupMembers());
            lFields.addAll(LevelFields.LevelFieldsGroup.getInstance().getGroupMembers());
            lFields.addAll(ObserverFields.ObserverFieldsGroup.getInstance().getGroupMembers());
            lFields.addAll(OutcomeFields.OutcomeFieldsGroup.getInstance().getGroupMembers());
            lFields.addAll(PreambleFields.PreambleFieldsGroup.getInstance().getGroupMembers());
            lFields.addAll(ProtocolFields.ProtocolFieldsGroup.getInstance().getGroupMembers());
            lFields.addAll(TargetFields.TargetFieldsGroup.getInstance().getGroupMembers());
            lFields.addAll(TimeFields.TimeFieldsGroup.getInstance().getGroupMembers());

            // Make this list immutable.
            m_lAllWellKnownFields = Collections.unmodifiableList(lFields);
        }

        // Every later call returns this same unmodifiable list, so callers must copy it before
        // changing anything.
        return m_lAllWellKnownFields;
    } // method

    /**
     * Singleton.
     */
    private static List<IFieldGroup> m_lAllWellKnownFieldGroups;
    
    /**
     * Returns an immutable list of all well-known field groups.
     * 
     * @return An immutable list of all field groups.
     */
    public static List<IFieldGroup> getAllWellKnownFieldGroups()
    {
        // Built lazily and without locking, like the field list; a race only builds an equal list
        // twice.
        if(null == m_lAllWellKnownFieldGroups)
        {
            // First, get a list of all groups.
            List<IFieldGroup> lGroups = new ArrayList<IFieldGroup>();

            // This order matches the order used for the field list, so both lists walk the groups
            // alike.
            lGroups.add(CorrelationFields.CorrelationFieldsGroup.getInstance());
            lGroups.add(EventFields.EventFieldsGroup.getInstance());
            lGroups.add(ExceptionFields.ExceptionFieldsGroup.getInstance());
            lGroups.add(FilterFields.FilterFieldsGroup.getInstance());
            lGroups.add(InitiatorFields.InitiatorFieldsGroup.getInstance());
            lGroups.add(JavaFields.JavaFieldsGroup.getInstance());
            lGroups.add(LevelFields.LevelFieldsGroup.getInstance());
            lGroups.add(ObserverFields.ObserverFieldsGroup.getInstance());
            lGroups.add(OutcomeFields.OutcomeFieldsGroup.getInstance());
            lGroups.add(PreambleFields.PreambleFieldsGroup.getInstance());
            lGroups.add(ProtocolFields.ProtocolFieldsGroup.getInstance());
            lGroups.add(TargetFields.TargetFieldsGroup.getInstance());
            lGroups.add(TimeFields.TimeFieldsGroup.getInstance());

            // Make this list immutable.
            m_lAllWellKnownFieldGroups = Collections.unmodifiableList(lGroups);
        }

        // Callers share this unmodifiable list; adding a group means adding it here and in the
        // field list.
        return m_lAllWellKnownFieldGroups;
    } // method
    
    /**
     * Convenience method to assists in the creation of log entries and log 
     * messages in formats other than Java objects.
     * 
     * <p>Appends the value to the builder if and only if it has a value.</p>
     * 
     * @param _builder Builder to enhance.
     * @param _sParseableName The protocol's name for the field.
     * @param _sValue Value of the field as a string.
     */
    public static void appendParseable(StringBuilder _builder,
                                       String       _sParseableName,
                                       String       _sValue)
    {
        // Values that StringUtil does not count as defined are skipped, so absent fields leave no
        // line at all.
        if(StringUtil.isDefined(_sValue))
        {
            // Each field becomes one "name=value" line; the value is not escaped, so a newline
            // inside it would split the entry.
            _builder.append(_sParseableName).append('=').append(_sValue).append('\n');
        } // if
    } // method
    
    /**
     * Convenience method to assists in the creation of log entries and log 
     * messages in formats other than Java objects.
     * 
     * <p>Appends the Map contents to the builder if and only if it has 
     * contents.</p>
     * 
     * @param _builder Builder to enhance.
     * @param _sParseableName The protocol's name for the field.
     * @param _mapValue Value of the field as a map.
     */
    public static void appendParseable(StringBuilder _builder,
                                       String                          _sParseableName,
                                       Map<? extends String, ? extends String> _mapValue)
    {
        // An empty map adds nothing, the same as an undefined single value.
        if(! CollectionUtil.isEmpty(_mapValue))
        {
            for(Map.Entry<? extends String, ? extends String> entry : _mapValue.entrySet())
            {
                // Each key is joined to the field name with a dot, so field "tags" with key "a"
                // and value "1" gives the line "tags.a=1"; entries with undefined values are
                // dropped.
                appendParseable(_builder, _sParseableName + '.' + entry.getKey(), entry.getValue());
            }
        } // if
    } // method
    
    /**
     * Writes the given fields of the entry to the output as an XML tag.
     * 
     * <p>Nothing is appended unless the entry has any of the fields.
     * Single-value fields become attributes of the tag; non-empty map fields
     * become nested elements.</p>
     * 
     * @param _builder Builder to enhance.
     * @param _sTagName Name of the enclosing tag.
     * @param _fieldsToExport List of fields to export, iterated in order.
     * @param _entryToExportFrom Entry to look for the values of each field.
     * @param _format Identifies the desired naming convention to use for the 
     *   field in the XML string.
     */
    public static void appendXml(StringBuilder                           _builder, 
                                 String                                  _sTagName,
                                 Collection<? extends IField>            _fieldsToExport,
                                 LogEntry                                _entryToExportFrom,
                                 FieldNameFormat                         _format)
    {
        // With none of the fields present, not even an empty tag is written.
        if(! _entryToExportFrom.hasFields(_fieldsToExport))
        {
            return;
        } // if
        
        // Create the main tag, and deal with the need for a tag with real
        // content.
        _builder.append('<').append(_sTagName);
        // Set only by a non-empty map; it decides between a self-closing tag and one with nested
        // elements.
        boolean bHasRealContent = false;
        
        // Iterate over all the fields, starting with simple data types.
        for(IField field : _fieldsToExport)
        {
            // The first pass writes attributes, so it must finish before the opening tag is
            // closed.
            Object objValue = _entryToExportFrom.get(field);
            if(null != objValue)
            {
                // An empty map falls to the attribute branch and is written as an attribute
                // holding the map's string form.
                if( (Map.class == field.getMetadata().getType()) && (! CollectionUtil.isEmpty((Map<?,?>)objValue)) )
                {
                    // Map data is handled in a second pass that will result in more
                    // complex XML syntax.
                    bHasRealContent = true;
                } // if
                else
                {
                    // Singular-value fields end up here.
                    _builder.append(' ')
                            .append(_format.getNameInFormat(field.getMetadata()))
                            .append("=\"")
                            .append(XMLUtil.fixForXML(objValue.toString()))
                            .append('"');
                } // else
            } // if
        } // for
        
        // Handle the need for XML content within the tag.
        if(bHasRealContent)
        {
            // Close the opening tag.
            _builder.append('>').append('\n');

            // Iterate over the map fields.
            for(IField field : _fieldsToExport)
            {
                // This pass repeats the type check and the null check, but not the empty check,
                // so map fields absent from the entry are skipped here.
                if( (Map.class == field.getMetadata().getType()) && (null != _entryToExportFrom.get(field)) )
                {
                    // The cast is unchecked; the values are assumed to be strings because map
                    // fields are declared as Map.
                    Map<String, String> mapValue = (Map<String, String>)_entryToExportFrom.get(field);
                    String sTag = _format.getNameInFormat(field.getMetadata());
                    _builder.append('<').append(sTag).append(">\n");
                    for(Map.Entry<String, String> entry : mapValue.entrySet())
                    {
                        // Spaces are stripped from keys because element names cannot hold them;
                        // "user name" becomes the element "username".
                        String sName  = XMLUtil.fixForXML(StringUtil.replaceSubString(entry.getKey(), " ", ""));
                        String sValue = XMLUtil.fixForXML(entry.getValue());
                        _builder.append('<').append(sName).append('>').append(sValue).append("</").append(sName).append(">\n");
                    } // for
                    _builder.append("</").append(sTag).append(">\n");
                } // if
            } // for
            
            // The closing tag is written only when the opening tag was closed with '>' above.
            _builder.append("</").append(_sTagName).append(">\n");
        } // if
        else
        {
            // Completes the opening tag as a self-closing element when only attributes were
            // written.
            _builder.append("/>\n");
        } // else
    } // method
    
    /**
     * Exports the contents of the map as a sequence of XML tags that have the
     * provided name.
     *
     * <p><pre>
     * &lt;FieldMetadata&gt;
     *   &lt;_sMarker&gt;_sValue&lt;/_sMarker&gt;
     *   &lt;_sMarker&gt;_sValue&lt;/_sMarker&gt;
     * &lt;/FieldMetadata&gt;
     * </pre></p>
     * 
     * @param _metadata Identifies the field of which the map is a part.
     * @param _builder Builder to enhance.
     * @param _mapValue Map serving as the value of the field.
     * @param _format Identifies the desired naming convention to use for the 
     *   field in the XML string.
     */
    public static void appendXml(StringBuilder                _builder, 
                                 FieldMetadata                _metadata,
                                 Map<? extends String, ? extends String> _mapValue,
                                 FieldNameFormat              _format)
    {
        // Tag start.
        _builder.append('<').append(_format.getNameInFormat(_metadata)).append(">\n");
        
        // Iterate across all the pairs in the map.
        for(Map.Entry<? extends String, ? extends String> entry : _mapValue.entrySet())
        {
            // Keys lose their spaces to form element names, matching how the other appendXml names
            // map entries.
            String sName  = XMLUtil.fixForXML(StringUtil.replaceSubString(entry.getKey(), " ", ""));
            String sValue = XMLUtil.fixForXML(entry.getValue());

            // Each entry becomes one element whose name is the key and whose text is the escaped
            // value.
            _builder.append('<').append(sName).append('>')
                    .append(sValue)
                    .append("</").append(sName).append(">\n");
        } // for
        
        // Tag end.
        _builder.append("</").append(_format.getNameInFormat(_metadata)).append(">\n");
   } // method
    
    /**
     * This is the form of the value that can be used as an attribute, 
     * JavaScript name, etc.
     * 
     * @return Valid name that can be used programatically to access the field
     * and or group names.
     */
    public static String buildParseableName(IFieldGroup _group,
                                            IField      _field,
                                            FieldNameFormat _format)
    {
        // With both arguments null the result is the empty string.
        StringBuilder sbldrName = new StringBuilder();
        
        // The dot separator is added only when both a group and a field are given, giving
        // "group.field"; either one alone gives just its own name.
        if(null != _group)
        {
            // We append the group.
            sbldrName.append(_format.getNameInFormat(_group));
            if(null != _field)
            {
                sbldrName.append(".");
            } // if
        } // if
        
        if(null != _field)
        {
            // We append the field.
            sbldrName.append(_format.getNameInFormat(_field.getMetadata()));
        } // if
        
        return sbldrName.toString();
    } // method
    
    /**
     * Finds all the fields in the list whose non-empty field id equals the
     * given field id.
     * 
     * @param _sFieldId The field id for this call.
     * @param _lFieldsToSearch The fields to search.
     * @return An empty Collection if the field id passed in is not defined, 
     * otherwise all the fields with that field id.
     */
    public static Collection<IField> getAllByFieldId(
                                       String                     _sFieldId,
                                       List<IField>               _lFieldsToSearch)
    {
        // The list of fields with the matching field id.
        List<IField> lMatchingFields = new ArrayList<IField>();
        
        // Shortcut for quick exit from bad data.
        if(!StringUtil.isDefined(_sFieldId))
        {
            // An undefined id yields an empty list, so it never matches fields whose ids are also
            // undefined.
            return lMatchingFields;
        } // if
        
        // Iterate over all fields.
        for(IField field : _lFieldsToSearch)
        {
            // Fields without a defined id are never counted as matches.
            if(
               StringUtil.isDefined(field.getIdentifier(FieldNameFormat.ID)) &&
               (_sFieldId.equals(field.getIdentifier(FieldNameFormat.ID)))
              )
            {
                // All matches are kept, not just the first, so callers can spot duplicate ids.
                lMatchingFields.add(field);
            } // if
        } // for
        
        // Yes, the caller has to test for more than one match.
        return lMatchingFields;
    } // getter

    /**
     * Finds all the groups in the list whose non-empty group id equals the
     * given group id.
     * 
     * @param _sGroupId The group id for this call.
     * @param _lGroupsToSearch The groups to search.
     * @return An empty Collection if the group id passed in is not defined, 
     * otherwise all the groups with that group id.
     */
    public static Collection<IFieldGroup> getAllByGroupId(String _sGroupId,
                                                              List<IFieldGroup> _lGroupsToSearch)
    {
        // The list of groups with the matching group id.
        List<IFieldGroup> lMatchingFieldGroups = new ArrayList<IFieldGroup>();
        
        // Shortcut for quick exit from bad data.
        if(!StringUtil.isDefined(_sGroupId))
        {
            // An undefined group id returns an empty list rather than matching groups that also
            // lack an id.
            return lMatchingFieldGroups;
        } // if
        
        // Iterate over all groups.
        for(IFieldGroup group : _lGroupsToSearch)
        {
            // Groups without a defined id never match.
            if(
               (StringUtil.isDefined(group.getIdentifier(FieldNameFormat.ID))) &&
               (_sGroupId.equals(group.getIdentifier(FieldNameFormat.ID)))
              )
            {
                // All matches are kept so callers can detect duplicate ids.
                lMatchingFieldGroups.add(group);
            } // if
        } // for
        
        // Yes, the caller has to test for more than one match.
        return lMatchingFieldGroups;
    } // getter
    
    /**
     * Finds all the fields in the list whose non-empty parseable name equals
     * the given parseable name.
     * 
     * @param _parseableName The parseable name for this call.
     * @param _lFieldsToSearch The fields to search.
     * @return An empty Collection if the name passed in is not defined, 
     * otherwise all the fields with that parseable name.
     */
    public static Collection<IField> getAllByParseableName(
                                     String               _parseableName,
                                     List<IField>         _lFieldsToSearch)
    {
        // The list of fields with the matching parseable name.
        List<IField> lMatchingFields = new ArrayList<IField>();
        
        // Shortcut for quick exit from bad data.
        if(!StringUtil.isDefined(_parseableName))
        {
            // An undefined name returns no matches.
            return lMatchingFields;
        } // if
        
        // Iterate over all fields.
        for(IField field : _lFieldsToSearch)
        {
            // The name is rebuilt from group and field in PARSEABLE format, so it has the same
            // "group.field" form that buildParseableName gives callers.
            String sParseableName = buildParseableName(field.getGroup(),
                                                       field, 
                                                       FieldNameFormat.PARSEABLE);
            // A field whose built name is empty never matches.
            if(
                 StringUtil.isDefined(sParseableName) &&
                 (_parseableName.equals(sParseableName))
              )
            {
                // Every match is kept so duplicates stay visible.
                lMatchingFields.add(field);
            } // if
        } // for
        
        // Yes, the caller has to test for more than one match.
        return lMatchingFields;
    } // getter
} // class
