/*
 * Runs a TCPServer on a loopback port whose handler class, EchoHandler, parses each request with
 * HttpRequestMessage and answers with an HttpResponseMessage. The test then checks the exact bytes
 * a raw socket client gets back. A second test hands malformed request text straight to the parser
 * and checks which exception each case raises, either while parsing or only when the body is read.
 */
package internal.atlaslite.jcce.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import internal.atlaslite.jcce.net.content.StringResponseReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Tests {@link HttpRequestMessage} and {@link HttpResponseMessage} read and written by a
 * {@link TCPServer} handler on a loopback port.
 */
class HttpMessageTest
{
    /**
     * Answers one request with its method, target, a header and the body it read.
     */
    public static class EchoHandler extends Thread
    {
        /**
         * The accepted socket; this handler closes it when run ends.
         */
        private final Socket m_socket;

        /**
         * Called by the server for each accepted socket.
         */
        public EchoHandler(final TCPServer server, final Socket socket, final Properties properties)
        {
            m_socket = socket;
        }

        @Override
        public void run()
        {
            // The socket is closed after the reply is written, which ends the client's
            // readAllBytes.
            try (Socket socket = m_socket)
            {
                final HttpRequestMessage request = HttpRequestMessage.fromInputStream(socket.getInputStream());
                // The body reader stops at Content-Length, so the extra text the client sent is
                // never read.
                final String body = request.readBody(new StringResponseReader());
                final byte[] reply = (request.getMethod() + " " + request.getTarget() + " "
                        + request.getHeader("x-name") + " " + body).getBytes(StandardCharsets.UTF_8);
                final HttpResponseMessage response = new HttpResponseMessage(201, "Made It");
                // The length is the count of encoded bytes, not characters: "POST /items?id=1 n1
                // café" has 24 characters but 25 bytes, because é takes two bytes in UTF-8.
                response.setHeader("Content-Length", Integer.toString(reply.length));
                // The status line, headers and body are written to the socket after Content-Length
                // is set.
                response.setContent(new ByteArrayInputStream(reply)).write(socket.getOutputStream());
            }
            catch (IOException e)
            {
                // the client sees the connection close
            }
        }
    }

    @Test
    void readsRequestAndWritesResponseThroughTcpServer() throws Exception
    {
        final int port;
        // A throwaway ServerSocket on port 0 picks a free port and is closed again, so TCPServer
        // can bind the same number.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            port = probe.getLocalPort();
        }
        // The handler is named by class, and its constructor takes the server, the accepted socket
        // and these properties.
        final TCPServer server = new TCPServer("test", port, EchoHandler.class.getName(), new Properties());
        server.start();
        try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port))
        {
            final OutputStream out = client.getOutputStream();
            // the body is cut at Content-Length, in bytes
            out.write(("POST /items?id=1 HTTP/1.1\r\nX-Name: n1\r\nContent-Type: text/plain; charset=UTF-8\r\n"
                    + "Content-Length: 5\r\n\r\ncaf\u00e9 and more").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // "café" is five UTF-8 bytes, so Content-Length 5 ends the body right after it and "
            // and more" is not echoed.
            assertEquals("HTTP/1.1 201 Made It\r\nContent-Length: 25\r\n\r\nPOST /items?id=1 n1 caf\u00e9",
                    new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        }
        finally
        {
            server.setDie();
            // A connection made after setDie gives a server blocked in accept something to return
            // from, so join can finish within its five seconds.
            new Socket(InetAddress.getLoopbackAddress(), port).close();
            server.join(5000);
        }
    }

    @Test
    void rejectsMalformedRequests() throws Exception
    {
        // A lower-case method fails while the request line is parsed, as an IOException.
        assertThrows(IOException.class, () -> HttpRequestMessage.fromInputStream(bytes("get / HTTP/1.1\r\n\r\n")));
        // A header line without a colon fails with HttpUnexpectedOctetException.
        assertThrows(HttpUnexpectedOctetException.class,
                () -> HttpRequestMessage.fromInputStream(bytes("GET / HTTP/1.1\r\nHost x\r\n\r\n")));
        final HttpRequestMessage noLength = HttpRequestMessage.fromInputStream(bytes("PUT / HTTP/1.1\r\n\r\nbody"));
        // Parsing succeeds without a Content-Length, but reading the body then throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> noLength.readBody(new StringResponseReader()));
        final HttpRequestMessage badLength = HttpRequestMessage.fromInputStream(bytes("PUT / HTTP/1.1\r\nContent-Length: x\r\n\r\n"));
        // A non-numeric Content-Length is only detected when the body is read, as
        // HttpSyntaxException.
        assertThrows(HttpSyntaxException.class, () -> badLength.readBody(new StringResponseReader()));
    }

    private static ByteArrayInputStream bytes(final String text)
    {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII));
    }
}
