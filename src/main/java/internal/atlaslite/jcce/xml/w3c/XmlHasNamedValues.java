package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.util.Collection;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLBase for each object supporting on or more {@code ConfigNamedValues} as internal data.
 * 
 * Use the internal embedded {@link NamedValuesImpl} to get / handle data.
 * 
 * <h3>Validation</h3>
 * ValidationItems for extended children, e.g. by {@code NamedValuesImpl.getValidationItems}.
 */
public abstract class XmlHasNamedValues extends XMLBase implements HasTypedNamedValues {
    
    /**
     * The named values are kept by composition; this class forwards the HasTypedNamedValues calls
     * to it, and the field is created before any constructor body runs.
     */
    private final NamedValuesImpl m_impl = new NamedValuesImpl(this);
    /**
     * See XMLBase#XMLBase(String,Namespace)
     * 
     * @param name          The expected element name.
     * @param namespace     The {@link Namespace} prefix for the values, MAY be null.
     */
    protected XmlHasNamedValues(final String name, final Namespace namespace) {
        this(name, namespace, null);
    }
    /**
     * See XMLBase#XMLBase(String,Namespace,Properties)
     * 
     * @param name          The expected element name.
     * @param namespace     The {@link Namespace} prefix for the values, MAY be null.
     * @param properties    The {@link Properties} to copy the values from, MAY be {@code null}.
     */
    protected XmlHasNamedValues(final String name, final Namespace namespace, final Properties properties) {
        super(name, namespace, properties);
    }
    /**
     * Deep copy.
     * 
     * @param other     The other, not {@code null}.
     */
    protected XmlHasNamedValues(final XmlHasNamedValues other) {
        this(other, null, null);
    }
    /**
     * Copy Constructor.
     * 
     * As per {@code XMLBase#XMLBase(XMLBase, String, Namespace)}, with an additional
     * deep copy of all {@code NamedValues}.
     * 
     * @param other             The other, not {@code null}.
     * @param name              The expected element name.
     * @param namespace         The {@link Namespace} prefix for the internal values.
     * @see XMLBase#XMLBase(XMLBase,String,Namespace)
     */
    protected XmlHasNamedValues(final XmlHasNamedValues other, final String name, final Namespace namespace) {
        super(other, name, namespace);
        // Each set is wrapped in a new ConfigNamedValues built from the source, so the copy does
        // not share those set objects with the other instance.
        for (final ConfigNamedValues namedValues : other.getAllNamedValuesTypes()) {
            setNamedValues(new ConfigNamedValues(namedValues));
        }
    }
    /**
     * See XMLBase#XMLBase(Element)
     * 
     * @param domElement    The DOM element to read from.
     */
    protected XmlHasNamedValues(final Element domElement) {
        this(domElement, null);
    }
    /**
     * See XMLBase#XMLBase(Element, Properties)
     * 
     * @param domElement    The DOM element to read from.
     * @param props         The {@link Properties}, MAY be {@code null}.
     */
    protected XmlHasNamedValues(final Element domElement, final Properties props) {
        this(domElement, null, null, props);
    }
    /**
     * See XMLBase#XMLBase(Element, String, Namespace)
     * 
     * @param domElement    The DOM element to read from.
     * @param name          The expected element name.
     * @param namespace     The {@link Namespace} prefix for the internal values.
     */
    protected XmlHasNamedValues(final Element domElement, final String name, final Namespace namespace) {
        this(domElement, name, namespace, null);
    }
    /**
     * See XMLBase#XMLBase(Element, String, Namespace, Properties)
     * 
     * @param domElement        The DOM element to read from.
     * @param name              The expected element name.
     * @param namespace         The {@link Namespace} prefix for the values, MAY be null.
     * @param properties        The {@link Properties} defining the name attribute names to coordinate, MAY be {@code null}.
     */
    protected XmlHasNamedValues(final Element domElement, final String name, final Namespace namespace, final Properties properties) {
        super(domElement, name, namespace, properties);
        // Reads the child sets with a factory bound to getNamespace(), which is resolved by the
        // superclass constructor, so this call must come after super.
        setNamedValues(newCollection(domElement, ConfigNamedValues.getFactory(getNamespace())));
    }
    /**
     * Internal getter for implementing the {@code HasTypedNamedValues} as non public interface
     * (by using composition). 
     * 
     * Return {@code m_impl}.
     *  
     * @return  NEVER {@code null}.
     */
    protected HasTypedNamedValues getImpl() {
        return m_impl;
    }
    /**  {@code getImpl().isEmpty()}. */
    @Override
    public boolean isEmpty() {
        return m_impl.isEmpty();
    }
    /** Returns {@code getImpl().getNamedValues()}. */
    @Override
    public ConfigNamedValues getNamedValues() {
        return getImpl().getNamedValues();
    }
    /** Returns {@code getImpl().getNamedValues(String)} */
    @Override
    public ConfigNamedValues getNamedValues(final String typeName) {
        return getImpl().getNamedValues(typeName);
    }
    /** Returns {@code getImpl().getNamedValues(String, boolean)} */
    @Override
    public ConfigNamedValues getNamedValues(final String typeName, final boolean createIfNotExist) {
        return getImpl().getNamedValues(typeName, createIfNotExist);
    }
    /** Calls {@code getImpl().addNamedValue(String, String)}. */
    @Override
    public void addNamedValue(final String typeName, final String value) {
        getImpl().addNamedValue(typeName,value);
    }
    /** Calls {@code getImpl().removeNamedValue(String)}. */
    @Override
    public void removeNamedValue(final String name) {
        getImpl().removeNamedValue(name);
    }
    /** Replaces the {@code ConfigNamedValue} with provided typeName and valueName. */
    @Override
    public void replaceNamedValue(final String typeName, final ConfigNamedValue namedValue) {
        // The old entry is removed before the new one is added, so a value of the same name ends
        // up once rather than twice.
        getImpl().removeNamedValue(typeName, namedValue.getName());
        getImpl().addNamedValue(typeName, namedValue);
    }
    /** Calls {@code getImpl().addNamedValue(String, String, String)}. */
    @Override
    public void addNamedValue(final String typeName, final String name, final String value) {
        getImpl().addNamedValue(typeName, name, value);
    }
    /** Calls {@code getImpl().addNamedValue(ConfigNamedValue)}. */
    @Override
    public void addNamedValue(final ConfigNamedValue namedValue) {
        getImpl().addNamedValue(namedValue);
    }
    /** Calls {@code getImpl().removeNamedValue(String, String)}. */
    @Override
    public void removeNamedValue(final String typeName, final String name) {
        getImpl().removeNamedValue(typeName, name);
    }
    /** Calls {@code getImpl().addNamedValues(ConfigNamedValues)}. */
    @Override
    public void addNamedValues(final ConfigNamedValues namedValues) {
        getImpl().addNamedValues(namedValues);
    }

