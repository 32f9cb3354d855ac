/*
 * Builds version 4 UUIDs from 16 random bytes, overwriting only the version and variant bits.
 */
package internal.atlaslite.jcce.util.uuid;

import internal.atlaslite.jcce.exception.CoreLimitExceededException;
import internal.atlaslite.jcce.util.RandomUtil;

class V4Factory extends UUIDFactory {
    private static final byte VERSION = 4;

    @Override
    public UUIDVersion getVersion() {
        return UUIDVersion.V4;
    } // getVersion()

    @Override
    public byte[] newUUID() throws CoreLimitExceededException {
        byte[] uuid = RandomUtil.generateRandomByteArray(16);
        // Byte 6 keeps its low nibble and gets 4 as its high nibble (0xA7 becomes 0x47). Byte 8
        // keeps its low six bits and gets top bits 10 (0xF3 becomes 0xB3).
        uuid[6] = (byte)(uuid[6] & 0x0f | VERSION << 4);
        uuid[8] = (byte)(uuid[8] & 0x3f | 0x80);

        return uuid;
    } // newUUID()
}
