package internal.atlaslite.jcce.uri;

import internal.atlaslite.jcce.collections.SensitiveValuesMap;
import internal.atlaslite.jcce.interfaces.security.HasLogString;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.RandomUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A query component in a URI reference with uses "x-www-form-urlencoded"
 * format to encode '?', '=', '+', '&' and literal white space characters.
 * Basically that means 0-9, A-Z, a-z, '_', '-' and '*' do not need to be
 * encoded with percent-encoding (but can be), and ' ' is encode as '+'. This
 * class is meant to be used when a query is actually a list of name-value pairs
 * that have been encoded in this way. If that's not the case consider using
 * {@link Query}.
 */
public class FormQuery extends Query implements HasLogString
{
	/**
	 * A {@link PercentCodex codex} implementation for "x-www-form-urlencoded"
	 * percent-encoding that reserves '?', '=', '+' and '&' for special handling
	 * and does not percent-encode '_', '-' and '*'. Note that white space will
	 * NOT be percent-encoded but will be converted into '+' characters.
	 */
	public static final PercentCodex FORM_QUERY_CODEX = new FormQueryCodex();

	/**
	 * The form query "reserved" table. ' ' is reserved, but the codex converts
	 * it to a '+' character instead of percent-encoding it. (Note that '+' will
	 * always be interpreted as a ' ' on parsing of query string.)
	 *
	 * NOTE that SET Characters in the TABLE indicate reserved characters,
	 * which should be percent-encoded.
	 */
	static final boolean[] TABLE = new boolean[ 128 ];
	static
	{
		Arrays.fill( TABLE, true );
		// Unreserved Characters. 0-9, a-z, A-Z never reserved.
		TABLE['*'] = false;
		TABLE['-'] = false;
		for( int i = '0'; i <= '9'; i++ )
			TABLE[i] = false;
		for( int i = 'A'; i <= 'Z'; i++ )
			TABLE[i] = false;
		TABLE['_'] = false;
		for( int i = 'a'; i <= 'z'; i++ )
			TABLE[i] = false;
	}

	/**
	 * Caches query values as returned by {@link #items()}.
	 */
	private SensitiveValuesMap<String, Collection<String>> m_values;

	/**
	 * Stores parsed query components.
	 */
	private List<Component> m_components;

	/**
	 * A list of names that can be maintains that indicate items in form queries
	 * that should be considered sensitive.
	 */
	private Collection<String> m_sensitiveNames;

	/**
	 * Constructs a new instance of FormQuery with no query string.
	 */
	public FormQuery()
	{
	}

	/**
	 * Constructs a new instance of FormQuery with the specified query string.
	 * 
	 * @param query
	 *            The query string, may be null.
	 */
	public FormQuery( final String query )
	{
		set( query );
	}

	/**
	 * Copy constructor. Constructs a new instance of FormQuery with the same
	 * underlying state as the FormQuery provided.
	 * 
	 * @param query
	 *            Must not be null.
	 */
	public FormQuery( final FormQuery query )
	{
		super( query );
		if( query.m_sensitiveNames != null )
			m_sensitiveNames = new HashSet<String>( query.m_sensitiveNames );
		// The source's components are taken over as they are, in order and with their sensitive
		// flags, next to the raw string the parent copied; items with an empty name are kept.
		if( !query.isEmpty() )
			m_components = new ArrayList<Component>( query.m_components );
	}

	protected boolean isSensitiveName( final String name )
	{
		return m_sensitiveNames == null ? false : m_sensitiveNames.contains( name );
	}

	/**
	 * Overridden to handle case where subclass caches query component objects.
	 */
	@Override
	public boolean isEmpty()
	{
		// Empty only when the parent is empty and no items are held; items set without a raw
		// string still count as content.
		return super.isEmpty() && CollectionUtil.isEmpty( m_components );
	}

