/*
 * Configures an HTTP request for JSON exchanges. Each shorter constructor fills the options it
 * does not take with null and chains, directly or through another constructor, to the full one.
 * The request writer, extra headers, SSL socket factory and hostname verifier are the options left
 * null this way. The full constructor passes everything to HttpRequest and then sets the Accept
 * header, so every instance asks for JSON whichever constructor built it. T is the type the
 * response reader yields, and E is the HttpException type of the given factory.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.util.HttpUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class JsonRequest<T, E extends HttpException> extends HttpRequest<T, E>
{

	public JsonRequest(final HttpUtil.HttpMethod method, final String url, final ResponseReader<T> responseReader,
						final HttpExceptionFactory<E> httpFailException) throws MalformedURLException,
																		IllegalArgumentException
	{
		// Sends no request body writer, extra headers or TLS settings.
		this(method, url, responseReader, (ContentWriter)null, httpFailException, null, null, null);
	}

	public JsonRequest(final HttpUtil.HttpMethod method, final String url, final ResponseReader<T> responseReader,
						final HttpExceptionFactory<E> httpFailException, final SSLSocketFactory sslSocketFactory) throws MalformedURLException,
																										IllegalArgumentException
	{
		// Leaves the hostname verifier null by going through the six-argument constructor.
		this(method, url, responseReader, httpFailException, sslSocketFactory, null);
	}

	public JsonRequest(final HttpUtil.HttpMethod method, final String url, final ResponseReader<T> responseReader,
						final HttpExceptionFactory<E> httpFailException, final SSLSocketFactory sslSocketFactory,
						final HostnameVerifier hostnameVerifier) throws MalformedURLException,
																IllegalArgumentException
	{
		this(method, url, responseReader, (ContentWriter)null, httpFailException, null, sslSocketFactory, hostnameVerifier);
	}

	public JsonRequest(final HttpUtil.HttpMethod method, final String url, final ResponseReader<T> responseReader,
						final ContentWriter requestWriter, final HttpExceptionFactory<E> httpFailException) throws MalformedURLException,
																											IllegalArgumentException
	{
		// Takes a request body writer but no extra headers, SSL socket factory or hostname
		// verifier.
		this(method, url, responseReader, requestWriter, httpFailException, null, null, null);
	}

	public JsonRequest(final HttpUtil.HttpMethod method, final String url, final ResponseReader<T> responseReader,
						final ContentWriter requestWriter, final HttpExceptionFactory<E> httpExceptionFactory,
						final SSLSocketFactory sslSocketFactory) throws MalformedURLException,
																IllegalArgumentException
	{
		this(method, url, responseReader, requestWriter, httpExceptionFactory, null, sslSocketFactory, null);
	}

	public JsonRequest(final HttpUtil.HttpMethod method, final String url, final ResponseReader<T> responseReader,
						final ContentWriter requestWriter, final HttpExceptionFactory<E> httpExceptionFactory,
						final Map<? extends String, ? extends Collection<? extends String>> requestHeaders,
						final SSLSocketFactory sslSocketFactory, final HostnameVerifier hostnameVerifier) throws MalformedURLException,
																										IllegalArgumentException
	{
		super(method, url, responseReader, requestWriter, httpExceptionFactory, requestHeaders, sslSocketFactory, hostnameVerifier);
		// Runs after the superclass has taken the given headers, and asks for JSON with a UTF-8
		// charset.
		this.setRequestHeader("Accept", MediaType.APPLICATION_JSON.toContentType(StringUtil.UTF_8));
	}

}
