/*
 * Writes two records with DsvWriter and reads them back with DsvReader, covering quoting, nulls
 * and non-ASCII text. A second reader uses a semicolon delimiter over LF-ended input.
 */
package internal.atlaslite.jcce.io.file.dsv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Tests that records written by {@link DsvWriter} are read back by {@link DsvReader}.
 */
class DsvWriterTest
{
    @Test
    void readsBackWhatWasWritten() throws Exception
    {
        // A comma, a double quote or a CR LF inside a field each force quoting, and the null must
        // survive the round trip.
        List<String> first = Arrays.asList("plain", "with,comma", "q\"uote", "multi\r\nline", null, "\u00e9");
        List<String> second = Arrays.asList("x", "", "z,");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DsvWriter writer = new DsvWriter(out))
        {
            writer.appendRecord(first);
            writer.appendRecord(second);
        }
        // Quoted fields double their quotes, null and empty are both written as nothing, records
        // are split by CR LF, and the last record has no terminator.
        assertEquals("plain,\"with,comma\",\"q\"\"uote\",\"multi\r\nline\",,\u00e9\r\nx,,\"z,\"",
            out.toString(StandardCharsets.UTF_8.name()));

        // empty fields come back as null when asked for
        DsvReader reader = new DsvReader(new ByteArrayInputStream(out.toByteArray()), true);
        assertEquals(first, reader.getRecord());
        // The empty string written as the second field reads back as null, like the null in first.
        assertEquals(Arrays.asList("x", null, "z,"), reader.getRecord());
        // Past the end each call returns an empty list.
        assertTrue(reader.getRecord().isEmpty());
        assertTrue(reader.getRecord().isEmpty());

        // other delimiter, LF records, blank lines skipped and a trailing empty field kept
        DsvReader semi = new DsvReader(new ByteArrayInputStream("a;b\n\nc;\"d;e\"\n;\r".getBytes(StandardCharsets.UTF_8)), ';');
        assertEquals(Arrays.asList("a", "b"), semi.getRecord());
        assertEquals(Arrays.asList("c", "d;e"), semi.getRecord());
        // The lone semicolon before the CR splits into two empty strings; this reader keeps empty
        // as empty.
        assertEquals(Arrays.asList("", ""), semi.getRecord());
        assertTrue(semi.getRecord().isEmpty());
    }
}
