package internal.atlaslite.jcce.uri;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A generic URI reference (RFC 3986): scheme, user info, host, port, path, query and fragment.
 * It parses a URI string into its components and builds a URI string from them.
 *
 * The user info, host, path segments and fragment are returned decoded, the query as
 * x-www-form-urlencoded items ({@link FormQuery}). A parsed component that is not changed
 * afterwards is written back with its original text. An IPv6 host keeps its brackets, as in
 * "[::1]"; a port of 0 means there is none.
 */
public class GenericURI implements UriDeconstructor, UriConstructor
{
    /**
     * A registered host name leaves unreserved characters and sub-delims unescaped.
     */
    private static final PercentCodex HOST_CODEX = new PercentCodex( null, "!$&'()*+,;=" );

    /**
     * User info leaves unreserved characters, sub-delims and ':' unescaped.
     */
    private static final PercentCodex USERINFO_CODEX = new PercentCodex( null, "!$&'()*+,;=:" );

    private String m_scheme;

    /**
     * The user info as parsed, still percent-encoded.
     */
    private String m_rawUserInfo;

    /**
     * The decoded host.
     */
    private String m_host;

    /**
     * The host as parsed, or null once the host is set; it is written out instead of encoding
     * m_host again.
     */
    private String m_rawHost;

    private int m_port;

    private Path m_path;

    private FormQuery m_query;

    private Fragment m_fragment;

    /**
     * Constructs an empty URI.
     */
    public GenericURI()
    {
    }

    /**
     * Constructs a URI by parsing the given URI reference. Parsing is lenient: text that does not
     * fit a component's syntax is kept rather than rejected; a port that is not a number stays
     * part of the host.
     *
     * @param uri
     *            The URI reference; null gives an empty URI.
     */
    public GenericURI( final String uri )
    {
        if( uri != null )
            parse( uri );
    }

    /**
     * Copy constructor. The new instance is a deep copy of the given one.
     *
     * @param uri
     *            Must not be null.
     */
    public GenericURI( final GenericURI uri )
    {
        m_scheme = uri.m_scheme;
        m_rawUserInfo = uri.m_rawUserInfo;
        m_host = uri.m_host;
        m_rawHost = uri.m_rawHost;
        m_port = uri.m_port;
        if( uri.m_path != null )
            m_path = new Path( uri.m_path );
        if( uri.m_query != null )
            m_query = new FormQuery( uri.m_query );
        if( uri.m_fragment != null )
        {
            // The raw text is reparsed when there is one, so the copy writes it out unchanged.
            m_fragment = uri.m_fragment.getRaw() != null
                    ? new Fragment( uri.m_fragment.getRaw() )
                    : new Fragment( uri.m_fragment );
        }
    }

    private void parse( final String uri )
    {
        // RFC 3986, appendix B: scheme ":" "//" authority path "?" query "#" fragment.
        int end = uri.length();
        final int hash = uri.indexOf( '#' );
        if( hash >= 0 )
        {
            m_fragment = new Fragment( uri.substring( hash + 1 ) );
            end = hash;
        }
        final int question = uri.indexOf( '?' );
        if( question >= 0 && question < end )
        {
            m_query = new FormQuery( uri.substring( question + 1, end ) );
            end = question;
        }
        int start = 0;
        final int colon = schemeEnd( uri, end );
        if( colon > 0 )
        {
            m_scheme = uri.substring( 0, colon );
            start = colon + 1;
        }
        if( uri.startsWith( "//", start ) )
        {
            int authorityEnd = uri.indexOf( '/', start + 2 );
            if( authorityEnd < 0 || authorityEnd > end )
                authorityEnd = end;
            parseAuthority( uri.substring( start + 2, authorityEnd ) );
            start = authorityEnd;
        }
        if( start < end )
            m_path = new Path( uri.substring( start, end ) );
    }

