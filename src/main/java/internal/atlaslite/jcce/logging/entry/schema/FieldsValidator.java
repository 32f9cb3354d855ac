package internal.atlaslite.jcce.logging.entry.schema;

import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.IFieldGroup;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;

import java.util.Collection;
import java.util.List;

///////////////////////////////////////////////////////////////////////////////
/**
 * This class has numerous methods that can be used to validate the field 
 * specifications used for the construction of LogEntry objects.
 */
public class FieldsValidator
{
    /**
     * Tests every provided field in the provided list to ensure basic 
     * validation of the field description block.
     * 
     * @param _lFieldsToValidate The list of fields to validate.
     * @return Validation message object reflecting any problems that were 
     *         encountered.  If no messages are added, then there were no
     *         problems.
     */
    public static final ValidationMessages validateFields(List<IField> _lFieldsToValidate)
    {
        // Checks run even with earlier errors, so one bad field can raise several messages.
        ValidationMessages messages = new ValidationMessages();
        
        // A null or empty list is not an error; it returns no messages.
        if(! CollectionUtil.isEmpty(_lFieldsToValidate))
        {
            /////////////////
            // FIELD      //
            /////////////////

            // First, validate all the fields.
            for(IField field : _lFieldsToValidate)
            {
                // Reports each field whose ID-format identifier is undefined.
                if(! StringUtil.isDefined(field.getIdentifier(FieldNameFormat.ID)))
                {
                    messages.addError("Missing or empty field id in class \"" + field.getClass().getName() + "\"");
                } // if
            } // for

            for(IField field : _lFieldsToValidate)
            {
                // The field always finds itself, so only a size above one means a duplicate; both
                // fields of a pair report, giving two errors per clash.
                Collection<IField> collFields = FieldsUtil.getAllByFieldId(field.getIdentifier(FieldNameFormat.ID), _lFieldsToValidate);
                // Fields with undefined ids return an empty list here, so they never count as
                // duplicates; the first check reports them.
                if(1 < collFields.size()) 
                {
                    messages.addError("Duplicate field id in class \"" + field.getClass().getName() + "\" FieldId: \"" + field.getIdentifier(FieldNameFormat.ID) + "\"");
                } // if
            } // for

            for(IField field : _lFieldsToValidate)
            {
                // Parseable names include the group, so the same field name in two different
                // groups is not a duplicate.
                Collection<IField> collFields = FieldsUtil.getAllByParseableName(FieldsUtil.buildParseableName(field.getGroup(), field, FieldNameFormat.PARSEABLE), _lFieldsToValidate);
                // Each field of a clashing pair reports, like duplicate ids.
                if(1 < collFields.size())
                {
                    messages.addError("Duplicate parseable field name in class \"" + field.getClass().getName() + "\" Field Parseable Name: \"" + FieldsUtil.buildParseableName(field.getGroup(), field, FieldNameFormat.PARSEABLE) + "\"");
                } // if
            } // for

            // Fields with no group are skipped, so they pass this check.
            for(IField field : _lFieldsToValidate)
            {
                IFieldGroup group = field.getGroup();
                // Only non-null groups are checked for membership.
                if(null != group)
                {
                    Collection<? extends IField> members = group.getGroupMembers();
                    // A group with no members cannot hold the field, so this is its own error.
                    if(CollectionUtil.isEmpty(members))
                    {
                        messages.addError("Field of class \"" + field.getClass().getName() + "\" with field id \"" + field.getIdentifier(FieldNameFormat.ID) + "\" references a group with zero members.");
                    } // if
                    else
                    {
                        // We have a group with members.  Check to see if the group
                        // includes this field as a member.
                        boolean bGroupContainsTheField = false;
                        // Identity is tried before equals so the match is found without relying on
                        // equals.
                        for(IField fieldMember : members)
                        {
                            // A match on either identity or equals is enough.
                            if( (fieldMember == field) || (fieldMember.equals(field)) )
                            {
                                // We're okay.
                                bGroupContainsTheField = true;
                                // One match is enough, so the scan stops here.
                                break;
                            } // if
                        } // loop
                        // A field whose group does not list it is reported.
                        if(! bGroupContainsTheField)
                        {
                            messages.addError("Field of class \"" + field.getClass().getName() + "\" with field id \"" + field.getIdentifier(FieldNameFormat.ID) + "\" references a group \"" + group.getClass().getName() + "\" that does not contain the field.");
                        } // if
                    } // else
                } // if
            } // for
        } // if

        // An empty message set means every check passed.
        return messages;
    } // method

