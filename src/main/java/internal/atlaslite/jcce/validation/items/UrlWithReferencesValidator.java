package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.resolver.VariableReferenceResolver;
import internal.atlaslite.jcce.uri.GenericURIWithReferences;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;

/**
 * This class represents a value validator for an attribute value. The input value will be checked to see whether it is
 * a valid URL with references or not. Each <code>validate</code> call returns a <code>ValidationResultValue</code>
 * object that indicates whether the attribute value is considered valid or not.
 * 
 * The input value will be subject to reference resolutions. Only known references will be considered.
 * 
 *
 */
public class UrlWithReferencesValidator extends UrlValidator
{
    private final static String GENERIC_VALUE = "a"; //$NON-NLS-1$
    private final static String GENERIC_URL = "http://www.vendor.example"; //$NON-NLS-1$
    /**
     * An empty definition map means every reference resolves to the generic value, so a string
     * resolving to just "a" was made only of references.
     */
    private static final ReferenceProperties GENERIC_PROPERTIES =
                    new ReferenceProperties(Collections.<String, String>emptyMap(), GENERIC_VALUE);
    /**
     * Resolving with a full URL as the generic value turns a pure reference value into a parsable
     * URL.
     */
    private static final ReferenceProperties GENERIC_URL_PROPERTIES =
                    new ReferenceProperties(Collections.<String, String>emptyMap(), GENERIC_URL);

    private final ReferenceProperties m_properties;

    /**
     * Construct an object to validate a specific attribute value.
     * 
     */
    public UrlWithReferencesValidator()
    {
        this(null);
    }

    /**
     * Construct an object to validate a specific attribute value with known definitions.
     *
     * @param definitions
     *            a collection of key-value pairs in which the key represents the reference; and the value its
     *            substitution.
     */
    public UrlWithReferencesValidator(Map<? extends String, ? extends String> definitions)
    {
        // With no definitions the shared generic property set is used, which also makes instances
        // with empty maps share one properties object.
        if (CollectionUtil.isEmpty(definitions))
        {
            m_properties = GENERIC_PROPERTIES;
        }
        else
        {
            // The definitions map is held, not copied, so later changes to it affect validation.
            m_properties = new ReferenceProperties(definitions, GENERIC_VALUE);

        }
    }

    /**
     * Returns the property set used when resolving references in validated values.
     *
     * @return the property set used when resolving references in validated values.
     */
    protected ReferenceProperties getProperties()
    {
        return m_properties;
    }

    @Override
    public ValidationResultValue validate(String itemName, ValidationItem item)
    {
        String name = itemName;
        if (StringUtil.isDefined(itemName))
        {
            // a value made only of references is replaced by a generic URL
            if ((GENERIC_VALUE).equals(VariableReferenceResolver.resolveReferences(itemName, GENERIC_PROPERTIES)))
            {
                name = VariableReferenceResolver.resolveReferences(itemName, GENERIC_URL_PROPERTIES);
            }
            else
            {
                // Mixed text and references are rebuilt through GenericURIWithReferences using
                // known definitions, with unknown references falling back to "a".
                GenericURIWithReferences uri = new GenericURIWithReferences(name, getProperties());
                name = uri.toString();
            }
        }

        // The substituted string, not the original, is what gets parsed and stored in the result.
        return super.validate(name, item);
    }

    @Override
    public int hashCode()
    {
        int hash = super.hashCode();

        hash = HashCodeUtil.hash(hash, getProperties());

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

        if (other instanceof UrlWithReferencesValidator)
        {
            UrlWithReferencesValidator that = (UrlWithReferencesValidator) other;

            // The property sets are compared only by reference here, not by contents.
            return ObjectUtil.areReferencesEqual(getProperties(), that.getProperties());
        }

        return false;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indentations)
    {
        builder = super.buildString(builder, indentations);
        // The cast is needed to choose the HasBuildString overload, because ReferenceProperties is
        // also a Properties map.
        StringUtil.toString(builder, (HasBuildString) getProperties(), indentations + 1);
        return builder;
    }

    /**
     * This class represents the property collection to be used by this validator. This collection holds the one generic
     * value, and the complete set of predefined properties.
     *
     */
    private static class ReferenceProperties extends Properties implements HasBuildString
    {
        /**
         * The Properties table itself stays empty; lookups are answered from these definitions
         * instead.
         */
        private final Map<? extends String, ? extends String> m_definitions;
        private final String m_genericValue;

        private ReferenceProperties(Map<? extends String, ? extends String> definitions, String genericValue)
        {
            m_definitions = definitions;
            m_genericValue = genericValue;
        }

        protected Map<? extends String, ? extends String> getDefinitions()
        {
            return m_definitions;
        }

        protected String getGenericValue()
        {
            return m_genericValue;
        }

        /**
         * Unknown keys fall back to the generic value rather than null, so every reference
         * resolves to something.
         */
        @Override
        public String getProperty(String key)
        {
            String value = getDefinitions().get(key);
            if (value == null)
            {
                value = getGenericValue();
            }
            return value;
        }

        /**
         * With an explicit default, the caller's default wins over the generic value for unknown
         * keys.
         */
        @Override
        public String getProperty(String key, String defaultValue)
        {
            String value = getDefinitions().get(key);
            if (value == null)
            {
                value = defaultValue;
            }
            return value;
        }

        @Override
        public synchronized boolean equals(Object other)
        {
            if (this == other)
            {
                return true;
            }

            if (other instanceof ReferenceProperties)
            {
                ReferenceProperties that = (ReferenceProperties) other;
                return StringUtil.areReferencesEqual(getGenericValue(), that.getGenericValue())
                        && CollectionUtil.equals(getDefinitions(), that.getDefinitions());
            }

            return false;
        }

        @Override
        public synchronized int hashCode()
        {
            int hash = 0;

            hash = HashCodeUtil.hash(hash, getGenericValue());
            hash = HashCodeUtil.hash(hash, getDefinitions());

            return hash;
        }

        @Override
        public StringBuilder buildString(StringBuilder builder, int indentations)
        {
            String label = "Generic value"; //$NON-NLS-1$
            StringUtil.toString(builder, label, getGenericValue(), indentations);
            builder.append(StringUtil.getSpaces(indentations)).append("References:\n");
            StringUtil.toString(builder,  getDefinitions(), indentations + 1);

            return builder;
        }

        @Override
        public final synchronized String toString()
        {
            return buildString(new StringBuilder(),  0).toString();
        }
    }

}
