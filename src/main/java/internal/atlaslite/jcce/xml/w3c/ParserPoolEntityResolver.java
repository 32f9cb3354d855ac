package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.exception.CoreException;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Serves a fixed set of schema and DTD files, loaded once through
 * {@link XMLParserPool#loadSchema(String, String)}, to the parser. An entity is recognised by the
 * file name at the end of its system id. For any other entity an empty input source is returned,
 * which {@link #isEmptyInputSource(InputSource)} recognises, so the parser pool can ask the next
 * resolver.
 */
public abstract class ParserPoolEntityResolver
implements EntityResolver
{
    /**
     * The file contents by file name.
     */
    private final Map<String, byte[]> m_entities = new HashMap<>();

    /**
     * Load the named schema and DTD files from the given location.
     *
     * @param path The location of the files, as taken by {@link XMLParserPool#loadSchema(String, String)}.
     * @param schemaNames The file names of the schemas.
     * @param dtdNames The file names of the DTDs.
     *
     * @throws CoreException When a file cannot be loaded.
     */
    protected ParserPoolEntityResolver(final String path, final Collection<? extends String> schemaNames, final Collection<? extends String> dtdNames)
        throws CoreException
    {
        // Schemas and DTDs share one map keyed by file name. Because DTDs are loaded second, a DTD
        // replaces a schema that has the same name.
        for (final String name : schemaNames)
        {
            // A failing load throws out of the constructor, so no resolver exists with only some
            // of its files.
            m_entities.put(name, XMLParserPool.loadSchema(path, name));
        }
        for (final String name : dtdNames)
        {
            m_entities.put(name, XMLParserPool.loadSchema(path, name));
        }
    }

    /**
     * Serve a known file by the file name at the end of the system id.
     *
     * @param publicId The public id. Not used.
     * @param systemId The system id. May be {@code null}.
     *
     * @return The file's contents, or an empty input source for an unknown entity.
     */
    @Override
    public InputSource resolveEntity(final String publicId, final String systemId)
    {
        if (systemId != null)
        {
            // lastIndexOf gives -1 when there is no '/', and +1 then makes it 0, so the whole id
            // is used as the key. "a/b/c.xsd" is looked up as "c.xsd". Backslashes are not split.
            final byte[] contents = m_entities.get(systemId.substring(systemId.lastIndexOf('/') + 1));
            if (contents != null)
            {
                // A new stream is made over the shared bytes on each call, so every resolution
                // reads from byte 0.
                final InputSource source = new InputSource(new ByteArrayInputStream(contents));
                source.setPublicId(publicId);
                source.setSystemId(systemId);
                return source;
            }
        }
        // This source has no stream and no system id, which is exactly what isEmptyInputSource
        // tests for.
        return new InputSource();
    }

    /**
     * Whether the source is the empty answer given for an unknown entity.
     *
     * @param source A source returned by {@link #resolveEntity(String, String)}.
     *
     * @return {@code true} when it has neither a stream nor a system id.
     */
    public boolean isEmptyInputSource(final InputSource source)
    {
        // All three must be null. A source that carries only a system id does not count as empty.
        return source.getByteStream() == null && source.getCharacterStream() == null && source.getSystemId() == null;
    }
}
