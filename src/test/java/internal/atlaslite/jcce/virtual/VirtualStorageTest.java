package internal.atlaslite.jcce.virtual;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.util.RandomUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests the file-backed virtual memory, the virtual map with expiry and the virtual queue, all
 * built through their factories in a temporary directory.
 */
class VirtualStorageTest
{
    /**
     * JUnit gives each test method a new empty directory, so the file counts below start from
     * zero.
     */
    @TempDir
    File m_dir;

    /**
     * Stops the random pools that the virtual files use for their ids and keys.
     */
    @AfterAll
    static void closeRandom()
    {
        RandomUtil.close(true);
    }

    @Test
    void memoryWritesReadsAndFrees() throws Exception
    {
        // Both passes share one directory, so the first must leave it empty for the file count in
        // the second to hold.
        for (boolean bEncrypt : new boolean[] {false, true})
        {
            try (IVirtualMemory vm = VirtualMemoryFactory.getInstance(m_dir, "t", bEncrypt))
            {
                long lSmall = vm.write(bytes("hello"));
                // larger than one 5 KB free block, so the file has to grow
                long lLarge = vm.write(new byte[6000]);
                // A zero-length record still gets its own id and reads back as an empty array.
                long lEmpty = vm.write(new byte[0]);

                assertArrayEquals(bytes("hello"), vm.read(lSmall));
                assertEquals(6000, vm.read(lLarge).length);
                assertEquals(0, vm.read(lEmpty).length);
                // All three records, the grown one included, live in a single backing file.
                assertEquals(1, m_dir.list().length);

                vm.free(lSmall);
                // A freed id must fail on read rather than return old or reused bytes.
                assertThrows(Exception.class, () -> vm.read(lSmall));
                assertArrayEquals(bytes("again"), vm.read(vm.write(bytes("again"))));
            }
            // the backing file goes with the instance
            assertEquals(0, m_dir.list().length);
        }
    }

    @Test
    void mapExpiresEntriesAndTouchKeepsThem() throws Exception
    {
        try (IVirtualMap map = VirtualMapFactory.getInstance(m_dir, "m", 5120, 2, false, true, false))
        {
            // The sleep below waits until 100 ms past this time.
            long lExpire = System.currentTimeMillis() + 500;
            map.put("drop", lExpire, bytes("d"));
            map.put("keep", lExpire, bytes("k"));
            map.put("ever", IVirtualMap.INFINITE_EXPIRE_TIME, bytes("e"));

            // size() writes the blocks back and reloads them, so the block is clean again
            assertEquals(3, map.size());
            assertTrue(map.touch("keep", IVirtualMap.INFINITE_EXPIRE_TIME));
            // touch reports false for a key that was never put.
            assertFalse(map.touch("none", IVirtualMap.INFINITE_EXPIRE_TIME));
            assertArrayEquals(bytes("d"), map.get("drop"));

            // Math.max keeps the argument non-negative if the puts took longer than 500 ms,
            // because Thread.sleep throws on a negative value.
            Thread.sleep(Math.max(0, lExpire - System.currentTimeMillis()) + 100);

            // the reload after expiry retires "drop"; the touched "keep" must survive the unload
            assertEquals(2, map.size());
            assertNull(map.get("drop"));
            assertArrayEquals(bytes("k"), map.get("keep"));
            assertArrayEquals(bytes("e"), map.get("ever"));

            assertTrue(map.remove("ever"));
            assertNull(map.get("ever"));
            assertEquals(1, map.size());
        }
    }

    @Test
    void queueIsFirstInFirstOutAndSurvivesReopen() throws Exception
    {
        IVirtualQueue queue = VirtualQueueFactory.getInstance(m_dir, "q", 100, 2, 5, true, false);
        try
        {
            assertNull(queue.get());
            assertTrue(queue.offer(bytes("one")));
            queue.put(bytes("two"));
            queue.put(bytes("three"));
            assertEquals(3, queue.size());
            // 3 + 3 + 5 bytes for "one", "two" and "three".
            assertEquals(11, queue.getQueuedSize().getSize());

            // peek leaves the head in place, so get returns the same entry.
            assertArrayEquals(bytes("one"), queue.peek());
            assertArrayEquals(bytes("one"), queue.get());
            // get has already removed "one"; discard drops "two" unread, leaving only "three" for
            // the reopened queue.
            queue.discard();
            assertEquals(1, queue.size());
        }
        finally
        {
            queue.close();
        }

        // the file is kept on close and its entries are found again
        IVirtualQueue reopened = VirtualQueueFactory.getInstance(m_dir, "q", 100, 2, 5, false, true);
        try
        {
            assertEquals(1, reopened.size());
            assertArrayEquals(bytes("three"), reopened.get());
            // An empty queue returns null instead of blocking.
            assertNull(reopened.get());

            // the file is capped near 21 KB, so offers are refused once it is full
            int iOffered = 0;
            // The loop ends only when offer returns false at capacity; more than 100 accepted
            // offers means over 10,000 bytes fit.
            while (reopened.offer(new byte[100]))
            {
                ++iOffered;
            }
            assertTrue(iOffered > 100);
            reopened.clear();
            assertEquals(0, reopened.size());
        }
        finally
        {
            reopened.close();
        }
        // After clear and close nothing is left in the directory.
        assertEquals(0, m_dir.list().length);
    }

    private static byte[] bytes(String strValue)
    {
        return strValue.getBytes(StandardCharsets.UTF_8);
    }
}
