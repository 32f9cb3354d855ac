package internal.atlaslite.jcce.uri;

import internal.atlaslite.jcce.resolver.VariableReferenceResolver;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

/**
 * A {@link GenericURI} that has values that may contain property references
 * replaced at {@link #toString()} time using the properties provided at
 * construction. The original URI values are not modified.
 *
 * This class may be useful when sensitive details could be parsed from a URL
 * by, say, a log appender. However it is only as secure as the secrecy of the
 * properties used for replaced references it uses.
 */
public class GenericURIWithReferences extends GenericURI
{
	/**
	 * The properties to use when resolving any references.
	 */
	private final Properties m_properties;

	public GenericURIWithReferences( final Properties properties )
	{
		this( (String)null, properties );
	}

	public GenericURIWithReferences( final String uri, final Properties properties )
	{
		super( uri );
		m_properties = properties;
	}

	/**
	 * Constructs a new instance of GenericURI. The new instance is a deep copy
	 * of the provided instance.
	 *
	 * @param uri
	 *            Must not be null.
	 * @param properties
	 *            The properties to use when resolving references.
	 */
	public GenericURIWithReferences( final GenericURI uri, final Properties properties )
	{
		super( uri );
		m_properties = properties;
	}

	/**
	 * @return The resolver properties set at construction.
	 */
	protected Properties getProperties()
	{
		return m_properties;
	}

	/**
	 * Checks if any components of this URI contain property references. NOTE
	 * this may be inaccurate if the url is constructed from a URI where
	 * property references were added << modifying the backing object >> after
	 * {@link #toString()} has been called. This may produce different values
	 * between toString() and this method.
	 *
	 * @return If any components of this URI contain property references.
	 */
	public boolean hasReferences()
	{

		// Item names are checked as well as values; a value-less item's list holds a null, which
		// is handed to anyReferences as it is.
		for( final Map.Entry<String, Collection<String>> entry : getQueryItems().entrySet() )
		{
			if( VariableReferenceResolver.anyReferences( entry.getKey() ) )
				return true;
			for( final String value : entry.getValue() )
			{
				if( VariableReferenceResolver.anyReferences( value ) )
					return true;
			}
		}
		if( VariableReferenceResolver.anyReferences( getScheme() )
				|| VariableReferenceResolver.anyReferences( getUserInfo() )
				|| VariableReferenceResolver.anyReferences( getHost() )
				|| VariableReferenceResolver.anyReferences( getFragment() ) )
			return true;

		for( final String path_comp : getPathComponents() )
		{
			if( VariableReferenceResolver.anyReferences( path_comp ) )
				return true;
		}
		return false;
	}

	/**
	 * Resolves property references in a copy of this instance, and returns the
	 * resolved value as a String value.
	 *
	 * @return The resolved string value.
	 */
	@Override
	public String toString()
	{
		// A new GenericURI gets the resolved values, so this instance keeps its references and can
		// be resolved again under other properties.
		final GenericURI uri = new GenericURI();

		uri.setScheme( VariableReferenceResolver.resolveReferences( getScheme(), getProperties() ) );
		uri.setUserInfo( VariableReferenceResolver.resolveReferences( getUserInfo(), getProperties() ) );
		uri.setHost( VariableReferenceResolver.resolveReferences( getHost(), getProperties() ) );
		// The port is copied as is; only text parts are run through the resolver.
		uri.setPort( getPort() );
		for( final String value : getPathComponents() )
			uri.appendPathComponent( VariableReferenceResolver
					.resolveReferences( value, getProperties() ) );

		// Appending path components alone does not make the copy's path absolute, so the flag is
		// carried over here separately.
		if( getPathImpl() != null && getPathImpl().isAbsolute() )
		{
			uri.ensurePath();
			uri.getPathImpl().setAbsolute();
		}
		for( final Map.Entry<String, Collection<String>> entry : getQueryItems().entrySet() )
		{
			final String name = VariableReferenceResolver.resolveReferences( entry.getKey(), getProperties() );
			// Items with zero or one values go through the single-value setter; with an empty list
			// getFirst is expected to give null, which leaves an item without a value.
			if( entry.getValue().size() < 2 )
				uri.setQueryItem( name,
						VariableReferenceResolver.resolveReferences( CollectionUtil.getFirst(
								entry.getValue() ),
								getProperties() ) );
			else
			{
				final Collection<String> list = new ArrayList<String>( entry.getValue().size() );
				for( final String value : entry.getValue() )
					list.add( VariableReferenceResolver.resolveReferences( value, getProperties() ) );
				
				// Several values are resolved one by one and set as a list, keeping their order.
				uri.setQueryItem( name, list );
			}
		}
		uri.setFragment( VariableReferenceResolver.resolveReferences( getFragment(), getProperties() ) );
		return uri.toString();
	}

}
