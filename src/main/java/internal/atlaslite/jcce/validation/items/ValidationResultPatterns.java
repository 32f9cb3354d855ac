/*
 * Holds the results that ValidationEngine.getMatchingItems compares against each item's result; an
 * item matches when a pattern's equals accepts that result. It is built from one or two patterns
 * or from a collection.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;

public class ValidationResultPatterns
{
    private Collection<? extends ValidationResult> patterns;
    
    public ValidationResultPatterns(ValidationResult pattern)
    {
        super();
        
        this.patterns = CollectionUtil.finalCollection(pattern);
    }
    
    public ValidationResultPatterns(ValidationResult pattern1,
                                    ValidationResult pattern2)
    {
        super();
        
        this.patterns = CollectionUtil.finalCollection(pattern1, pattern2);
    }
    
    public ValidationResultPatterns(Collection<? extends ValidationResult> patterns)
    {
        super();
        
        // The collection is stored as given, not copied; a null collection becomes an empty list,
        // so isEmpty never meets null.
        this.patterns = patterns;
        
        if(null == this.patterns)
        {
            this.patterns = new ArrayList<>();
        }
    }

    public Collection<? extends ValidationResult> getPatterns()
    {
        return patterns;
    }
    
    public boolean isEmpty()
    {
        return this.getPatterns().isEmpty();
    }
}