	/**
	 * Gets all query items, each with its list of values.
	 *
	 * @return A map of item names to their values. Never null but may be
	 *         empty. If a query item has no value, its value is null.
	 */
	public Map<String, Collection<String>> items()
	{
		if( isEmpty() )
			return Collections.emptyMap();

		if( m_values == null )
		{
			// Built lazily in insertion order; every setItem and addItem resets it to null so the
			// cache never falls out of step with m_components.
			m_values = new SensitiveValuesMap<String, Collection<String>>( new LinkedHashMap<String, Collection<String>>() );
			final Iterator<Component> comps = m_components.iterator();
			while( comps.hasNext() )
			{
				final Component comp = comps.next();
				Collection<String> value_list = m_values.get( comp.getPair()[0] );
				if( value_list == null )
				{
					value_list = new ArrayList<String>( 2 );
					m_values.put( comp.getPair()[0], value_list, comp.isSensitive() );
				}
				// A value-less item puts a null into its list, so an item like "a" is returned as
				// a list holding one null.
				value_list.add( comp.getPair()[1] );
			}
		}
		return m_values;
	}

	/**
	 * Same as {@link #items()}.
	 */
	public Map<String, Collection<String>> getItems()
	{
		return items();
	}

	/**
	 * Checks if a query item with the given name exists.
	 */
	public boolean itemExists( final String name )
	{
		if( name == null )
			return false;

		return items().containsKey( name );
	}

	/**
	 * Gets all values for a query item.
	 *
	 * @param name
	 *            The item name, must be non-null and non-empty.
	 *
	 * @return A Collections of values for named item, never null but may be
	 *         empty.
	 */
	public Collection<String> getItem( final String name )
	{
		final Collection<String> values = items().get( name );
		// A list holding only null is still non-empty and is returned; only a missing name gives
		// an empty list.
		return !CollectionUtil.isEmpty( values )
				? Collections.unmodifiableCollection( values )
				: Collections.<String>emptyList();
	}

	/**
	 * Sets a query item by name.
	 *
	 * @param name
	 *            The item name, must not be null or empty.
	 * @param values
	 *            Set of Values, may be null. Values must not be null.
	 */
	public void setItem( final String name, final String... values )
	{
		setItem( name, false, values );
	}

	/**
	 * Sets a query item by name.
	 *
	 * @param name
	 *            The item name, must not be null or empty.
	 * @param sensitive
	 *            If this name/value pair should be considered sensitive.
	 * @param values
	 *            Set of Values, may be null. Values must not be null.
	 */
	public void setItem( final String name, final boolean sensitive, final String... values )
	{
		if( !StringUtil.isDefined( name ) )
			throw new IllegalArgumentException( "Query item name must not be null or empty." );

		// A name added with addSensitiveName is marked sensitive even when the caller passes
		// false; once true, the flag cannot be lowered here.
		final boolean secure = sensitive | isSensitiveName( name );

		// Clear raw query and cached item Collection if set items, since we
		// use the underlying query components now:
		setRaw( null );
		m_values = null;
		if( m_components == null )
			m_components = new ArrayList<Component>();
		else
		{
			// Removes every earlier component with this name, then appends the new ones at the
			// end, so setting a name moves it behind items that were added after it.
			final Iterator<Component> comps = m_components.iterator();
			while( comps.hasNext() )
			{
				if( name.equals( comps.next().getPair()[0] ) )
					comps.remove();
			}
		}
		if( !ArrayUtil.isEmpty( values ) )
		{
			for( final String value : values )
				m_components.add( new Component( new String[] { name, value }, secure ) );
		}
		else
			m_components.add( new Component( new String[] { name, null }, secure ) );
	}

	/**
	 * Adds a query item by name.
	 *
	 * @param name
	 *            The item name, must not be null or empty.
	 * @param values
	 *            Set of Values, may be null. Values must not be null.
	 */
	public void addItem( final String name, final String... values )
	{
		addItem( name, false, values );
	}

