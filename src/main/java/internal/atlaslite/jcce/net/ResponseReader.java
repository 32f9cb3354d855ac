/*
 * Contract for building a T from a response body stream read with a given charset, for the media
 * types it lists.
 */
package internal.atlaslite.jcce.net;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;

public interface ResponseReader<T> extends HasLoggingContentFormatter 
{
    public Collection<? extends MediaType> getSupportedMediaTypes();
    public T constructResponse(InputStream entity,Charset charset) throws IOException;
}
