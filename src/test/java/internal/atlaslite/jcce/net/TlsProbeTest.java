/*
 * Runs TlsProbe against two loopback servers: a TLS server with a self-signed key made by keytool,
 * and a plain socket that answers with an HTTP error. Against the TLS server it checks which
 * protocols were probed and accepted and which certificate was reported. It then checks that a
 * second probe without force comes from a cache holding the same results. makeKey is also used by
 * ClientAuthSSLSocketFactoryTest, and it either creates a PKCS12 store or adds a key to one.
 */
package internal.atlaslite.jcce.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests {@link TlsProbe} against a loopback TLS server whose self-signed key is made by keytool.
 */
class TlsProbeTest
{
    @Test
    void probesEachProtocolAndCachesTheResult(@TempDir final Path dir) throws Exception
    {
        final char[] password = "changeit".toCharArray();
        final KeyStore keys = makeKey(dir.resolve("server.p12"), "server", "CN=probe.test");
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        final SSLContext context = SSLContext.getInstance("TLS");
        // No trust managers are needed, because this server does not ask for client certificates.
        context.init(kmf.getKeyManagers(), null, null);

        // A backlog of 10 lets the probe's connections queue while the one acceptor thread handles
        // them in turn.
        final SSLServerSocket server = (SSLServerSocket)context.getServerSocketFactory()
                .createServerSocket(0, 10, InetAddress.getLoopbackAddress());
        final Thread acceptor = new Thread(() ->
        {
            // The loop ends when server.close in the finally block makes accept throw and isClosed
            // return true.
            while (false == server.isClosed())
            {
                try (Socket socket = server.accept())
                {
                    // The read timeout stops a stalled handshake from holding up the single
                    // acceptor thread.
                    socket.setSoTimeout(2000);
                    ((SSLSocket)socket).startHandshake();
                }
                catch (IOException e)
                {
                    // a refused protocol or the closed server socket
                }
            }
        });
        acceptor.start();
        try
        {
            // setForce(true) makes this a fresh probe, so isFromCached is false and the second
            // probe below can be answered from the cache.
            final TlsProbe.TlsProbeResult result = new TlsProbe().setForce(true).setConnectTimeout(2000)
                    .probe("127.0.0.1", server.getLocalPort());
            final Map<String, Boolean> success = new TreeMap<>();
            for (final TlsProbe.TlsProtocolResult protocol : result.getResults())
            {
                // Every protocol except SSLv2Hello is expected to have been probed; the protocol
                // name is the assertion message.
                assertEquals(false == "SSLv2Hello".equals(protocol.getProtocol()), protocol.wasProbed(), protocol.getProtocol());
                success.put(protocol.getProtocol(), protocol.wasSuccessful());
            }
            assertTrue(success.get("TLSv1.3"));
            assertTrue(success.get("TLSv1.2"));
            // The server's default context accepts TLSv1.3 and TLSv1.2 but refuses TLSv1.
            assertFalse(success.get("TLSv1"));
            assertFalse(result.isFromCached());
            assertFalse(result.isLikelyNotTls());
            assertEquals("CN=probe.test", result.getCertChain()[0].getSubjectX500Principal().getName());

            // A new TlsProbe without force still gets a cached result, so the cache is not tied to
            // one TlsProbe instance.
            final TlsProbe.TlsProbeResult cached = new TlsProbe().probe("127.0.0.1", server.getLocalPort());
            assertTrue(cached.isFromCached());
            assertEquals(new ArrayList<>(result.getResults()), new ArrayList<>(cached.getResults()));
            assertArrayEquals(result.getCertChain(), cached.getCertChain());
        }
        finally
        {
            server.close();
            acceptor.join(5000);
        }
    }

    @Test
    void plainTextPeerIsLikelyNotTls() throws Exception
    {
        // A plain ServerSocket with no TLS, so the probe's hello is answered with HTTP text.
        final ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        final Thread acceptor = new Thread(() ->
        {
            while (false == server.isClosed())
            {
                try (Socket socket = server.accept())
                {
                    socket.setSoTimeout(2000);
                    // Reading one byte first means the reply comes only after the probe has begun
                    // sending.
                    socket.getInputStream().read();
                    socket.getOutputStream().write("HTTP/1.1 400 Bad Request\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                }
                catch (IOException e)
                {
                    // the closed server socket
                }
            }
        });
        acceptor.start();
        try
        {
            // The HTTP reply arrives where a TLS record was expected, and the probe reports the
            // peer as likely not TLS.
            assertTrue(new TlsProbe().setForce(true).setConnectTimeout(2000)
                    .probe("127.0.0.1", server.getLocalPort()).isLikelyNotTls());
        }
        finally
        {
            server.close();
            acceptor.join(5000);
        }
    }

    /**
     * Adds a self-signed EC key under the alias to the PKCS12 store (password "changeit"), made by keytool, and loads
     * the store.
     */
    static KeyStore makeKey(final Path store, final String alias, final String dname) throws Exception
    {
        // keytool is taken from the running JDK's java.home, so the test does not depend on PATH;
        // two days of validity is enough for a test run.
        final Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", "changeit",
                "-alias", alias, "-keyalg", "EC", "-dname", dname, "-validity", "2")
                .redirectErrorStream(true).start();
        // The output, with stderr merged into it, is drained before waitFor so a full pipe cannot
        // stall keytool.
        keytool.getInputStream().readAllBytes();
        // A nonzero exit, for example from an alias already in the store, fails the test here.
        assertEquals(0, keytool.waitFor());

        final KeyStore keys = KeyStore.getInstance("PKCS12");
        // The store is read back from disk, so the returned KeyStore holds every alias added to
        // the file so far.
        try (InputStream in = new FileInputStream(store.toFile()))
        {
            keys.load(in, "changeit".toCharArray());
        }
        return keys;
    }
}
