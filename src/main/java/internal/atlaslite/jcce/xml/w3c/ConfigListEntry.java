/*
 * Base for a single list entry whose text is stored either as an element's text content or in a
 * text attribute, as TextLocation chooses. The element constructor reads the location attribute
 * first and then takes the text from the matching place; createElement writes the text back
 * through the same switch. Subclasses can change the default location through
 * getDefaultTextLocation, which feeds parsing, writing and the location validation item.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ConfigListEntry
extends XMLBase
{
	private static final String ATTR_TEXT = "text";
	private static final String ATTR_LOCATION = "location";

	/**
	 * Maps each location to its XML keyword; fromXml matches keywords ignoring case.
	 */
	public enum TextLocation
	implements XMLEnum<TextLocation>
	{
		TEXT_NODE("textnode"),
		ATTRIBUTE("attribute"),
		;
		private final String m_value;

		TextLocation(String value)
		{
			m_value = value;
		}

		public String getValue()
		{
			return m_value;
		}
		
		@Override
		public String toXml()
		{
			return getValue();
		}

		public static TextLocation fromXml(String value, TextLocation dflt)
		{
			// A null or unknown value gives dflt. For example, "TextNode" gives TEXT_NODE, and
			// "body" gives dflt.
			TextLocation retVal = dflt;
			if (value != null)
			{
				for (TextLocation e : values())
				{
					if (e.getValue().equalsIgnoreCase(value))
					{
						retVal = e;
						break;
					}
				}
			}
			return retVal;
		}

		@Override
		public TextLocation fromXml(String value)
		{
			// The instance form defaults to ATTRIBUTE, whatever an entry's default location is.
			return fromXml(value, ATTRIBUTE);
		}

		@Override
		public TextLocation[] enumValues()
		{
			return values();
		}
	}

	private final TextLocation m_location;
	private final String m_text;

	protected ConfigListEntry(String text, TextLocation location, String name, Namespace namespace)
	{
		super(name, namespace);
		// A null location falls back to getDefaultTextLocation.
		m_location = (location != null) ? location : getDefaultTextLocation();
		m_text = text;
	}

	protected ConfigListEntry(String text, String name, Namespace namespace)
	{
		this(text, null, name, namespace);
	}

	protected ConfigListEntry(ConfigListEntry other)
	{
		super(other);
		m_location = other.getLocation();
		m_text = other.getText();
	}

	protected ConfigListEntry(Element element)
	{
		super(element);
		// The location must be read before the text, because it decides where the text is read
		// from; getDefaultTextLocation is passed as the default.
		m_location = XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_LOCATION, getDefaultTextLocation());
		switch(getLocation())
		{
			case ATTRIBUTE:
				m_text = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_TEXT);
			break;

			// Any location other than ATTRIBUTE reads the element's text content.
			default:
				m_text = XMLUtil.getText(element);
			break;
		}
	}

	protected TextLocation getDefaultTextLocation()
	{
		return TextLocation.TEXT_NODE;
	}

	public TextLocation getLocation()
	{
		return m_location;
	}

	public String getText()
	{
		return m_text;
	}

	/**
	 * Built once for the class, because the text attribute definition never varies.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
		CollectionUtil.finalCollection(new AttrDefString(ATTR_TEXT));

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> collection)
	{
		Collection<ValidationItem> retVal = super.getValidationItems(collection);
		// Items are added only when the base returned a collection. The location item is built on
		// each call because its default comes from getDefaultTextLocation.
		if (null != retVal)
		{
			retVal.addAll(VALIDATION_DEFINITIONS);
			retVal.add(new AttrDefEnum<TextLocation>(ATTR_LOCATION, TextLocation.ATTRIBUTE).defaultValue(getDefaultTextLocation()));
		}
		return retVal;
	}

	@Override
	public Element createElement(Document document)
	{
		Element retVal = super.createElement(document);
		// The location is written with the default passed alongside, and the text then goes where
		// the same switch as parsing puts it.
		XMLUtil.setAttributeNS(retVal, Namespace.NULL, ATTR_LOCATION, getLocation(), getDefaultTextLocation());
		switch(getLocation())
		{
			case ATTRIBUTE:
				XMLUtil.setAttributeNS(retVal, Namespace.NULL, ATTR_TEXT, getText());
			break;

			default:
				XMLUtil.setText(retVal, getText());
			break;
		}
		return retVal;
	}

	@Override
	public StringBuilder buildString(StringBuilder builder, int indent)
	{
		StringBuilder retVal = super.buildString(builder, indent);
		// The location is printed by its XML keyword.
		StringUtil.toString(retVal, "Location", getLocation().toXml(), indent + 1);
		StringUtil.toString(retVal, "Text", getText(), indent + 1);
		return retVal;
	}

	@Override
	public int hashCode()
	{
		int hash = super.hashCode();
		hash = HashCodeUtil.hash(hash, getLocation());
		hash = HashCodeUtil.hash(hash, getText());
		return hash;
	}
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!super.equals(obj))
		{
			return false;
		}
		if (obj instanceof ConfigListEntry)
		{
			ConfigListEntry tmp = (ConfigListEntry)obj;
			// Locations are compared as enum constants, and the text with
			// StringUtil.areReferencesEqual.
			return ((getLocation() == tmp.getLocation() && (StringUtil.areReferencesEqual(getText(), tmp.getText()))));
		}
		return false;
	}
}
