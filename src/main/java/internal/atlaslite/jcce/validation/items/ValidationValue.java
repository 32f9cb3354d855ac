package internal.atlaslite.jcce.validation.items;

/**
 * Base class for values used in validation.
 */
public abstract class ValidationValue
{
    
}
