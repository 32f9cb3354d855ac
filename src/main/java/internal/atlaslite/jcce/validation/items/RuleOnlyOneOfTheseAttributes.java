package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;

/**
 * <p>
 * This class represents a validation rule for a group of attributes, of which at most one may exist and be valid
 * on the element.
 * </p>
 */
public class RuleOnlyOneOfTheseAttributes implements RuleItem
{
    private static final int MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH = 80;
    private static final String MSG_EVALUATION_FALSE_ATTRIBUTES =
                    "At most one attribute, in the following group of attribute names, may exist: {0}. Found multiple attributes on this element."; //$NON-NLS-1$

    private final Collection<? extends AttrDefItem> m_items;

    /**
     * Constructs a validator for the specified attributes. These are the attributes to which validation should be
     * applied. A failure validation means that more than one of the attributes were specified.
     *
     * @param group the attribute definitions (at least two)
     */
    public RuleOnlyOneOfTheseAttributes(AttrDefItem... group)
    {
        // An empty or null array is turned into null so that the collection constructor rejects it
        // with the same exception.
        this(ArrayUtil.isEmpty(group) ? null : Arrays.asList(group));
    }

    /**
     * Constructs a validator for the specified attributes. These are the attributes to which validation should be
     * applied. A failure validation means that more than one of the attributes were specified.
     *
     * @param group the attribute definitions (at least two)
     */
    public RuleOnlyOneOfTheseAttributes(Collection<? extends AttrDefItem> group)
    {
        // A group of fewer than two definitions is rejected, since a limit of one would then be
        // trivially met; for example, a group of one throws IllegalArgumentException.
        if (CollectionUtil.isEmpty(group) || group.size() < 2)
        {
            throw new IllegalArgumentException("Must have at least two attribute definitions."); //$NON-NLS-1$
        }
        // The caller's collection is stored without copying, so later changes to it alter the
        // rule.
        m_items = group;
    }

    protected Collection<? extends AttrDefItem> getItems()
    {
        return m_items;
    }


    @Override
    public RuleEvaluationResult validate(XMLBase parent, Collection<? extends ValidationResult> validationResults, ValidationMessages messages, String messagePrefix)
    {
        // Only attributes that exist and are valid are counted; present but invalid attributes do
        // not count toward the limit.
        Collection<? extends ValidationItem> registeredAttributes =
                        ValidationEngine.getMatchingItems(validationResults, getItems(),
                                        new ValidationResultPatterns(new ValidationResultValueExistsAndValid(
                                                        ValidationItemAny.getInstance(), ValidationValueAny.getInstance())));
        // Zero or one match passes, so this rule never requires an attribute to be present.
        if (CollectionUtil.isEmpty(registeredAttributes) || registeredAttributes.size() == 1)
        {
            return RuleEvaluationResult.TRUE;
        }

        String prefix = null != messagePrefix ? messagePrefix : ""; //$NON-NLS-1$
        // The error lists every name in the group, capped at 80 characters, not only the
        // attributes that were found.
        String names = StringUtil.toSingleString(AttrDefItem.getNames(getItems()),
            MSG_EVALUATION_FALSE_ATTR_MAXIMUM_NAMES_LENGTH);
        String msg = MessageFormat.format(MSG_EVALUATION_FALSE_ATTRIBUTES, names);
        addError(parent, messages, prefix + msg);
        return RuleEvaluationResult.FALSE;
    }

    @Override
    public int hashCode()
    {
        int hash = 0;

        hash = HashCodeUtil.hashIgnoreOrder(hash, getItems());

        return hash;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }

        if (other instanceof RuleOnlyOneOfTheseAttributes)
        {
            RuleOnlyOneOfTheseAttributes item = (RuleOnlyOneOfTheseAttributes) other;

            return CollectionUtil.equalsIgnoreOrder(getItems(), item.getItems());
        }

        return false;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indentations)
    {
        StringUtil.toStringSimpleClass(builder, this, indentations);
        StringUtil.toStringLabeled(builder, "Attributes", getItems(), indentations + 1); //$NON-NLS-1$ //$NON-NLS-2$

        return builder;
    }

}
