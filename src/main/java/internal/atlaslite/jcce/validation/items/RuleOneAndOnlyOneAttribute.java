package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Evaluates to TRUE when one (and only one) attribute in an "exclusive-or" group
 * exists and is valid.
 * Requires at least two individual attributes.
 * 
 */
public class RuleOneAndOnlyOneAttribute implements RuleItem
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
    private static final String MSG_EVALUATION_FALSE_ATTRIBUTES = "Only one attribute value, in the following group of attribute names, may exist and be valid: {0}. Found multiple attributes with existing and valid attribute values in this set.";

    /**
     * The group of AttrDefItem objects, with at least two items.
     */
    private final Collection<? extends AttrDefItem> m_group;

    /**
     * Constructor with a list of items.
     * @param items Individual attributes of the group; at least two.
     */
    public RuleOneAndOnlyOneAttribute(final AttrDefItem... items)
    {
        // A null array becomes null and is rejected by the constructor below.
        this(items != null ? Arrays.asList(items) : null);
    }

    /**
     * Constructor with collection of items.
     * @param group The group of AttrDefItem objects; at least two.
     */
    public RuleOneAndOnlyOneAttribute(final Collection<? extends AttrDefItem> group)
    {
        // Rejects null, empty and single-item groups, so the null fallback below never applies.
        if (CollectionUtil.isEmpty(group) || group.size() < 2)
            throw new IllegalArgumentException("Must have at least two attribute definitions.");

        m_group = null != group
                ? group
                : Collections.<AttrDefItem> emptyList();
    }

    /**
     * The group of AttrDefItem objects.
     * @return The group of AttrDefItem objects.
     */
    protected Collection<? extends AttrDefItem> getGroup()
    {
        return m_group;
    }

    /**
     * Validate the rule against the contained attributes.
     * @param baseInfo The proxy containing information about the element. Used to capture the base physical information, even if the element does not contain any physical information.
     * @param attrResults The collection of attribute nodes being validated. Should not contain any irrelevant data.
     * @param messages <b>Log</b>: Collection receiving any error messages.
     * @param attrErrorPrefix The string used as prefix for error messages
     * @return TRUE when exactly one attribute of the group exists and is valid; otherwise, FALSE.
     */
    @Override
    public RuleEvaluationResult validate(final XMLBase baseInfo, final Collection<? extends ValidationResult> attrResults, final ValidationMessages messages, final String attrErrorPrefix)
    {
        Collection<?> matchedAttrs = ValidationEngine.getMatchingItems(
                attrResults,
                this.getGroup(),
                new ValidationResultPatterns(
                        new ValidationResultValueExistsAndValid(
                                ValidationItemAny.getInstance(),
                                ValidationValueAny.getInstance())));

        // Apply rule.
        if (matchedAttrs.size() == 1)
        {
            return RuleEvaluationResult.TRUE;
        }
        else
        {
            String prefix = null != attrErrorPrefix ? attrErrorPrefix : "";
            String attrNames = StringUtil.toSingleString(AttrDefItem.getNames(m_group), MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH);
            this.addError(baseInfo, messages, prefix + MessageFormat.format(MSG_EVALUATION_FALSE_ATTRIBUTES, attrNames));
            return RuleEvaluationResult.FALSE;
        }
    }

    @Override
    public int hashCode()
    {
        // Order is ignored in both hashing and equals, so the same attributes in any order are
        // equal.
        return HashCodeUtil.hashIgnoreOrder(0, this.getGroup());
    }

    @Override
    public boolean equals(final Object other)
    {
        if (this == other)
            return true;
        if (other instanceof RuleOneAndOnlyOneAttribute)
            return CollectionUtil.equalsIgnoreOrder(this.getGroup(), ((RuleOneAndOnlyOneAttribute)other).getGroup());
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