    /**
     * Returns the index of the ':' that ends a scheme (ALPHA *( ALPHA / DIGIT / "+" / "-" / "." )),
     * or -1 if the reference does not start with one.
     */
    private static int schemeEnd( final String uri, final int end )
    {
        for( int i = 0; i < end; ++i )
        {
            final char c = uri.charAt( i );
            if( c == ':' )
                return i;
            final boolean alpha = ( c >= 'a' && c <= 'z' ) || ( c >= 'A' && c <= 'Z' );
            if( false == alpha && ( i == 0 || false == ( ( c >= '0' && c <= '9' ) || c == '+' || c == '-' || c == '.' ) ) )
                return -1;
        }
        return -1;
    }

    private void parseAuthority( final String authority )
    {
        String hostPort = authority;
        // The last '@' ends the user info, so an unescaped '@' in a password is tolerated.
        final int at = authority.lastIndexOf( '@' );
        if( at >= 0 )
        {
            m_rawUserInfo = authority.substring( 0, at );
            hostPort = authority.substring( at + 1 );
        }
        int portStart = -1;
        if( hostPort.startsWith( "[" ) )
        {
            final int close = hostPort.indexOf( ']' );
            if( close > 0 && close + 1 < hostPort.length() && hostPort.charAt( close + 1 ) == ':' )
                portStart = close + 1;
        }
        else
            portStart = hostPort.lastIndexOf( ':' );
        String host = hostPort;
        if( portStart >= 0 )
        {
            final String port = hostPort.substring( portStart + 1 );
            if( port.isEmpty() )
                host = hostPort.substring( 0, portStart );
            else if( StringUtil.isNumericPlus( port, null ) )
            {
                try
                {
                    m_port = Integer.parseInt( port );
                    host = hostPort.substring( 0, portStart );
                }
                catch( final NumberFormatException e )
                {
                    // Too large for a port: it stays part of the host, like other non-numbers.
                }
            }
        }
        m_rawHost = host;
        m_host = host.startsWith( "[" ) ? host : PercentCodex.decode( host );
    }

    /**
     * Tests whether the text is an IPv4 address literal ("dotted quad" of four decimal numbers
     * up to 255). No name lookup is done.
     *
     * @param s
     *            The text to test, may be null.
     *
     * @return true if s is an IPv4 address.
     */
    public static boolean isIPv4( final String s )
    {
        if( s == null )
            return false;
        int parts = 0;
        int i = 0;
        while( true )
        {
            int digits = 0;
            int value = 0;
            while( i < s.length() && digits < 4 && s.charAt( i ) >= '0' && s.charAt( i ) <= '9' )
            {
                value = value * 10 + ( s.charAt( i++ ) - '0' );
                ++digits;
            }
            if( digits == 0 || digits > 3 || value > 255 )
                return false;
            ++parts;
            if( i == s.length() )
                return parts == 4;
            if( parts == 4 || s.charAt( i ) != '.' )
                return false;
            ++i;
        }
    }

    /**
     * Tests whether the text is an IPv6 address literal (RFC 3986 IPv6address, with "::" and a
     * trailing IPv4 part allowed), with or without the enclosing brackets of a URI host. No name
     * lookup is done.
     *
     * @param s
     *            The text to test, may be null.
     *
     * @return true if s is an IPv6 address.
     */
    public static boolean isIPv6( final String s )
    {
        if( s == null || s.isEmpty() )
            return false;
        String address = s;
        if( s.charAt( 0 ) == '[' )
        {
            if( s.length() < 2 || s.charAt( s.length() - 1 ) != ']' )
                return false;
            address = s.substring( 1, s.length() - 1 );
        }
        final int compressed = address.indexOf( "::" );
        if( compressed < 0 )
            return countGroups( address, true ) == 8;
        if( address.indexOf( "::", compressed + 1 ) >= 0 )
            return false;
        final int head = countGroups( address.substring( 0, compressed ), false );
        final int tail = countGroups( address.substring( compressed + 2 ), true );
        // "::" stands for at least one group of zeros.
        return head >= 0 && tail >= 0 && head + tail <= 7;
    }

