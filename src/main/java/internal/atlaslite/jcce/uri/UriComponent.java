package internal.atlaslite.jcce.uri;

import internal.atlaslite.jcce.util.StringUtil;

/**
 * A component of a URI reference (path, query, fragment...). It keeps the component's raw,
 * percent-encoded text as it was given; subclasses add the decoded form and re-encode it with
 * their {@link PercentCodex codex} once it changes.
 */
public abstract class UriComponent
{
    /**
     * The codex of a component that declares none: only the RFC 3986 unreserved characters are
     * left unescaped.
     */
    private static final PercentCodex UNRESERVED_CODEX = new PercentCodex();

    /**
     * The raw (percent-encoded) text, or null once the component is built from decoded values.
     */
    private String m_raw;

    /**
     * Constructs a new instance of UriComponent without raw text.
     */
    protected UriComponent()
    {
    }

    /**
     * Constructs a new instance of UriComponent that keeps the given raw text; it is not parsed
     * here.
     *
     * @param raw
     *            The raw, percent-encoded text, may be null.
     */
    protected UriComponent( final String raw )
    {
        m_raw = raw;
    }

    /**
     * Copy constructor: takes over the raw text of the given component.
     *
     * @param component
     *            Must not be null.
     */
    protected UriComponent( final UriComponent component )
    {
        // Strings are immutable, so sharing the reference is a full copy of this field.
        m_raw = component.m_raw;
    }

    /**
     * Creates a deep copy of this component.
     *
     * @return The copy.
     */
    public abstract UriComponent copyOf();

    /**
     * Tells whether the component holds nothing.
     *
     * @return true if there is no raw text (null or empty).
     */
    public boolean isEmpty()
    {
        // The empty string counts as empty, just like null, though getRaw still tells the two
        // apart.
        return false == StringUtil.isDefined( m_raw );
    }

    /**
     * Gets the value of the component; for this base class that is the raw text.
     *
     * @return The component value, may be null.
     */
    public String getComponent()
    {
        return m_raw;
    }

    /**
     * Gets the raw text the component was given.
     *
     * @return The raw, percent-encoded text, or null if there is none.
     */
    public String getRaw()
    {
        return m_raw;
    }

    /**
     * Sets the raw text; null marks that the component is built from decoded values.
     *
     * @param raw
     *            The raw, percent-encoded text, may be null.
     */
    protected void setRaw( final String raw )
    {
        m_raw = raw;
    }

    /**
     * Gets the codex that encodes this component's values.
     *
     * @return The codex; by default one that leaves only unreserved characters unescaped.
     */
    protected PercentCodex getCodex()
    {
        // One static instance serves every component that does not override this, so it must hold
        // no per-component state.
        return UNRESERVED_CODEX;
    }

    /**
     * Hook applied to the encoded text of a component before it is returned; the base class
     * returns it unchanged.
     *
     * @param encoded
     *            The encoded component text.
     *
     * @return The text to use.
     */
    protected String postEncode( final String encoded )
    {
        return encoded;
    }

    /**
     * Returns the raw text, or "" if there is none.
     */
    @Override
    public String toString()
    {
        // Never returns null, so "" and a missing raw text print alike; use getRaw to tell them
        // apart.
        return m_raw != null ? m_raw : "";
    }
}
