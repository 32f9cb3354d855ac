package internal.atlaslite.jcce.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.BitSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Tests the random values drawn through {@link RandomUtil}'s pooled generators.
 */
class RandomUtilTest
{
    /**
     * Stops the random pools and their cleanup threads.
     */
    @AfterAll
    static void closeRandom()
    {
        RandomUtil.close(true);
    }

    @Test
    void generatesValuesInTheirRanges() throws Exception
    {
        // 20 bytes are 160 bits, which take 27 unpadded Base64 characters of 6 bits each.
        String strId = RandomUtil.generateId();
        // "id" and 20 random bytes in unpadded URL-safe Base64
        assertTrue(strId.matches("id[A-Za-z0-9_-]{27}"), strId);
        assertNotEquals(strId, RandomUtil.generateId(RandomUtil.INSECURE));
        // true gives 32 lower-case hex digits without dashes. false gives the dashed version 4
        // form.
        assertTrue(RandomUtil.generateRandomUUID(true).matches("[0-9a-f]{32}"));
        assertEquals(4, java.util.UUID.fromString(RandomUtil.generateRandomUUID(false)).version());
        assertEquals(7, RandomUtil.generateRandomByteArray(7, RandomUtil.INSECURE).length);

        BitSet seen = new BitSet();
        for (int i = 0; i < 1000; i++)
        {
            // The upper bound is exclusive, so only 5, 6 and 7 can come out.
            int iValue = RandomUtil.generateRandom(5, 8);
            long lValue = RandomUtil.generateRandom(5L, 8L, RandomUtil.INSECURE);
            assertTrue(iValue >= 5 && iValue < 8, "int " + iValue);
            assertTrue(lValue >= 5 && lValue < 8, "long " + lValue);
            seen.set(iValue);
        }
        // Missing one of three values in 1000 draws has a chance of about 3 × (2/3)^1000.
        assertEquals(3, seen.cardinality());

        // the stream refills its small buffer and always delivers the full request
        try (InputStream stream = RandomUtil.getRandomInputStream(4))
        {
            // The ten bytes come through in one read although the buffer holds four.
            assertEquals(10, stream.read(new byte[10]));
            assertTrue(stream.read() >= 0);
        }
    }
}
