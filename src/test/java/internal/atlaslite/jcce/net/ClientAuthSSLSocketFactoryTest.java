/*
 * Checks, through the peer principal name a loopback TLS server reports, which client certificate
 * ClientAuthSSLSocketFactory presents. The server requires a client certificate. The client PKCS12
 * store holds two aliases made by TlsProbeTest.makeKey, and the server trusts that store while
 * using its own store for its key. The server side accepts and handshakes in a CompletableFuture
 * so it can proceed while the test thread connects.
 */
package internal.atlaslite.jcce.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import internal.atlaslite.jcce.crypto.PasswordHolder;
import internal.atlaslite.jcce.util.LoadKeyStoreParams;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests {@link ClientAuthSSLSocketFactory} against a loopback TLS server that needs a client certificate, with keys
 * made by keytool.
 */
class ClientAuthSSLSocketFactoryTest
{
    @Test
    void presentsTheChosenAliasFromTheKeyStore(@TempDir final Path dir) throws Exception
    {
        final char[] password = "changeit".toCharArray();
        final Path clientStore = dir.resolve("client.p12");
        final Path serverStore = dir.resolve("server.p12");
        TlsProbeTest.makeKey(clientStore, "alice", "CN=alice");
        // Both aliases go into the same file and makeKey reloads it each time, so clientKeys holds
        // alice and bob.
        final KeyStore clientKeys = TlsProbeTest.makeKey(clientStore, "bob", "CN=bob");
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(TlsProbeTest.makeKey(serverStore, "server", "CN=server"), password);
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusting the whole client store lets the server accept either alias, so the assertion
        // depends only on which one the factory picks.
        tmf.init(clientKeys);
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        try (SSLServerSocket server = (SSLServerSocket)context.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            // With client auth required, the handshake fails if the client sends no certificate,
            // and the failure then shows up as the peer string.
            server.setNeedClientAuth(true);
            // The accept gives up after five seconds, so the async task cannot wait forever if the
            // client never connects.
            server.setSoTimeout(5000);
            final CompletableFuture<String> peer = CompletableFuture.supplyAsync(() ->
            {
                try (SSLSocket socket = (SSLSocket)server.accept())
                {
                    socket.setSoTimeout(2000);
                    socket.startHandshake();
                    return socket.getSession().getPeerPrincipal().getName();
                }
                catch (IOException e)
                {
                    // The exception text is returned rather than thrown, so a failed handshake
                    // appears in the assertEquals message instead of as an ExecutionException from
                    // get.
                    return e.toString();
                }
            });

            // Left to itself the key manager would present bob; the server trusts both.
            try (SSLSocket socket = (SSLSocket)ClientAuthSSLSocketFactory.newInstance(
                    new LoadKeyStoreParams(clientStore.toFile(), new PasswordHolder(password), "PKCS12"),
                    new LoadKeyStoreParams(serverStore.toFile(), new PasswordHolder(password), "PKCS12"),
                    "alice", new PasswordHolder(password)).createSocket("127.0.0.1", server.getLocalPort()))
            {
                socket.setSoTimeout(2000);
                // The client starts the handshake itself, so the server's peer principal is set
                // before peer.get reads it; get waits at most five seconds.
                socket.startHandshake();
                assertEquals("CN=alice", peer.get(5, TimeUnit.SECONDS));
            }
        }
    }
}
