/*
 * Checks that a CountingInputStream's byte count is set back to its value at mark() on each
 * reset(), however many times reset() is called for one mark.
 */
package internal.atlaslite.jcce.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/**
 * Tests that the count of {@link CountingInputStream} follows mark and reset.
 */
class CountingInputStreamTest
{
    @Test
    void countFollowsRepeatedResetToOneMark() throws Exception
    {
        CountingInputStream stream = new CountingInputStream(new ByteArrayInputStream(new byte[10]));
        assertEquals(3, stream.read(new byte[3]));
        stream.mark(10);
        // The skip moves the count from 3 to 7; the reset must take it back to 3.
        assertEquals(4, stream.skip(4));
        stream.reset();
        assertEquals(3, stream.getCount());

        assertEquals(2, stream.read(new byte[2], 0, 2));
        // The second reset reuses the same mark and must again give 3, not 5.
        stream.reset();
        assertEquals(3, stream.getCount());
        stream.read();
        assertEquals(4, stream.getCount());
    }
}
