package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.text.MessageFormat;

import org.w3c.dom.Element;

/**
 * Checks for the number of instances of child elements of a supplied type.
 * 
 */
public class ElementDefStaticChild extends ElementDefStatic
{
    /*
     * Template scheme: "Prefix-message" "-Source-definition-type" "-message" "[-Suffix or -Annotation-message]"
     */

    /** <u>M</u>essage: <u>MISSING</u> <u>REQUIRED</u> <u>CHILD</u> <u>ELEMENT</u>.<br>
     * parameter {0}: Element that was expected to exist, but did not.<br>
     * parameter {1}: Parent element name.
     */
    private static final String MSG_MISSING_REQUIRED_CHILD_ELEMENT = "The required child element ''{0}'' is missing under parent ''{1}''.";

    /** <u>M</u>essage: <u>C</u>ardinality <u>M</u>ismatch.<br>
     * parameter {0}: Element.<br>
     * parameter {1}: Cardinality (English description).<br>
     * parameter {2}: Parent element name.<br>
     * parameter {3}: Number of actual instances of child elements found (string).
     */
    private static final String MSG_CARDINALITY_MISMATCH = "The child element ''{0}'' should exist ''{1}'' times under parent element ''{2}'', but ''{3}'' instances were found.";

    /** The required number of occurrences of the child element. */
    final private Cardinality m_cardinality;

    /**
     * Create an expected child element, using static names, which requires a specific cardinality.
     * @param qName The {@link Element} qualified name ({@link QName}), describing the element name and the namespace.
     * @param cardinality The required cardinality.
     */
    public ElementDefStaticChild(final QName qName, final Cardinality cardinality)
    {
        this(qName, cardinality, Deprecation.NOT_DEPRECATED, null);
    }

    /**
     * Create an expected child element, using static names, which requires a specific cardinality.
     * @param qName The {@link Element} qualified name ({@link QName}), describing the element name and the namespace.
     * @param cardinality The required cardinality. Can be null to assume ZEROORMORE.
     * @param deprecation Whether or not the element is deprecated. Can be null, to defer to default of not deprecated.
     * @param deprecationResolutionMessage If deprecated: an element name <em>without text after it that contains no</em> words delimited by spaces, tabs, line feeds, and carriage returns. Otherwise, should be text that is likely a complete sentence, but without requiring gramatically correct formatting or punctuation marks at the end.<p>
     *            EXAMPLES:<br>
     *            - "A" (will transform into "replace with <A> element" after reading).<br>
     *            - "A just because." - not transformed.<br>
     *            - " A " will not be transformed, because there is text before and after the letter A, and thus the software element cannot be gramatically morphed into passive phrase: "replace with <A> element".<br>
     *            - "this is deprecated"<br>
     *            - Can be <code>null</code> or an empty string; default is "remove the element".
     */
    public ElementDefStaticChild(final QName qName, final Cardinality cardinality, final Deprecation deprecation, final String deprecationResolutionMessage)
    {
        this(qName.getLocalName(), qName.getNamespace(), cardinality, deprecation, deprecationResolutionMessage);
    }

    /**
     * Create an expected child element, using static names, which requires a specific cardinality.
     * @param localName The name of the expected element. Can be <code>null</code> or an empty string.
     * @param namespace The namespace of the expected element. Can be <code>null</code>.
     * @param cardinality The required cardinality.
     */
    public ElementDefStaticChild(final String localName, final Namespace namespace, final Cardinality cardinality)
    {
        this(localName, namespace, cardinality, Deprecation.NOT_DEPRECATED, null);
    }

    /**
     * Create an expected child element, using static names, which requires a specific cardinality.
     * @param localName The name of the expected element. Can be <code>null</code> or an empty string.
     * @param namespace The namespace of the expected element. Can be <code>null</code>.
     * @param cardinality The required cardinality. Can be null to assume ZEROORMORE.
     * @param deprecation Whether or not the element is deprecated. Can be null, to defer to default of not deprecated.
     * @param deprecationResolutionMessage If deprecated: an element name <em>without text after it that contains no</em> words delimited by spaces, tabs, line feeds, and carriage returns. Otherwise, should be text that is likely a complete sentence, but without requiring gramatically correct formatting or punctuation marks at the end.<p>
     *            EXAMPLES:<br>
     *            - "A" (will transform into "replace with <A> element" after reading).<br>
     *            - "A just because." - not transformed.<br>
     *            - " A " will not be transformed, because there is text before and after the letter A, and thus the software element cannot be gramatically morphed into passive phrase: "replace with <A> element".<br>
     *            - "this is deprecated"<br>
     *            - Can be <code>null</code> or an empty string; default is "remove the element".
     */
    public ElementDefStaticChild(final String localName, final Namespace namespace, final Cardinality cardinality, final Deprecation deprecation, final String deprecationResolutionMessage)
    {
        super(localName, namespace, deprecation, deprecationResolutionMessage);
        // A null cardinality becomes ZEROORMORE, so getCardinality never returns null.
        m_cardinality = null != cardinality ? cardinality : Cardinality.ZEROORMORE;
    }

    /**
     * Get the cardinality for the element, cannot be <code>null</code>.
     * @return The cardinality for the element, cannot be <code>null</code>.
     */
    protected Cardinality getCardinality()
    {
        return m_cardinality;
    }

    @Override
    public ValidationResultElement validate(final XMLBase baseInfo, final Element element, final ValidationMessages messages)
    {
        // Only direct children matching both namespace and local name are counted.
        final int count = XMLUtil.getChildElementsNS(element, this.getNamespace(), this.getName()).size();
        // The deprecation warning is added only when the element is actually present, and before
        // the cardinality check, so it appears even when the count then fails.
        if (count > 0)
            this.checkDeprecation(messages);

        if (!m_cardinality.evaluate(count))
        {
            // A count of zero that fails the cardinality gets the dedicated missing-element
            // message; any other failing count, such as 2 for a single-occurrence cardinality,
            // gets the general mismatch message with the count.
            if (0 == count)
            {
                this.addError(baseInfo, messages, MessageFormat.format(MSG_MISSING_REQUIRED_CHILD_ELEMENT, this.getName(), element.getLocalName()));
            }
            else
            {
                this.addError(baseInfo, messages, MessageFormat.format(MSG_CARDINALITY_MISMATCH, this.getName(), m_cardinality.toXml(), element.getLocalName(), Integer.toString(count)));
            }

            return new ValidationResultElementUnMatchedCardinality(this, count);
        }
        else
        {
            return new ValidationResultElementMatchedCardinality(this, count);
        }
    }

    @Override
    public int hashCode()
    {
        return HashCodeUtil.hash(
                super.hashCode(),
                this.getCardinality());
    }

    @Override
    public boolean equals(final Object other)
    {
        if (this == other)
            return true;
        // The super check compares name, namespace and deprecation; the instanceof check makes the
        // cast below valid.
        if (super.equals(other) && (other instanceof ElementDefStaticChild))
        {
            return this.getCardinality() == ((ElementDefStaticChild)other).getCardinality();
        }
        else
            return false;
    }

    @Override
    public StringBuilder buildString(final StringBuilder builder, final int depth)
    {
        StringBuilder result = super.buildString(builder, depth);
        StringUtil.toString(result, "Cardinality", this.getCardinality(), depth + 1);
        return result;
    }
}
