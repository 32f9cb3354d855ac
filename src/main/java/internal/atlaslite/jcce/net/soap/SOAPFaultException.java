/*
 * Wraps a SAAJ SOAPFault as an IOException whose message is a text dump of the fault, built on
 * demand. The message lists the fault code, then either the SOAP 1.1 fields or the SOAP 1.2
 * fields, chosen by isSOAP11, and finally any element detail entries serialized as XML.
 */
package internal.atlaslite.jcce.net.soap;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.soap.SOAPFault;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

/**
 * An exception wrapping a SOAP fault response.
 */
public class SOAPFaultException extends IOException {

	private SOAPFault m_fault;

	public SOAPFaultException(SOAPFault fault) {
		m_fault = fault;
	}

	public SOAPFault getFault() {
		return(m_fault);
	}

	/**
	 * @return <code>true</code> if the fault is SOAP 1.1 compatible, <code>false</code> otherwise.
	 *  @see SOAPConstants#NS_SOAP_ENVELOPE
	 */
	public boolean isSOAP11() {
		return(SOAPConstants.NS_SOAP_ENVELOPE.equals(getFault().getNamespaceURI()));
	}

	@Override
	public String getMessage() {
		return(getMessage(Locale.ENGLISH));
	}

	/**
	 * Appends labelled fields to one builder in a fixed order: code, version-specific fields, then
	 * details.
	 */
	protected String getMessage(Locale locale) {

		StringBuilder sb = new StringBuilder();
		try {

			StringUtil.toString(sb, SOAPConstants.TAG_SOAP_CODE, getFault().getFaultCode(), 0);
			if (isSOAP11()) {
				StringUtil.toString(sb, SOAPConstants.TAG_SOAP_FAULTSTRING, getFault().getFaultString(), 0);
				StringUtil.toString(sb, SOAPConstants.TAG_SOAP_FAULTACTOR, getFault().getFaultActor(), 0);
			} else {
				Iterator i = getFault().getFaultSubcodes();
				// The subcodes iterator is null-checked, so a fault without subcodes adds no
				// subcode line.
				if (i != null)
					StringUtil.toStringLabeled(sb, "Subcode(s)", CollectionUtil.iterable(i), 0);
				StringUtil.toString(sb, SOAPConstants.TAG_SOAP_REASON, getFault().getFaultReasonText(Locale.ENGLISH), 0);
				StringUtil.toString(sb, "Node", getFault().getFaultNode(), 0);
				StringUtil.toString(sb, "Role", getFault().getFaultRole(), 0);
			}
			if (getFault().getDetail() != null) {
				Document doc = XMLUtil.newDocument();
				DocumentFragment df = doc.createDocumentFragment();
				// Detail entries belong to the fault's own document, so each element is
				// deep-copied into a fresh document's fragment before serializing; text and other
				// non-element entries are left out.
				Iterator detailIter = getFault().getDetail().getDetailEntries();
				while (detailIter.hasNext()) {
					Node node = (Node)detailIter.next();
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						df.appendChild(doc.importNode(node, true));
					}
				}
				StringUtil.toString(sb, "Detail entries", XMLUtil.toString(df, true), 0);
			}
		} catch (Throwable t) {
			// Any failure keeps what was already appended and adds the error text, so message
			// building never throws.
			sb.append("Error creating String representation: "+t.toString());
		}

		return(sb.toString());
	}

	@Override
	public String getLocalizedMessage() {
		return(getMessage(Locale.getDefault()));
	}
}
