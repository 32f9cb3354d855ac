/*
 * Writes a file that mixes all four line-end kinds and checks the count of each. It then converts
 * the file in two ways: by swapping one kind for another, and by turning every kind into LF.
 */
package internal.atlaslite.jcce.io.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.io.file.LineEnder.LineEnd;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests line-end detection and translation with {@link LineEnder}.
 */
class LineEnderTest
{
    /**
     * JUnit injects a fresh temporary folder for each test.
     */
    @TempDir
    File m_dir;

    @Test
    void detectsAndTranslatesLineEnds() throws Exception
    {
        File file = new File(m_dir, "mixed.txt");
        Files.write(file.toPath(), "a\r\nb\nc\rd\n\re\r\n".getBytes(StandardCharsets.UTF_8));
        LineEnder mixed = new LineEnder(file, StandardCharsets.UTF_8);

        // The input has CR LF after a and e, LF after b, CR after c and LF CR after d, so every
        // kind appears.
        assertEquals(EnumSet.allOf(LineEnd.class), mixed.detect());
        assertEquals(1, mixed.getCount(LineEnd.ZEROA));
        assertEquals(1, mixed.getCount(LineEnd.ZEROD));
        assertEquals(1, mixed.getCount(LineEnd.ZEROAD));
        assertEquals(2, mixed.getCount(LineEnd.ZERODA));
        assertFalse(mixed.hasOnlyUnixLineEnds());

        // only the CR LF pairs change; the other kinds are left as they were
        assertEquals("a\nb\nc\rd\n\re\n", new String(mixed.xlat(LineEnd.ZERODA, LineEnd.ZEROA), StandardCharsets.UTF_8));
        // Converting to Unix turns each kind into a single LF, so the two-byte LF CR after d
        // becomes one LF like the rest.
        assertEquals("a\nb\nc\nd\ne\n",
            new String(LineEnder.convertToUnixLineEnds(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), StandardCharsets.UTF_8));

        File unixFile = new File(m_dir, "unix.txt");
        mixed.convertToUnixLineEnds(unixFile);
        LineEnder unix = new LineEnder(unixFile, StandardCharsets.UTF_8);
        assertTrue(unix.hasOnlyUnixLineEnds());
        // Five LFs remain, one for each line end of the mixed input.
        assertEquals(5, unix.getCount(LineEnd.ZEROA));

        // The trailing x has no line end and so is not counted.
        LineEnder windows = new LineEnder("\r\n\r\nx".getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        assertTrue(windows.hasOnlyWindowsLineEnds());
        assertEquals(2, windows.getCount(LineEnd.ZERODA));
        // Text with no line ends at all gives an empty set.
        assertTrue(new LineEnder("none".getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8).detect().isEmpty());
    }
}
