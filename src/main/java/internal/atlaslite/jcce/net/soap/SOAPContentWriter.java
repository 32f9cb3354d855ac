package internal.atlaslite.jcce.net.soap;

import internal.atlaslite.jcce.interfaces.base.HasToXmlStream;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.content.XmlContentWriter;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.xml.XMLStreamWriterWrapper;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.OutputKeys;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A content writer designed to write a SOAP formatted document for HTTP POST.
 */
public class SOAPContentWriter extends XmlContentWriter {

	/**
	 * Values are the protocol names passed to the SAAJ MessageFactory; the key set also decides
	 * which namespaces validateNamespace accepts.
	 */
	private static final Map<? extends Namespace, ? extends String> NS_TO_PROTOCOL =
			CollectionUtil.finalHashMap(
					CollectionUtil.newEntry(SOAPConstants.NS_SOAP_ENVELOPE, "SOAP 1.1 Protocol"),
					CollectionUtil.newEntry(SOAPConstants.NS_SOAP12_ENVELOPE, "SOAP 1.2 Protocol")
			);

	/**
	 * SOAP 1.1 is sent as text/xml and SOAP 1.2 as application/soap+xml, which is where the 1.2
	 * action parameter is added.
	 */
	private static final Map<? extends Namespace, ? extends MediaType> NS_TO_MEDIA_TYPE =
			CollectionUtil.finalHashMap(
					CollectionUtil.newEntry(SOAPConstants.NS_SOAP_ENVELOPE, MediaType.TEXT_XML),
					CollectionUtil.newEntry(SOAPConstants.NS_SOAP12_ENVELOPE, MediaType.APPLICATION_SOAP_XML)
			);

	/**
	 * Fixed at construction, so the media type default and the envelope tags always agree with it.
	 */
	private final Namespace m_soapNamespace;

	private String m_actionUri;

	/**
	 * Constructs a SOAP document starting with contents defined by the parameter;  defaulting to SOAP 1.1
	 */
	public SOAPContentWriter(HasToXmlStream xml) {
		this(xml, SOAPConstants.NS_SOAP_ENVELOPE);
	}

	/**
	 * Constructs a SOAP document starting with contents defined by the  parameter.
	 */
	public SOAPContentWriter(HasToXmlStream xml, Namespace soapEnvelopeNamespace) {
		super(xml);
		// Rejects any namespace other than the two SOAP envelopes before anything depends on it.
		m_soapNamespace = validateNamespace(soapEnvelopeNamespace);
		// The body is wrapped in an envelope, so a declaration from the wrapped content would land
		// in the middle of the document.
		setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		// A null picks the default media type for the namespace, so this must run after
		// m_soapNamespace is set.
		setMediaType(null);
	}

	/**
	 * Constructs a SOAP document starting with contents defined by the parameter;  defaulting to SOAP 1.1
	 */
	public SOAPContentWriter(Node node) {
		this(node, SOAPConstants.NS_SOAP_ENVELOPE);
	}

	/**
	 * Constructs a SOAP document starting with contents defined by the parameter.
	 */
	public SOAPContentWriter(Node node, Namespace soapEnvelopeNamespace) {
		super(node);
		m_soapNamespace = validateNamespace(soapEnvelopeNamespace);
		setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		setMediaType(null);
	}

	protected Namespace validateNamespace(Namespace namespace) {
		if (!NS_TO_PROTOCOL.keySet().contains(namespace)) {
			throw new IllegalArgumentException("Namespace "+namespace+" is not a support SOAP namespace.");
		}
		return namespace;
	}

	@Override
	public void setMediaType(MediaType mediaType) {
		// Passing null resets to the protocol default instead of clearing the media type.
		if (mediaType == null) {
			mediaType = NS_TO_MEDIA_TYPE.get(getSOAPNamespace());
		}
		super.setMediaType(mediaType);
	}

	/**
	 * Returns the namespace used for the SOAP envelope.
	 */
	public Namespace getSOAPNamespace() {
		return m_soapNamespace;
	}

	public String getActionUri() {
		return(m_actionUri);
	}

	public void setActionUri(String actionUri) {
		m_actionUri = actionUri;
	}

	@Override
	protected void writeDocumentBody(XMLStreamWriter writer)
			throws IOException {

		try {
			// Write Envelope and Body start tags
			writer.writeStartElement(
					getSOAPNamespace().getPrefix().getValue(), SOAPConstants.TAG_ENVELOPE,
					getSOAPNamespace().getURI().getValue());
			// The prefix is declared on the Envelope so that Body and the payload can reuse it.
			writer.writeNamespace(
					getSOAPNamespace().getPrefix().getValue(),
					getSOAPNamespace().getURI().getValue());
			writer.writeStartElement(
					getSOAPNamespace().getPrefix().getValue(), SOAPConstants.TAG_BODY,
					getSOAPNamespace().getURI().getValue());

			// write the body and end-tags
			super.writeDocumentBody(new XMLStreamWriterNoEndDoc(writer));
			// Closes Body, then Envelope, in reverse order of opening.
			writer.writeEndElement();
			writer.writeEndElement();

		} catch (XMLStreamException e) {
			throw new IOException(e);
		}
	}

	/**
	 * DOM content is written through a SAAJ message so that the SAAJ framework produces the envelope;
	 * other content is written by the super-class.
	 */
	@Override
	public void writeContent(OutputStream outputStream) throws IOException {

		// Only DOM content goes through SAAJ; streamed content is written by writeDocumentBody.
		if (!(getXml() instanceof DOMtoStream)) {
			super.writeContent(outputStream);
			return;
		}

		try {
			SOAPMessage message = MessageFactory.newInstance(NS_TO_PROTOCOL.get(getSOAPNamespace())).createMessage();
			// SAAJ creates an empty Header by default; it is removed so the output matches the
			// streamed path, which writes no Header.
			message.getSOAPHeader().detachNode();	// remove the empty Header
			Document doc = XMLUtil.newDocument();

			Node rootNode = ((DOMtoStream)getXml()).getRoot();
			if (rootNode != null) {
				// A Document cannot be imported under another document, so its root element is
				// used; a Document with no root element is imported as it stands.
				if (rootNode.getNodeType() == Node.DOCUMENT_NODE && ((Document)rootNode).getDocumentElement() != null) {
					rootNode = ((Document)rootNode).getDocumentElement();
				}
				// A deep import into a new document leaves the caller's node unchanged.
				doc.appendChild(doc.importNode(rootNode, true));
			}

			message.getSOAPBody().addDocument(doc);
			message.writeTo(outputStream);

		} catch (SOAPException e) {
			throw new IOException(e);
		}
	}


	private static class XMLStreamWriterNoEndDoc extends XMLStreamWriterWrapper {

		// Wrapper that ignores the end of the document, since the envelope is still open
		XMLStreamWriterNoEndDoc(XMLStreamWriter writer) {
			super(writer);
		}

		@Override
		public void writeEndDocument() throws XMLStreamException {
			// do not do actual end document - the enclosing Body and Envelope are closed afterwards
		}
	}
}
