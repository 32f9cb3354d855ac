package internal.atlaslite.jcce.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Tests scanning a stream up to a sequence with {@link HttpScanner}.
 */
class HttpScannerTest
{
    @Test
    void findsSequenceAcrossChunks() throws Exception
    {
        // The 12 octets before the sequence fill one whole chunk and half of the next; the 7-octet
        // sequence covers octets 12 to 18.
        final HttpScanner scanner = new HttpScanner(new ByteArrayInputStream(
                "0123456789ab--end--tail".getBytes(StandardCharsets.US_ASCII)));
        final ByteArrayOutputStream before = new ByteArrayOutputStream();

        // with chunks of 8 octets the sequence starts in the second chunk and ends in the third
        assertTrue(scanner.scanToSequence("--end--".getBytes(StandardCharsets.US_ASCII), before, 8));
        assertEquals("0123456789ab", before.toString(StandardCharsets.US_ASCII));
        final ByteArrayOutputStream rest = new ByteArrayOutputStream();
        // The sequence itself is not consumed: the rest of the message starts with it.
        FileUtil.readAll(rest, scanner.getMessage());
        assertEquals("--end--tail", rest.toString(StandardCharsets.US_ASCII));
    }
}
