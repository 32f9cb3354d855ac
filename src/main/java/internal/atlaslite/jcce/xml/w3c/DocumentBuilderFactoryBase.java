/*
 * Adapts DocumentBuilderFactory settings onto an internal SAXParserFactory that a subclass reaches
 * through getSaxParserFactory when it builds its document builder. Namespace awareness,
 * validation, XInclude and schema are passed straight to that SAX factory. Feature names
 * containing "/dom/" and all attributes are instead kept in local maps that are created on first
 * write and handed to subclasses as they are. The SAX factory is asked for namespace and
 * namespace-prefix reporting at construction.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * A base document builder factory implementation that can be extended, overriding
 * the methods that need to be altered in order to provide
 * custom doc builders.
 *
 */
public abstract class DocumentBuilderFactoryBase
extends DocumentBuilderFactory
{
    /** Our internal SAX parser factory - used for schema. */
    private final SAXParserFactory m_saxParserFactory;
    /** DOM features. */
    private Map<String, Boolean>   m_domFactoryFeatures = null;
    /** Our factory attributes. */
    private Map<String, Object>    m_attributes         = null;

    /**
     * Returns a new instance of this document factory.
     */
    protected DocumentBuilderFactoryBase()
    {
        // The getters below read back from this SAX factory, so its state is what a subclass
        // building documents sees.
        m_saxParserFactory = SAXParserFactory.newInstance();
	// If the SAX factory rejects either feature, the exception is dropped and construction
	// finishes with that factory's defaults for it.
	try
	{
            m_saxParserFactory.setFeature("http://xml.org/sax/features/namespaces", true);
            m_saxParserFactory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
	}
	catch (final SAXNotRecognizedException | SAXNotSupportedException | ParserConfigurationException _x)
	{
	}
    }

    @Override
    public Object getAttribute(final String name) throws IllegalArgumentException
    {
        // Reads as null for every name until the first setAttribute call creates the map.
        return m_attributes != null ? m_attributes.get(name) : null;
    }

    @Override
    public void setAttribute(final String name, final Object value) throws IllegalArgumentException
    {
        if (m_attributes == null)
        {
            // Insertion order is kept, so getAttributes iterates in first-set order, and setting a
            // name again replaces its value in place.
            m_attributes = new LinkedHashMap<>();
        }
        m_attributes.put(name, value);
    }

    @Override
    public boolean getFeature(final String name) throws ParserConfigurationException
    {
	// Names with a "/dom/" segment are answered only from the local map and never reach the SAX
	// factory, and an unset one reads as false.
	if (name != null && name.contains("/dom/"))
	{
	    boolean result = false;
	    if (m_domFactoryFeatures != null)
	    {
		final Boolean  b = m_domFactoryFeatures.get(name);
		result = b != null ? b.booleanValue() : false;
	    }
	    return result;
	}

	try
	{
            return m_saxParserFactory.getFeature(name);
	}
	catch (final SAXException _x)
	{
	    // SAX recognition or support failures surface with their message only, and the original
	    // exception is not attached as a cause.
	    throw new ParserConfigurationException(_x.getMessage());
	}
    }

    @Override
    public void setFeature(final String name, final boolean value) throws ParserConfigurationException
    {
	if (name != null && name.contains("/dom/"))
	{
	    if (m_domFactoryFeatures == null)
	    {
		m_domFactoryFeatures = new HashMap<>();
	    }
	    // A later call for the same name overwrites the earlier value.
	    m_domFactoryFeatures.put(name, Boolean.valueOf(value));
	    return;
	}
	try
	{
            m_saxParserFactory.setFeature(name, value);
	}
	catch (final SAXException _x)
	{
	    throw new ParserConfigurationException(_x.getMessage());
	}
    }

    @Override
    public Schema getSchema()
    {
        return m_saxParserFactory.getSchema();
    }

    @Override
    public void setSchema(final Schema schema)
    {
        m_saxParserFactory.setSchema(schema);
    }

    @Override
    public boolean isCoalescing()
    {
        // Reported as true whatever was passed to setCoalescing.
        return true;
    }

    @Override
    public boolean isNamespaceAware()
    {
        return m_saxParserFactory.isNamespaceAware();
    }

    @Override
    public void setNamespaceAware(final boolean value)
    {
        m_saxParserFactory.setNamespaceAware(value);
    }

    @Override
    public boolean isValidating()
    {
        return m_saxParserFactory.isValidating();
    }

    @Override
    public void setValidating(final boolean value)
    {
        m_saxParserFactory.setValidating(value);
    }

    @Override
    public boolean isXIncludeAware()
    {
        return m_saxParserFactory.isXIncludeAware();
    }

    @Override
    public void setXIncludeAware(final boolean value)
    {
        m_saxParserFactory.setXIncludeAware(value);
    }

    @Override
    public abstract DocumentBuilder newDocumentBuilder() throws ParserConfigurationException;

    public SAXParserFactory getSaxParserFactory()
    {
        return m_saxParserFactory;
    }

    public Map<String, Boolean> getDomFactoryFeatures()
    {
        // Returns the live map, which is null until the first DOM feature is set, and changes
        // through it show up in getFeature.
        return m_domFactoryFeatures;
    }

    public Map<String, Object> getAttributes()
    {
        // Returns the live map, which is null until the first setAttribute call.
        return m_attributes;
    }
}
