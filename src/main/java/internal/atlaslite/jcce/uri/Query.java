package internal.atlaslite.jcce.uri;

/**
 * A generic query component in a URI reference. It keeps the query as its raw text; for a
 * query of name-value pairs use {@link FormQuery}.
 */
public class Query extends UriComponent
{
    /**
     * Constructs a new instance of Query with no query string.
     */
    public Query()
    {
    }

    /**
     * Constructs a new instance of Query with the specified query string.
     *
     * @param query
     *            The raw query string, may be null.
     */
    public Query( final String query )
    {
        set( query );
    }

    /**
     * Copy constructor. Takes over the raw query string of the given query.
     *
     * @param query
     *            Must not be null.
     */
    public Query( final Query query )
    {
        // Only the raw text is taken over; parse is not run again for the copy.
        super( query );
    }

    /**
     * Sets the raw query string and parses it.
     *
     * @param s
     *            The raw query string, may be null.
     */
    public void set( final String s )
    {
        // The raw text is stored before parse runs, so an override of parse already sees it
        // through getRaw.
        setRaw( s );
        parse( s );
    }

    /**
     * Parses the raw query string. A generic query has no inner structure, so there is nothing
     * to split here; subclasses that give the query a structure override this.
     *
     * @param query
     *            The raw query string, may be null.
     */
    protected void parse( final String query )
    {
    }

    /**
     * @see internal.atlaslite.jcce.uri.UriComponent#copyOf()
     */
    @Override
    public UriComponent copyOf()
    {
        // A subclass that does not override this gets back a plain Query and loses its own type.
        return new Query( this );
    }
}
