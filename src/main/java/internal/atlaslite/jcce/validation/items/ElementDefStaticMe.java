package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import org.w3c.dom.Element;

/**
 * Represents the validation-target element.
 * 
 */
public class ElementDefStaticMe extends ElementDefStatic
{
    /**
     * Create the definition of the validation-target element, not deprecated.
     * @param localName The name of the expected element. Can be <code>null</code> or an empty string.
     * @param namespace The namespace of the expected element. Can be <code>null</code>.
     */
    public ElementDefStaticMe(final String localName, final Namespace namespace)
    {
        this(localName, namespace, Deprecation.NOT_DEPRECATED, null);
    }

    /**
     * Create the definition of the validation-target element.
     * @param localName The name of the expected element. Can be <code>null</code> or an empty string.
     * @param namespace The namespace of the expected element. Can be <code>null</code>.
     * @param deprecation Whether or not the element is deprecated. Can be null, to defer to default of not deprecated.
     * @param deprecationResolutionMessage If deprecated: an element name <em>without text after it that contains no</em> words delimited by spaces, tabs, line feeds, and carriage returns. Otherwise, should be text that is likely a complete sentence, but without requiring gramatically correct formatting or punctuation marks at the end.<p>
     *            EXAMPLES:<br>
     *            - "A" (will transform into "replace with <A> element" after reading).<br>
     *            - "A just because." - not transformed.<br>
     *            - " A " will not be transformed, because there is text before and after the letter A, and thus the software element cannot be gramatically morphed into passive phrase: "replace with <A> element".<br>
     *            - "this is deprecated"<br>
     *            - Can be <code>null</code> or an empty string; default is "remove the element".
     */
    public ElementDefStaticMe(final String localName, final Namespace namespace, final Deprecation deprecation, final String deprecationResolutionMessage)
    {
        super(localName, namespace, deprecation, deprecationResolutionMessage);
    }

    @Override
    public ValidationResultElement validate(final XMLBase baseInfo, final Element element, final ValidationMessages messages)
    {
        // The validated element is itself the target, so it is always counted as exactly one
        // matched occurrence and the deprecation warning is always checked.
        this.checkDeprecation(messages);
        return new ValidationResultElementMatchedCardinality(this, 1);
    }

    @Override
    public boolean equals(final Object other)
    {
        if (this == other)
            return true;
        // Instances of this class compare by the inherited field comparison, consistent with
        // the inherited hashCode.
        if ((other instanceof ElementDefStaticMe))
            return super.equals(other);
        else
            return false;
    }

    @Override
    public StringBuilder buildString(final StringBuilder builder, final int depth)
    {
        StringBuilder result = super.buildString(builder, depth);

        // Deprecation is printed only when set, so the usual output stays short.
        if (this.isDeprecated())
        {
            StringUtil.toString(result, "Deprecated", Boolean.valueOf(this.isDeprecated()), depth + 1);
        }

        return result;
    }
}
