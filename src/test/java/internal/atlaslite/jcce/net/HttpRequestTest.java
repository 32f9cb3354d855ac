/*
 * Starts a JDK HttpServer on a loopback port before each test and stops it after. /json returns a
 * fixed JSON array that includes the request's Accept header, /echo returns the request body under
 * the request's own Content-Type, and /latin returns ISO-8859-1 text. The tests issue HttpRequest
 * and JsonRequest against these paths. They check the parsed result, the Accept header sent, error
 * statuses, and the check of the reply's media type and charset.
 */
package internal.atlaslite.jcce.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import internal.atlaslite.jcce.collections.JsonStringMap;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.net.content.JsonContentReader;
import internal.atlaslite.jcce.net.content.JsonContentWriter;
import internal.atlaslite.jcce.net.content.JsonNodeResponseReader;
import internal.atlaslite.jcce.net.content.StringResponseReader;
import internal.atlaslite.jcce.util.HttpUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Tests {@link HttpRequest} and {@link JsonRequest} against a loopback HTTP server.
 */
class HttpRequestTest
{
    /**
     * A new server is made in startServer for each test and stopped in stopServer.
     */
    private HttpServer m_server;

    /**
     * Scheme, loopback address and the chosen port; each request appends a context path.
     */
    private String m_base;

    @BeforeEach
    void startServer() throws IOException
    {
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The reply embeds the Accept header the client sent, so a test can read it back from the
        // JSON.
        m_server.createContext("/json", exchange -> reply(exchange, 200, "application/json",
                ("[{\"accept\":\"" + exchange.getRequestHeaders().getFirst("Accept") + "\"},{\"name\":\"caf\u00e9\"}]")
                        .getBytes(StandardCharsets.UTF_8)));
        m_server.createContext("/echo", exchange -> reply(exchange, 200,
                exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes()));
        // The body is encoded in ISO-8859-1 to match its declared charset, so é is a single byte.
        m_server.createContext("/latin", exchange -> reply(exchange, 200, "text/html; charset=ISO-8859-1",
                "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1)));
        m_server.start();
        m_base = "http://127.0.0.1:" + m_server.getAddress().getPort();
    }

    @AfterEach
    void stopServer()
    {
        m_server.stop(0);
    }

    /**
     * Content-Type must be set before sendResponseHeaders, which takes the exact body length;
     * closing the stream ends the exchange.
     */
    private static void reply(final HttpExchange exchange, final int status, final String type, final byte[] body)
            throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    @Test
    void readsJsonReplyAndRaisesOnErrorStatus() throws Exception
    {
        // A JsonRequest with no body to send; issue returns what the reader built from the reply.
        final JSONNode tree = new JsonRequest<JSONNode, HttpException>(HttpUtil.HttpMethod.GET, m_base + "/json",
                new JsonNodeResponseReader(), null).issue();
        // Without being told, the request sent Accept as application/json with a UTF-8 charset.
        assertEquals("application/json; charset=UTF-8", tree.getElement(0).getChild("accept").getString());
        assertEquals("caf\u00e9", tree.getElement(1).getChild("name").getString());

        // JsonContentReader fills the JsonStringMap it was given, and the reply's name value can
        // then be looked up by key.
        final JsonStringMap map = new JsonRequest<JsonStringMap, HttpException>(HttpUtil.HttpMethod.GET, m_base + "/json",
                new JsonContentReader<JsonStringMap>(new JsonStringMap()), null).issue();
        assertEquals("caf\u00e9", map.get("name"));

        // a JSON body goes out and comes back through the echo
        final JsonStringMap echoed = new JsonRequest<JsonStringMap, HttpException>(HttpUtil.HttpMethod.POST, m_base + "/echo",
                new JsonContentReader<JsonStringMap>(new JsonStringMap()), new JsonContentWriter(map), null).issue();
        // The map sent through /echo comes back equal, so JSON written by JsonContentWriter reads
        // back the same.
        assertEquals(map, echoed);

        final JsonRequest<JSONNode, HttpException> missing = new JsonRequest<JSONNode, HttpException>(
                HttpUtil.HttpMethod.GET, m_base + "/none", new JsonNodeResponseReader(), null);
        // A path with no context gets 404, which issue raises as an HttpException carrying the
        // status.
        assertEquals(404, assertThrows(HttpException.class, missing::issue).getHttpStatus());
    }

    @Test
    void checksReplyMediaTypeAndCharsetWhateverTheHeaderCase() throws Exception
    {
        // The JDK server sends the header as "Content-type".
        assertEquals("caf\u00e9", new HttpRequest<String, HttpException>(HttpUtil.HttpMethod.GET, m_base + "/latin",
                new StringResponseReader()).issue());

        final HttpRequest<JSONNode, HttpException> json = new HttpRequest<JSONNode, HttpException>(
                HttpUtil.HttpMethod.GET, m_base + "/latin", new JsonNodeResponseReader());
        // The same text/html reply is refused by JsonNodeResponseReader with
        // HttpUnsupportedResponseTypeException.
        assertThrows(HttpUnsupportedResponseTypeException.class, json::issue);
    }
}
