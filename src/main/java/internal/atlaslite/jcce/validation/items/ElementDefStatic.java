package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.text.MessageFormat;

/**
 * Abstract implementation of an expected element definition with hard-coded element name.
 * 
 */
abstract class ElementDefStatic extends ElementDefItem
{
    /** Word delimiters that separate deprecation resolution words. */
    private static final char[] WORD_DELIMS = { ' ', '\t', '\n', '\r' };

    /*
     * Template scheme: "Prefix-message" "-Source-definition-type" "-message" "[-Suffix or -Annotation-message]"
     */

    /** <u>M</u>essage: <u>DEPRECATED</u> <u>MSG</u>. This is not used to log a validation message, but to warn the client of what must be modified (removed) in order to properly utilize the API. A CLIENT MUST MODIFY THEIR CONFIGURATION in response to this message.<br>
     * parameter {0}: Element name.<br>
     * parameter {1}: Resolution message.
     */
    private static final String MSG_DEPRECATED_MSG = "The child element <{0}> is deprecated: {1}. Please update configuration.";

    /** <u>M</u>essage: <u>DEPRECATION</u> <u>RESOLUTION</u> <u>DEFAULT</u>. */
    private static final String MSG_DEPRECATION_RESOLUTION_DEFAULT = "remove the element";

    /** <u>M</u>essage: <u>REPLACE</u> <u>WITH</u> <u>ELEMENT</u>.<br>
     * parameter {0}: Element.
     */
    private static final String MSG_REPLACE_WITH_ELEMENT = "replace with <{0}> element";

    /** The element local name. */
    final private String m_name;

    /** The namespace. Cannot be <code>null</code>; use {@link Namespace#NULL}, if no namespace; never use <code>null</code>. */
    final private Namespace m_namespace;

    /** Whether the element is deprecated. Cannot be <code>null</code>. */
    final private Deprecation m_deprecation;

    /** If deprecated, a message as to what the client should do instead. */
    final private String m_deprecationResolutionMessage;

    /**
     * For inner-use by extending classes only. Create an expected element that is not deprecated. Extending classes must provide a means for a client to define the name and namespace.
     * @param name The name of the expected element. Can be <code>null</code> or an empty string.
     * @param namespace The namespace of the expected element. Can be <code>null</code>.
     */
    protected ElementDefStatic(final String name, final Namespace namespace)
    {
        this(name, namespace, Deprecation.NOT_DEPRECATED, null);
    }

    /**
     * For inner-use by extending classes only. Create an expected element. Extending classes must provide a means for a client to define the name and namespace.
     * @param name The name of the expected element. Can be <code>null</code> or an empty string.
     * @param namespace The namespace. Can be <code>null</code>.
     * @param deprecation Whether or not the element is deprecated. Can be null, to defer to default of not deprecated.
     * @param deprecationResolutionMessage If deprecated: an element name <em>without text after it that contains no</em> words delimited by spaces, tabs, line feeds, and carriage returns. Otherwise, should be text that is likely a complete sentence, but without requiring gramatically correct formatting or punctuation marks at the end.<p>
     *            EXAMPLES:<br>
     *            - "A" (will transform into "replace with <A> element" after reading).<br>
     *            - "A just because." - not transformed.<br>
     *            - " A " will not be transformed, because there is text before and after the letter A, and thus the software element cannot be gramatically morphed into passive phrase: "replace with <A> element".<br>
     *            - "this is deprecated"<br>
     *            - Can be <code>null</code> or an empty string; default is "remove the element".
     */
    protected ElementDefStatic(final String name, final Namespace namespace, final Deprecation deprecation, final String deprecationResolutionMessage)
    {
        super();

        // Null inputs are normalized here, so the getters never return null for name, namespace or
        // deprecation.
        m_name = null != name ? name : "";
        m_namespace = null != namespace ? namespace : Namespace.NULL;
        m_deprecation = null != deprecation ? deprecation : Deprecation.NOT_DEPRECATED;
        // The stored message may still be undefined; the getter supplies the default text on read.
        m_deprecationResolutionMessage = StringUtil.notEmpty(deprecationResolutionMessage);
    }

