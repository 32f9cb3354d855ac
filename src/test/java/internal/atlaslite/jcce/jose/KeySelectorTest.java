package internal.atlaslite.jcce.jose;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.jwk.JWKeySet;
import internal.atlaslite.jcce.jwk.JWKeySetFactory;
import internal.atlaslite.jcce.jws.GenericJWS;
import internal.atlaslite.jcce.jws.GenericJWSFactory;
import internal.atlaslite.jcce.util.RandomUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tests verifying JWS objects with keys taken from a JWK set, held locally or fetched from a
 * JWKS endpoint.
 */
class KeySelectorTest
{
    /**
     * The pairs are generated once in generateKeys and shared by both tests.
     */
    private static KeyPair g_first;
    private static KeyPair g_second;

    /**
     * Generates the two RSA key pairs the tests share.
     */
    @BeforeAll
    static void generateKeys() throws Exception
    {
        g_first = KeyPairs.newRsaKeyPair();
        g_second = KeyPairs.newRsaKeyPair();
    }

    /**
     * Stops the random pool the factories draw on.
     */
    @AfterAll
    static void closeRandom()
    {
        RandomUtil.close(true);
    }

    /**
     * Signs a payload with RS256, naming the key id in the header if one is given.
     */
    private static String sign(String keyId, PrivateKey key) throws Exception
    {
        GenericJWS jws = GenericJWSFactory.getInstance().newInstance();
        jws.setRawPayload("signed".getBytes(StandardCharsets.UTF_8));
        // Without a key id the header has no kid, so the selector must find the key by algorithm
        // alone.
        if (keyId != null)
        {
            jws.getHeader().setKeyId(keyId);
        }
        jws.setSigningParameters("RS256", key);
        return jws.getCompactSerialization();
    }

    /**
     * Verifies a compact RS256 JWS with the given selector.
     */
    private static void verify(String compact, JOSEKeySelector keys) throws Exception
    {
        // Only a thrown exception signals a failed check. The parsed object is not used.
        GenericJWSFactory.getInstance().newInstance(compact, new SingleAlgValidator("RS256"), keys, null);
    }

    /**
     * Writes a one-key JWK set.
     */
    private static String jwks(String keyId, KeyPair pair) throws Exception
    {
        JWKeySet set = JWKeySetFactory.getInstance().newInstance();
        // Only the public half goes into the set, as a JWKS endpoint would serve it.
        set.addKey(new JWKey(pair.getPublic()).setKeyId(keyId));
        return JWKeySetFactory.getInstance().toString(set, false);
    }

    @Test
    void jwksUriKeysAreFetchedOnceAndRefreshed() throws Exception
    {
        AtomicReference<String> body = new AtomicReference<>(jwks("first", g_first));
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port. The URL is built from the port actually
        // bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/jwks", exchange ->
        {
            // The body is read on every request, so the refresh below sees the set after rotation.
            byte[] data = body.get().getBytes(StandardCharsets.UTF_8);
            // Counting every request lets the test prove how often the selector fetched the set.
            requests.incrementAndGet();
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(data);
            }
        });
        server.start();
        try
        {
            JwksUriKeySelector keys = new JwksUriKeySelector("http://127.0.0.1:" + server.getAddress().getPort() + "/jwks");
            String token = sign("first", g_first.getPrivate());
            verify(token, keys);
            // The second check must use the cached keys, so the request count stays at 1.
            verify(token, keys);
            assertEquals(1, requests.get());

            // After a key rotation the new key is found once the selector refreshes
            body.set(jwks("second", g_second));
            // refreshKeys reports success and costs exactly one more request.
            assertTrue(keys.refreshKeys());
            assertEquals(2, requests.get());
            // The token names kid "second", which only the refreshed set holds.
            verify(sign("second", g_second.getPrivate()), keys);
        }
        finally
        {
            // The server stops in finally, so a failed assertion does not leave it running.
            server.stop(0);
        }
    }

    @Test
    void jwkSetSelectorAnswersWithThePublicHalfOfAPrivateJwk() throws Exception
    {
        // An issuer's own set holds its key pair; a token without "kid" is matched by algorithm
        JWKeySet own = JWKeySetFactory.getInstance().newInstance();
        // The JWK holds both halves. The selector must hand out only the public key for
        // verification.
        own.addKey(new JWKey(g_first.getPrivate(), g_first.getPublic()).setKeyId("own"));
        JWKeySetSelector keys = new JWKeySetSelector(own);
        assertEquals(g_first.getPublic(), keys.getPublicKey("RS256"));
        // A token without kid is accepted because a key is matched by RS256.
        verify(sign(null, g_first.getPrivate()), keys);
        verify(sign("own", g_first.getPrivate()), keys);
    }
}
