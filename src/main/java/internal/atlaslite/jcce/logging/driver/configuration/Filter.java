package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

import java.util.Collection;

/**
 * Interface to support obtaining the collection of filter entries and the type of (white or black list) filtering to be
 * applied. When in whitelist mode, white-listed values are always kept and all others are always discarded. When in black
 * list mode, black-listed values are always discarded and all others are kept.
 * 
 * @param <T> the Filter entry data type
 */
public interface Filter<T>
{
	/**
	 * The type XML attribute name.
	 */
	public static final String ATTR_TYPE = "type";

	/**
	 * Attribute definition for the Filter type with a default value of whitelist.
	 */
	public static final AttrDefEnum<Type> ATTR_DEF_TYPE_DEFAULT_WHITELIST = new AttrDefEnum<Type>(ATTR_TYPE, Type.WHITELIST)
		.defaultValue(Type.WHITELIST);

	/**
	 * Attribute definition for the Filter type with a default value of blacklist.
	 */
	public static final AttrDefEnum<Type> ATTR_DEF_TYPE_DEFAULT_BLACKLIST = new AttrDefEnum<Type>(ATTR_TYPE, Type.WHITELIST)
		.defaultValue(Type.BLACKLIST);

	/**
	 * @return the Filter type.
	 */
	Type getType();

	/**
	 * @return the values Collection.
	 */
	Collection< ? extends T> getFilterEntries();

	/**
	 * The Filter type.
	 */
	public static enum Type implements XMLEnum<Type>
	{
		/**
		 * White-list behavior.
		 */
		WHITELIST("whitelist", "white"),
		/**
		 * Black-list behavior.
		 */
		BLACKLIST("blacklist", "black");

		/**
		 * The canonical long form, such as "whitelist", is what toXml always writes.
		 */
		private final String						m_xmlValue;
		/**
		 * Holds both the long and the short form, so "white" and "whitelist" both parse as
		 * WHITELIST.
		 */
		private final Collection< ? extends String>	m_xmlValues;

		/**
		 * Constructs an enum value with the specified xmlValue.
		 */
		private Type(String xmlValue, String shortXmlValue)
		{
			m_xmlValue = xmlValue;
			// isIgnoreCase is an XMLEnum method not overridden here, and it decides how the
			// accepted values are stored for matching.
			m_xmlValues = XMLEnumImpl.getEnumXmlValues(isIgnoreCase(), xmlValue, shortXmlValue);
		}

		@Override
		public Type fromXml(String xmlValue)
		{
			// An unmatched value returns the constant fromXml was called on, not null, so the
			// receiver acts as the fallback default.
			Type result = this;

			// The first match wins; the accepted values of the two constants do not overlap, so
			// the order does not matter.
			for (Type type : values())
			{
				// The lookup uses the collection's contains, so the value is not trimmed or
				// otherwise normalised here.
				if (type.xmlValues().contains(xmlValue))
				{
					result = type;
					break;
				}
			}

			return result;
		}

		@Override
		public String toXml()
		{
			return m_xmlValue;
		}

		@Override
		public Type[] enumValues()
		{
			return values();
		}

		@Override
		public Collection< ? extends String> xmlValues()
		{
			return m_xmlValues;
		}
	}
}