    /**
     * Tests every provided field group in the provided list to ensure basic 
     * validation of the field description block.
     * 
     * @param _lGroupsToValidate The list of field groups to validate.
     * @return Validation message object reflecting any problems that were 
     *         encountered.  If no messages are added, then there were no
     *         problems.
     */
    public static final ValidationMessages validateGroups(List<IFieldGroup> _lGroupsToValidate)
    {
        // Every group gets all three checks, even if it already has errors.
        ValidationMessages messages = new ValidationMessages();
        
        // A null or empty list gives no messages.
        if(! CollectionUtil.isEmpty(_lGroupsToValidate))
        {
            /////////////////
            // FIELD GROUP //
            /////////////////

            for(IFieldGroup group : _lGroupsToValidate)
            {
                // Reports each group whose ID-format identifier is undefined.
                if(! StringUtil.isDefined(group.getIdentifier(FieldNameFormat.ID)))
                {
                    messages.addError("Missing or empty field group id in class \"" + group.getClass().getName() + "\"");
                } // if
            } // for

            for(IFieldGroup group : _lGroupsToValidate)
            {
                // The group finds itself, so more than one match means a duplicate; each group of
                // a clash is reported.
                Collection<IFieldGroup> collGroups = FieldsUtil.getAllByGroupId(group.getIdentifier(FieldNameFormat.ID), _lGroupsToValidate);
                // Groups with undefined ids get an empty list here and are never reported as
                // duplicates.
                if(1 < collGroups.size())
                {
                    messages.addError("Duplicate group id in class \"" + group.getClass().getName() + "\" GroupId: \"" + group.getIdentifier(FieldNameFormat.ID) + "\"");
                } // if
            } // for

            // This is the reverse of the field check: every member must point back to this group.
            for(IFieldGroup group : _lGroupsToValidate)
            {
                // A group with no members passes this loop silently; only the field check reports
                // empty groups.
                Collection<? extends IField> members = group.getGroupMembers();

                // The member loop only runs for non-empty groups.
                if(! CollectionUtil.isEmpty(members))
                {
                    // Every member is checked against this group.
                    for(IField field : members)
                    {
                        // A member with a null group is reported.
                        if(null == field.getGroup())
                        {
                            // No reference back to the group.
                            messages.addError("Group of class \"" + group.getClass().getName() + "\" with group id \"" + group.getIdentifier(FieldNameFormat.ID) + "\" contains a field of class \"" + field.getClass().getName() + "\" with field id \"" + field.getIdentifier(FieldNameFormat.ID) + "\" that does not refer back the the containing group. The field's group reference is null.");
                        } // if
                        else
                        {
                            // Identity is tried before equals; an empty branch means the
                            // back-reference is correct.
                            if( (field.getGroup() == group) || (field.getGroup().equals(group)) )
                            {
                                // We're okay.
                            } // if
                            else
                            {
                                // The field references a group, but it isn't the current group.
                                messages.addError("Group of class \"" + group.getClass().getName() + "\" with group id \"" + group.getIdentifier(FieldNameFormat.ID) + "\" contains a field of class \"" + field.getClass().getName() + "\" with field id \"" + field.getIdentifier(FieldNameFormat.ID) + "\" that does not refer back the the containing group. The field's group reference points to a different group with class name of \"" + field.getGroup().getClass().getName());
                            } // else
                        } // else
                    } // for
                } // if
            } // for
        } // if
        
        // No messages means every group passed.
        return messages;
    } // method    
} // class