	/**
	 * Adds a query item by name.
	 *
	 * @param name
	 *            The item name, must not be null or empty.
	 * @param sensitive
	 *            If this name/value pair should be considered sensitive.
	 * @param values
	 *            Set of Values, may be null. Values must not be null.
	 */
	public void addItem( final String name, final boolean sensitive, final String... values )
	{
		if( !StringUtil.isDefined( name ) )
			throw new IllegalArgumentException( "Query item name must not be null or empty." );

		final boolean secure = sensitive | isSensitiveName( name );

		// Clear raw query and cached item Collection if set items, since we
		// use the underlying query components now:
		setRaw( null );
		m_values = null;
		if( m_components == null )
			m_components = new ArrayList<Component>();
		if( !ArrayUtil.isEmpty( values ) )
		{
			for( final String value : values )
				m_components.add( new Component( new String[] { name, value }, secure ) );
		}
		else
		{
			// With no values, a value-less item is added only when the name does not already have
			// one, so repeated calls leave a single value-less entry.
			for( final Component comp : m_components )
			{
				if( name.equals( comp.getPair()[0] ) && comp.getPair()[1] == null )
					return;
			}
			m_components.add( new Component( new String[] { name, null }, secure ) );
		}
	}

	/**
	 * Sets a query item by name.
	 *
	 * @param name
	 *            The item name, must not be null or empty.
	 * @param values
	 *            List of Values, may be null or empty. Values must not be null.
	 */
	public void setItem( final String name, final Collection<? extends String> values )
	{
		setItem( name, values, false );
	}

	/**
	 * Sets a query item by name.
	 *
	 * @param name
	 *            The item name, must not be null or empty.
	 * @param values
	 *            List of Values, may be null or empty. Values must not be null.
	 * @param sensitive
	 *            If this name/value pair should be considered sensitive.
	 */
	public void setItem( final String name, final Collection<? extends String> values, final boolean sensitive )
	{
		// An empty or null collection becomes an empty array, which leaves one value-less item
		// under the name.
		if( !CollectionUtil.isEmpty( values ) )
			setItem( name, sensitive, values.toArray( new String[values.size()] ) );
		else
			setItem( name, sensitive, new String[] {} );
	}

	/**
	 * Adds a query item by name.
	 *
	 * @param name
	 *            The item name, must not be null or empty.
	 * @param values
	 *            List of Values, may be null or empty. Values must not be null. *
	 */
	public void addItem( final String name, final Collection<? extends String> values )
	{
		addItem( name, values, false );
	}

	/**
	 * Adds a query item by name.
	 *
	 * @param name
	 *            The item name, must not be null or empty.
	 * @param values
	 *            List of Values, may be null or empty. Values must not be null.
	 *
	 * @param sensitive
	 *            If this name/value pair should be considered sensitive.
	 */
	public void addItem( final String name, final Collection<? extends String> values, final boolean sensitive )
	{
		if( !CollectionUtil.isEmpty( values ) )
			addItem( name, sensitive, values.toArray( new String[values.size()] ) );
		else
			addItem( name, sensitive, new String[] {} );
	}

	/**
	 * Sets a query item by name.
	 *
	 * @param name
	 *            The item name, must not be null or empty.
	 * @param values
	 *            List of Values, may be null or empty. Values must not be null.
	 */
	public void setItem( final String name, final Iterable<? extends String> values )
	{
		setItem( name, values, false );
	}

	/**
	 * Sets a query item by name.
	 *
	 * @param name
	 *            The item name, must not be null or empty.
	 * @param values
	 *            List of Values, may be null or empty. Values must not be null.
	 *
	 * @param sensitive
	 *            If this name/value pair should be considered sensitive.
	 */
	public void setItem( final String name, final Iterable<? extends String> values, final boolean sensitive )
	{
		if( values != null )
		{
			final List<String> list = new ArrayList<String>();
			for( final String value : values )
				list.add( value );

			setItem( name, list, sensitive );
		}
		else
			setItem( name, sensitive, new String[] {} );
	}

	/**
	 * Adds a query item by name.
	 *
	 * @param name
	 *            The item name, must not be null or empty.
	 * @param values
	 *            List of Values, may be null or empty. Values must not be null. *
	 */
	public void addItem( final String name, final Iterable<? extends String> values )
	{
		addItem( name, values, false );
	}

