package internal.atlaslite.jcce.logging.entry;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one identifier string per FieldNameFormat for a field or group; a format with no entry
 * reads back as an empty string.
 */
public class FieldIdentifiers {

	private Map<FieldNameFormat, String> m_mapIdentifiers;

	public FieldIdentifiers() {

		m_mapIdentifiers = new HashMap<>();
	}

	/**
	 * The given map is kept by reference, not copied, so later puts here are visible to its owner;
	 * null yields a fresh empty map.
	 */
	public FieldIdentifiers(Map<FieldNameFormat, String> identifierMap) {

		m_mapIdentifiers = identifierMap;

		if (null == m_mapIdentifiers) {

			m_mapIdentifiers = new HashMap<>();
		}
	}

	/**
	 * NONE gets no entry, so get(NONE) returns an empty string; null arguments are stored as given
	 * and also read back as empty.
	 */
	public FieldIdentifiers(String id, String readable, String readableAbbreviated, String parseable, String xml, String json) {

		this();
		m_mapIdentifiers.put(FieldNameFormat.ID, id);
		m_mapIdentifiers.put(FieldNameFormat.READABLE, readable);
		m_mapIdentifiers.put(FieldNameFormat.READABLE_ABBREVIATED, readableAbbreviated);
		m_mapIdentifiers.put(FieldNameFormat.PARSEABLE, parseable);
		m_mapIdentifiers.put(FieldNameFormat.XML, xml);
		m_mapIdentifiers.put(FieldNameFormat.JSON, json);
	}

	/**
	 * Saves an identifier string into this object's list.  If a different value existed for the format, it is
	 * replaced by the new value.
	 * @param format specifies the formatting context
	 * @param value specifies the identifier string
	 */
	public void put(FieldNameFormat format, String value) {

		m_mapIdentifiers.put(format, value);
	}

	/**
	 * Retrieves the identifier string for a specified format.  If no value is stored for the format, an empty
	 * string is returned.
	 * @param format specifies the formatting context
	 * @return the identifier string, or an empty string if none is stored
	 */
	public String get(FieldNameFormat format) {

		// A stored null and an absent key look the same to callers: both become "".
		String result = m_mapIdentifiers.get(format);

		if (null == result) {

			result = "";
		}

		return result;
	}
}
