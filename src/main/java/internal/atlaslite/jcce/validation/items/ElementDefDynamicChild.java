package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.text.MessageFormat;
import java.util.ServiceLoader;

import org.w3c.dom.Element;

/**
 * Checks for the number of instances of child elements which were dynamically loaded using the specified factory class.
 * 
 */
public class ElementDefDynamicChild extends ElementDefItem
{
    /*
     * Template scheme: "Prefix-message" "-Source-definition-type" "-message" "[-Suffix or -Annotation-message]"
     */

    /** <u>M</u>essage: <u>C</u>ardinality <u>M</u>ismatch.<br>
     * parameter {0}: Factory class name.<br>
     * parameter {1}: Cardinality (English description).<br>
     * parameter {2}: Parent element name.<br>
     * parameter {3}: Number of actual instances of child elements found (string).
     */
    private static final String MSG_CARDINALITY_MISMATCH = "The child element(s) dynamically loaded using the factory ''{0}'' should exist ''{1}'' times under parent element ''{2}'', but ''{3}'' instances were found.";

    /** The fully qualified class name of the {@link ServiceLoader} factory. */
    final private String m_factoryClassName;
    /**
     * The required cardinality of matching children; unlike the static child definition, null is
     * not replaced by a default here, so validate fails with a null cardinality.
     */
    final private Cardinality m_cardinality;

    /**
     * Create the dynamic child element definition.
     * @param factoryClassName The fully qualified name of the {@link ServiceLoader} factory.
     * @param cardinality The number of times the child element should occur.
     */
    public ElementDefDynamicChild(final String factoryClassName, final Cardinality cardinality)
    {
        super();
        m_factoryClassName = factoryClassName;
        m_cardinality = cardinality;
    }

    /**
     * Get the fully qualified name of the {@link ServiceLoader} factory.
     * @return The fully qualified name of the {@link ServiceLoader} factory.
     */
    protected String getFactoryClassName()
    {
        return m_factoryClassName;
    }

    /**
     * Get the number of times the child element should occur.
     * @return The number of times the child element should occur.
     */
    protected Cardinality getCardinality()
    {
        return m_cardinality;
    }

    @Override
    public ValidationResultElement validate(final XMLBase baseInfo, final Element element, final ValidationMessages messages)
    {
        int count = 0;
        for (final Element child : XMLUtil.getChildElements(element))
        {
            // A child counts only when its DOM user data under the ServiceLoader class-name key
            // equals this factory name exactly; children without that user data are ignored, not
            // reported.
            if (dynamicallyLoadedByFactory(child))
            {
                count++;
            }
        }

        // Zero matching children is reported with the same mismatch message as any other count;
        // there is no separate missing-element message as in the static child definition.
        if (!m_cardinality.evaluate(count))
        {
            this.addError(baseInfo, messages, MessageFormat.format(MSG_CARDINALITY_MISMATCH, m_factoryClassName, m_cardinality.toXml(), element.getLocalName(), Integer.toString(count)));
            return new ValidationResultElementUnMatchedCardinality(this, count);
        }
        else
        {
            return new ValidationResultElementMatchedCardinality(this, count);
        }
    }

    /**
     * Was this an element that was created by ServiceLoader.load(...)?
     * @param element The element.
     * @return True if the element was created by ServiceLoader.load(...); otherwise, false.
     */
    public boolean dynamicallyLoadedByFactory(final Element element)
    {
        // The user data value is cast to String, so anything else stored under this key raises a
        // ClassCastException.
        final String factoryClass = (String)element.getUserData(ServiceLoader.class.getName());
        return (null != factoryClass) && factoryClass.equals(m_factoryClassName);
    }

    @Override
    public int hashCode()
    {
        // Built from the same two fields that equals compares, so equal definitions hash alike.
        return HashCodeUtil.hash(
                HashCodeUtil.hash(
                        0,
                        this.getFactoryClassName()),
                this.getCardinality());
    }

    @Override
    public boolean equals(final Object other)
    {
        if (this == other)
            return true;
        if (other instanceof ElementDefDynamicChild)
        {
            // Cardinality is compared by identity, which holds as the values are enum constants.
            return StringUtil.areReferencesEqual(this.getFactoryClassName(), ((ElementDefDynamicChild)other).getFactoryClassName()) && this.getCardinality() == ((ElementDefDynamicChild)other).getCardinality();
        }
        else
            return false;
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
        // The superclass writes the class name first; the fields follow one level deeper.
        StringBuilder result = super.buildString(builder, depth);
        StringUtil.toString(result, "Factory classname", this.getFactoryClassName(), depth + 1);
        StringUtil.toString(result, "Cardinality", this.getCardinality(), depth + 1);
        return result;
    }
}
