/*
 * Holds the six parts of an address claim as nullable strings. It writes them to JSON through
 * toJson and reads them back through the Handler returned by getHandler, which a JSON parser
 * drives event by event and which stores each string field directly into the enclosing instance.
 * equals, hashCode, buildString and both JSON paths cover the same six fields, so a new field must
 * be added to all of them. Setters return this so calls can be chained.
 */
package internal.atlaslite.jcce.oauth2.oic.claims;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.oauth2.oic.OpenIdConnectDefinitions;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;

/**
 * Represents the structured address claim value
 */
public class AddressValue implements OpenIdConnectDefinitions, HasToJson, HasFromJson, HasBuildString
{
	/**
	 * Fields keep whatever the setters or the JSON handler put in them, including null or empty
	 * strings; nothing here checks or trims them.
	 */
	private String m_formatted;
	private String m_streetAddress;
	private String m_locality;
	private String m_region;
	private String m_postalCode;
	private String m_country;
	
	public String getFormatted()
	{
		return m_formatted;
	}
	
	public AddressValue setFormatted(String formatted)
	{
		m_formatted = formatted;
		return this;
	}
	
	public String getStreetAddress()
	{
		return m_streetAddress;
	}
	
	public AddressValue setStreetAddress(String streetAddress)
	{
		m_streetAddress = streetAddress;
		return this;
	}
	
	public String getLocality()
	{
		return m_locality;
	}
	
	public AddressValue setLocality(String locality)
	{
		m_locality = locality;
		return this;
	}
	
	public String getRegion()
	{
		return m_region;
	}
	
	public AddressValue setRegion(String region)
	{
		m_region = region;
		return this;
	}
	
	public String getPostalCode()
	{
		return m_postalCode;
	}
	
	public AddressValue setPostalCode(String postalCode)
	{
		m_postalCode = postalCode;
		return this;
	}
	
	public String getCountry()
	{
		return m_country;
	}
	
	public AddressValue setCountry(String country)
	{
		m_country = country;
		return this;
	}
	
	/**
	 * Only the five components count, not m_formatted, so an address holding just a formatted
	 * string returns false here and gets null from buildFormatted; what counts as set is whatever
	 * StringUtil.isDefined accepts.
	 */
	public boolean haveAnyComponents()
	{
		return StringUtil.isDefined(getStreetAddress()) ||
			StringUtil.isDefined(getLocality()) ||
			StringUtil.isDefined(getRegion()) ||
			StringUtil.isDefined(getPostalCode()) ||
			StringUtil.isDefined(getCountry())
			;
	}
		
	/**
	 * Builds the formatted address by joining the components with newlines.
	 * 
	 * Returns null when none of the components is defined.
	 */
	public String buildFormatted()
	{
		String formatted = null;
		
		// Example: with only locality set to Paris, the result is the string "\nParis\n\n\n", an
		// empty street line first and three empty lines after.
		if (haveAnyComponents())
		{
			final StringBuilder sb = new StringBuilder(256);
			// An undefined component still takes its slot, so every result has exactly five lines;
			// a null getter leaves its line empty.
			sb.append(orEmpty(getStreetAddress()))
				.append('\n')
				.append(orEmpty(getLocality()))
				.append('\n')
				.append(orEmpty(getRegion()))
				.append('\n')
				.append(orEmpty(getPostalCode()))
				.append('\n')
				.append(orEmpty(getCountry()))
				;
			formatted = sb.toString();
		}
		
		return formatted;
	}
	
	/**
	 * Keeps StringBuilder.append from writing the text null for an unset component.
	 */
	private static String orEmpty(String value)
	{
		return value == null ? "" : value;
	}