    /** Calls {@code getImpl().setNamedValues(ConfigNamedValues)}. */
    @Override
    public void setNamedValues(final ConfigNamedValues namedValues) {
        getImpl().setNamedValues(namedValues);
    }

    @Override
    public void addNamedValue(final String typeName, final ConfigNamedValue namedValue) {
        getImpl().addNamedValue(typeName, namedValue);
    }

    @Override
    public Iterable<ConfigNamedValues> getAllNamedValuesTypes() {
        return getImpl().getAllNamedValuesTypes();
    }

    @Override
    public void setNamedValues(final Collection<? extends ConfigNamedValues> namedValues) {
        getImpl().setNamedValues(namedValues);
    }

    @Override
    public void validate(final ValidationMessages messages) {
        // The context is pushed so that messages are attributed to this object; try-with-resources
        // pops it again even if validation throws.
        try (ValidationMessages msgContext = messages.pushContext(this)) {
            validate(msgContext, m_impl);
        }
    }

    @Override
    public Element createElement(final Document document) {

        final Element element = super.createElement(document);
        for (final ConfigNamedValues namedValues : getAllNamedValuesTypes()) {
            // Empty sets are skipped, so no empty child elements are written.
            if (!namedValues.isEmpty()) {
                append(element, namedValues);
            }
        }
        return element;
    }
    
    @Override
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> result) {
        Collection<ValidationItem> items = super.getValidationItems(result);
        if (null != items) {
            // The cast assumes getImpl still returns a NamedValuesImpl; a subclass overriding
            // getImpl with another type would fail here.
            items = ((NamedValuesImpl)getImpl()).getValidationItems(items);
        }
        return items;
    }
    
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int indent){
        StringBuilder localBuilder = super.buildString(builder, indent);
        for (final ConfigNamedValues namedValues : getAllNamedValuesTypes()) {
            // Only sets that are both empty and auto-created are hidden; an empty set added
            // explicitly is still printed.
            if (namedValues.isEmpty() && (namedValues.isAutoCreated())) {
                continue;
            }
            StringUtil.toString(localBuilder, namedValues, indent+1);
        }
        return localBuilder;
    }
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The cast relies on super.equals having returned false for objects of another type; &&
        // keeps it from running otherwise.
        return super.equals(obj) && (getImpl().equals(((XmlHasNamedValues) obj).getImpl()));
    }
    @Override
    public int hashCode() {
        return HashCodeUtil.hash(super.hashCode(), getImpl().hashCode());
    }
}
