package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collections;
import java.util.Map;

/**
 * This class represents a value validator for an attribute value. The input value will be checked to see whether it is
 * a valid URL with references or not. Each <code>validate</code> call returns a <code>ValidationResultValue</code>
 * object that indicates whether the attribute value is considered valid or not.
 * 
 * The input value will be subject to tag replacement. Only known tags will be replaced.
 * 
 *
 */
public class UrlWithTagsValidator extends UrlWithReferencesValidator
{
    private final Map<? extends String, ? extends String> m_tagValues;

    /**
     * Construct an object to validate a specific attribute value with known definitions.
     *
     * @param tagValues
     *            a collection of key-value pairs in which the key represents the tag; and the value its substitution.
     */
    public UrlWithTagsValidator(Map<? extends String, ? extends String> tagValues)
    {
        // No reference definitions are supplied, so references resolve to the generic value.
        this(tagValues, null);
    }

    /**
     * Construct an object to validate a specific attribute value with known definitions.
     *
     * @param tagValues
     *            a collection of key-value pairs in which the key represents the tag; and the value its substitution.
     */
    public UrlWithTagsValidator(Map<? extends String, ? extends String> tagValues, Map<? extends String, ? extends String> definitions)
    {
        super(definitions);
        // Null or empty tags become an empty map so validate can iterate without a null check.
        if (CollectionUtil.isEmpty(tagValues))
        {
            m_tagValues = Collections.<String, String>emptyMap();
        }
        else
        {
            // The caller's map is kept without copying.
            m_tagValues = tagValues;
        }
    }

    protected Map<? extends String, ? extends String> getTagValues()
    {
        return m_tagValues;
    }

    @Override
    public ValidationResultValue validate(String itemName, ValidationItem item)
    {
        String name = itemName;
        if (StringUtil.isDefined(itemName))
        {
            // Tags are replaced in map iteration order, and each replacement acts on the result of
            // earlier ones, so overlapping tags depend on that order.
            for (Map.Entry<? extends String, ? extends String> entry : getTagValues().entrySet())
            {
                if (name.indexOf(entry.getKey()) >= 0)
                {
                    name = StringUtil.replaceSubString(name, entry.getKey(), entry.getValue());
                }
            }
        }

        // Reference handling and URI parsing run after tag replacement, on the replaced string.
        return super.validate(name, item);
    }

    @Override
    public int hashCode()
    {
        int hash = super.hashCode();

        hash = HashCodeUtil.hashIgnoreOrder(hash, getTagValues());

        return hash;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }

        if (!super.equals(other))
        {
            return false;
        }

        if (other instanceof UrlWithTagsValidator)
        {
            UrlWithTagsValidator that = (UrlWithTagsValidator) other;

            return CollectionUtil.equalsIgnoreOrder(getTagValues(), that.getTagValues());
        }

        return false;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indentations)
    {
        builder = super.buildString(builder, indentations);

        // The tag section is printed only when tags exist, which keeps output unchanged for the
        // reference-only case.
        if (!CollectionUtil.isEmpty(getTagValues()))
        {
            builder.append(StringUtil.getSpaces(indentations + 1)).append("Tags:\n");
            StringUtil.toString(builder, getTagValues(), indentations + 2);
        }

        return builder;
    }

}
