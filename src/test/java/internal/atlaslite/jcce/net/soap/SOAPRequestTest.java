/*
 * Runs a loopback HTTP server whose three contexts parse incoming SOAP 1.1 or 1.2 messages with
 * SAAJ and answer with either a Pong element or a fault. The Pong records what the server saw,
 * namely the Ping text, the SOAPAction header and the Content-Type, so the client's headers can be
 * checked from the reply. Each test builds a SOAPRequest around a SOAPContentWriter and issues it;
 * one writer holds a DOM payload and the other streams its payload with a callback. The fault
 * context checks that a fault body surfaces as SOAPFaultException.
 */
package internal.atlaslite.jcce.net.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Tests {@link SOAPRequest} calls against a loopback SOAP endpoint built with SAAJ.
 */
class SOAPRequestTest
{
    /**
     * Namespace of both Ping and Pong; the server finds Ping in the call by this URI.
     */
    private static final String NS = "urn:test";

    private HttpServer m_server;

    /**
     * Scheme, host and port only; each test appends the context path.
     */
    private String m_base;

    @BeforeEach
    void startServer() throws IOException
    {
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The boolean selects a fault reply, so /soap11 and /fault differ only in the answer.
        m_server.createContext("/soap11", exchange -> answer(exchange, SOAPConstants.SOAP_1_1_PROTOCOL, false));
        m_server.createContext("/fault", exchange -> answer(exchange, SOAPConstants.SOAP_1_1_PROTOCOL, true));
        m_server.createContext("/soap12", exchange -> answer(exchange, SOAPConstants.SOAP_1_2_PROTOCOL, false));
        m_server.start();
        m_base = "http://127.0.0.1:" + m_server.getAddress().getPort();
    }

    @AfterEach
    void stopServer()
    {
        m_server.stop(0);
    }

    /**
     * Parses the call and answers with a Pong holding the Ping text, the SOAPAction and the
     * Content-Type received, or with a fault.
     */
    private static void answer(final HttpExchange exchange, final String protocol, final boolean fault) throws IOException
    {
        try
        {
            // The received Content-Type is passed to SAAJ for parsing and echoed back as the
            // Pong's type attribute.
            final String type = exchange.getRequestHeaders().getFirst("Content-Type");
            final MimeHeaders headers = new MimeHeaders();
            headers.addHeader("Content-Type", type);
            // The factory is chosen per context, so /soap12 parses and answers in SOAP 1.2.
            final MessageFactory factory = MessageFactory.newInstance(protocol);
            final SOAPBody call = factory.createMessage(headers, exchange.getRequestBody()).getSOAPBody();
            final SOAPMessage reply = factory.createMessage();
            if (fault)
            {
                // The fault code is qualified by the reply envelope's namespace, so it matches the
                // SOAP version of the factory.
                reply.getSOAPBody().addFault(new QName(reply.getSOAPPart().getEnvelope().getNamespaceURI(), "Server"), "boom");
            }
            else
            {
                // String.valueOf turns an absent SOAPAction header into the text "null", which the
                // 1.2 test expects.
                reply.getSOAPBody().addBodyElement(new QName(NS, "Pong", "t"))
                        .addAttribute(new QName("action"), String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")))
                        .addAttribute(new QName("type"), type)
                        .addTextNode(call.getElementsByTagNameNS(NS, "Ping").item(0).getTextContent());
            }
            // saveChanges fills in the MIME headers, including the Content-Type read on the next
            // line.
            reply.saveChanges();
            exchange.getResponseHeaders().set("Content-Type", reply.getMimeHeaders().getHeader("Content-Type")[0]);
            // A length of 0 makes the server send a chunked body, since the size written by
            // writeTo is not known beforehand.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody())
            {
                reply.writeTo(out);
            }
        }
        catch (SOAPException e)
        {
            // The handler may only throw IOException, so SAAJ errors are wrapped.
            throw new IOException(e);
        }
    }

    @Test
    void callsSoap11WithDomPayloadAndRaisesFaults() throws Exception
    {
        final Document payload = XMLUtil.newDocument();
        // The "t:" prefix only forms the qualified name; the server matches Ping by the namespace
        // URI.
        final Element ping = payload.createElementNS(NS, "t:Ping");
        ping.setTextContent("hello");
        payload.appendChild(ping);

        // The writer gets only the DOM payload, and the /soap11 context parses with a 1.1 factory,
        // so this call must go out as SOAP 1.1.
        final SOAPRequest request = new SOAPRequest(m_base + "/soap11", new SOAPContentWriter(payload));
        request.setSOAPAction("urn:ping");
        // The document returned by issue() has the reply body's Pong as its root.
        final Element pong = request.issue().getDocumentElement();
        assertEquals(NS, pong.getNamespaceURI());
        assertEquals("Pong", pong.getLocalName());
        assertEquals("hello", pong.getTextContent());
        assertEquals("urn:ping", pong.getAttribute("action"));
        // startsWith allows parameters such as a charset after the text/xml media type.
        assertTrue(pong.getAttribute("type").startsWith("text/xml"));

        final SOAPFaultException fault = assertThrows(SOAPFaultException.class,
                () -> new SOAPRequest(m_base + "/fault", new SOAPContentWriter(payload)).issue());
        // The fault came from a 1.1 envelope, so the exception reports SOAP 1.1.
        assertTrue(fault.isSOAP11());
        assertEquals("boom", fault.getFault().getFaultString());
    }

    @Test
    void callsSoap12WithStreamedPayload() throws Exception
    {
        // The callback writes the payload element by element into the body; the second constructor
        // argument selects the SOAP 1.2 envelope namespace.
        final SOAPRequest request = new SOAPRequest(m_base + "/soap12", new SOAPContentWriter(writer ->
        {
            writer.writeStartElement("t", "Ping", NS);
            // Declares the "t" prefix on the element just opened, so the prefix written with
            // writeStartElement is bound.
            writer.writeNamespace("t", NS);
            writer.writeCharacters("hello 1.2");
            writer.writeEndElement();
        }, internal.atlaslite.jcce.net.soap.SOAPConstants.NS_SOAP12_ENVELOPE));
        request.setSOAPAction("urn:ping");
        final Element pong = request.issue().getDocumentElement();
        assertEquals("hello 1.2", pong.getTextContent());
        // 1.2 carries the action in the media type, not in a SOAPAction header
        assertEquals("null", pong.getAttribute("action"));
        // The action appears as a quoted media-type parameter after the charset.
        assertEquals("application/soap+xml; charset=UTF-8; action=\"urn:ping\"", pong.getAttribute("type"));
    }
}
