/*
 * Parses XML into namespace-aware DOM documents, building a freshly configured DocumentBuilder for
 * every parse and handing it back through put afterwards. Registered schema resources and entity
 * resolvers are shared state: registerSchema and registerResolver rebuild them under write locks,
 * and get reads their current values when it configures a factory. Until a resolver is registered,
 * each factory has external entities disabled; after that a composite resolver is installed
 * instead. The pool is the error handler of every builder, so validation errors stop a parse while
 * warnings are only logged.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.logging.SystemLogger;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.FileUtil;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.exception.XmlParseException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Creates configured DocumentBuilders for parsing, with the registered
 * schemas and entity resolvers applied.
 */
public class XMLParserPool implements ErrorHandler
{

    public static final String NAME_ALTERNATE_SCHEMA_BASE =
        XMLParserPool.class.getName() + ".alternate-schema-base";

    private final ReadWriteLock m_resolversLock = new ReadWriteLock();

    private final Collection<EntityResolver> m_resolvers = new ArrayList<EntityResolver>();

    private final ReadWriteLock m_resourceSetLock = new ReadWriteLock();

    private final Collection<String> m_schemaResourceSet = new HashSet<String>();

    /**
     * Snapshot of m_schemaResourceSet for the schemaSource attribute; null until the first schema
     * is registered, so validating factories then get no schemaSource at all.
     */
    private Object[] m_schemaResources;

    /**
     * Composite resolver rebuilt on each registration; null means no resolver has been registered,
     * and get then disables external entities instead.
     */
    private EntityResolver m_entityResolver;

    protected ReadWriteLock getResolversLock()
    {
        return m_resolversLock;
    }

    protected ReadWriteLock getResourceSetLock()
    {
        return m_resourceSetLock;
    }

    /**
     * Has an empty body here; parse still calls it in a finally block, so each builder from get is
     * handed back whether or not parsing succeeded.
     */
    protected void put( DocumentBuilder b )
    {
    }

    protected DocumentBuilder get( boolean validating )
        throws ParserConfigurationException
    {
        return get( validating, null );
    }

    /**
     * Builds a new factory and builder on every call. An unsupported feature makes setFeature
     * throw ParserConfigurationException, which parse converts to XmlParseException.
     */
    protected DocumentBuilder get( boolean validating, Properties props )
        throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        factory.setNamespaceAware( true );

        factory.setValidating( validating );

        if ( validating )
        {
            factory.setFeature(
                "http://apache.org/xml/features/validation/schema/normalized-value",
                false );

            // Makes validation use W3C XML Schema instead of DTDs; it is set before schemaSource,
            // since JAXP only accepts a schema source once a schema language is set.
            factory.setAttribute(
                "http://java.sun.com/xml/jaxp/properties/schemaLanguage",
                "http://www.w3.org/2001/XMLSchema" );

           // registerSchema swaps in a whole new array rather than editing this one, so the
           // factory receives one complete snapshot.
           if ( null != m_schemaResources )
            {
                factory.setAttribute(
                    "http://java.sun.com/xml/jaxp/properties/schemaSource",
                    m_schemaResources );
            }

        }

        /*
         * External entities are disabled unless a custom entity resolver
         * is configured to handle them.
         */
        if ( null == m_entityResolver )
        {
            // Only taken when no resolver is registered; once registerResolver has run, entities
            // go to the composite resolver instead.
            XMLUtil.disableExternalEntities( factory );
        }

        // Use the regular DOM implementation rather than the deferred DOM.
        factory.setFeature(
            "http://apache.org/xml/features/dom/defer-node-expansion",
            false );

        factory.setXIncludeAware( false );

        DocumentBuilder builder = factory.newDocumentBuilder();
        // The builder keeps the composite as it was at this moment; later registrations replace
        // the field but not this builder's resolver.
        if ( null != m_entityResolver )
            builder.setEntityResolver( m_entityResolver ); // use incoming value

        // Routes parser problems to the methods below: error rethrows, so a validation error ends
        // the parse; warning logs and lets it continue.
        builder.setErrorHandler( this );

