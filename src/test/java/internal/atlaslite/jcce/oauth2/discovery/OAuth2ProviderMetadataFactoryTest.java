/*
 * Serves JSON metadata documents from a map keyed by request path and checks discovery through two
 * factories. The OpenID factory is checked at the root and the path-suffixed openid-configuration
 * locations. The OAuth 2.0 factory is checked at the RFC 8414 location, where the well-known
 * segment comes before the issuer's path. A helper builds a minimal document with issuer,
 * authorization and token endpoints and response types, and callers splice in extra fields. The
 * last test removes required fields, serves a foreign issuer and leaves out RS256, expecting a
 * different exception for each.
 */
package internal.atlaslite.jcce.oauth2.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.oauth2.oic.discovery.OpenIdProviderMetadata;
import internal.atlaslite.jcce.oauth2.oic.discovery.OpenIdProviderMetadataFactory;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Discovers OpenID provider and OAuth 2.0 authorization server metadata from a local HTTP server
 * through {@link OpenIdProviderMetadataFactory} and {@link OAuth2ProviderMetadataFactory}.
 */
class OAuth2ProviderMetadataFactoryTest
{
    /** The JSON documents served, by request path; other paths answer 404. */
    private final Map<String, String> m_documents = new ConcurrentHashMap<>();
    private HttpServer m_server;
    /**
     * Scheme, host and port of the server; also used as the issuer for documents served at the
     * root.
     */
    private String m_origin;

    @BeforeEach
    void startServer() throws Exception
    {
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A single context at "/" receives every path, so the map alone decides which documents
        // exist; tests fill it before each lookup.
        m_server.createContext("/", exchange ->
        {
            // getPath excludes any query string, so only the path selects the document.
            final String body = m_documents.get(exchange.getRequestURI().getPath());
            if (body == null)
            {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            }
            else
            {
                final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(bytes);
                }
            }
            // Closing here ends the exchange on both branches, including the 404 one, where no
            // body stream was opened.
            exchange.close();
        });
        m_server.start();
        m_origin = "http://127.0.0.1:" + m_server.getAddress().getPort();
    }

    @AfterEach
    void stopServer()
    {
        m_server.stop(0);
    }

    private static String document(final String issuer, final String extra)
    {
        return "{\"issuer\":\"" + issuer + "\",\"authorization_endpoint\":\"" + issuer + "/authorize\","
            + "\"token_endpoint\":\"" + issuer + "/token\",\"response_types_supported\":[\"code\"]" + extra + "}";
    }

    @Test
    void discoversOpenIdProvider() throws Exception
    {
        // The issuer is the bare origin, so its document sits at the root well-known path.
        m_documents.put("/.well-known/openid-configuration", document(m_origin,
            ",\"userinfo_endpoint\":\"" + m_origin + "/userinfo\","
            + "\"id_token_signing_alg_values_supported\":[\"RS256\",\"ES256\"]"));

        final OpenIdProviderMetadata metadata =
            OpenIdProviderMetadataFactory.getInstance().newInstanceFromProvider(m_origin);
        assertEquals(m_origin, metadata.getIssuer());
        assertEquals(m_origin + "/userinfo", metadata.getUserInfoEndpoint());
        assertTrue(metadata.getIdTokenSigningAlgValuesSupported().contains("ES256"));

        // an issuer with a path whose document sits only at the legacy location
        final String legacy = m_origin + "/legacy";
        // The document is served only at the issuer's path followed by the well-known segment, so
        // discovery must look there for this issuer to resolve.
        m_documents.put("/legacy/.well-known/openid-configuration", document(legacy,
            ",\"id_token_signing_alg_values_supported\":[\"RS256\"]"));
        assertEquals(legacy, OpenIdProviderMetadataFactory.getInstance().newInstanceFromProvider(legacy).getIssuer());
    }

    @Test
    void discoversAuthorizationServerAtRfc8414Location() throws Exception
    {
        // RFC 8414 section 3.1: the well-known segment goes between the host and the issuer's path
        final String issuer = m_origin + "/tenant/one";
        // For the issuer origin + "/tenant/one", the segment goes first and the issuer path
        // follows it.
        m_documents.put("/.well-known/oauth-authorization-server/tenant/one",
            document(issuer, ",\"jwks_uri\":\"" + issuer + "/jwks\""));

        final OAuth2ProviderMetadata metadata =
            OAuth2ProviderMetadataFactory.getInstance().newInstanceFromProvider(issuer);
        assertEquals(issuer, metadata.getIssuer());
        // getStringValue reads a field by its JSON name.
        assertEquals(issuer + "/token", metadata.getStringValue("token_endpoint"));
        assertEquals(issuer + "/jwks", metadata.getStringValue("jwks_uri"));
        // this test shares the getter's package, which sees protected members too; getMethod finds
        // only public ones, as a caller in another package does
        OAuth2ProviderMetadata.class.getMethod("getStringValue", String.class);
    }

    @Test
    void rejectsIncompleteOrForeignMetadata()
    {
        final OAuth2ProviderMetadataFactory factory = OAuth2ProviderMetadataFactory.getInstance();
        // This document lacks authorization_endpoint and token_endpoint, so the factory must
        // report missing fields.
        m_documents.put("/.well-known/oauth-authorization-server",
            "{\"issuer\":\"" + m_origin + "\",\"response_types_supported\":[\"code\"]}");
        final MissingFieldsException missing =
            assertThrows(MissingFieldsException.class, () -> factory.newInstanceFromProvider(m_origin));
        assertTrue(missing.getMessage().contains("authorization_endpoint"));

        // Every required field is present, but the issuer differs from the URL the metadata was
        // fetched for.
        m_documents.put("/.well-known/oauth-authorization-server", document("https://other.example", ""));
        assertThrows(WrongIssuerException.class, () -> factory.newInstanceFromProvider(m_origin));

        // an OpenID provider must support RS256
        m_documents.put("/.well-known/openid-configuration", document(m_origin,
            ",\"id_token_signing_alg_values_supported\":[\"ES256\"]"));
        assertThrows(InvalidFieldValueException.class,
            () -> OpenIdProviderMetadataFactory.getInstance().newInstanceFromProvider(m_origin));
    }
}
