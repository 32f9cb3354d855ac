package internal.atlaslite.jcce.net.soap;

import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.NamespacePrefix;
import internal.atlaslite.jcce.xml.w3c.NamespaceURI;
import internal.atlaslite.jcce.xml.w3c.QName;

/**
 * Static definitions for SOAP related XML tagging, for SOAP 1.1 and SOAP 1.2.
 */
@SuppressWarnings("squid:S1610")
public abstract class SOAPConstants {

	/**
	 * The URIs only tell the two protocol versions apart; they are compared by value, never
	 * fetched.
	 */
	private static final NamespaceURI NS_SOAP_ENVELOPE_URI = NamespaceURI.get("http://schemas.xmlsoap.org/soap/envelope/");
	private static final NamespaceURI NS_SOAP12_ENVELOPE_URI = NamespaceURI.get("http://www.w3.org/2003/05/soap-envelope");

	/**
	 * The prefixes only affect how written elements are tagged; parsers match on the URI, so a
	 * different prefix still yields the same element names.
	 */
	private static final NamespacePrefix SOAP_PREFIX = NamespacePrefix.get("SOAP-ENV");
	private static final NamespacePrefix SOAP12_PREFIX = NamespacePrefix.get("env");

	/**
	 * Namespace for SOAP 1.1.  The URI is is <code>http://schemas.xmlsoap.org/soap/envelope/</code> and the prefix is
	 * <code>SOAP-ENV</code>.
	 */
	public static final Namespace NS_SOAP_ENVELOPE = Namespace.get(NS_SOAP_ENVELOPE_URI, SOAP_PREFIX);

	/**
	 * Namespace for SOAP 1.2.  The URI is is <code>http://www.w3.org/2003/05/soap-envelope</code> and the prefix is
	 * <code>env</code>.
	 */
	public static final Namespace NS_SOAP12_ENVELOPE = Namespace.get(NS_SOAP12_ENVELOPE_URI, SOAP12_PREFIX);

	/** The {@value #SOAP_ACTION_HEADER} HTTP header name */
	public static final String SOAP_ACTION_HEADER = "SOAPAction";

	/** The <code>Envelope</code> element local name */
	public static final String TAG_ENVELOPE = "Envelope";

	/** The <code>Body</code> element local name */
	public static final String TAG_BODY = "Body";

	/** The <code>Fault</code> element local name */
	public static final String TAG_FAULT = "Fault";

	/** The <code>Header</code> element local name */
	public static final String TAG_HEADER = "Header";

	/** The <code>Code</code> element local name */
	public static final String TAG_SOAP_CODE = "Code";

	/** The <code>Subcode</code> element local name */
	public static final String TAG_SOAP_SUBCODE = "Subcode";

	/** The <code>Value</code> element local name */
	public static final String TAG_SOAP_VALUE = "Value";

	/** The <code>Reason</code> element local name */
	public static final String TAG_SOAP_REASON = "Reason";

	/** The <code>Text</code> element local name */
	public static final String TAG_SOAP_TEXT = "Text";

	/** The <code>Detail</code> element local name */
	public static final String TAG_SOAP_DETAIL = "Detail";

	/** The <code>Sender</code> element local name */
	public static final String TAG_SOAP_SENDER = "Sender";

	/** The <code>faultcode</code> element local name */
	public static final String TAG_SOAP_FAULTCODE = "faultcode";

	/** The <code>faultstring</code> element local name */
	public static final String TAG_SOAP_FAULTSTRING = "faultstring";

	/** The <code>faultactor</code> element local name */
	public static final String TAG_SOAP_FAULTACTOR = "faultactor";

	/** The SOAP 1.1 envelope qualified name */
	public static final QName QNAME_ENVELOPE_11 = new QName(TAG_ENVELOPE, NS_SOAP_ENVELOPE);

	/** The SOAP 1.2 envelope qualified name */
	public static final QName QNAME_ENVELOPE_12 = new QName(TAG_ENVELOPE, NS_SOAP12_ENVELOPE);

	/** The SOAP 1.1 body qualified name */
	public static final QName QNAME_BODY_11 = new QName(TAG_BODY, NS_SOAP_ENVELOPE);

	/** The SOAP 1.2 body qualified name */
	public static final QName QNAME_BODY_12 = new QName(TAG_BODY, NS_SOAP12_ENVELOPE);

