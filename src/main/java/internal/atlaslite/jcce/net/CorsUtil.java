package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.exception.CoreRequestException;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HttpUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xdas.XdasOutcome;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public abstract class CorsUtil {

	public static final String ALLOW_ORIGIN_HEADER = "Access-Control-Allow-Origin";
	public static final String ALLOW_CREDENTIALS_HEADER = "Access-Control-Allow-Credentials";
	public static final String ALLOW_METHODS_HEADER = "Access-Control-Allow-Methods";
	public static final String ALLOW_HEADERS_HEADER = "Access-Control-Allow-Headers";
	public static final String EXPOSE_HEADERS_HEADER = "Access-Control-Expose-Headers";
	public static final String MAX_AGE_HEADER = "Access-Control-Max-Age";
	public static final String ORIGIN_HEADER = "Origin";
	public static final String REQUEST_METHOD_HEADER = "Access-Control-Request-Method";
	public static final String REQUEST_HEADERS_HEADER = "Access-Control-Request-Headers";

	public static final String ALL_ORIGINS_VALUE = "*";

	private static final Collection<? extends HttpUtil.HttpMethod> SIMPLE_METHODS = CollectionUtil.finalCollection(new HttpUtil.HttpMethod[]{
			HttpUtil.HttpMethod.GET,
			HttpUtil.HttpMethod.HEAD,
			HttpUtil.HttpMethod.POST});

	private static final Collection<? extends String> SIMPLE_HEADERS = CollectionUtil.finalSortedSet(
			StringUtil.CASE_IGNORE_COMPARATOR,
			new String[]{
			"Accept",
			"Accept-Language",
			"Content-Type"
	});

	private static final Collection<? extends MediaType> SIMPLE_CONTENT_TYPES = CollectionUtil.finalCollection(new MediaType[]{
			MediaType.APPLICATION_FORM_URLENCODED,
			MediaType.MULTIPART_FORMDATA,
			MediaType.TEXT_PLAIN
	});

	private static final Collection<? extends String> SIMPLE_RESPONSE_HEADERS = CollectionUtil.finalSortedSet(
			StringUtil.CASE_IGNORE_COMPARATOR,
			new String[]{
			"Cache-Control",
			"Content-Language",
			"Expires",
			"Last-Modified",
			"Pragma"
	});


	/**
	 * @param method is the HTTP method to test and may be {@code null}
	 * @return {@code true} if the request is defined to pass the CORS "simple"
	 * method check
	 */
	public static boolean isSimpleMethod(final HttpUtil.HttpMethod method) {
		// Simple methods are GET, HEAD and POST only.
		return (method != null) && SIMPLE_METHODS.contains(method);
	}

	/**
	 * @param name to test - may be {@code null}
	 * @param value of header to check (may be {@code null}). <B>Note:</B> for
	 * "Content-Type" this value should be defined
	 * @return For any header name other than "Content-Type" returns {@code true} if
	 * in list of "simple" headers.
	 * In any other case returns {@code true} if "simple" content type
	 */
	public static boolean isSimpleHeader(final String name, final String value) {
		// if Content-Type, must parse media
		if ("Content-Type".equalsIgnoreCase(name)) {
			// For Content-Type, the value is parsed so that parameters do not affect whether the
			// header counts as simple.
			return isSimpleHeader(name, MediaType.fromString(value));
		}

		return isSimpleHeader(name, (MediaType) null);
	}

	/**
	 * @param name to test - may be {@code null}
	 * @param mediaType for "Content-Type" header (ignored if not "Content-Type" header)
	 * @return For any header name other than "Content-Type" returns {@code true} if
	 * in list of "simple" headers.
	 * In any other case returns {@code true} if "simple" content type
	 */
	public static boolean isSimpleHeader(final String name, final MediaType mediaType) {
		// if not in set, not a "simple" header
		if ((name == null) || (!SIMPLE_HEADERS.contains(name))) {
			return false;
		}

		// "Content-Type" has special checks
		if ("Content-Type".equalsIgnoreCase(name)) {
			// A Content-Type value that is missing or cannot be parsed is never simple.
			return (mediaType != null) && SIMPLE_CONTENT_TYPES.contains(mediaType);
		}

		return true;
	}

	/**
	 * @param name to test - may be {@code null}
	 * @return {@code true} if header is listed as a "simple response header"
	 */
	public static boolean isSimpleResponseHeader(final String name) {
		return (name != null) && SIMPLE_RESPONSE_HEADERS.contains(name);
	}

	/**
	 * @param request used to extract headers
	 * @return {@code true} if headers indicate a cross-server request defined by
	 * CORS (i.e., requires an "Origin" header)
	 */
	public static boolean isCorsRequest(final HasHttpRequestHeaders request) {
		// must have exactly one "Origin" header that matches
		// the required syntax
		final Collection<? extends String> originHdrs = request.getHeaders(CorsUtil.ORIGIN_HEADER);
		// Zero Origin headers or more than one both mean this is not a CORS request.
		if (originHdrs.size() == 1) {
			return (new Origin(CollectionUtil.getFirst(originHdrs))).isValid();
		}

		return false;
	}

	/**
	 * @param method to test
	 * @param request used to extract headers
	 * @return {@code true} if request is a CORS preflight
	 */
	public static boolean isPreflightRequest(final HttpUtil.HttpMethod method, final HasHttpRequestHeaders request) {
		// Unlike isCorsRequest, this only checks that Origin is present, not that it is valid or
		// single.
		return (method == HttpUtil.HttpMethod.OPTIONS)                       &&  // "OPTIONS" method required
				(!CollectionUtil.isEmpty(request.getHeaders(ORIGIN_HEADER))) &&  // has "Origin" header
				(!CollectionUtil.isEmpty(request.getHeaders(REQUEST_METHOD_HEADER)));           // has "Access-Control-Request-Method" header
	}

	/**
	 * @param request used to extract headers
	 * @return single "Access-Control-Request-Method" header value
	 * @throws CoreRequestException if missing header or bad/unknown value
	 */
	public static HttpUtil.HttpMethod getRequestMethod(final HasHttpRequestHeaders request) throws CoreRequestException {
		final String value = (request != null) ? request.getHeader(CorsUtil.REQUEST_METHOD_HEADER) : null;
		if (StringUtil.isDefined(value) == false) {
			throw new CoreRequestException("Missing '" + CorsUtil.REQUEST_METHOD_HEADER + "' header", XdasOutcome.XDAS_OUT_INVALID_INPUT);
		}

		try {
			// An unknown method name is turned into an invalid-input request error instead of
			// letting the IllegalArgumentException escape.
			return HttpUtil.HttpMethod.fromRequest(value);
		} catch (IllegalArgumentException e) {
			throw new CoreRequestException("Invalid value for '" + CorsUtil.REQUEST_METHOD_HEADER + "' header", XdasOutcome.XDAS_OUT_INVALID_INPUT);
		}
	}

	public static void setAllowedMethods(final HasHttpResponseHeaders response, final Iterable<? extends HttpUtil.HttpMethod> methods) {
		if ((response != null) && (!CollectionUtil.isEmpty(methods))) {
			response.setHeader(CorsUtil.ALLOW_METHODS_HEADER, HttpUtil.buildHeaderValue(methods));
		}
	}

	public static void setMaxAge(final HasHttpResponseHeaders response, final int maxAge) {
		if (response != null) {
			response.setHeader(CorsUtil.MAX_AGE_HEADER, Integer.toString(maxAge));
		}
	}

	public static Origin getOrigin(final HasHttpRequestHeaders request) {
		// getHeader returns only one value, and an invalid Origin gives null, so callers must
		// handle null.
		final Origin origin = new Origin(request.getHeader(CorsUtil.ORIGIN_HEADER));
		return origin.isValid() ? origin : null;
	}

	public static void setAllowOrigin(final HasHttpResponseHeaders response, final Origin origin) {
		// An invalid or null Origin becomes null, which the String overload ignores, so no header
		// is written.
		setAllowOrigin(response, ((origin != null) && origin.isValid()) ? origin.toString() : null);
	}

	/**
	 * Sets the "Access-Control-Allow-Origin" header with the given value if
	 * response and value are both non-{@code null}/0-length
	 * @param response to receive the header
	 * @param originValue value to be set
	 */
	public static void setAllowOrigin(final HasHttpResponseHeaders response, final String originValue) {
		if ((response != null) && StringUtil.isDefined(originValue)) {
			response.setHeader(CorsUtil.ALLOW_ORIGIN_HEADER, originValue);
		}
	}

	public static void setAllowOriginAll(final HasHttpResponseHeaders response) {
		if (response != null) {
			response.setHeader(CorsUtil.ALLOW_ORIGIN_HEADER, CorsUtil.ALL_ORIGINS_VALUE);
		}
	}

	public static void setAllowCredentials(final HasHttpResponseHeaders response) {
		if (response != null) {
			// only the TRUE value is set - the header is never set to "false"
			response.setHeader(CorsUtil.ALLOW_CREDENTIALS_HEADER, Boolean.TRUE.toString());
		}
	}

	/**
	 * @param request used to extract headers
	 * @return exploded header values
	 */
	public static Collection<? extends String> getRequestedHeaders(final HasHttpRequestHeaders request) {
		// Each header instance can hold a comma list; all of them are flattened into one list.
		final Collection<? extends String> colVals = request.getHeaders(CorsUtil.REQUEST_HEADERS_HEADER);
		if (CollectionUtil.isEmpty(colVals)) {
			return Collections.emptyList();
		}

		// extract all the actual headers
		final Collection<String> hdrsColl = new ArrayList<>();
		for (final String colVal : colVals) {
			hdrsColl.addAll(HttpUtil.parseHeaderValue(colVal));
		}

		return hdrsColl;
	}

	public static void setAllowedHeaders(final HasHttpResponseHeaders response, final Collection<? extends String> hdrColl) {
		if ((response != null) && (!CollectionUtil.isEmpty(hdrColl))) {
			response.setHeader(CorsUtil.ALLOW_HEADERS_HEADER, HttpUtil.buildHeaderValue(hdrColl));
		}
	}

	public static boolean isValidOrigin(final String origin) {
		if (StringUtil.isDefined(origin)) {
			final GenericURI theURI = new GenericURI(origin);
			// An origin is valid only as scheme plus host (a port may be included), with no path,
			// query or fragment.
			if (StringUtil.isDefined(theURI.getScheme())
					&&  StringUtil.isDefined(theURI.getHost())
					&& (theURI.getRawPath() == null)
					&& (theURI.getRawQuery() == null)
					&& (theURI.getRawFragment() == null)) {
				return true;
			}
		}

		return false;
	}
}
