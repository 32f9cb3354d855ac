/*
 * Round-trips bytes through Flate's raw DEFLATE calls, plain, with a preset dictionary and as
 * Base64 text. Empty data must survive, while truncated deflate data and bad or empty Base64 give
 * null, all under a time limit.
 */
package internal.atlaslite.jcce.zip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * Tests raw DEFLATE compression and decompression with {@link Flate}.
 */
class FlateTest
{
    @Test
    void inflatesWhatItDeflates()
    {
        byte[] text = "hello hello hello world world ".repeat(200).getBytes(StandardCharsets.UTF_8);
        byte[] deflated = Flate.deflate(text);
        // The 30-byte phrase repeated 200 times is 6000 bytes, so the output must stay under 300
        // bytes.
        assertTrue(deflated.length < text.length / 20);
        assertArrayEquals(text, Flate.inflate(deflated));

        // more than the 1 KB work buffer in and out, incompressible
        byte[] noise = new byte[5000];
        // Seed 7 makes the noise the same on every run.
        new Random(7).nextBytes(noise);
        assertArrayEquals(noise, Flate.inflate(Flate.deflate(noise)));

        byte[] dictionary = "hello world".getBytes(StandardCharsets.UTF_8);
        byte[] small = "hello world hello".getBytes(StandardCharsets.UTF_8);
        // Inflating needs the same dictionary that deflating used.
        assertArrayEquals(small, Flate.inflate(Flate.deflate(small, dictionary), dictionary));

        assertArrayEquals(small, Flate.inflateToBytes(Flate.deflateToBase64(small)));
        assertNull(Flate.inflateToBytes("not base64!"));
    }

    @Test
    void emptyAndTruncatedInputEndWithoutHanging()
    {
        // The preemptive timeout fails the test if inflate never returns on input that ends early.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () ->
        {
            assertArrayEquals(new byte[0], Flate.inflate(Flate.deflate(new byte[0])));

            // data that stops early cannot be inflated
            byte[] deflated = Flate.deflate("hello hello hello hello".getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < deflated.length; i++)
            {
                // Each proper prefix, from zero bytes up to one byte short, must give null.
                assertNull(Flate.inflate(Arrays.copyOf(deflated, i)), "length " + i);
            }
            // An empty string holds no deflate data at all, unlike the deflated empty array above,
            // and yields null.
            assertNull(Flate.inflateToBytes(""));
        });
    }
}
