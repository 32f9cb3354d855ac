package internal.atlaslite.jcce.uri;

/**
 * A fragment component in a URI reference with uses "x-www-form-urlencoded"
 * format to encode '?', '=', '+', '&' and literal white space characters.
 * Basically that means 0-9, A-Z, a-z, '_', '-' and '*' do not need to be
 * encoded with percent-encoding (but can be), and ' ' is encode as '+'. This
 * class is meant to be used when a fragment is actually a list of name-value
 * pairs that have been encoded in this way. If that's not the case consider
 * using {@link Fragment}.
 */
public class FormFragment extends FormQuery {

	/**
	 * Creates an empty fragment; items() on it returns an empty map until an item is set or a
	 * string is parsed.
	 */
	public FormFragment() {
	}

	public FormFragment( final String fragment ) {
		super( fragment );
	}

	public FormFragment( final FormFragment fragment ) {
		super( fragment );
	}

	/**
	 * @see internal.atlaslite.jcce.uri.UriComponent#copyOf()
	 */
	@Override
	public UriComponent copyOf() {
		// Copies sensitive names and every name-value component through the FormQuery copy
		// constructor, so later edits on the copy leave this instance unchanged.
		return new FormFragment( this );
	}
}
