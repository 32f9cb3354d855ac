package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Abstract implementation of an expected element definition.
 * 
 */
public abstract class ElementDefItem implements ValidationItem
{
    /**
     * Validate the element.
     * @param baseInfo The proxy containing information about the element. Used to capture the base physical information, even if the element does not contain any physical information.
     * @param element The element being validated.
     * @param messages The log to add errors to.
     * @return The validation result.
     */
    public abstract ValidationResultElement validate(XMLBase baseInfo, Element element, ValidationMessages messages);

    /**
     * Add an error message.
     * @param baseInfo Base information of the element.
     * @param messages Collection receiving error messages.
     * @param errorMessage The error message.
     */
    protected void addError(final XMLBase baseInfo, final ValidationMessages messages, final String errorMessage)
    {
        // All element definitions report through the validation engine, so messages share one
        // format with the rules.
        ValidationEngine.addError(baseInfo, messages, errorMessage);
    }

    /**
     * Build a meaningful printable representation of the current object.
     * @param builder The builder to append the string representation to.
     * @param depth The current depth in an object hierarchy (or well-formed tree). Use zero if not traversing hierarchy or tree structure.
     * @return The builder for fluent call chaining.
     */
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int depth)
    {
        StringUtil.toStringSimpleClass(builder, this, depth);
        return builder;
    }

    /**
     * Return a printable string without any prescribed format.
     * @return A printable string without any prescribed format.
     */
    @Override
    final public String toString()
    {
        // Final, so subclasses change their printed form only through buildString.
        return buildString(new StringBuilder(), 0).toString();
    }

    /**
     * Get the names of the given element definition items, useful for error logging, preserving order. Items loaded by a factory are listed as "Factory: " followed by the factory class name.
     * @param elementDefItems A collection of validation items. Can be <code>null</code>.
     * @return List of element definition item names, in the same order as found in the given list.
     */
    public static Collection<String> getNames(final Collection<? extends ValidationItem> elementDefItems)
    {
        // A null or empty input gives an empty list, never null.
        Collection<String> names = new ArrayList<String>();

        if (null != elementDefItems)
        {
            for (ValidationItem item : elementDefItems)
            {
                // Checked with two separate ifs, not else-if; the two types are unrelated, so an
                // item adds at most one name. Items of any other type, and items with an undefined
                // name, are skipped, so the result can be shorter than the input.
                if (item instanceof ElementDefStatic)
                {
                    String name = ((ElementDefStatic)item).getName();
                    if (StringUtil.isDefined(name))
                    {
                        names.add(name);
                    }
                }
                if (item instanceof ElementDefDynamicChild)
                {
                    String factoryClassName = ((ElementDefDynamicChild)item).getFactoryClassName();
                    if (StringUtil.isDefined(factoryClassName))
                    {
                        // For example, factory "a.B" is listed as "Factory: a.B".
                        names.add("Factory: " + factoryClassName);
                    }
                }
            }
        }

        return names;
    }
}