    /**
     * Counts the 16-bit groups in a ':'-separated list of 1 to 4 hex digits each; the last part
     * may be an IPv4 address (two groups) when ipv4Last is set. Returns -1 if the list is not
     * valid, 0 for an empty text.
     */
    private static int countGroups( final String groups, final boolean ipv4Last )
    {
        if( groups.isEmpty() )
            return 0;
        final String[] parts = groups.split( ":", -1 );
        int count = 0;
        for( int i = 0; i < parts.length; ++i )
        {
            final String part = parts[i];
            if( ipv4Last && i == parts.length - 1 && part.indexOf( '.' ) >= 0 )
            {
                if( false == isIPv4( part ) )
                    return -1;
                count += 2;
            }
            else if( part.isEmpty() || part.length() > 4 )
                return -1;
            else
            {
                for( int j = 0; j < part.length(); ++j )
                {
                    if( Character.digit( part.charAt( j ), 16 ) < 0 )
                        return -1;
                }
                ++count;
            }
        }
        return count;
    }

    /**
     * Tests whether the text is an IPv4 or IPv6 address literal (see {@link #isIPv4(String)}
     * and {@link #isIPv6(String)}).
     *
     * @param s
     *            The text to test, may be null.
     *
     * @return true if s is an IP address.
     */
    public static boolean isIP( final String s )
    {
        return isIPv4( s ) || isIPv6( s );
    }

    /**
     * Tests whether a host name, as found in a URI or a cookie domain, is an IP address literal
     * rather than a registered name. An IPv6 host may keep its brackets.
     *
     * @param host
     *            The host to test, may be null.
     *
     * @return true if the host is an IP address.
     */
    public static boolean isHostIP( final String host )
    {
        return isIP( host );
    }

    /** {@inheritDoc} */
    @Override
    public String getScheme()
    {
        return m_scheme;
    }

    /** {@inheritDoc} */
    @Override
    public String getUserInfo()
    {
        return PercentCodex.decode( m_rawUserInfo );
    }

    /** {@inheritDoc} */
    @Override
    public String getHost()
    {
        return m_host;
    }

    /**
     * Returns the port component of this URI.
     *
     * @return The port, or 0 if the URI has none.
     */
    @Override
    public int getPort()
    {
        return m_port;
    }

    /**
     * Returns the decoded path segments; see {@link UriDeconstructor#getPathComponents()}.
     *
     * @return An unmodifiable list of path segments, empty if there is no path.
     */
    @Override
    public List<String> getPathComponents()
    {
        return m_path != null ? m_path.getComponents() : Collections.<String>emptyList();
    }

    /** {@inheritDoc} */
    @Override
    public String getRawPath()
    {
        return m_path == null || m_path.isEmpty() ? null : m_path.toString();
    }

    /**
     * Returns the query items; an item without a value holds a single null value.
     *
     * @return The items in their order in the query, as an unmodifiable map, or an empty map.
     */
    @Override
    public Map<String, Collection<String>> getQueryItems()
    {
        return m_query != null
                ? Collections.unmodifiableMap( m_query.items() )
                : Collections.<String, Collection<String>>emptyMap();
    }

    /** {@inheritDoc} */
    @Override
    public String getRawQuery()
    {
        return m_query != null ? m_query.toString() : null;
    }

    /** {@inheritDoc} */
    @Override
    public Collection<String> getQueryItem( final String itemName )
    {
        return existsQueryItem( itemName ) ? m_query.getItem( itemName.trim() ) : null;
    }

    /** {@inheritDoc} */
    @Override
    public boolean existsQueryItem( final String itemName )
    {
        return itemName != null && m_query != null && m_query.itemExists( itemName.trim() );
    }

    /**
     * Returns the decoded fragment of this URI.
     *
     * @return The fragment or {@code null} if not present.
     */
    @Override
    public String getFragment()
    {
        return m_fragment != null ? m_fragment.getFragment() : null;
    }

