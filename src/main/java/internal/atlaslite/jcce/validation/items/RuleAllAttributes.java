package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

/**
 * Checks to ensure that all of the specified attributes exist and are valid.<br>
 * TRUE: When the number of attributes of the group with existing and valid values equals the size of the group.<br>
 * FALSE: When there is anything else, such as having some but not all of the attributes existing and valid in the group of attributes.
 * 
 */
public class RuleAllAttributes implements RuleItem
{
    /*
     * Template scheme: "Prefix-message" "-Source-definition-type" "-message" "[-Suffix or -Annotation-message]"
     */

    /**
     * Length limit used when joining the attribute names for the error message.
     */
    private static final int    MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH = 80;

    /** <u>M</u>essage: <u>EVALUATION</u> <u>FALSE</u> <u>ATTRIBUTES</u>.<br>
     * parameter {0}: The attribute names of the group. */
    private static final String MSG_EVALUATION_FALSE_ATTRIBUTES = "All of the attribute values, in the following group of attribute names, must exist and be valid: {0}";

    /**
     * The group of AttrDefItem objects. This must not be null, but can be empty.
     */
    private Collection<? extends AttrDefItem> group;

    public RuleAllAttributes(final Collection<? extends AttrDefItem> group)
    {
        this.setGroup(group);
    }

    /**
     * The group of AttrDefItem objects. This must not be null, but can be empty.
     * @return The group of AttrDefItem objects. This must not be null, but can be empty.
     */
    protected Collection<? extends AttrDefItem> getGroup()
    {
        return group;
    }

    /**
     * Set the group of AttrDefItem objects.
     * @param newGroup The group of AttrDefItem objects. Can be null, which is stored as an empty list.
     */
    protected void setGroup(final Collection<? extends AttrDefItem> newGroup)
    {
        // A null group is stored as an empty list. With an empty group, zero matches equals the
        // size, so the rule evaluates TRUE.
        this.group = null != newGroup ? newGroup : Collections.<AttrDefItem> emptyList();
    }

    /**
     * Validate the rule against the contained attributes.
     * @param baseInfo The proxy containing information about the element. Used to capture the base physical information, even if the element does not contain any physical information.
     * @param attrResults The collection of attribute nodes being validated. Should not contain any irrelevant data.
     * @param messages <b>Log</b>: Collection receiving any error messages.
     * @param attrErrorPrefix The string used as prefix for error messages
     * @return TRUE: When all attributes of the group exist and are valid.<br>
     * FALSE: When there is anything else, such as having some but not all of the attributes existing and valid in the group of attributes.
     */
    @Override
    public RuleEvaluationResult validate(final XMLBase baseInfo, final Collection<? extends ValidationResult> attrResults, final ValidationMessages messages, final String attrErrorPrefix)
    {
        // Counts the group items whose results show an existing value that is also valid, for any
        // item and any value.
        Collection<?> matchedAttrs = ValidationEngine.getMatchingItems(
                attrResults,
                this.getGroup(),
                new ValidationResultPatterns(
                        new ValidationResultValueExistsAndValid(
                                ValidationItemAny.getInstance(),
                                ValidationValueAny.getInstance())));

        // Apply rule.
        if (matchedAttrs.size() == this.getGroup().size())
        {
            return RuleEvaluationResult.TRUE;
        }
        else
        {
            // A null prefix is treated as empty, so the message never begins with "null".
            String prefix = null != attrErrorPrefix ? attrErrorPrefix : "";
            // The attribute names are joined into one string with a length limit of 80 to keep the
            // message short.
            String attrNames = StringUtil.toSingleString(AttrDefItem.getNames(this.getGroup()), MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH);
            this.addError(baseInfo, messages, prefix + MessageFormat.format(MSG_EVALUATION_FALSE_ATTRIBUTES, attrNames));
            return RuleEvaluationResult.FALSE;
        }
    }

    @Override
    public int hashCode()
    {
        // Order-independent hashing matches equalsIgnoreOrder in equals.
        return HashCodeUtil.hashIgnoreOrder(0, this.getGroup());
    }

    @Override
    public boolean equals(final Object other)
    {
        if (this == other)
            return true;
        if (other instanceof RuleAllAttributes)
        {
            return CollectionUtil.equalsIgnoreOrder(this.getGroup(), ((RuleAllAttributes)other).getGroup());
        }
        else
            return false;
    }

    @Override
    public StringBuilder buildString(final StringBuilder builder, final int depth)
    {
        StringUtil.toStringSimpleClass(builder, this, depth);
        StringUtil.toStringLabeled(builder, "Attributes", this.getGroup(), depth + 1);
        return builder;
    }

    @Override
    public final String toString()
    {
        return this.buildString(new StringBuilder(), 0).toString();
    }

}