	/**
	 * Adds a query item by name, skipping null or empty values.
	 *
	 * @param name
	 *            The item name.
	 * @param values
	 *            List of Values, may be null or empty.
	 * @param sensitive
	 *            If this name/value pair should be considered sensitive.
	 */
	public void addItem( final String name, final Iterable<? extends String> values, final boolean sensitive )
	{
		final boolean secure = sensitive | isSensitiveName( name );

		if( values != null )
		{
			final List<String> list = new ArrayList<String>();
			for( final String value : values )
			{
				// Skips null and empty strings; if nothing is left, a single value-less item is
				// added instead.
				if( StringUtil.isDefined( value ) )
					list.add( value );
			}

			if( !CollectionUtil.isEmpty( list ) )
				addItem( name, list, secure );
			else
				addItem( name, secure, new String[] {} );
		}
		else
			addItem( name, secure, new String[] {} );
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode()
	{
		return HashCodeUtil.hash( 0, m_components );
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals( final Object o )
	{
		if( this == o )
			return true;
		else if( o instanceof FormQuery )
			return CollectionUtil.equals( m_components, ( (FormQuery)o ).m_components );
		else
			return false;
	}

	/**
	 * Overridden to cover subclass features.
	 */
	@Override
	public String toString()
	{
		// A raw string given to set() is returned as is; items are re-encoded only after they have
		// been changed.
		if( getRaw() != null )
			return getRaw();
		final StringBuilder buffer = new StringBuilder();
		if( !CollectionUtil.isEmpty( m_components ) )
		{
			boolean first = true;
			for( final Component comp : m_components )
			{
				if( !first )
					buffer.append( '&' );
				buffer.append( encode( comp.getPair()[0] ) );
				if( comp.getPair()[1] != null )
				{
					buffer.append( '=' );
					buffer.append( encode( comp.getPair()[1] ) );
				}
				first = false;
			}
		}
		return postEncode( buffer.toString() );
	}

	@Override
	public String toLogString()
	{
		final StringBuilder buffer = new StringBuilder();
		if( !CollectionUtil.isEmpty( m_components ) )
		{
			boolean first = true;
			for( final Component comp : m_components )
			{
				if( !first )
					buffer.append( '&' );
				buffer.append( encode( comp.getPair()[0] ) );
				if( comp.getPair()[1] != null )
				{
					buffer.append( '=' );
					// Sensitive values are passed to displaySensitive in place of being
					// percent-encoded, so this output should not be parsed back into a query.
					if( comp.isSensitive() )
						buffer.append( StringUtil.displaySensitive( comp.getPair()[1] ) );
					else
						buffer.append( encode( comp.getPair()[1] ) );
				}
				first = false;
			}
		}
		return postEncode( buffer.toString() );
	}

	/**
	 * @see internal.atlaslite.jcce.uri.UriComponent#copyOf()
	 */
	@Override
	public UriComponent copyOf()
	{
		return new FormQuery( this );
	}

	public void addSensitiveName( final String name )
	{
		if( StringUtil.isDefined( name ) )
		{
			if( m_sensitiveNames == null )
				m_sensitiveNames = new HashSet<String>();

			m_sensitiveNames.add( name );
		}
	}

	/**
	 * Helper method to do the {@code CharSequence} based percent (form query) encoding.
	 *
	 * @param s
	 *            Must be non-null and non-empty.
	 *
	 * @return A new string with any reserved/non-unreserved characters
	 *         percent-encoded.
	 */
	public static CharSequence encode( final String s )
	{
		return FORM_QUERY_CODEX.encode( s );
	}

	/**
	 * Helper method to do the {@code CharSequence} based percent (form query) encoding.
	 *
	 * @param s
	 *            Must be non-null and non-empty.
	 *
	 * @return A new string with any reserved/non-unreserved characters
	 *         percent-encoded.
	 */
	public static CharSequence encode( final CharSequence s )
	{
		return FORM_QUERY_CODEX.encode( s );
	}

	/**
	 * Helper method to do memory nulling form query percent-encoding of a character array.
	 * This is meant for sensitive data. Even if its symbol-table-friendly.
	 * 
	 *
	 * @param chars
	 *            The character array to percent-encode. Must not be null or empty.
	 * @return The resulting character array. Will not be the same instance as the original if changes were made.
	 */
	public static char[] encode( final char[] chars )
	{
		return ((FormQueryCodex)FORM_QUERY_CODEX).encode( chars );
	}
	

	/**
	 * Helper method to do the stream (form query**) percent-encoding.
	 *
	 * @param where
	 *            Where to write percent-encoded data.
	 *
	 * @param s
	 *            The string data to write.
	 *
	 * @param encode_query_specific
	 *            If “extra” query-specific characters (e.g. white-space,
	 *            newlines) should be query-specific encoded. NOTE that these are
	 *            NOT URI encoded (with '%').
	 *
	 * @throws IOException
	 *             If the underlying stream throws while writing to.
	 */
	public static void encode( final OutputStream where, final CharSequence s, final boolean encode_query_specific ) throws IOException
	{
		((FormQueryCodex)FORM_QUERY_CODEX).encode( where, s, encode_query_specific );
	}

	/**
	 * Helper method to do the {@code char[]} based stream **query percent-encoding of a character array.
	 *
	 * @param where
	 *            Where to write percent-encoded data.
	 *
	 * @param chars
	 *            The string data to write.
	 *
	 * @param encode_query_specific
	 *            If “extra” query-specific characters (e.g. white-space,
	 *            newlines) should be query-specific encoded. NOTE that these are
	 *            NOT URI encoded (with '%').
	 *
	 * @throws IOException
	 *             If the underlying stream throws while writing to.
	 */
	public static void encode( final OutputStream where, final char[] chars, final boolean encode_query_specific ) throws IOException
	{
		((FormQueryCodex)FORM_QUERY_CODEX).encode( where, chars, encode_query_specific );
	}

	/**
	 * Helper method to do percent-decoding, that will also decode '+' characters as ' '.
	 *
	 * @param s
	 *            Must be percent-encoded. Must not be null.
	 *
	 * @return A new string with any percent-encoded data decoded back into
	 *         whatever charset used.
	 */
	public static String decode( final String s )
	{
		// Turns '+' into ' ' before percent-decoding, so a literal plus must arrive as "%2B" to
		// survive.
		return PercentCodex.decode( s.replace( '+', ' ' ) );
	}
	

	/**
	 * Helper method to do memory nulling percent decoding of a character array.
	 * This is meant for sensitive data. Even if its symbol-table-friendly.
	 * 
	 *
	 * @param chars
	 *            The character array to percent-decode.
	 * @return The resulting character array. Will be the same instance but with at least some values as null if changed.
	 */
	public static char[] decode( char[] chars )
	{
		if( !ArrayUtil.isEmpty( chars ) )
		{
			char[] work = null;
			for( int i = 0; i < chars.length; ++i ) {
				if( chars[i] == '+' )
				{
					// Copies on the first '+' only, so an array with no '+' is handed to
					// PercentCodex.decode unchanged; the copy is cleared afterwards because it
					// holds the plain text.
					work = Arrays.copyOf( chars, chars.length );
					for( int j = i; j<work.length; ++j ) {
						if( work[j]  == '+')
							work[j] = ' ';
					}
					chars = work;
					break;
				}
			}
			// Decodes either the caller's array or the '+'-replaced copy, depending on whether a
			// '+' was found.
			chars = PercentCodex.decode( chars );
			if( work != null )
				ArrayUtil.secureClear( work );			
		}
		return chars;
	}

	/**
	 * Helper method to get a decoding **query input stream from a raw source.
	 *
	 * @param rawin
	 *            The source. Must not be null.
	 *
	 * @return A decoding input stream.
	 */
	public static InputStream getDecodingInputStream( final InputStream rawin )
	{
		return PercentCodex.getDecodingInputStream( rawin, true );
	}

	/**
	 * Splits a raw query component into a decoded name-value pair and adds it.
	 */
	private void addItem( final String component, final boolean sensitive )
	{
		String value = null;
		int idx = component.indexOf( '=' );
		String name;
		if( idx != -1 )
		{
			// Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c"; with no '='
			// the value stays null.
			name = FormQuery.decode( component.substring( 0, idx ) );
			value = FormQuery.decode( component.substring( idx + 1 ) );
		}
		else
			name = FormQuery.decode( component );
		if( m_components == null )
			m_components =new ArrayList<Component>();
		final boolean sensitive_test = sensitive | isSensitiveName( name );
		m_components.add( new Component( new String[] { name, value }, sensitive_test ) );

	}

	/** {@inheritDoc} */
	@Override
	protected void parse( final String query )
	{
		m_values = null;
		if( !StringUtil.isDefined( query ) )
		{
			// A null or empty query leaves no components, so isEmpty() then depends on the parent
			// alone.
			m_components = null;
			return;
		}

		m_components = new ArrayList<Component>();
		int start = 0;
		int found = 0;
		// Each pass splits at the next '&' and only looks for ';' once no '&' remains, so
		// "a=1;b=2&c=3" first yields "a=1;b=2" as a single component; an empty piece such as the
		// one in "a&&b" is added as an item whose name is empty.
		while( start < query.length() && ( ( found = query.indexOf( '&', start ) ) != -1
				|| ( found = query.indexOf( ';', start ) ) != -1 ) )
		{
			final String component = query.substring( start, found );
			start = found + 1;
			addItem( component, false );
		}
		// Picks up the text after the last separator; a trailing '&' leaves start equal to the
		// length, so no empty item is added at the end.
		if( start < query.length() )
		{
			final String component = query.substring( start );
			addItem( component, false );
		}

	}

	private static class FormQueryCodex extends PercentCodex
	{
		@Override
		public String encode( final CharSequence s )
		{
			final byte[] work = new byte[6];
			// XXX Virtually impossible that query/fragment will contain
			// characters outside Java/Unicode BMP, but we handle that ASCII is
			// preferred for URI/IRI...
			final StringBuilder sb = new StringBuilder();
			for( int i = 0; i < s.length(); ++i )
			{
				final char c = s.charAt( i );
				if( c < 128 )
				{
					if( c == ' ' )
						sb.append( '+' );
					else if( FormQuery.TABLE[c] )
						encode( sb, c, work );
					else
						sb.append( c );
				}
				else if( c >= 0xD800 && c <= 0xDBFF && i + 1 < s.length() ) // High surrogates
				{
					final char c2 = s.charAt( i + 1 );
					if( c2 >= 0xDC00 && c2 <= 0xDFFF ) // Low surrogates
					{
						++i; // SIGH: consume another character.
						// Takes the high ten bits from the high surrogate; for example 0xD83D
						// gives 0x3D << 10 = 0xF400, and with low surrogate 0xDE00 giving 0x200
						// the code point is 0x10000 + 0xF400 + 0x200 = 0x1F600.
						final int u_s = ( c & ~0xD800 ) << 10;
						final int l_s = c2 & ~0xDC00;
						encode( sb, 0x10000 + u_s + l_s, work );
					}
					else
						encode( sb, c, work );
				}
				else
					encode( sb, c, work );
			}
			return sb.toString();
		}

		/**
		 * Helper method to do memory nulling percent-encoding of a character array.
		 * This is meant for sensitive data. Even if its symbol-table-friendly.
		 * 
		 *
		 * @param chars
		 *            The character array to percent-encode. Must not be null or empty.
		 * @return The resulting character array. Will not be the same instance as the original if changes were made.
		 */
		public char[] encode( final char[] chars )
		{
			final byte[] work = new byte[6];
			// XXX Virtually impossible that query/fragment will contain
			// characters outside Java/Unicode BMP, but we handle that ASCII is
			// preferred for URI/IRI...
			final StringBuilder b = new StringBuilder();
			for( int i = 0; i < chars.length; ++i )
			{
				final char c = chars[i];
				if( c < 128 )
				{
					if( c == ' ' )
						b.append( '+' );
					else if( FormQuery.TABLE[c] )
						encode( b, c, work );
					else
						b.append( c );
				}
				else if( c >= 0xD800 && c <= 0xDBFF && i + 1 < chars.length ) // High surrogates
				{
					final char c2 = chars[i + 1];
					if( c2 >= 0xDC00 && c2 <= 0xDFFF ) // Low surrogates
					{
						++i; // SIGH: consume another character.
						final int u_s = ( c & ~0xD800 ) << 10;
						final int l_s = c2 & ~0xDC00;
						encode( b, 0x10000 + u_s + l_s, work );
					}
					else
						encode( b, c, work );
				}
				else
					encode( b, c, work );
			}
			char[] encoded = new char[b.length()];
			b.getChars( 0, b.length(), encoded, 0 );
			
			// Overwrites the builder's characters with zero, then 0xFFFF, then random values so
			// the encoded text does not stay readable in the builder's buffer; the returned array
			// is a separate copy made just before.
			char[] randoms = new char[b.length()];
			RandomUtil.fillWithRandom( randoms, false );
			for( int i = 0; i<b.length(); ++i )
			{
				b.setCharAt( i, '\0' );
				b.setCharAt( i, '\uffff' );
				b.setCharAt( i, randoms[i] );
			}
			return  encoded;
		}

		@Override
		public void encode( final OutputStream where, final CharSequence s, final boolean encode_query_specific )
				throws IOException
		{
			final byte[] work = new byte[6]; // Maximum slices for UTF-8 Codepoints
			for( int i = 0; i < s.length(); ++i )
			{
				final char c = s.charAt( i );
				if( encode_query_specific )
				{
					if( c == ' ' )
					{
						where.write( '+' );
						continue;
					}
					else if( c == '\n' )
					{
						// A lone '\n' is written as the encoded pair CR LF, so line breaks always
						// leave as CRLF; a '\r' with no following '\n' falls through to the table
						// and is percent-encoded alone.
						encode( where, 0x0D, work );
						encode( where, 0x0A, work );
						continue;
					}
					else if( c == '\r' && i + 1 < s.length() && s.charAt( i + 1 ) == '\n' )
					{
						encode( where, 0x0D, work );
						encode( where, 0x0A, work );
						++i;
						continue;
					}
				}
				if( c < 128 )
				{
					// Reserved ASCII is percent-encoded; when encode_query_specific is false a
					// space also ends up here and is percent-encoded rather than turned into '+'.
					if( FormQuery.TABLE[c] )
						encode( where, c, work );
					else
						where.write( c );
				}
				else if( c >= 0xD800 && c <= 0xDBFF && i + 1 < s.length() ) // High surrogates
				{
					final char c2 = s.charAt( i + 1 );
					if( c2 >= 0xDC00 && c2 <= 0xDFFF ) // Low surrogates
					{
						++i; // SIGH: consume another character.
						final int u_s = ( c & ~0xD800 ) << 10;
						final int l_s = c2 & ~0xDC00;
						encode( where, 0x10000 + u_s + l_s, work );
					}
					else
						encode( where, c, work );
				}
				else
					encode( where, c, work );
			}

		}
		
		
		public void encode( final OutputStream where, final char[] chars, final boolean encode_query_specific )
				throws IOException
		{
			final byte[] work = new byte[6];
			for( int i = 0; i < chars.length; ++i )
			{
				final char c = chars[i];
				if( encode_query_specific )
				{
					if( c == ' ' )
					{
						where.write( '+' );
						continue;
					}
					else if( c == '\n' )
					{
						encode( where, 0x0D, work );
						encode( where, 0x0A, work );
						continue;
					}
					else if( c == '\r' && i + 1 < chars.length && chars[i + 1] == '\n' )
					{
						encode( where, 0x0D, work );
						encode( where, 0x0A, work );
						++i;
						continue;
					}
				}
				if( c < 128 )
				{
					if( FormQuery.TABLE[c] )
						encode( where, c, work );
					else
						where.write( c );
				}
				else if( c >= 0xD800 && c <= 0xDBFF && i + 1 < chars.length ) // High surrogates
				{
					final char c2 = chars[i + 1];
					if( c2 >= 0xDC00 && c2 <= 0xDFFF ) // Low surrogates
					{
						++i; // SIGH: consume another character.
						final int u_s = ( c & ~0xD800 ) << 10;
						final int l_s = c2 & ~0xDC00;
						encode( where, 0x10000 + u_s + l_s, work );
					}
					else
						encode( where, c, work );
				}
				else
					encode( where, c, work );
			}

		}
	}

	private static class Component
	{
		private final String[] m_pair;
		private final boolean m_sensitive;

		Component( final String[] pair, final boolean sensitive )
		{
			m_pair = pair;
			m_sensitive = sensitive;
		}

		public String[] getPair()
		{
			return m_pair;
		}

		public boolean isSensitive()
		{
			return m_sensitive;
		}

	}

}
