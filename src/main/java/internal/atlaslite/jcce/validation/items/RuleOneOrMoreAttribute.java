/*
 * Validation rule that passes when at least one attribute definition in a fixed group has a result
 * showing it exists and is valid. validate hands the prior results and the group to
 * ValidationEngine.getMatchingItems with a pattern that accepts any item and any value. Any match
 * yields TRUE. Otherwise an error naming the group's attributes is added through addError and
 * FALSE is returned. Equality and hash code compare groups without regard to order.
 */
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
 * This class represents a validation RULE for an attribute group. This is when at least one attribute,
 * in the group (which is defined when constructed), must exist and be valid.
 * 
 *
 */
public class RuleOneOrMoreAttribute implements RuleItem
{
    /**
     * Length limit handed to StringUtil.toSingleString when the group's names are joined for the
     * failure message.
     */
    private static final int MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH = 80;
    private static final String MSG_EVALUATION_FALSE_ATTRIBUTES =
                    "At least one attribute value, in the following group of attribute names, must exist and be valid: {0}"; //$NON-NLS-1$

    /**
     * Never null after construction, but may be empty.
     */
    private Collection<? extends AttrDefItem> m_group;

    public RuleOneOrMoreAttribute(AttrDefItem... group)
    {
        // Arrays.asList gives a fixed-size list backed by the varargs array, so later writes to
        // that array show through the group.
        this(Arrays.asList(group));
    }

    /**
     * Construct an object of this class for validating a group of optional attributes.
     * 
     * @param group
     *            the definition group of optional attributes (can be empty)
     */
    public RuleOneOrMoreAttribute(Collection<? extends AttrDefItem> group)
    {
        // A null group is replaced by an empty list, so getGroup and AttrDefItem.getNames never
        // see null.
        m_group = null != group ? group : Collections.<AttrDefItem>emptyList();
    }

    protected Collection<? extends AttrDefItem> getGroup()
    {
        return m_group;
    }

    @Override
    public RuleEvaluationResult validate(XMLBase parent, Collection<? extends ValidationResult> validationResults, ValidationMessages messages, String messagePrefix)
    {
        // The item and value parts of the pattern match anything, so only the exists-and-valid
        // state of a result decides whether its attribute counts.
        Collection<? extends ValidationItem> registeredAttributes =
            ValidationEngine.getMatchingItems(validationResults,
                getGroup(),
                new ValidationResultPatterns(new ValidationResultValueExistsAndValid(ValidationItemAny.getInstance(),
                    ValidationValueAny.getInstance())));
        // A single match is enough, whichever attribute of the group it is.
        if (!registeredAttributes.isEmpty())
        {
            return RuleEvaluationResult.TRUE;
        }

        // A null prefix becomes empty so the message does not start with the text "null".
        String prefix = null != messagePrefix ? messagePrefix : ""; //$NON-NLS-1$
        String names = StringUtil.toSingleString(AttrDefItem.getNames(m_group),
            MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH);
        String msg = MessageFormat.format(MSG_EVALUATION_FALSE_ATTRIBUTES, names);
        addError(parent, messages, prefix + msg);
        return RuleEvaluationResult.FALSE;
    }

    @Override
    public int hashCode()
    {
        int hash = 0;

        // Order-insensitive hash to agree with equalsIgnoreOrder in equals, keeping the equals and
        // hashCode contract.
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

        if (other instanceof RuleOneOrMoreAttribute)
        {
            RuleOneOrMoreAttribute item = (RuleOneOrMoreAttribute) other;

            // Rules built from groups [a, b] and [b, a] are equal.
            return CollectionUtil.equalsIgnoreOrder(getGroup(), item.getGroup());
        }

        return false;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indentations)
    {
        StringUtil.toStringSimpleClass(builder, this, indentations);
        StringUtil.toStringLabeled(builder, "Attributes", getGroup(), indentations + 1); //$NON-NLS-1$ //$NON-NLS-2$

        return builder;
    }

    @Override
    public final String toString()
    {
        return buildString(new StringBuilder(), 0).toString();
    }

}
