/*
 * Starts a JDK HttpServer on a loopback port whose /in context records each request's
 * Content-Type, X-Key header and body, and posts two elements through a sender built by
 * HttpPostSenderFactory. The recorder registered on the sender collects the status and failure of
 * each send, which the test compares with the statuses the server returned. The server is stopped
 * in the finally block even if an assertion fails.
 */
package internal.atlaslite.jcce.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.delivery.OctetStringElement;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Tests posting an {@link OctetStringElement} through a sender from {@link HttpPostSenderFactory},
 * with the status going to the sender's recorders.
 */
class HttpPostSenderTest
{
    @Test
    void postsElementsAndReportsStatus() throws Exception
    {
        // A copy-on-write list, because the server's handler thread adds to it while the test
        // thread reads it.
        final List<String> received = new CopyOnWriteArrayList<>();
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/in", exchange ->
        {
            final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(exchange.getRequestHeaders().getFirst("Content-Type") + "|"
                    + exchange.getRequestHeaders().getFirst("X-Key") + "|" + body);
            final byte[] reply = "ok".getBytes(StandardCharsets.UTF_8);
            // A body starting with "bad" gets 503 and any other body gets 200, so one send
            // succeeds and one fails.
            exchange.sendResponseHeaders(body.startsWith("bad") ? 503 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(reply);
            }
        });
        server.start();
        try
        {
            // Media type, charset and an extra header are set on the factory before newSender, and
            // every request the sender makes carries them.
            final HttpPostSender sender = (HttpPostSender)HttpPostSenderFactory
                    .newInstance("http://127.0.0.1:" + server.getAddress().getPort() + "/in")
                    .setMediaType(MediaType.APPLICATION_JSON).setEncoding(StandardCharsets.UTF_8)
                    .addRequestHeader("X-Key", "k1").newSender();
            final List<Object> statuses = new ArrayList<>();
            final List<Throwable> failures = new ArrayList<>();
            // After each send the recorder gets the HTTP status and a failure, which is null when
            // the send succeeded.
            sender.registerRecorder((status, failure) ->
            {
                statuses.add(status);
                failures.add(failure);
            });

            // The JSON holds é, which checks that the body is sent as UTF-8 bytes, the same
            // encoding the server decodes with.
            sender.send(new OctetStringElement("{\"a\":\"\u00e9\"}".getBytes(StandardCharsets.UTF_8)));
            sender.send(new OctetStringElement("bad".getBytes(StandardCharsets.UTF_8)));

            // Both bodies are already recorded when send returns. The charset set on the factory
            // appears as a parameter of the media type.
            assertEquals(List.of("application/json; charset=UTF-8|k1|{\"a\":\"\u00e9\"}",
                    "application/json; charset=UTF-8|k1|bad"), received);
            assertEquals(List.of(200, 503), statuses);
            assertNull(failures.get(0));
            // The 503 is reported as an HttpExceptionWithContent that carries the status.
            assertTrue(failures.get(1) instanceof HttpExceptionWithContent);
            assertEquals(503, ((HttpException)failures.get(1)).getHttpStatus());
        }
        finally
        {
            server.stop(0);
        }
    }
}