    /**
     * Returns the fragment as it appears in the URI text (percent-encoded).
     *
     * @return The raw fragment, or {@code null} if not present.
     */
    public String getRawFragment()
    {
        if( m_fragment == null )
            return null;
        return m_fragment.getRaw() != null ? m_fragment.getRaw() : m_fragment.toString();
    }

    /**
     * Returns the query as it is written into the URI text: its original text while unchanged,
     * otherwise the items x-www-form-urlencoded in their order.
     *
     * @return The encoded query, or {@code null} if not present.
     */
    public String getEncodedQuery()
    {
        return getRawQuery();
    }

    /**
     * Gets the path component.
     *
     * @return The path, or null if none was parsed or created (see {@link #ensurePath()}).
     */
    protected Path getPathImpl()
    {
        return m_path;
    }

    /**
     * Creates an empty path component if there is none.
     */
    public void ensurePath()
    {
        if( m_path == null )
            m_path = new Path();
    }

    /**
     * Sets the scheme component.
     *
     * @param scheme
     *            The scheme, or {@code null} to remove it.
     *
     * @return This URI, for chaining.
     */
    public GenericURI setScheme( final String scheme )
    {
        m_scheme = scheme;
        return this;
    }

    /**
     * Sets the user info component.
     *
     * @param userInfo
     *            The user info (not percent-encoded), or {@code null} to remove it.
     *
     * @return This URI, for chaining.
     */
    public GenericURI setUserInfo( final String userInfo )
    {
        m_rawUserInfo = userInfo != null ? USERINFO_CODEX.encode( userInfo ) : null;
        return this;
    }

    /**
     * Sets the host component.
     *
     * @param host
     *            The host (not percent-encoded), or {@code null} to remove it.
     *
     * @return This URI, for chaining.
     */
    public GenericURI setHost( final String host )
    {
        m_host = host;
        m_rawHost = null;
        return this;
    }

    /**
     * Sets the port component.
     *
     * @param port
     *            The port; zero or less means no port.
     *
     * @return This URI, for chaining.
     */
    public GenericURI setPort( final int port )
    {
        m_port = port;
        return this;
    }

    /**
     * Appends a raw (percent-encoded) path; it is split into components at each slash.
     *
     * @param path
     *            The path to append.
     *
     * @return This URI, for chaining.
     */
    public GenericURI appendPath( final String path )
    {
        ensurePath();
        m_path.append( path );
        return this;
    }

    /**
     * Appends path components, in order.
     *
     * @param pathComponents
     *            The (not percent-encoded) components to append.
     *
     * @return This URI, for chaining.
     */
    public GenericURI appendPath( final List<? extends String> pathComponents )
    {
        ensurePath();
        for( final String component : pathComponents )
            m_path.appendComponent( component );
        return this;
    }

    /**
     * Appends one path component.
     *
     * @param pathComponent
     *            The (not percent-encoded) component to append.
     *
     * @return This URI, for chaining.
     */
    public GenericURI appendPathComponent( final String pathComponent )
    {
        ensurePath();
        m_path.appendComponent( pathComponent );
        return this;
    }

    /**
     * Sets the query component.
     *
     * @param query
     *            The raw (percent-encoded) query, or {@code null} to remove it.
     *
     * @return This URI, for chaining.
     */
    public GenericURI setQuery( final String query )
    {
        m_query = query != null ? new FormQuery( query ) : null;
        return this;
    }

    /**
     * Sets a query item, replacing all earlier values of that name.
     *
     * @param itemName
     *            The item name.
     * @param itemValue
     *            The value, or {@code null} for an item without a value.
     *
     * @return This URI, for chaining.
     */
    public GenericURI setQueryItem( final String itemName, final String itemValue )
    {
        ensureQuery().setItem( itemName, itemValue );
        return this;
    }

    /**
     * Sets a query item to the given values, replacing all earlier values of that name.
     *
     * @param itemName
     *            The item name.
     * @param itemValues
     *            The values, in order.
     *
     * @return This URI, for chaining.
     */
    public GenericURI setQueryItem( final String itemName, final Collection<? extends String> itemValues )
    {
        ensureQuery().setItem( itemName, itemValues );
        return this;
    }

