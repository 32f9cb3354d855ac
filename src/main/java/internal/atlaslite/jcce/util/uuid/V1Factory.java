/*
 * Produces time-based version 1 UUIDs from the millisecond clock, a tick counter within each
 * millisecond, a 14-bit clock sequence and a 6-byte node address, and can save and restore that
 * state. newUUID updates the last time, tick count and sequence while holding the factory's lock,
 * then lays out the 16 bytes after releasing it. newState copies the same fields under the same
 * lock into a FactoryState, which writes them as JSON and reads them back through numberValue. The
 * state constructor rebuilds a factory from a FactoryState, so ticks and sequence carry on from
 * where they stopped.
 */
package internal.atlaslite.jcce.util.uuid;

import internal.atlaslite.jcce.exception.CoreLimitExceededException;
import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.io.FixedSizeMemoryOutputStream;
import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.stream.BinaryOutputStream;
import internal.atlaslite.jcce.util.RandomUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;

class V1Factory extends UUIDFactory {
    private static final String FIELD_TIMESTAMP = "timestamp";
    private static final String FIELD_TICKS = "ticks";
    private static final String FIELD_NODE = "node";
    private static final String FIELD_SEQUENCE = "sequence";
    /**
     * Milliseconds from the UUID time origin to the Java epoch. Adding this to currentTimeMillis
     * before scaling makes the timestamp count from the UUID origin.
     */
    private static final long JAVA_EPOCH_OFFSET = 12219292800000L;
    /**
     * UUID timestamps count 100-nanosecond intervals, which gives 10000 per millisecond. This
     * value also caps how many UUIDs fit into one millisecond.
     */
    private static final long TICKS_PER_MILLI = 10000;
    /**
     * Shifted into the top four bits of the third 16-bit field that newUUID writes.
     */
    private static final byte VERSION = 1;

    /**
     * Six-byte node written as the last six bytes of every UUID. The array is kept as passed, not
     * copied.
     */
    private final byte[] m_node;
    /**
     * Ticks already used within the millisecond held in m_oldSysTime.
     */
    private long m_tickCount;
    /**
     * Millisecond of the latest newUUID call. It is 0 in a fresh factory, so the first call starts
     * at tick 0.
     */
    private long m_oldSysTime;
    /**
     * Clock sequence, kept to 14 bits. newUUID bumps it only when the clock reads earlier than the
     * last call.
     */
    private long m_seq;

    V1Factory(byte[] hardwareAddress) {
        // Fresh factory with no prior time or ticks and a random starting sequence, which the
        // private constructor trims to 14 bits.
        this(hardwareAddress, 0, 0, RandomUtil.generateRandomInt());
    } // ctor

    V1Factory(AbstractFactoryState state) {
        // Restores a factory from saved state; a state that is not a V1 FactoryState throws
        // ClassCastException. The node comes back as 6 bytes rebuilt from the stored long.
        this(((FactoryState)state).getHardwareAddress(), ((FactoryState)state).getTimestamp(),
                ((FactoryState)state).getTickCount(), ((FactoryState)state).getClockSequence() & ~0L);
    } // ctor

    /**
     * Accepts a 6-byte address, or an 8-byte one whose bytes 3 and 4 are 0xff and 0xfe, the marker
     * that appears when an EUI-64 is built from an EUI-48. Anything else, including null, throws
     * IllegalArgumentException.
     */
    static void _validateHardwareAddress(byte[] hardwareAddress) throws IllegalArgumentException {
        if (null == hardwareAddress || !(hardwareAddress.length == 6 || hardwareAddress.length == 8)) {
            throw new IllegalArgumentException("Hardware address may not be null and must be 48 or 64 bits long");
        } // if

        if (hardwareAddress.length == 8) {
            boolean valid = hardwareAddress[3] == (byte)0xff && hardwareAddress[4] == (byte)0xfe;
            if (!valid) {
                throw new IllegalArgumentException("Invalid hardware address: EUI-64 address must be constructed from EIU-48");
            } // if
        } // if
    } // _validateHardwareAddress()

    private V1Factory(byte[] hardwareAddress, long timestamp, long tickCount, long sequence) {
        // This constructor accepts only exactly 6 bytes.
        if (null == hardwareAddress || 6 != hardwareAddress.length) {
            throw new IllegalArgumentException("Invalid hardware address");
        } // if

        m_node = hardwareAddress;
        m_oldSysTime = timestamp;
        m_tickCount = tickCount;
        // Masking keeps the 14 bits that fit the clock-sequence field; for example, a random
        // 0x12345678 becomes 0x1678.
        m_seq = sequence & 0x3fffL;
    } // ctor

