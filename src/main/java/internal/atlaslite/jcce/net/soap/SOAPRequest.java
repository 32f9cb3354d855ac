package internal.atlaslite.jcce.net.soap;

import internal.atlaslite.jcce.net.ContentWriter;
import internal.atlaslite.jcce.net.HttpException;
import internal.atlaslite.jcce.net.HttpRequest;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.HttpUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.net.MalformedURLException;

import org.w3c.dom.Document;

/**
 * A concrete class for creating SOAP (XML) POST request.
 */
public class SOAPRequest extends HttpRequest<Document,HttpException> {

	/**
	 * When specified, this non-standard string signals that the "SOAPAction" HTTP header is to be sent
	 * with a <code>null</code> value.
	 */
	public static final String SOAP_ACTION_NULL = "{$null}";

	private String m_soapAction;

	/**
	 * @param url the URL of the SOAP service
	 * @param content the SOAP content writer which must provide the SOAP namespace (11 or 12).
	 */
	public SOAPRequest(String url, SOAPContentWriter content)
			throws MalformedURLException, IllegalArgumentException {

		this(HttpUtil.HttpMethod.POST, url, content);
	}

	/**
	 * @param url the URL of the SOAP service
	 * @param content the SOAP content writer which must provide the SOAP namespace (11 or 12).
	 */
	public SOAPRequest(HttpUtil.HttpMethod method, String url, SOAPContentWriter content)
			throws MalformedURLException, IllegalArgumentException {

		super(method, url, new SOAPResponseReader(true, SOAPConstants.NS_SOAP12_ENVELOPE.equals(content.getSOAPNamespace())),
				content, null, null, null, null);
	}

	@Override
	public SOAPContentWriter getContent() {
		return((SOAPContentWriter)super.getContent());
	}

	@Override
	public HttpRequest<Document,HttpException> setContent(ContentWriter content) {

		if (!(content instanceof SOAPContentWriter)) {
			throw new IllegalArgumentException("ContentWriter must be an instance of SOAPContentWriter.");
		}
		return(super.setContent(content));
	}

	/**
	 * @return the action URI.  For SOAP 1.1 it is sent as the {@link SOAPConstants#SOAP_ACTION_HEADER} header
	 *  unless that header is already set; for SOAP 1.2 it is added to the content type.
	 */
	public String getSOAPAction() {
		return(m_soapAction);
	}

	/**
	 * Sets the action URI.  For SOAP 1.1 it is sent as the {@link SOAPConstants#SOAP_ACTION_HEADER} header
	 *  unless that header is already set; for SOAP 1.2 it is added to the content type.
	 *
	 * @param action URI
	 */
	public void setSOAPAction(String action) {
		m_soapAction = action;
	}

	@Override
	protected String constructContentType() {
		String contentType = super.constructContentType();

		// Add the action parameter for SOAP 1.2.
		if (SOAPConstants.NS_SOAP12_ENVELOPE.equals(getContent().getSOAPNamespace()) &&
				StringUtil.isDefined(getSOAPAction()) && MediaType.APPLICATION_SOAP_XML == getMediaType()) {
			contentType += "; action=\""+getSOAPAction()+"\"";
		}

		return(contentType);
	}

	@Override
	public Document issue() throws IOException, HttpException, HttpException {

		// For SOAP 1.1, the SOAPAction header is required.
		boolean addedSoapAction = false;
		boolean addedConnection = false;
		// A SOAPAction header that is already set wins over getSOAPAction.
		if (SOAPConstants.NS_SOAP_ENVELOPE.equals(getContent().getSOAPNamespace()) &&
				!getRequestHeaders().containsKey(SOAPConstants.SOAP_ACTION_HEADER) && getSOAPAction() != null) {
			// SOAP_ACTION_NULL sends the header with a null value
			addRequestHeader(SOAPConstants.SOAP_ACTION_HEADER, SOAP_ACTION_NULL.equals(getSOAPAction()) ? null : getSOAPAction());
			addedSoapAction = true;
		}

		// Close the connection after the request unless Authorization or Connection headers are set.
		if (!getRequestHeaders().containsKey("Authorization") &&
				!getRequestHeaders().containsKey("Connection")) {
			addRequestHeader("Connection", "close");
			addedConnection = true;
		}

		try {
			return(super.issue());

		} finally {
			// The headers added here are removed even if the request fails, so issuing again
			// starts from the caller's headers; cleanup errors are dropped so they cannot hide the
			// request's outcome.
			try {
				if (addedSoapAction) {
					removeRequestHeader(SOAPConstants.SOAP_ACTION_HEADER);
				}
				if (addedConnection) {
					removeRequestHeader("Connection");
				}
			} catch (Throwable t) {}
		}
	}
}
