/*
 * Parses raw HTTP/1.1 request text into HttpRequestMessage objects and checks how CorsUtil reads
 * preflight and plain CORS requests. It also checks how origins are normalized and validated, and
 * how the Access-Control response headers are written onto an HttpResponseMessage. The first test
 * takes one preflight from request to answer. The second covers origin comparison and the rules
 * for simple methods and headers.
 */
package internal.atlaslite.jcce.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.exception.CoreRequestException;
import internal.atlaslite.jcce.util.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Tests CORS handling with {@link CorsUtil} and {@link Origin} on parsed request messages and
 * response messages.
 */
class CorsUtilTest
{
    /**
     * Encodes as US-ASCII, so test requests may hold only ASCII, and each text must end with the
     * blank line that closes the headers.
     */
    private static HttpRequestMessage request(final String text) throws IOException
    {
        return HttpRequestMessage.fromInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    void answersPreflightRequest() throws Exception
    {
        // The mixed-case scheme and host, and the spaces around the comma in the requested
        // headers, test that parsing normalizes both.
        final HttpRequestMessage preflight = request("OPTIONS /api HTTP/1.1\r\nOrigin: HTTPS://App.Example.com\r\n"
                + "Access-Control-Request-Method: PUT\r\nAccess-Control-Request-Headers: X-Token , content-type\r\n\r\n");
        assertTrue(CorsUtil.isPreflightRequest(preflight.getMethod(), preflight));
        assertTrue(CorsUtil.isCorsRequest(preflight));
        assertEquals(HttpUtil.HttpMethod.PUT, CorsUtil.getRequestMethod(preflight));
        // Header names keep their case and order; only the spaces around them are trimmed.
        assertEquals(List.of("X-Token", "content-type"), new ArrayList<>(CorsUtil.getRequestedHeaders(preflight)));
        final Origin origin = CorsUtil.getOrigin(preflight);
        // The parsed origin equals one with a lower-case scheme and host, the default port 443 and
        // a trailing slash.
        assertEquals(new Origin("https://app.example.com:443/"), origin);

        final HttpResponseMessage response = new HttpResponseMessage(204);
        CorsUtil.setAllowOrigin(response, origin);
        CorsUtil.setAllowedMethods(response, List.of(HttpUtil.HttpMethod.GET, HttpUtil.HttpMethod.PUT));
        CorsUtil.setAllowedHeaders(response, CorsUtil.getRequestedHeaders(preflight));
        CorsUtil.setAllowCredentials(response);
        CorsUtil.setMaxAge(response, 600);
        // The origin is written back without the default port or the trailing slash, although the
        // Origin value compared above had both.
        assertEquals("https://app.example.com", response.getHeader(CorsUtil.ALLOW_ORIGIN_HEADER));
        // The allowed methods and headers are each joined with a comma and a space, in the order
        // given.
        assertEquals("GET, PUT", response.getHeader(CorsUtil.ALLOW_METHODS_HEADER));
        assertEquals("X-Token, content-type", response.getHeader(CorsUtil.ALLOW_HEADERS_HEADER));
        assertEquals("true", response.getHeader(CorsUtil.ALLOW_CREDENTIALS_HEADER));
        assertEquals("600", response.getHeader(CorsUtil.MAX_AGE_HEADER));

        // An OPTIONS request with an Origin header but no Access-Control-Request-Method is not a
        // preflight, and asking for its method throws.
        final HttpRequestMessage plain = request("OPTIONS /api HTTP/1.1\r\nOrigin: https://a.example\r\n\r\n");
        assertFalse(CorsUtil.isPreflightRequest(plain.getMethod(), plain));
        assertThrows(CoreRequestException.class, () -> CorsUtil.getRequestMethod(plain));
        // FETCH is not a known HTTP method, so the method cannot be read even though the header is
        // present.
        assertThrows(CoreRequestException.class, () -> CorsUtil.getRequestMethod(
                request("OPTIONS / HTTP/1.1\r\nAccess-Control-Request-Method: FETCH\r\n\r\n")));
    }

    @Test
    void judgesOriginsAndSimpleRequests() throws Exception
    {
        // Two Origin headers, or the literal origin null, keep the request from counting as CORS.
        assertFalse(CorsUtil.isCorsRequest(request("GET / HTTP/1.1\r\nOrigin: https://a.example\r\nOrigin: https://b.example\r\n\r\n")));
        assertFalse(CorsUtil.isCorsRequest(request("GET / HTTP/1.1\r\nOrigin: null\r\n\r\n")));
        assertNull(CorsUtil.getOrigin(request("GET / HTTP/1.1\r\n\r\n")));
        assertTrue(CorsUtil.isValidOrigin("http://a.example:8080"));
        // A valid origin has only a scheme, a host and an optional port; a path or a query makes
        // it invalid.
        assertFalse(CorsUtil.isValidOrigin("http://a.example/path"));
        assertFalse(CorsUtil.isValidOrigin("http://a.example?q"));

        // Port 80 is the http default, so stating it changes nothing, but a different scheme makes
        // the origins differ.
        assertEquals(new Origin("http://a.example"), new Origin("http://a.example:80"));
        assertNotEquals(new Origin("http://a.example"), new Origin("https://a.example"));
        // toString drops the path but keeps a port that is not the default.
        assertEquals("http://a.example:8080", new Origin("http://a.example:8080/x").toString());
        assertFalse(new Origin("/relative").isValid());

        assertTrue(CorsUtil.isSimpleMethod(HttpUtil.HttpMethod.POST));
        assertFalse(CorsUtil.isSimpleMethod(HttpUtil.HttpMethod.PUT));
        // Content-Type counts as simple for text/plain, even with a charset parameter and a
        // lower-case name, but not for application/json.
        assertTrue(CorsUtil.isSimpleHeader("content-type", "text/plain; charset=UTF-8"));
        assertFalse(CorsUtil.isSimpleHeader("Content-Type", "application/json"));
        assertFalse(CorsUtil.isSimpleHeader("X-Token", "1"));
        assertTrue(CorsUtil.isSimpleResponseHeader("expires"));
    }
}