        return builder;
    }

    public Document parse( InputStream contents, boolean validating )
        throws XmlParseException
    {
        return parse( contents, validating, null );
    }

    public Document parse( InputStream contents, boolean validating, Properties props )
        throws XmlParseException
    {
        return parse( new InputSource( contents ), validating, props );
    }

    public Document parse( Reader contents, boolean validating )
        throws XmlParseException
    {
        return parse( new InputSource( contents ), validating );
    }

    /**
     * The text is already characters, so an encoding declaration inside it does not change how it
     * is decoded.
     */
    public Document parse( String contents, boolean validating )
        throws XmlParseException
    {
        return parse( new InputSource( new StringReader( contents ) ), validating );
    }

    private Document parse( InputSource source, boolean validating )
        throws XmlParseException
    {
        return parse( source, validating, null );
    }

    /**
     * All parse overloads end here. SAXException, IOException and ParserConfigurationException,
     * including the SAXParseException rethrown by error, become XmlParseException; unchecked
     * exceptions pass through.
     */
    private Document parse( InputSource source, boolean validating, Properties props )
        throws XmlParseException
    {
        try
        {
            DocumentBuilder builder = get( validating, props );
            try
            {
                return builder.parse( source );
            }
            finally
            {
                put( builder );
            }
        }
        catch ( SAXException | IOException | ParserConfigurationException x )
        {
            throw new XmlParseException( x );
        }
    }

    public Document newDocument()
    {
        return XMLUtil.newDocument();
    }

    /**
     * Construct new XMLParserPool instance.
     */
    public XMLParserPool()
    {
        super();
    }

    /**
     * Register another schema that might be used. The resource id should start
     * with a '/' so that it is referenced by the classloader.
     *
     * @param resourceId path to the schema to add.
     */
    public void registerSchema( String resourceId )
    {
        try( ReadWriteLock.LockState lockState =
            getResourceSetLock().lockForWrite() )
        {
            // HashSet.add returns false for a duplicate id, so re-registering leaves the array
            // untouched; registering "/a.xsd" twice still gives a one-element array. Array order
            // follows set iteration, not registration order.
            if ( m_schemaResourceSet.add( resourceId ) )
            {
                m_schemaResources =
                    m_schemaResourceSet.toArray(
                        new Object[ m_schemaResourceSet.size() ] );
            }
        }
    }

    /**
     * Register the given resolver type. Nothing is done if a resolver of the
     * same type is already registered, so that the same resolver is not
     * used multiple times.
     *
     * @param <T> the common type of the resolver.
     * @param t the resolver class.
     * @param resolverLA the resolver lazy allocator.
     * @throws CoreException as a result of a failed resolver allocation.
     */
    public <T extends EntityResolver> void registerResolver(
        final Class<T> t, final LazyAllocator<T> resolverLA )
        throws CoreException
    {
        if ( null == t || null == resolverLA )
            return;

        try( ReadWriteLock.LockState lockState =
            getResolversLock().lockForRead() )
        {
            // Cheap check under the shared read lock; matching uses the exact runtime class, so an
            // instance of a subclass of t does not count as t.
            for ( EntityResolver cur : m_resolvers )
            {
                if ( cur.getClass() == t )
                {
                    return;
                }
            }

        }

        try( ReadWriteLock.LockState lockState =
            getResolversLock().lockForWrite() )
        {
            // must do again for two threads thread to pass above test
            // for we would be creating a redundant resolver below
            for ( EntityResolver cur : m_resolvers )
            {
                if ( cur.getClass() == t )
                {
                    return;
                }
            }

            EntityResolver newResolver;

            try
            {
                // The allocator runs under the write lock, so concurrent registrations wait for
                // it; if it throws, m_resolvers is left unchanged.
                newResolver = resolverLA.get();
            }
            catch ( Throwable x )
            {
                // Any Throwable, including errors, is caught; a CoreException found as its direct
                // cause is rethrown as is, anything else is wrapped with a fixed message.
                if ( x.getCause() instanceof CoreException )
                    throw (CoreException) x.getCause();
                else
                    throw new CoreException( "Error getting EntityResolver instance.", x );
            }

            m_resolvers.add( newResolver );
            // The composite copies the list, so each registration installs a new snapshot holding
            // every resolver so far, in registration order.
            m_entityResolver = new EntityResolverImpl( m_resolvers );
        }
    }

    /**
     * Inquire about the number of resolvers managed by this pool.
     *
     * @return {@code >= 0}, number of resolvers managed by this pool.
     */
    public int getResolverCount()
    {
        try( ReadWriteLock.LockState lockState =
            getResolversLock().lockForRead() )
        {
            return m_resolvers.size();
        }
    }

    @Override
    public void fatalError( SAXParseException exception )
        throws SAXException
    {
        // One does not normally wish to do anything with this. It will still
        // throw its own exception.
    }

    @Override
    public void error( SAXParseException exception )
        throws SAXParseException
    {
        // Rethrowing aborts the parse on recoverable errors such as schema validation failures;
        // parse reports them as XmlParseException.
        throw  exception;
    }

    @Override
    public void warning( SAXParseException exception )
        throws SAXParseException
    {
        // Builds a message from the warning's line number and system id, followed by the parser's
        // own message.
        StringBuilder sb = new StringBuilder( 256 );
        sb.append( "XML parser warning: line = " ).append( exception.getLineNumber() )
            .append( " : uri = " ).append( exception.getSystemId() ).append( '\n' );

        StringUtil.toString( sb, "Root base", exception.getMessage(), 1 );

        // only log the warning and continue
        SystemLogger.getLogger().logWarning( sb.toString() );
    }

    /**
     * Reads a whole schema into memory and returns its bytes; both streams are closed by
     * try-with-resources, and read or close failures become CoreException naming the path and
     * file.
     */
    public static byte [] loadSchema(
        String resourceRelativePath, String resourceRelativeBaseName )
        throws CoreException
    {
        try
        {
            try( InputStream stream =
                    XMLParserPool.getSchemaStream(
                        resourceRelativePath, resourceRelativeBaseName );
                MemoryOutputStream mos =  new MemoryOutputStream() )
            {
                FileUtil.readAll( mos, stream );
                return mos.toByteArray();
            }
        }
        catch ( IOException x )
        {
            throw new CoreException(
                "Error loading XML schema file. Path: "
                + resourceRelativePath
                + ", filename: "
                + resourceRelativeBaseName,
                x );
        }
    }

    private static InputStream getSchemaStream( String resourceRelativePath, String resourceRelativeBaseName )
        throws CoreException
    {
        try
        {
            final String baseLocation =
                System.getProperty( NAME_ALTERNATE_SCHEMA_BASE );

            if ( StringUtil.isDefined( baseLocation ) )
            {
                final File dir = new File( new File( baseLocation ), resourceRelativePath );

                // If the directory exists the file is opened there with no classpath fallback, so
                // a missing file in an existing directory fails. Example: base "/opt/s", path
                // "xsd", name "a.xsd" opens /opt/s/xsd/a.xsd.
                if ( dir.exists() )
                {
                    final File fileName = new File( dir, resourceRelativeBaseName );
                    return new BufferedInputStream( new FileInputStream( fileName ) );
                }
            }

            // Path and name are joined with no separator, so the path must end in '/': "/schemas/"
            // + "xml.xsd" gives "/schemas/xml.xsd". A leading '/' makes the lookup absolute,
            // otherwise it is relative to this class's package.
            final InputStream ret =
                XMLParserPool.class.getResourceAsStream( resourceRelativePath + resourceRelativeBaseName );

            // getResourceAsStream returns null rather than throwing when nothing is found, so that
            // case is sent down the same FileNotFoundException path as a missing file.
            if ( null == ret )
            {
                throw new FileNotFoundException( "Unable to get "
                    + resourceRelativePath
                    + resourceRelativeBaseName
                    + " as resource stream." );
            }

            return ret;
        }
        catch ( FileNotFoundException x )
        {
            throw new CoreException(
                "Error locating XML schema file. Path: "
                + resourceRelativePath
                + ", filename: "
                + resourceRelativeBaseName,
                x );
        }
    }

    private static class EntityResolverImpl implements EntityResolver
    {
        private final Collection<EntityResolver> m_delegates;

        /**
         * Copies the delegates, so later changes to the pool's list do not reach an existing
         * composite; an input CollectionUtil reports as empty gives no delegates.
         */
        EntityResolverImpl( final Collection<? extends EntityResolver> delegates )
        {
            if( !CollectionUtil.isEmpty( delegates ) )
            {
                m_delegates = new ArrayList<EntityResolver>( delegates );
            }

            else
            {
                m_delegates = Collections.emptyList();
            }

        }

        @Override
        public InputSource resolveEntity( String publicid, String systemid )
                throws SAXException, IOException
        {
            // With no system id no delegate is asked. Otherwise delegates are tried in order and
            // the first non-null result wins, unless a ParserPoolEntityResolver reports it as an
            // empty input source, in which case the next delegate is tried.
            if( null != systemid )
            {
                for( EntityResolver cursor: m_delegates )
                {
                    final InputSource result = cursor.resolveEntity( publicid, systemid );

                    if( null != result  )
                    {
                        final boolean isEmpty =
                            ( cursor instanceof ParserPoolEntityResolver )
                                ? ((ParserPoolEntityResolver) cursor).isEmptyInputSource( result )
                                : false;

                        if( !isEmpty )
                        {
                            return result;
                        }

                    }

                }

            }

            // return an empty source rather than null
            InputSource ret = new InputSource();

            // Reached when the system id was null, there are no delegates, or no delegate gave a
            // usable source.
            return ret;
        }

    }
}
