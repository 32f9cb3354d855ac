/*
 * Posts a URL-encoded form to a loopback HTTP server and checks what the server received, how the
 * sent body is masked for logging, and the decoded reply map. The server records the request
 * Content-Type and raw body, then answers with a fixed form followed by an echo of that body. A
 * second test feeds malformed bodies straight to the response reader and expects an IOException
 * for each.
 */
package internal.atlaslite.jcce.net.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import internal.atlaslite.jcce.net.HttpException;
import internal.atlaslite.jcce.net.HttpRequest;
import internal.atlaslite.jcce.util.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Tests a form POST with {@link FormUrlEncodedContentWriter} and a form reply read by
 * {@link FormUrlEncodedResponseReader}.
 */
class FormUrlEncodedTest
{
    @Test
    void postsFormAndReadsFormReply() throws Exception
    {
        // Index 0 holds the request Content-Type and index 1 the raw body; the handler thread
        // writes them, and the test reads them only after issue() has returned.
        final String[] received = new String[2];
        // Port 0 lets the system pick a free port, which is read back through getAddress() to
        // build the URL.
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/form", exchange ->
        {
            received[0] = exchange.getRequestHeaders().getFirst("Content-Type");
            received[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
            // The received body is appended after a trailing '&', so the echoed user, secret and
            // pin pairs are decoded into the same reply map as token, scope and empty.
            final byte[] body = ("token=a%2Fb+c&scope=x&scope=%C3%A9&empty=&" + received[1]).getBytes(StandardCharsets.US_ASCII);
            exchange.getResponseHeaders().set("Content-Type", "application/x-www-form-urlencoded");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
        try
        {
            final FormUrlEncodedContentWriter form = new FormUrlEncodedContentWriter();
            // The expected body shows a space sent as '+' and '&' and '=' percent-escaped, so the
            // value cannot split into extra pairs.
            form.addValue("user", "a b&c=d");
            form.addValue("user", "\u00e9");
            // The value goes out unmasked on the wire; only formatForLogging hides it.
            form.addSensitiveValue("secret", "s3cr%et");
            // The char[] overload is encoded like a String value, and the expected log line shows
            // it masked as well.
            form.addValue("pin", "1234".toCharArray());
            // The reader turns the reply body into a map from each name to all of its values, kept
            // in arrival order.
            final Map<? extends String, ? extends Collection<? extends String>> reply =
                    new HttpRequest<Map<? extends String, ? extends Collection<? extends String>>, HttpException>(
                            HttpUtil.HttpMethod.POST, "http://127.0.0.1:" + server.getAddress().getPort() + "/form",
                            new FormUrlEncodedResponseReader(), form, null, null, null, null).issue();

            // The writer appends a UTF-8 charset parameter to the form media type.
            assertEquals("application/x-www-form-urlencoded; charset=UTF-8", received[0]);
            assertEquals("user=a+b%26c%3Dd&user=%C3%A9&secret=s3cr%25et&pin=1234", received[1]);
            // a sensitive value is masked to the same length, whether longer or shorter than the mask
            assertEquals("user=a+b%26c%3Dd&user=%C3%A9&secret=********&pin=********",
                    form.formatForLogging(received[1].getBytes(StandardCharsets.US_ASCII), StandardCharsets.UTF_8));
            // '+' decodes to a space and %2F to '/'.
            assertEquals(Collections.singletonList("a/b c"), reply.get("token"));
            assertEquals(Arrays.asList("x", "\u00e9"), reply.get("scope"));
            // A name followed by '=' and nothing else maps to one empty string rather than being
            // left out.
            assertEquals(Collections.singletonList(""), reply.get("empty"));
            // the reply echoes the posted form, so encoded '&' and '=' come back inside the value
            assertEquals(Arrays.asList("a b&c=d", "\u00e9"), reply.get("user"));
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void rejectsMalformedFormReplies()
    {
        final FormUrlEncodedResponseReader reader = new FormUrlEncodedResponseReader();
        // Each sample breaks the pair syntax: "=x" has an empty name, and "a&b=1" and "a=1&b" each
        // contain a pair with no '='.
        for (final String bad : new String[]{"=x", "a&b=1", "a=1&b"})
        {
            // The third argument names the failing input in the assertion message.
            assertThrows(IOException.class, () -> reader.constructResponse(
                    new ByteArrayInputStream(bad.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8), bad);
        }
    }
}
