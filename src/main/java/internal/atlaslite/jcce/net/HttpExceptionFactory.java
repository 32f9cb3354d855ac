package internal.atlaslite.jcce.net;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;

/**
 * Interface for exception factories that are responsible for converting
 * HTTP response information into an exception of the target type.
 * @param <E> Type of exception that this factory creates.
 */
public interface HttpExceptionFactory<E extends HttpException>
{
  /**
   * Composes an exception instance using the provided information.
   *
   * @param httpStatus   Response status to use for the exception.
   * @param statusDesc   Optional status description to use.
   * @param body         Optional body if a client includes one
   *                     with the exception information.
   * @param mediaType    MediaType of the body; may be {@code null}
   *                     if no body is provided.
   * @param charset      Optional character set. May be {@code null}
   *                     if binary responses are handled.
   *
   * @return             Exception.
   *
   * @throws IOException Input stream exception reading the body.
   */
  E newException(int httpStatus, String statusDesc, InputStream body, MediaType mediaType, Charset charset)
  throws IOException;

  /**
   * @return All media types for which this conversion handler is intended to serve.
   */
  Collection<? extends MediaType> getSupportedMediaTypes();
}