    public byte[] getHardwareAddress() {
        return m_node;
    } // getHardwareAddress()

    @Override
    public UUIDVersion getVersion() {
        return UUIDVersion.V1;
    } // getVersion()

    @Override
    protected AbstractFactoryState newState() {
        FactoryState state = new FactoryState();
        state.setVersion(getVersion());
        // The version is set outside the lock because it never changes. The four counters are read
        // under the lock, so the snapshot matches a single point between newUUID calls.
        synchronized (this) {
            state.setTimestamp(m_oldSysTime);
            state.setClockSequence((int)m_seq);
            state.setTickCount(m_tickCount);
            state.setHardwareAddress(m_node);
        } // sync scope

        return state;
    } // newState()

    @Override
    public boolean requiresState() {
        // True because newUUID depends on the last time, tick count and sequence that the factory
        // holds.
        return true;
    } // requiresState()

    @Override
    public byte[] newUUID() throws CoreLimitExceededException {
        long sysTime;
        long ticks;
        long seq;
        // Reading the clock and updating the last time, ticks and sequence happen inside one lock,
        // so two threads on this factory cannot get the same time and tick.
        synchronized (this) {
            sysTime = System.currentTimeMillis();
            ticks = m_tickCount;
            seq = m_seq;
            // In the same millisecond the call takes the next tick. A new millisecond starts at
            // tick 0 and ticks run up to 9999, so the 10001st call in one millisecond throws. That
            // path leaves the state unchanged, so further calls in the same millisecond throw as
            // well.
            if (sysTime == m_oldSysTime) {
                ticks++;
                if (ticks >= TICKS_PER_MILLI) {
                    throw new CoreLimitExceededException(
                        "More than " + TICKS_PER_MILLI + " time-based UUIDs requested in a single millisecond");
                }
            } else if (sysTime > m_oldSysTime) {
                // A later millisecond restarts the tick count at 0.
                ticks = 0;
            } // else if
            // Clock went backwards: ticks keep their old value and the sequence is bumped,
            // wrapping from 0x3fff to 0, which sets the new UUIDs apart from ones issued earlier
            // at the same times.
            if (sysTime < m_oldSysTime) {
                seq++;
                seq = seq & 0x3fffL;
                m_seq = seq;
            } // if
            // The time is stored even when it is earlier than before, so the next call compares
            // against the backward time.
            m_oldSysTime = sysTime;
            m_tickCount = ticks;
        } // sync scope

        // Worked example: sysTime 1000 with tick 3 gives (1000 + 12219292800000) * 10000 + 3 =
        // 122192928010000003.
        long timestamp = ((sysTime + JAVA_EPOCH_OFFSET) * TICKS_PER_MILLI) + ticks;

        // Sixteen-byte buffer: 4 + 2 + 2 + 2 bytes of fields plus the 6-byte node.
        try (MemoryOutputStream buffer = new FixedSizeMemoryOutputStream(16)) {
            try (BinaryOutputStream out = new BinaryOutputStream(buffer)) {
                // Writes the low 32 bits of the timestamp first, then bits 32 to 47.
                out.writeInt((int)timestamp);
                out.writeShort((short)(timestamp >>> 32));
                // Bits 48 to 59 of the timestamp with the version in the top nibble; for example,
                // 0x0abc becomes 0x1abc.
                out.writeShort((short)((timestamp >>> 48 & 0xfffL) | (VERSION << 12)));
                // Fourteen sequence bits, with the top two bits set to binary 10 for the standard
                // variant; for example, sequence 0x0123 is written as 0x8123.
                out.writeShort((short)((seq & 0x3fffL) | 0x8000L));
                out.write(m_node);
            } catch (IOException whoops) {
                // The writes go to an in-memory buffer, so any IOException is reported as an
                // unchecked state error.
                throw new IllegalStateException("Unexpected error constructing UUID", whoops);
            } // catch

            return buffer.toByteArray();
        } // try
    } // newUUID()

