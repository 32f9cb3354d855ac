/*
 * Singleton wildcard item whose equals accepts any ValidationItem. When it is the item passed to
 * ValidationEngine.getResultForItem, it matches the first result. Its string form is the simple
 * class rendering.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.util.StringUtil;

public class ValidationItemAny
    implements ValidationItem
{
    private static final ValidationItemAny INSTANCE = new ValidationItemAny();
    
    /**
     * Internal constructor.
     */
    private ValidationItemAny()
    {
        super();
    }
    
    public static ValidationItemAny getInstance()
    {
        return INSTANCE;
    }

    //// Implementation
    
    public int hashCode()
    {
        return getClass().hashCode();
    }
    
    public boolean equals(Object o)
    {
        return (this == o) || (o instanceof ValidationItem);
    }
    
    public StringBuilder buildString(StringBuilder sb, int numIndents)
    {
        StringUtil.toStringSimpleClass(sb, this, numIndents);
        return sb;
    }
    
    public final String toString()
    {
        return buildString(new StringBuilder(), 0).toString();
    }
}