	/**
	 * Passes all six fields to JSONUtils.value inside one object, formatted first; whether a null
	 * field is written or skipped is decided there.
	 */
	@Override
	public void toJson(JSONHandler handler) throws IOException
	{
		handler.startObject();
		
		JSONUtils.value(handler, CLAIM_ADDRESS_FORMATTED, getFormatted());
		JSONUtils.value(handler, CLAIM_ADDRESS_STREET_ADDRESS, getStreetAddress());
		JSONUtils.value(handler, CLAIM_ADDRESS_LOCALITY, getLocality());
		JSONUtils.value(handler, CLAIM_ADDRESS_REGION, getRegion());
		JSONUtils.value(handler, CLAIM_ADDRESS_POSTAL_CODE, getPostalCode());
		JSONUtils.value(handler, CLAIM_ADDRESS_COUNTRY, getCountry());
		
		handler.endObject();
	}

	/**
	 * Each call returns a fresh Handler with its own nesting count, bound to this instance, so
	 * parsing fills this object's fields in place; fields absent from the input keep their earlier
	 * values.
	 */
	@Override
	public JSONHandler getHandler()
	{
		return new Handler();
	}
	
	/**
	 * Folds the same six fields that equals compares, in a fixed order starting from 0, so objects
	 * that compare equal hash alike.
	 */
	@Override
	public int hashCode()
	{
		int hashCode = 0;
		
		hashCode = HashCodeUtil.hash(hashCode, getFormatted());
		hashCode = HashCodeUtil.hash(hashCode, getStreetAddress());
		hashCode = HashCodeUtil.hash(hashCode, getLocality());
		hashCode = HashCodeUtil.hash(hashCode, getRegion());
		hashCode = HashCodeUtil.hash(hashCode, getPostalCode());
		hashCode = HashCodeUtil.hash(hashCode, getCountry());
		
		return hashCode;
	}
	
	/**
	 * Compares field by field with StringUtil.areReferencesEqual; an instance of a subclass also
	 * passes the instanceof test.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		} else if (o instanceof AddressValue)
		{
			return
				StringUtil.areReferencesEqual(getFormatted(), ((AddressValue)o).getFormatted()) &&
				StringUtil.areReferencesEqual(getStreetAddress(), ((AddressValue)o).getStreetAddress()) &&
				StringUtil.areReferencesEqual(getLocality(), ((AddressValue)o).getLocality()) &&
				StringUtil.areReferencesEqual(getRegion(), ((AddressValue)o).getRegion()) &&
				StringUtil.areReferencesEqual(getPostalCode(), ((AddressValue)o).getPostalCode()) &&
				StringUtil.areReferencesEqual(getCountry(), ((AddressValue)o).getCountry())
				;
		}
		return false;
	}
	
	/**
	 * Writes a header line at the given indent, then each field one level deeper through
	 * StringUtil.toString, and returns the same builder for chaining.
	 */
	@Override
	public StringBuilder buildString(StringBuilder toAppendTo, int indent)
	{
		toAppendTo.append(StringUtil.getSpaces(indent))
			.append(CLAIM_ADDRESS)
			.append(":\n")
			;
		StringUtil.toString(toAppendTo, CLAIM_ADDRESS_FORMATTED, getFormatted(), indent + 1);
		StringUtil.toString(toAppendTo, CLAIM_ADDRESS_STREET_ADDRESS, getStreetAddress(), indent + 1);
		StringUtil.toString(toAppendTo, CLAIM_ADDRESS_LOCALITY, getLocality(), indent + 1);
		StringUtil.toString(toAppendTo, CLAIM_ADDRESS_REGION, getRegion(), indent + 1);
		StringUtil.toString(toAppendTo, CLAIM_ADDRESS_POSTAL_CODE, getPostalCode(), indent + 1);
		StringUtil.toString(toAppendTo, CLAIM_ADDRESS_COUNTRY, getCountry(), indent + 1);
		
		return toAppendTo;
	}
	
	/**
	 * Final, so subclasses can change the text only through buildString.
	 */
	@Override
	public final String toString()
	{
		return buildString(new StringBuilder(), 0).toString();
	}
	
