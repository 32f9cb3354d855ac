/*
 * Makes the shared parameter parser and addParameter store every name-value pair as a plain
 * HeaderParameterSimple, with no RFC 8187 extended values.
 */
package internal.atlaslite.jcce.net.headers;

/**
 * HTTP header with simple parameter list.
 */
public abstract class HttpHeaderSimpleParams extends HttpHeaderParamsBase<HeaderParameterSimple> {
	
	protected HttpHeaderSimpleParams(char paramDelim) {
		super(paramDelim);
	}
	
	@Override
	protected HeaderParameterSimple newSimpleParameter(String name, String value, int order) {
		// Throws IllegalArgumentException for an empty name or null value, so a malformed scanned
		// parameter stops parsing here.
		return new HeaderParameterSimple(name, value, order);
	}
	
}
