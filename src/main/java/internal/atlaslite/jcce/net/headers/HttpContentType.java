package internal.atlaslite.jcce.net.headers;

import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.StringUtil;

import java.nio.charset.Charset;

/**
 * Content-Type HTTP header.
 * see: https://tools.ietf.org/html/rfc9110#field.content-type
 */
public class HttpContentType extends HttpHeaderSimpleParams {
	private static final String NAME_CHARSET  = "charset";
	
	private final MediaType m_mediaType;
	private final String    m_mediaTypeString;
	private final Charset   m_charset;
	
	/**
	 * Constructor
	 * @param mediaType MediaType value
	 * @note Media type may not be UNSUPPORTED
	 */
	public HttpContentType(MediaType mediaType) {
		this(mediaType, null);
	}
	
	/**
	 * Constructor
	 * @param mediaType MediaType value
	 * @param charset Charset
	 * @note Media type may not be UNSUPPORTED
	 */
	public HttpContentType(MediaType mediaType, Charset charset) {
		this(mediaType, null, charset);
		// The check runs after delegation, so an UNSUPPORTED type is rejected here even though the
		// delegated constructor would accept it with a string.
		if (mediaType == MediaType.UNSUPPORTED) {
			throw new IllegalArgumentException("Media type may not be UNSUPPORTED unless a media type string is supplied");
		}
	}
	
	/**
	 * Constructor
	 * @param mediaType MediaType value
	 * @param mediaTypeString String defining the media-type as sent in the Content-Type header
	 * @param charset Charset
	 */
	public HttpContentType(MediaType mediaType, String mediaTypeString, Charset charset) {
		super(SEMICOLON);
		if (mediaType == null) {
			throw new IllegalArgumentException("Media type may not be null");
		}
		m_mediaType = mediaType;
		if (mediaType == MediaType.UNSUPPORTED) {
			if (!StringUtil.isDefined(mediaTypeString)) {
				throw new IllegalArgumentException("Must supply media type string when media type value is UNSUPPORTED");
			}
		} else {
			// A supplied string is discarded for known types so output always uses the canonical
			// toXml form.
			mediaTypeString = null;
		}
		m_mediaTypeString = StringUtil.isDefined(mediaTypeString) ? mediaTypeString : mediaType.toXml();
		m_charset = charset;
		if (getCharset() != null) {
			// The charset becomes an ordinary parameter so buildString writes it with the others,
			// e.g. "text/plain; charset=UTF-8".
			addParameter(NAME_CHARSET, getCharset().name());
		}
	}
	
	/**
	 * Constructor
	 * @param value String header value
	 */
	public HttpContentType(String value) {
		super(SEMICOLON);
		if (!StringUtil.isDefined(value)) {
			throw new IllegalArgumentException("Content-Type header value may not be null or empty");
		}

		StringBuilder tmp = new StringBuilder();
		ScanState scan = new ScanState(value);
		// Only media-type characters are taken, so "text/plain; charset=x" stops at the ';' after
		// "text/plain".
		m_mediaTypeString = scanToken(scan, tmp, MEDIA_TYPE_CHARS);
		m_mediaType = MediaType.fromString(m_mediaTypeString);
		Charset charset = null;
		int semicolon = scan.getInput().indexOf(SEMICOLON);
		if (semicolon > 0) {
			scan.setIndex(semicolon + 1);
			scanNvpParams(scan, tmp);
			HeaderParameterSimple param = getParamValue(NAME_CHARSET);
			if (param != null) {
				// Parameter lookup is case-insensitive, so "Charset=" also matches;
				// Charset.forName throws on an unknown name.
				charset = Charset.forName(param.getValue());
			}
		}
		m_charset = charset;
	}
	
	/** @return MediaType */
	public MediaType getMediaType() { 
		return m_mediaType; 
	}
	
	/**
	 * Get the media type string.
	 * @return String media type
	 * @note Value may be the media type URI string if
	 *   the MediaType is UNSUPPORTED
	 */
	public String getMediaTypeString() {
		return m_mediaTypeString;
	}
	
	/**
	 * Get the charset included with the media type, if any.
	 * @return Charset, null if none was defined
	 */
	public Charset getCharset() { 
		return m_charset; 
	}
	
	@Override
	public StringBuilder buildString(StringBuilder builder, int indent) {
		if (getMediaType() != MediaType.UNSUPPORTED) {
			builder.append(getMediaType().toXml());
		} else {
			builder.append(getMediaTypeString());
		}
		return super.buildString(builder, indent);
	}
}
