package internal.atlaslite.jcce.net.soap;

import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.content.DocumentResponseReader;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An input stream handler that parses a SOAP response.
 */
public class SOAPResponseReader extends DocumentResponseReader {

	private final boolean m_soap12;
	private final boolean m_responseRequired;

	public SOAPResponseReader() {
		this(true);
	}

	/**
	 * Defaults to SOAP 1.1 parsing.
	 */
	public SOAPResponseReader(boolean isResponseRequired) {
		this(isResponseRequired, false);
	}

	public SOAPResponseReader(boolean isResponseRequired, boolean isSOAP12) {
		m_responseRequired = isResponseRequired;
		m_soap12 = isSOAP12;
	}

	/**
	 * Whether a response is a required signal.
	 */
	public boolean isResponseRequired() {
		return(m_responseRequired);
	}

	/**
	 * Whether SOAP 1.2 is used [otherwise 1.1].
	 */
	public boolean isSOAP12() {
		return(m_soap12);
	}

	/**
	 * SOAP message to Document - pulls the contents of the SOAP body.  If the response is not required and the stream
	 * reading raises an IOException, <code>null</code> is returned by this implementation.
	 * <p>
	 * {@inheritDoc}
	 *
	 * @throws IOException with a {@link SOAPFaultException} if a SOAP Fault is indicated in the reply.
	 */
	@Override
	public Document constructResponse(InputStream in, Charset charset)
			throws IOException {

		try {
			// Call MessageFactory.newInstance() to create message
			SOAPMessage message;

			MimeHeaders mimeHeaders = new MimeHeaders();
			if (isSOAP12()) {
				// SAAJ picks its parser from the Content-Type, so one is built to match the
				// protocol and keep the response charset.
				mimeHeaders.addHeader("Content-Type", MediaType.APPLICATION_SOAP_XML.toContentType(charset));
				message = MessageFactory.newInstance(
						"SOAP 1.2 Protocol").createMessage(mimeHeaders, in);

			} else {
				mimeHeaders.addHeader("Content-Type", MediaType.TEXT_XML.toContentType(charset));
				message = MessageFactory.newInstance().createMessage(mimeHeaders, in);
			}

			// A fault is thrown as SOAPFaultException, an IOException; when a response is
			// required, the IOException handler below rethrows it.
			if (message.getSOAPBody().hasFault()) {
				throw new SOAPFaultException(message.getSOAPBody().getFault());
			}

			// Grab the first element of the body
			Iterator i = message.getSOAPBody().getChildElements();
			if (i.hasNext()) {
				Node root = (Node)i.next();
				// Just iterate on remaining elements.
				// Ignore any elements with a buffer or similar non-Element returned instances.
				while (root != null && root.getNodeType() != Node.ELEMENT_NODE && i.hasNext()) {
					root = (Node)i.next();
				}
				if (root == null || root.getNodeType() != Node.ELEMENT_NODE) {
					if (isResponseRequired()) {
						throw new SOAPException("No SOAP payload found");
					}
					return(null);
				}
				SOAPElement element = (SOAPElement)root;

				Document document = XMLUtil.newDocument();
				try {
					// The adoption result is thrown away and the DOMException below is always
					// raised and caught, so import always does the work.
					if ((root = document.adoptNode(element)) == null) {}	// the adopted node is not used
					throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, "Unable to adopt SOAP payload.");
				} catch (DOMException e) {}

				try {
					root = document.importNode(element, true);
					if (root == null) {	// synthetic/impossible code branch
						throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, "Unable to import SOAP payload.");
					}
				} catch (DOMException e) {
					// Only WRONG_DOCUMENT_ERR falls back to a deep copy; other DOM errors are
					// rethrown and end up wrapped in IOException.
					if (e.code != DOMException.WRONG_DOCUMENT_ERR) throw e;
					// if the source was due to a non-namespace aware operation, then it
					//   doesn't have the correct namespace scope methods.
					root = XMLUtil.deepCopy(document, element);
				}

				document.appendChild(root);
				return(document);
			}

			// An empty body is an error only when a response is required.
			if (isResponseRequired()) {
				throw new SOAPException("No SOAP payload found");
			}
			return(null);

		} catch (IOException e) {
			// When no response is required, read failures, fault exceptions included, yield null.
			if (!isResponseRequired()) {
				return(null);
			}
			throw e;

		} catch (SOAPException | DOMException e) {	// from MessageFactory and constructing with DOMs
			throw new IOException(e);
		}
	}
}
