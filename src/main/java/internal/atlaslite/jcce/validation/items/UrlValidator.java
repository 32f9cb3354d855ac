package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * This class represents a value validator for an attribute value. The input value will be checked to see whether it
 * is a valid URL or not. Each <code>validate</code> call returns a <code>ValidationResultValue</code> object that
 * indicates whether the value is considered valid or not.
 * 
 *
 */
public class UrlValidator implements HasBuildString
{

    /**
     * Construct an object to validate a specific attribute value.
     * 
     */
    public UrlValidator()
    {
    }

    /**
     * Validate the value being passed in. The value is considered valid if it can be parsed as a URI.
     * 
     * @param itemName
     *            the value to validate
     * @param item
     *            the item that this value is attached to
     * 
     * @return <code>ValidationResultValue</code> representing a missing value, a valid value or an invalid value
     */
    public ValidationResultValue validate(String itemName, ValidationItem item)
    {
        // Null or undefined input yields a "does not exist" result rather than an invalid one.
        if (!StringUtil.isDefined(itemName))
        {
            return new ValidationResultValueDoesNotExist(item);
        }

        try 
        {
            // Parsing is only used as a check and the URI is discarded; anything java.net.URI
            // accepts, including relative references, is valid.
            new URI(itemName);
        }
        catch (URISyntaxException exc)
        {
            // The original text is kept in the result so the invalid value can be reported.
            return new ValidationResultValueExistsButInvalid(item, new ValidationValueString(itemName));
        }

        return new ValidationResultValueExistsAndValid(item, new ValidationValueString(itemName));   
    }

    @Override
    public int hashCode()
    {
        // A constant hash is used because every instance is equal, as equals shows.
        int hash = 31;

        return hash;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }

        // Any UrlValidator, including a subclass, compares equal here; subclasses add their own
        // checks.
        return other instanceof UrlValidator;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indentations)
    {
        StringUtil.toStringSimpleClass(builder, this, indentations);
        return builder;
    }

    @Override
    public final String toString()
    {
        return buildString(new StringBuilder(), 0).toString();
    }

}