    /**
     * Saved form of a V1 factory: the node as a 48-bit long plus the last time, tick count and
     * clock sequence, all written and read as JSON number members.
     */
    static final class FactoryState extends AbstractFactoryState {
        private long m_node;
        private long m_clockSequence;
        private long m_timestamp;
        private long m_tickCount;

        public long getNode() {
            return m_node;
        }

        public void setNode(long node) {
            m_node = node;
        }

        public long getClockSequence() {
            return m_clockSequence;
        }

        public void setClockSequence(long clockSequence) {
            m_clockSequence = clockSequence;
        }

        /**
         * Unpacks the low 48 bits of the node, most significant byte first; for example,
         * 0x001A2B3C4D5E gives the bytes 00 1A 2B 3C 4D 5E. Each call builds a new array.
         */
        public byte[] getHardwareAddress() {
            final byte[] hardwareAddress = new byte[6];
            hardwareAddress[0] = (byte)((getNode() >>> 40) & 0xff);
            hardwareAddress[1] = (byte)((getNode() >>> 32) & 0xff);
            hardwareAddress[2] = (byte)((getNode() >>> 24) & 0xff);
            hardwareAddress[3] = (byte)((getNode() >>> 16) & 0xff);
            hardwareAddress[4] = (byte)((getNode() >>> 8) & 0xff);
            hardwareAddress[5] = (byte)(getNode() & 0xff);

            return hardwareAddress;
        } // getHardwareAddress()

        public void setHardwareAddress(final byte[] hardwareAddress) {
            final long node;
            // Packs six bytes into the low 48 bits, with the first byte highest. The masks strip
            // sign extension from negative bytes: byte 0x9A widens to 0xFFFFFFFFFFFFFF9A, and
            // after the shift by 8 only 0x9A00 survives. The array must hold at least 6 bytes.
            node = (hardwareAddress[5] & 0xffl) | (((long)hardwareAddress[4] << 8) & 0x0000ff00l)
                | (((long)hardwareAddress[3] << 16) & 0x00ff0000l) | (((long)hardwareAddress[2] << 24) & 0xff000000l)
                | (((long)hardwareAddress[1] << 32) & 0x000000ff00000000l)
                | (((long)hardwareAddress[0] << 40) & 0x0000ff0000000000l);
            setNode(node);
        } // setHardwareAddress()

        public long getTimestamp() {
            return m_timestamp;
        }

        public void setTimestamp(long timestamp) {
            m_timestamp = timestamp;
        }

        public long getTickCount() {
            return m_tickCount;
        }

        public void setTickCount(long tickCount) {
            m_tickCount = tickCount;
        }

        @Override
        public void emitJson(final JSONHandler handler) throws IOException {
            // The member names match the ones numberValue reads, so emitted state can be parsed
            // back. Values are written as decimal strings.
            handler.name(FIELD_NODE).numberValue(Long.toString(getNode()));
            handler.name(FIELD_TIMESTAMP).numberValue(Long.toString(getTimestamp()));
            handler.name(FIELD_TICKS).numberValue(Long.toString(getTickCount()));
            handler.name(FIELD_SEQUENCE).numberValue(Long.toString(getClockSequence()));
        } // emitJson()

        @Override
        public JSONHandler numberValue(final String numberValue) throws IOException {
            //if this is a top level member
            if (0 == getObjectDepth() && 1 == getDepth() && StringUtil.isDefined(getMemberName())) {
                // Unknown top-level members are ignored. A value that is not a valid long raises
                // ParsingValidationException naming the member.
                try {
                    switch (getMemberName()) {
                        case FIELD_NODE:
                            setNode(Long.parseLong(numberValue));
                            break;
                        case FIELD_TIMESTAMP:
                            setTimestamp(Long.parseLong(numberValue));
                            break;
                        case FIELD_TICKS:
                            setTickCount(Long.parseLong(numberValue));
                            break;
                        case FIELD_SEQUENCE:
                            // The sequence is narrowed to int before it is stored, matching the
                            // cast that newState applies.
                            setClockSequence((int)Long.parseLong(numberValue));
                            break;
                        default:
                            break;
                    } // switch
                } catch (NumberFormatException nfe) {
                    throw new ParsingValidationException(
                        new JSONParseException("Invalid value for field " + getMemberName() + ": " + numberValue));
                } // catch
            } // if

            // The value is always passed on to the base handler, whether or not this class
            // recognized it.
            return super.numberValue(numberValue);
        } // numberValue()
    } // FactoryState
}
