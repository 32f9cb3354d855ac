/*
 * Builds a two-entry ZIP in memory before each test, serves it from a loopback server, and reads
 * it through HttpRequest with ZipResponseReader. The checks cover entry order, entry contents,
 * lookup by name, and failure of the request when a 60 limit is passed to the reader. A separate
 * test writes a ZIP to a temporary file and checks that ZipFileContent refuses lookups once it is
 * closed.
 */
package internal.atlaslite.jcce.net.content;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import internal.atlaslite.jcce.io.IOLimitExceededException;
import internal.atlaslite.jcce.net.HttpException;
import internal.atlaslite.jcce.net.HttpRequest;
import internal.atlaslite.jcce.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Tests reading a ZIP reply through {@link HttpRequest} with {@link ZipResponseReader}.
 */
class ZipResponseReaderTest
{
    /**
     * Created in startServer and stopped in stopServer, so each test gets its own server.
     */
    private HttpServer m_server;

    /**
     * Full URL of the "/z" context, including the port chosen at startup.
     */
    private String m_url;

    @BeforeEach
    void startServer() throws IOException
    {
        // The archive is built once, so the handler sends the same bytes on every request.
        final ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip))
        {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("alpha".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("dir/b.txt"));
            // 4000 zero bytes give an entry whose full length, not just its presence, can be
            // checked after reading.
            out.write(new byte[4000]);
        }
        final byte[] body = zip.toByteArray();
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_server.createContext("/z", exchange ->
        {
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            // The fixed length equals the archive size, so the client reads exactly the archive.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        m_server.start();
        m_url = "http://127.0.0.1:" + m_server.getAddress().getPort() + "/z";
    }

    @AfterEach
    void stopServer()
    {
        m_server.stop(0);
    }

    @Test
    void readsZipReplyWithinTheSizeLimit() throws Exception
    {
        final ZipContent zip = new HttpRequest<ZipContent, HttpException>(HttpUtil.HttpMethod.GET, m_url,
                new ZipResponseReader()).issue();
        final List<String> names = new ArrayList<>();
        // getEntries yields the entries in the order they were written.
        for (final ZipEntry entry : zip.getEntries())
        {
            names.add(entry.getName());
        }
        assertEquals(Arrays.asList("a.txt", "dir/b.txt"), names);
        assertArrayEquals("alpha".getBytes(StandardCharsets.UTF_8), zip.getInputStream(zip.getEntry("a.txt")).readAllBytes());
        // The test expects a path written with a backslash to find the entry stored as
        // "dir/b.txt".
        assertEquals(4000, zip.getInputStream(zip.getEntry("dir\\b.txt")).readAllBytes().length);
        // An unknown name gives null rather than an exception.
        assertNull(zip.getEntry("c.txt"));

        final HttpRequest<ZipContent, HttpException> limited = new HttpRequest<ZipContent, HttpException>(
                HttpUtil.HttpMethod.GET, m_url, new ZipResponseReader(60));
        assertThrows(IOLimitExceededException.class, limited::issue);
    }

    @Test
    void zipFileContentReleasesItsFileOnClose(@TempDir final Path dir) throws Exception
    {
        final Path file = dir.resolve("c.zip");
        // Writes an archive holding a single empty entry.
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file)))
        {
            out.putNextEntry(new ZipEntry("a.txt"));
        }
        final ZipFileContent content = new ZipFileContent(file.toFile());
        // Try-with-resources on an existing final variable closes content at the end of the block
        // but keeps it in scope for the check that follows.
        try (content)
        {
            assertEquals("a.txt", content.getEntry("a.txt").getName());
        }
        // After close, lookups throw IllegalStateException instead of reading the released file.
        assertThrows(IllegalStateException.class, () -> content.getEntry("a.txt"));
    }
}