    /**
     * Get the element name, cannot be <code>null</code>.
     * @return The element name, cannot be <code>null</code>.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Get the namespace, cannot be <code>null</code>; if no namespace, then <code>Namespace.NULL</code> is returned, never <code>null</code>.
     * @return The namespace, cannot be <code>null</code>; if no namespace, then <code>Namespace.NULL</code> is returned, never <code>null</code>.
     */
    public Namespace getNamespace()
    {
        return m_namespace;
    }

    /**
     * Get the deprecation state.
     * @return The deprecation state.
     */
    public Deprecation getDeprecation()
    {
        return m_deprecation;
    }

    /**
     * Get whether or not the element is deprecated.
     * @return Whether or not the element is deprecated.
     */
    public boolean isDeprecated()
    {
        return this.getDeprecation() == Deprecation.DEPRECATED;
    }

    /**
     * Get the resolution message for a deprecated element, indicating how to update the use of this deprecated element. This may be null if this element is not deprecated.
     * @return The resolution message for a deprecated element, indicating how to update the use of this deprecated element. This may be null if this element is not deprecated.
     */
    public String getDeprecationResolutionMessage()
    {
        // Resolution message rules: undefined gives "remove the element" only when deprecated,
        // otherwise null. A single word with no space, tab, line feed or carriage return is
        // treated as an element name: "A" becomes "replace with <A> element". Any text containing
        // a delimiter is returned as is.
        if (!StringUtil.isDefined(m_deprecationResolutionMessage))
        {
            return this.isDeprecated() ? MSG_DEPRECATION_RESOLUTION_DEFAULT : null;
        }
        else if (!StringUtil.containsAnyOf(m_deprecationResolutionMessage, WORD_DELIMS))
        {
            return MessageFormat.format(MSG_REPLACE_WITH_ELEMENT, m_deprecationResolutionMessage);
        }
        else
        {
            return m_deprecationResolutionMessage;
        }
    }

    /**
     * Get a log message for a deprecated element.
     * @return A log message for a deprecated element; otherwise, null.
     */
    public String getDeprecationMessage()
    {
        if (this.isDeprecated())
            return MessageFormat.format(MSG_DEPRECATED_MSG, this.getName(), this.getDeprecationResolutionMessage());
        else
            return null;
    }

    /**
     * If the element is deprecated, add a deprecation warning.<br>
     * <b>INTENDED FOR INNER USE</b>.
     * @param messages <b>Log</b>: Collection receiving any warning messages.<br>
     * <i>Deprecation status is confirmational in nature and does not affect the validation result.</i>.
     */
    protected void checkDeprecation(final ValidationMessages messages)
    {
        if (this.isDeprecated())
        {
            // Only a warning; validation results are unaffected, so a deprecated element still
            // passes.
            messages.addWarning(MessageFormat.format(MSG_DEPRECATED_MSG, this.getName(), this.getDeprecationResolutionMessage()));
        }
    }

    @Override
    public int hashCode()
    {
        // Hashes the derived resolution message, not the raw field, matching equals so that raw
        // values giving the same text stay consistent.
        return HashCodeUtil.hash(
                HashCodeUtil.hash(
                        HashCodeUtil.hash(
                                HashCodeUtil.hash(
                                        0,
                                        this.getName()),
                                this.getNamespace()),
                        this.getDeprecation()),
                this.getDeprecationResolutionMessage());
    }

    @Override
    public boolean equals(final Object other)
    {
        if (this == other)
            return true;
        if (other instanceof ElementDefStatic)
        {
            // Namespace is compared by reference, so two equal-looking namespace objects that are
            // distinct instances make the definitions unequal.
            return StringUtil.areReferencesEqual(this.getName(), ((ElementDefStatic)other).getName()) && ObjectUtil.areReferencesEqual(this.getNamespace(), ((ElementDefStatic)other).getNamespace()) && this.getDeprecation() == ((ElementDefStatic)other).getDeprecation() && StringUtil.areReferencesEqual(this.getDeprecationResolutionMessage(), ((ElementDefStatic)other).getDeprecationResolutionMessage());
        }
        else
            return false;
    }

    @Override
    public StringBuilder buildString(final StringBuilder builder, final int depth)
    {
        StringBuilder result = super.buildString(builder, depth);
        StringUtil.toString(result, "Name", this.getName(), depth + 1);
        return result;
    }
}