	/**
	 * Non-static inner class, so its setter calls write into the AddressValue that created it.
	 * m_level counts open objects and arrays, and the address must be one flat object at level 1;
	 * m_name holds the key whose value comes next.
	 */
	protected class Handler
		implements JSONHandler
	{
		private int m_level = 0;
		private String m_name;
		
		@Override
		public JSONHandler startObject() throws IOException
		{
			// The address object itself takes the level from 0 to 1; any object inside it reaches
			// 2 and is rejected.
			++m_level;
			if (m_level > 1)
			{
				throw new ParsingValidationException(new JWInvalidFieldValueException(CLAIM_ADDRESS, "nested object"));
			}
			return this;
		}

		@Override
		public JSONHandler endObject() throws IOException
		{
			--m_level;
			return this;
		}

		@Override
		public JSONHandler startArray() throws IOException
		{
			// An array given as the whole value lands at level 1, and one inside the object lands
			// at level 2 or more, so both are rejected, each with its own message.
			++m_level;
			if (m_level == 1)
			{
				throw new ParsingValidationException(new JWInvalidFieldValueException(CLAIM_ADDRESS, "value must be object"));
			} else if (m_level > 1)
			{
				throw new ParsingValidationException(new JWInvalidFieldValueException(CLAIM_ADDRESS, "nested array"));
			}
			return this;
		}

		@Override
		public JSONHandler endArray() throws IOException
		{
			--m_level;
			return this;
		}

		@Override
		public JSONHandler name(String name) throws IOException
		{
			// Names are accepted only directly inside the address object.
			if (m_level == 1)
			{
				m_name = name;
			} else
			{
				throw new ParsingValidationException(new JWInvalidFieldValueException(CLAIM_ADDRESS, "invalid name: " + name));
			}
			
			return this;
		}

		@Override
		public JSONHandler stringValue(String value) throws IOException
		{
			// A string with no pending name, such as a bare string given instead of an object, is
			// rejected.
			if ( (m_level == 1) && (m_name != null) )
			{
				// Keys not listed here are accepted and dropped, since the switch has no default.
				switch (m_name)
				{
					case CLAIM_ADDRESS_FORMATTED : setFormatted(value); break;
					case CLAIM_ADDRESS_STREET_ADDRESS : setStreetAddress(value); break;
					case CLAIM_ADDRESS_LOCALITY : setLocality(value); break;
					case CLAIM_ADDRESS_REGION : setRegion(value); break;
					case CLAIM_ADDRESS_POSTAL_CODE : setPostalCode(value); break;
					case CLAIM_ADDRESS_COUNTRY : setCountry(value); break;
				}
				// Cleared so that the next value must be preceded by its own name.
				m_name = null;
				return this;
			} else
			{
				throw new ParsingValidationException(new JWInvalidFieldValueException(CLAIM_ADDRESS, "value must be an object"));
			}
		}

		@Override
		public JSONHandler stringValue(char[] chars) throws IOException
		{
			return stringValue(new String(chars));
		}

		@Override
		public JSONHandler numberValue(String value) throws IOException
		{
			// A number after a name is accepted but stored nowhere, since every address field is a
			// string; only a number without a pending name is an error.
			if (m_name == null)
			{
				throw new ParsingValidationException(new JWInvalidFieldValueException(CLAIM_ADDRESS, "value must be an object"));
			}
			m_name = null;
			return this;
		}

		@Override
		public JSONHandler booleanValue(boolean value) throws IOException
		{
			// Same rule as numberValue: after a name the boolean is discarded, and without one it
			// is an error.
			if (m_name == null)
			{
				throw new ParsingValidationException(new JWInvalidFieldValueException(CLAIM_ADDRESS, "value must be an object"));
			}
			m_name = null;
			return this;
		}

		@Override
		public JSONHandler nullValue() throws IOException
		{
			// A null after a name leaves that field unchanged.
			if (m_name == null)
			{
				throw new ParsingValidationException(new JWInvalidFieldValueException(CLAIM_ADDRESS, "value must be an object"));
			}
			return this;
		}
	}
}
