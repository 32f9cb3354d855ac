package internal.atlaslite.jcce.uri;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * A fragment component in a URI reference. NOTE: unless you have a very good
 * reason, consider using {@link FormFragment} for more compatible fragment
 * handling.
 */
public class Fragment extends UriComponent
{
	/**
	 * A {@link PercentCodex codex} implementation for URI fragment percent
	 * encoding. See {@link PercentCodex#PercentCodex(CharSequence, CharSequence)}
	 * for details about unescaped character sets.
	 */
	public static final PercentCodex FRAGMENT_CODEX = new PercentCodex( null, "/?" );

	private String m_fragment;

	/**
	 * Constructs a new instance of Fragment with no fragment.
	 */
	public Fragment()
	{
	}

	/**
	 * Constructs a new instance of Fragment with the specified fragment.
	 * 
	 * @param fragment
	 *            The fragment component, may be null.
	 */
	public Fragment( final String fragment )
	{
		// The parent constructor is given the string first, then set() stores it again as raw and
		// decodes it into m_fragment.
		super( fragment );
		set( fragment );
	}

	/**
	 * Copy constructor. Constructs a new instance of Fragment with the same
	 * underlying state as the Fragment provided.
	 * 
	 * @param fragment
	 *            Must not be null.
	 */
	public Fragment( final Fragment fragment )
	{
		super( fragment );
		// Takes the already-decoded text directly and clears the raw form, so it is not decoded
		// again.
		setLiteral( fragment.getComponent() );
	}

	/**
	 * @see internal.atlaslite.jcce.uri.UriComponent#copyOf()
	 */
	@Override
	public UriComponent copyOf()
	{
		return new Fragment( this );
	}

	/**
	 * @see internal.atlaslite.jcce.uri.UriComponent#isEmpty()
	 */
	@Override
	public boolean isEmpty()
	{
		return super.isEmpty() && !StringUtil.isDefined( getComponent() );
	}

	/**
	 * @see internal.atlaslite.jcce.uri.UriComponent#getComponent()
	 */
	@Override
	public String getComponent()
	{
		return m_fragment;
	}

	/**
	 * Retrieves the fragment component of a URI.
	 * 
	 * @return The percent-decoded fragment component, or null if it is not set.
	 */
	public String getFragment()
	{
		return getComponent();
	}

	public void set( final String s )
	{
		setRaw( s );
		parse( s );
	}

	public void setLiteral( final String fragment )
	{
		setRaw( null );
		// Stored without decoding, so a '%' in the text stays literal and is percent-encoded again
		// by toString().
		m_fragment = fragment;
	}

	private void parse( final String fragment )
	{
		m_fragment = null;
		if( fragment != null )
			m_fragment = PercentCodex.decode( fragment );

	}

	/**
	 * Overridden to provide reference-aware comparison.
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		return HashCodeUtil.hash( 0, getComponent() );
	}

	/**
	 * Overridden to provide reference-aware comparison.
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals( final Object o )
	{
		if( this == o )
			return true;
		else if( o instanceof Fragment )
			return StringUtil.areReferencesEqual( m_fragment, ( (Fragment)o ).m_fragment );
		else
			return false;
	}

	@Override
	protected PercentCodex getCodex()
	{
		return FRAGMENT_CODEX;
	}

	@Override
	public String toString()
	{
		// Always encodes from the decoded text with FRAGMENT_CODEX, so the output may differ from
		// the raw string passed to set().
		if( getComponent() != null )
			return getCodex().encode( getComponent() );
		else
			return "";
	}
}
