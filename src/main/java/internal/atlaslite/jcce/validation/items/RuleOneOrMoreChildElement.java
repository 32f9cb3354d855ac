/*
 * Validation rule that passes when at least one child element from a fixed group occurred in the
 * parent. validate walks the group and looks up each static-child definition's result through
 * ValidationEngine.getResultForItem. It adds up the counts of cardinality results and returns TRUE
 * once the total reaches one. If no such count is found, or the results are null, an error naming
 * the group's elements is added and FALSE is returned. Equality and hash code ignore the order of
 * the group.
 */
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
 * This class represents a validation rule to ensure that at least one, inside the specified group, is valid.
 * 
 *
 */
public class RuleOneOrMoreChildElement implements RuleItem
{
    private static final int MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH = 80;
    private static final String MSG_EVALUATION_FALSE_CHILD_ELEMENTS =
                    "At least one child element, in the following group of element names, must exist and be valid: {0}"; //$NON-NLS-1$

    /**
     * Never null after construction, but may be empty.
     */
    private Collection<? extends ElementDefItem> m_group;

    /**
     * Construct an object of this class for validating a group of child elements.
     * 
     * @param group
     *            the definition group of child elements (can be empty)
     */
    public RuleOneOrMoreChildElement(Collection<? extends ElementDefItem> group)
    {
        // A null group is replaced by an empty list, so the loop and ElementDefItem.getNames need
        // no null check.
        m_group = null != group ? group : Collections.<ElementDefItem>emptyList();
    }

    protected Collection<? extends ElementDefItem> getGroup()
    {
        return m_group;
    }

    @Override
    public RuleEvaluationResult validate(XMLBase parent, Collection<? extends ValidationResult> validationResults, ValidationMessages messages, String messagePrefix)
    {
        // Running count summed across the whole group, not kept per item.
        int totalChildOccurances = 0;

        // With null results the loop is skipped and the rule fails with an error.
        if (null != validationResults)
        {
            for (ElementDefItem item : getGroup())
            {
                // Items of any other ElementDefItem type are skipped and never count toward the
                // total.
                if (item instanceof ElementDefStaticChild)
                {
                    ValidationResult result = ValidationEngine.getResultForItem(validationResults, item);
                    // A result of any other type, or none at all, adds nothing.
                    if (result instanceof ValidationResultElementMatchedCardinality)
                    {
                        totalChildOccurances += ((ValidationResultElementMatchedCardinality) result).count();
                        // For counts 0, 0, 2 the total first reaches 2 at the third item and TRUE
                        // is returned there. If every count is 0, the loop falls through to the
                        // error.
                        if (totalChildOccurances >= 1)
                        {
                            return RuleEvaluationResult.TRUE;
                        }
                    }
                }
            }
        }

        String prefix = null != messagePrefix ? messagePrefix : ""; //$NON-NLS-1$
        // The message lists every element name in the group, joined within the 80-character limit.
        String names = StringUtil.toSingleString(ElementDefItem.getNames(m_group),
            MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH);
        String msg = MessageFormat.format(MSG_EVALUATION_FALSE_CHILD_ELEMENTS, names);
        addError(parent, messages, prefix + msg);
        return RuleEvaluationResult.FALSE;
    }

    @Override
    public int hashCode()
    {
        int hash = 0;

        // Order-insensitive hash to agree with equalsIgnoreOrder in equals.
        hash = HashCodeUtil.hashIgnoreOrder(hash, getGroup());

        return hash;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }

        if (other instanceof RuleOneOrMoreChildElement)
        {
            RuleOneOrMoreChildElement item = (RuleOneOrMoreChildElement) other;

            return CollectionUtil.equalsIgnoreOrder(getGroup(), item.getGroup());
        }

        return false;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indentations)
    {
        StringUtil.toStringSimpleClass(builder, this, indentations);
        // The group is printed one indentation level below the class name.
        StringUtil.toStringLabeled(builder, "Elements", getGroup(), indentations + 1); //$NON-NLS-1$ //$NON-NLS-2$

        return builder;
    }

    @Override
    public final String toString()
    {
        return buildString(new StringBuilder(), 0).toString();
    }

}
