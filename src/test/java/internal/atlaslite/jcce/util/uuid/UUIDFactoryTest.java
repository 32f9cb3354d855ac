package internal.atlaslite.jcce.util.uuid;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.util.RandomUtil;

import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Tests random (version 4) and time-based (version 1) UUIDs from {@link UUIDFactory}.
 */
class UUIDFactoryTest
{
    /** A MAC-48 address, and the same address in EUI-64 form. */
    private static final byte[] MAC = {0x00, 0x1b, 0x21, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc};
    private static final byte[] EUI64 = {0x00, 0x1b, 0x21, (byte) 0xff, (byte) 0xfe, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc};

    /** Milliseconds from the start of the UUID clock (1582-10-15) to 1970-01-01. */
    private static final long UUID_EPOCH_OFFSET = 12219292800000L;

    /**
     * Stops the random pool behind the random bytes and clock sequences.
     */
    @AfterAll
    static void closeRandom()
    {
        RandomUtil.close(true);
    }

    @Test
    void makesRandomVersion4Uuids() throws Exception
    {
        UUID first = UUID.fromString(UUIDFactory.newRandomUUID());
        assertEquals(4, first.version());
        assertEquals(2, first.variant());
        assertNotEquals(first, UUID.fromString(UUIDFactory.newRandomUUID()));

        byte[] octets = UUIDFactory.getInstance(UUIDVersion.V4).newUUID();
        assertEquals(16, octets.length);
        UUID uuid = UUIDFactory.toJava(octets);
        assertEquals(4, uuid.version());
        assertArrayEquals(octets, UUIDFactory.fromJava(uuid));
    }

    @Test
    void makesTimeBasedVersion1UuidsForAGivenMac() throws Exception
    {
        long lBefore = System.currentTimeMillis();
        UUIDFactory factory = UUIDFactory.getInstance(MAC);
        assertSame(factory, UUIDFactory.getInstance(EUI64));
        UUID first = UUIDFactory.toJava(factory.newUUID());
        UUID second = UUIDFactory.toJava(factory.newUUID());

        assertEquals(1, first.version());
        assertEquals(2, first.variant());
        assertEquals(0x001b21aabbccL, first.node());
        assertTrue(second.timestamp() > first.timestamp());
        assertEquals(first.clockSequence(), second.clockSequence());
        // the timestamp counts 100 ns units from 1582
        long lMillis = first.timestamp() / 10000 - UUID_EPOCH_OFFSET;
        assertTrue(lMillis >= lBefore && lMillis <= System.currentTimeMillis(), "timestamp " + lMillis);

        // the saved state restores the node and clock sequence, and time moves on from it
        String strState = factory.getState();
        assertTrue(UUIDFactory.isStateForVersion(UUIDVersion.V1, strState));
        assertFalse(UUIDFactory.isStateForVersion(UUIDVersion.V4, strState));
        UUIDFactory restored = UUIDFactory.getInstance(strState);
        UUID third = UUIDFactory.toJava(restored.newUUID());
        assertEquals(first.node(), third.node());
        assertEquals(first.clockSequence(), third.clockSequence());
        assertTrue(third.timestamp() > second.timestamp());

        assertThrows(IllegalArgumentException.class, () -> UUIDFactory.getInstance(new byte[5]));
        assertThrows(IllegalArgumentException.class, () -> UUIDFactory.getInstance(new byte[8]));
        assertThrows(IllegalArgumentException.class, () -> UUIDFactory.getInstance("{\"version\":\"v9\"}"));
        // the NCS variant (top bit of octet 8 clear) is not supported
        assertThrows(IllegalArgumentException.class, () -> UUIDFactory.toJava(new byte[16]));
    }

    @Test
    void guidVariantRoundTripsThroughOctets()
    {
        UUID guid = UUID.fromString("00112233-4455-6677-c899-aabbccddeeff");
        byte[] octets = UUIDFactory.fromJava(guid);
        // the variant stays in octet 8
        assertEquals((byte) 0xc8, octets[8]);
        assertEquals(guid, UUIDFactory.toJava(octets));
    }
}