	/** The SOAP 1.1 fault qualified name */
	public static final QName QNAME_FAULT_11 = new QName(TAG_FAULT, NS_SOAP_ENVELOPE);

	/** The SOAP 1.2 fault qualified name */
	public static final QName QNAME_FAULT_12 = new QName(TAG_FAULT, NS_SOAP12_ENVELOPE);

	/** The SOAP 1.1 header qualified name */
	public static final QName QNAME_HEADER_11 = new QName(TAG_HEADER, NS_SOAP_ENVELOPE);

	/** The SOAP 1.2 header qualified name */
	public static final QName QNAME_HEADER_12 = new QName(TAG_HEADER, NS_SOAP12_ENVELOPE);

	/** The SOAP 1.1 <code>Code</code> element qualified name */
	public static final QName QNAME_CODE_11 = new QName(TAG_SOAP_CODE, NS_SOAP_ENVELOPE);

	/** The SOAP 1.2 <code>Code</code> element qualified name */
	public static final QName QNAME_CODE_12 = new QName(TAG_SOAP_CODE, NS_SOAP12_ENVELOPE);

	/** The SOAP 1.1 <code>Subcode</code> element qualified name */
	public static final QName QNAME_SUBCODE_11 = new QName(TAG_SOAP_SUBCODE, NS_SOAP_ENVELOPE);

	/** The SOAP 1.2 <code>Subcode</code> element qualified name */
	public static final QName QNAME_SUBCODE_12 = new QName(TAG_SOAP_SUBCODE, NS_SOAP12_ENVELOPE);

	/** The SOAP 1.1 <code>Value</code> element qualified name */
	public static final QName QNAME_VALUE_11 = new QName(TAG_SOAP_VALUE, NS_SOAP_ENVELOPE);

	/** The SOAP 1.2 <code>Value</code> element qualified name */
	public static final QName QNAME_VALUE_12 = new QName(TAG_SOAP_VALUE, NS_SOAP12_ENVELOPE);

	/** The SOAP 1.1 <code>Reason</code> element qualified name */
	public static final QName QNAME_REASON_11 = new QName(TAG_SOAP_REASON, NS_SOAP_ENVELOPE);

	/** The SOAP 1.2 <code>Reason</code> element qualified name */
	public static final QName QNAME_REASON_12 = new QName(TAG_SOAP_REASON, NS_SOAP12_ENVELOPE);

	/** The SOAP 1.1 <code>Text</code> element qualified name */
	public static final QName QNAME_TEXT_11 = new QName(TAG_SOAP_TEXT, NS_SOAP_ENVELOPE);

	/** The SOAP 1.2 <code>Text</code> element qualified name */
	public static final QName QNAME_TEXT_12 = new QName(TAG_SOAP_TEXT, NS_SOAP12_ENVELOPE);

	/** The SOAP 1.1 <code>Detail</code> element qualified name */
	public static final QName QNAME_DETAIL_11 = new QName(TAG_SOAP_DETAIL, NS_SOAP_ENVELOPE);

	/** The SOAP 1.2 <code>Detail</code> element qualified name */
	public static final QName QNAME_DETAIL_12 = new QName(TAG_SOAP_DETAIL, NS_SOAP12_ENVELOPE);

	/** The SOAP 1.1 <code>Sender</code> element qualified name */
	public static final QName QNAME_SENDER_11 = new QName(TAG_SOAP_SENDER, NS_SOAP_ENVELOPE);

	/** The SOAP 1.2 <code>Sender</code> element qualified name */
	public static final QName QNAME_SENDER_12 = new QName(TAG_SOAP_SENDER, NS_SOAP12_ENVELOPE);

	/** The SOAP 1.1 <code>faultcode</code> element qualified name */
	public static final QName QNAME_FAULTCODE = new QName(TAG_SOAP_FAULTCODE, Namespace.NULL);

	/** The SOAP 1.1 <code>faultstring</code> element qualified name */
	public static final QName QNAME_FAULTSTRING = new QName(TAG_SOAP_FAULTSTRING, Namespace.NULL);

	/** The SOAP 1.1 <code>faultactor</code> element qualified name */
	public static final QName QNAME_FAULTACTOR = new QName(TAG_SOAP_FAULTACTOR, Namespace.NULL);

	/** The <code>Client</code> fault code as a literal value <code>{@value}</code> */
	public static final String FAULTCODE_CLIENT = "Client";

}
