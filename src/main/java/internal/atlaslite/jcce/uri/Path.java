package internal.atlaslite.jcce.uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A path component in a URI reference: an ordered list of decoded segments, and whether the
 * path is absolute (starts with a slash). "/one//two/" gives "one", "", "two" and "".
 */
public class Path extends UriComponent
{
    /**
     * Segments leave the RFC 3986 pchar characters unescaped: unreserved, sub-delims, ':' and
     * '@'.
     */
    private static final PercentCodex SEGMENT_CODEX = new PercentCodex( null, "!$&'()*+,;=:@" );

    /**
     * Decoded segments in order. An empty string stands for an empty segment between two slashes.
     * A null added through appendComponent is written as nothing.
     */
    private final List<String> m_components = new ArrayList<String>();

    private boolean m_absolute;

    /**
     * Constructs a new instance of Path with no segments.
     */
    public Path()
    {
    }

    /**
     * Constructs a new instance of Path from a raw (percent-encoded) path.
     *
     * @param path
     *            The raw path, may be null.
     */
    public Path( final String path )
    {
        // While getRaw() is not null, toString returns it unchanged. Every mutator below clears it
        // first.
        super( path );
        split( path );
    }

    /**
     * Copy constructor.
     *
     * @param path
     *            Must not be null.
     */
    public Path( final Path path )
    {
        super( path );
        m_components.addAll( path.m_components );
        m_absolute = path.m_absolute;
    }

    /**
     * @see internal.atlaslite.jcce.uri.UriComponent#copyOf()
     */
    @Override
    public UriComponent copyOf()
    {
        return new Path( this );
    }

    /**
     * A path is empty when it has no segment and is not absolute.
     */
    @Override
    public boolean isEmpty()
    {
        // "/" is absolute with no segment, so it is not empty.
        return m_components.isEmpty() && false == m_absolute;
    }

    /**
     * Tells whether the path starts with a slash.
     *
     * @return true if the path is absolute.
     */
    public boolean isAbsolute()
    {
        return m_absolute;
    }

    /**
     * Makes the path absolute, so that it starts with a slash.
     */
    public void setAbsolute()
    {
        // Clear the raw text, or toString would keep returning the text from before the change.
        setRaw( null );
        m_absolute = true;
    }

    /**
     * Gets the decoded segments.
     *
     * @return An unmodifiable view of the segments, in order.
     */
    public List<String> getComponents()
    {
        return Collections.unmodifiableList( m_components );
    }

    /**
     * Appends a raw (percent-encoded) path. A leading slash separates it from the segments
     * already held, or makes an empty path absolute.
     *
     * @param path
     *            The raw path, may be null.
     */
    public void append( final String path )
    {
        setRaw( null );
        split( path );
    }

    /**
     * Appends one decoded segment.
     *
     * @param component
     *            The segment, not percent-encoded.
     */
    public void appendComponent( final String component )
    {
        // Taken as decoded text. toString encodes it, so a '/' inside it is written as %2F rather
        // than splitting the segment.
        setRaw( null );
        m_components.add( component );
    }

    private void split( final String path )
    {
        if( path == null || path.isEmpty() )
            return;
        int start = 0;
        // A leading slash marks the path absolute only when no segment is held yet. Later it only
        // separates: "a" then "/b" gives "a", "b", the same as appending "b".
        if( path.charAt( 0 ) == '/' )
        {
            if( m_components.isEmpty() )
                m_absolute = true;
            start = 1;
        }
        // "/" alone adds no segment; otherwise every slash starts a segment, empty ones included.
        if( start < path.length() )
        {
            // The limit -1 keeps trailing empty strings: "a/" gives "a", "". Segments are decoded
            // after splitting, so %2F never acts as a separator.
            for( final String segment : path.substring( start ).split( "/", -1 ) )
                m_components.add( PercentCodex.decode( segment ) );
        }
    }

    @Override
    protected PercentCodex getCodex()
    {
        return SEGMENT_CODEX;
    }

    /**
     * Returns the raw path if it is unchanged, otherwise the segments encoded and joined with
     * slashes.
     */
    @Override
    public String toString()
    {
        if( getRaw() != null )
            return getRaw();
        final StringBuilder sb = new StringBuilder();
        // The rebuild round-trips the split: "/one//two/" is written back as "/one//two/".
        if( m_absolute )
            sb.append( '/' );
        boolean first = true;
        for( final String component : m_components )
        {
            if( false == first )
                sb.append( '/' );
            if( component != null )
                sb.append( getCodex().encode( component ) );
            first = false;
        }
        return sb.toString();
    }
}