    /**
     * Adds values to a query item.
     *
     * @param itemName
     *            The item name.
     * @param itemValues
     *            The values, in order.
     *
     * @return This URI, for chaining.
     */
    public GenericURI addQueryItem( final String itemName, final Collection<? extends String> itemValues )
    {
        ensureQuery().addItem( itemName, itemValues );
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public GenericURI addQueryItem( final String itemName, final String... itemValues )
    {
        ensureQuery().addItem( itemName, itemValues );
        return this;
    }

    private FormQuery ensureQuery()
    {
        if( m_query == null )
            m_query = new FormQuery();
        return m_query;
    }

    /**
     * Sets the fragment component.
     *
     * @param fragment
     *            The fragment (not percent-encoded), or {@code null} to remove it.
     *
     * @return This URI, for chaining.
     */
    public GenericURI setFragment( final String fragment )
    {
        if( fragment == null )
            m_fragment = null;
        else
        {
            m_fragment = new Fragment();
            m_fragment.setLiteral( fragment );
        }
        return this;
    }

    private boolean hasAuthority()
    {
        return m_host != null || m_rawUserInfo != null || m_port > 0;
    }

    /**
     * Returns the URI reference as text:
     * {@code [scheme:][//[userinfo@]host[:port]][path][?query][#fragment]}.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        if( m_scheme != null )
            sb.append( m_scheme ).append( ':' );
        if( hasAuthority() )
        {
            sb.append( "//" );
            if( m_rawUserInfo != null )
                sb.append( m_rawUserInfo ).append( '@' );
            if( m_rawHost != null )
                sb.append( m_rawHost );
            else if( m_host != null )
            {
                if( m_host.startsWith( "[" ) )
                    sb.append( m_host );
                else if( isIPv6( m_host ) )
                    sb.append( '[' ).append( m_host ).append( ']' );
                else
                    sb.append( HOST_CODEX.encode( m_host ) );
            }
            if( m_port > 0 )
                sb.append( ':' ).append( m_port );
        }
        final String path = getRawPath();
        if( path != null )
        {
            // After an authority the path must start with a slash.
            if( hasAuthority() && false == path.isEmpty() && path.charAt( 0 ) != '/' )
                sb.append( '/' );
            sb.append( path );
        }
        if( m_query != null )
            sb.append( '?' ).append( getRawQuery() );
        if( m_fragment != null )
            sb.append( '#' ).append( getRawFragment() );
        return sb.toString();
    }

    /**
     * Compares the components; scheme and host ignore case, the others compare in their encoded
     * form.
     */
    @Override
    public boolean equals( final Object o )
    {
        if( this == o )
            return true;
        else if( o instanceof GenericURI )
        {
            final GenericURI other = (GenericURI)o;
            return StringUtil.areReferencesEqualIgnoreCase( m_scheme, other.m_scheme )
                    && StringUtil.areReferencesEqual( m_rawUserInfo, other.m_rawUserInfo )
                    && StringUtil.areReferencesEqualIgnoreCase( m_host, other.m_host )
                    && m_port == other.m_port
                    && StringUtil.areReferencesEqual( getRawPath(), other.getRawPath() )
                    && StringUtil.areReferencesEqual( getRawQuery(), other.getRawQuery() )
                    && StringUtil.areReferencesEqual( getRawFragment(), other.getRawFragment() );
        }
        else
            return false;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        int hash = HashCodeUtil.hashIgnoreCase( 0, m_scheme );
        hash = HashCodeUtil.hash( hash, m_rawUserInfo );
        hash = HashCodeUtil.hashIgnoreCase( hash, m_host );
        hash = HashCodeUtil.hash( hash, m_port );
        hash = HashCodeUtil.hash( hash, getRawPath() );
        hash = HashCodeUtil.hash( hash, getRawQuery() );
        return HashCodeUtil.hash( hash, getRawFragment() );
    }
}
