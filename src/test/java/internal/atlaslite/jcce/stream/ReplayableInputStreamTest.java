package internal.atlaslite.jcce.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import internal.atlaslite.jcce.io.MarkableInputStream;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Tests that {@link ReplayableInputStream} can be read again from the start, and that
 * {@link MarkableInputStream} replays from its mark.
 */
class ReplayableInputStreamTest
{
    @Test
    void replaysTheBufferedInput() throws Exception
    {
        byte[] data = "0123456789".getBytes(StandardCharsets.US_ASCII);
        ReplayableInputStream stream = new ReplayableInputStream(new ByteArrayInputStream(data));

        byte[] buffer = new byte[4];
        assertEquals(4, stream.read(buffer));
        assertEquals("0123", new String(buffer, StandardCharsets.US_ASCII));
        // Skipping 3 passes over "456", so the next single read gives '7'.
        assertEquals(3, stream.skip(3));
        assertEquals('7', stream.read());

        byte[] target = new byte[8];
        // Only "89" is left, so a request for three bytes gets two, stored from offset 5.
        assertEquals(2, stream.read(target, 5, 3));
        assertEquals("89", new String(target, 5, 2, StandardCharsets.US_ASCII));
        assertEquals(-1, stream.read());
        assertEquals(-1, stream.read(buffer));

        // Reset goes back to the start of the buffered input even after end of stream was reached.
        stream.reset();
        assertArrayEquals(data, stream.readAllBytes());
        // A new instance reads from the start whatever the position of the stream it came from.
        assertArrayEquals(data, stream.newInstance().readAllBytes());
        // A negative offset is refused, not clamped.
        assertThrows(IndexOutOfBoundsException.class, () -> stream.read(target, -1, 1));

        // after close the stream reads as empty, but copies keep their payload
        ReplayableInputStream copy = stream.newInstance();
        stream.close();
        assertEquals(-1, stream.read());
        assertArrayEquals(data, copy.readAllBytes());
    }

    @Test
    void markableStreamSkipsOnFromTheReplayedBytes() throws Exception
    {
        byte[] data = new byte[40];
        for (int i = 0; i < data.length; i++)
        {
            data[i] = (byte)i;
        }
        MarkableInputStream stream = new MarkableInputStream(new ByteArrayInputStream(data));
        // The mark at 0 and the reset make the first 10 bytes replayable.
        stream.mark();
        assertEquals(10, stream.read(new byte[10]));
        stream.reset();
        stream.mark();
        // The skip takes the 10 replayed bytes and 5 from the source. Since data[i] is i, the next
        // read gives 15 and the position is 16.
        assertEquals(15, stream.skip(15));
        assertEquals(15, stream.read());
        assertEquals(16, stream.position());
    }
}
