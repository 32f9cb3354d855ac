package internal.atlaslite.jcce.util.uuid;

import internal.atlaslite.jcce.exception.CoreLimitExceededException;
import internal.atlaslite.jcce.io.FixedSizeMemoryOutputStream;
import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.stream.BinaryInputStream;
import internal.atlaslite.jcce.stream.BinaryOutputStream;
import internal.atlaslite.jcce.util.ByteUtil;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * <p>ABstract UUID factory class used to generate 
 * <a href="https://en.wikipedia.org/wiki/Universally_unique_identifier">UUID</a>
 * instances.</p>
 * 
 * <p>Currently, only <a href="https://en.wikipedia.org/wiki/Universally_unique_identifier">RFC4122 Version 1</a>
 * and <a href="https://en.wikipedia.org/wiki/Universally_unique_identifier#Version_4_.28random.29">RFC4122 Version 4</a>
 * instance are uspported..</p>
 * 
 */
public abstract class UUIDFactory {

    //========================================================================
    // fields
    //
    
    //------------------------------------------------------------------------
    // constants
    // 
    
    /**
     * <p>Number of bytes in the underlying {@code byte[]} representation of 
     * UUIDs supported by this utility.</p>
     */
    public static final int UUID_OCTETS_LEN = 16;
    
    /**
     * <p>Two-bit variant field value of RFC4122 UUIDs.</p>
     */
    public static final byte VARIANT_1 = 2;
    
    /**
     * <p>Three-bit variant field value of Microsoft GUIDs.</p>
     */
    public static final byte VARIANT_2 = 6;
    
    //------------------------------------------------------------------------
    // variables or references 
    //
    
    /**
     * <p>R/W lock used to coordinate access to the static <b>g_v1Factories</b> instance.</p>
     */
    private static final ReadWriteLock LOCK = new ReadWriteLock();
    
    /**
     * <p>Map of {@link V1Factory} keyed to the 48-bit "hardware" 
     * address (a <code>byte[]</code>) instance for which it was created.</p>
     */
    private static Map<byte[],UUIDFactory> g_v1Factories;
    
    /**
     * <p>Singleton {@link V4Factory} instance maintained by this class for 
     * performance purposes.</p>
     */
    private static final LazyAllocator<UUIDFactory> V4_SINGLETON = new LazyAllocator<>(new LazyAllocator.HasAllocate<UUIDFactory>() {
        @Override
        public UUIDFactory allocate() {
            return new V4Factory();
        }
    });
    
    //========================================================================
    // methods
    //

    //------------------------------------------------------------------------
    // instance methods
    //
    
    /**
     * <p>Gets the version of the UUID assigend by this factory instance.</p>
     * 
     * @return {@link UUIDVersion} for UUIDs assigned by this factory instance.
     */
    public abstract UUIDVersion getVersion();
    
    /**
     * <p>Determines if this factory requires maintained state information.</p>
     * 
     * @return <b>TRUE</b> if the factory requires state; otherwise, <b>FALSE</b> to 
     * indicate no state information needs maintained.
     */
    public boolean requiresState() {
        return false;
    }
    
    /**
     * <p>Creates a new UUID instance as an array of bytes.</p>
     * 
     * @return Newly-created UUID as an array of bytes.
     * @throws CoreLimitExceededException Thrown if the generator instance set is 
     * exhausted for the current time and random instance.
     */
    public abstract byte[] newUUID() throws CoreLimitExceededException;
    
    /**
     * <p>Creates a state object describing the current state of this instance.</p>
     * 
     * @return State object for the current factory state.
     */
    protected AbstractFactoryState newState() {
        AbstractFactoryState state = new StatelessFactoryState();
        state.setVersion(getVersion());
        
        return state;
    }
    
    /**
     * <p>Returns a serialized, current state of this instance.</p>
     * 
     * @return JSON string representing the current factory state.
     */
    public final String getState() {
        // create state object and serialize
        AbstractFactoryState state = newState();
        StringWriter writer = new StringWriter();
        JSONSerializer serializer = new JSONSerializer(writer); 
        
        try {
            state.toJson(serializer);
        }
        catch (IOException ioe) {
            throw new IllegalStateException("Unexpected error serializing factory state", ioe);
        }
        
        return writer.toString();
    }
    
    /**
     * <p>Create {@link UUID} instance from array of bytes.</p>
     * 
     * @param uuidOctets Array of bytes representing a {@link UUID} instance.  This
     * must be exactly 16 bytes in size.
     * @return New {@link UUID} instance.
     * @throws IllegalArgumentException Thrown if the provided array of bytes
     * does not actually represent a valid UUID.
     */
    public static UUID toJava(byte[] uuidOctets) throws IllegalArgumentException {
        UUID uuid;
        
        // validate
        if (uuidOctets == null || uuidOctets.length != UUID_OCTETS_LEN) {
            // Only exactly 16 bytes are accepted. A null or wrongly sized array is rejected before
            // any stream is opened.
            throw new IllegalArgumentException("Invalid UUID octets");
        }
        
        // read octets into primitives
        long mostSigBits = 0;
        long leastSigBits = 0L;
        
        try (
            BinaryInputStream bin = new BinaryInputStream(new MemoryInputStream(uuidOctets));
        ) {
        
            // field 1
            int timeLo = bin.readInt();
            
            // field 2
            short timeHi = bin.readShort();
            
            // field 3;
            short ver_thi = bin.readShort();
            
            // field 4
            byte clk_seq_hi_res = bin.readByte();
            
            // field 5
            byte clk_seq_lo = bin.readByte();
            
            // field 6
            byte[] node_id = new byte[6];
            // Six bytes of node id remain after the 4+2+2+1+1 bytes already read, for 16 in total.
            bin.read(node_id);
            
            // if we have Microsoft GUID, then swap those bytes
            if ((clk_seq_hi_res & 0xFF) >> 5 == 0x06) {
                timeLo = ByteUtil.swap(timeLo);
                timeHi = ByteUtil.swap(timeHi);
                ver_thi = ByteUtil.swap(ver_thi);
                
                node_id = ByteUtil.swap(node_id);
            }
            // otherwise, check to see if we have RFC4122 encoding, otherwise fail
            else {
                // Otherwise the top two bits must be 10 (VARIANT_1). Any other variant, including
                // the NCS form 0xx, is rejected.
                if ((clk_seq_hi_res & 0xFF) >> 6 != 0x02) {
                    throw new IllegalArgumentException("Unsupported UUID representation");
                }
            }
            
            // assemble most significant bits from the individual bytes
            mostSigBits = (timeLo & 0xFFFFFFFFL) << 32 | (timeHi & 0x0FFFFL) << 16 | (ver_thi & 0x0FFFFL);
            
            // assemble least significan bits from the individual bytes
            int shft = 40;
            // Clock-sequence bytes fill bits 63..48, and the six node bytes fill bits 47..0 in
            // steps of 8 starting at 40. For example, node byte 0 goes to bits 47..40 and byte 5
            // goes to bits 7..0.
            leastSigBits = (clk_seq_hi_res & 0xFFL) << 56 | (clk_seq_lo & 0xFFL) << 48;
            for (byte nodeByte : node_id) {
                leastSigBits = leastSigBits | (nodeByte & 0xFFL) << shft;
                shft -= 8;            
            }
            
        }
        catch (IOException ioe) {
            throw new IllegalArgumentException("Invalid UUID representation", ioe);
        }
            
        // For RFC4122 input, this gives the same two longs as the java.util.UUID form, so
        // toString() prints the standard text.
        uuid = new UUID(mostSigBits, leastSigBits);
        
        // return pure-Java representation
        return uuid;
    }
    
    /**
     * <p>Convert a {@link UUID} instance to a UUID representation of an array
     * of bytes.</p>
     * 
     * @param uuid {@link UUID} instance to be converted.
     * @return Byte representation of provided {@link UUID}.
     * @throws IllegalArgumentException Thrown if the {@link UUID} instance provided
     * is {@code null}.
     */
    public static byte[] fromJava(UUID uuid) {
        if (uuid == null) {
            throw new IllegalArgumentException("UUID instance may not be null");
        }
        
        // convert to octets
        long mostSigBits = uuid.getMostSignificantBits();
        long leastSigBits = uuid.getLeastSignificantBits();
        
        // organize the most-significant bits into coherent blocks
        int timeLo = (int) (mostSigBits >>> 32);
        short timeHi = (short) ((mostSigBits >>> 16) & 0x0FFFFL);
        short ver_thi = (short) (mostSigBits & 0x0FFFFL);
        
        // organize the least-significant bits into coherent blocks
        byte clk_seq_hi_res = (byte) (leastSigBits >>> 56);
        byte clk_seq_lo = (byte) ((leastSigBits >>> 48) & 0xFF);
        byte[] node_id = new byte[6];
        for (int i = 0, shft = 40; i < node_id.length; i ++, shft -= 8) {
            node_id[i] = (byte) ((leastSigBits >> shft) & 0xFF);
        }

        // if we have Microsoft GUID, then swap those bytes
        if ((clk_seq_hi_res & 0xFF) >> 5 == 0x06) {
            timeLo = ByteUtil.swap(timeLo);
            timeHi = ByteUtil.swap(timeHi);
            ver_thi = ByteUtil.swap(ver_thi);

            node_id = ByteUtil.swap(node_id);
        }

        byte[] uuidOctets;
        // The fixed-size stream limits the output to the 16 bytes written here.
        try (MemoryOutputStream mout = new FixedSizeMemoryOutputStream(UUID_OCTETS_LEN)) {
            try (BinaryOutputStream bout = new BinaryOutputStream(mout)) {
                bout.writeInt(timeLo);
                bout.writeShort(timeHi);
                bout.writeShort(ver_thi);
                bout.writeByte(clk_seq_hi_res);
                bout.writeByte(clk_seq_lo);
                bout.write(node_id);
            }
            catch (IOException ioe) {
                throw new IllegalStateException("Unexpected error creating UUID octets", ioe);
            }
            
            // now convert, after the binary stream has been closed
            uuidOctets = mout.toByteArray();
        }
        
        return uuidOctets;
    }
    
    /**
     * <p>Creates a new UUID instance as a string.</p>
     * 
     * @param version {@link UUIDVersion} specifying the desired version of the 
     * UUID for which a string representation is to be generated.
     * @return Newly-created UUID as a hex-encoded string representation of bytes.
     * @throws CoreLimitExceededException Thrown if the generator instance set is 
     * exhausted for the current time and random instance.
     * @throws UnsupportedOperationException Thrown if the specified version is 
     * not a supported version.
     */
    public static String newUUID(UUIDVersion version) throws CoreLimitExceededException, UnsupportedOperationException {
        // The bytes are converted through toJava, so a factory that produces a variant other than
        // RFC4122 or GUID causes an IllegalArgumentException here.
        return UUIDFactory.toJava(UUIDFactory.getInstance(version).newUUID()).toString();
    }
    
    /**
     * <p>Creates a new {@link UUID} version 4 random string.</p>
     * 
     * @return Newly-created UUID as a random (non-state-dependent) alphanumeric
     * string representation of bytes.
     */
    public static String newRandomUUID() {
        try {
            return newUUID(UUIDVersion.V4);
        }
        catch (CoreLimitExceededException cle) {
            // A CoreLimitExceededException from the V4 factory is turned into an unchecked
            // exception, so this method declares no checked exceptions.
            throw new IllegalStateException("Unexpected error creating new random UUID instance", cle);
        }
    }
    
    /**
     * <p>Get {@link UUIDFactory} instance for {@link UUIDVersion#V1}.</p>
     * 
     * @see #getInstance(UUIDVersion, byte[]) 
     * 
     * @return {@link UUIDFactory} instance for {@link UUIDVersion#V1}.
     */
    public static UUIDFactory getInstance() {
        return getInstance(UUIDVersion.V1);
    }
            
    /**
     * <p>Get {@link UUIDFactory} instance for specific {@link UUIDVersion}.</p>
     * 
     * @see #getInstance(UUIDVersion, byte[])
     * 
     * @param version {@link UUIDVersion} instance specifying UUID version for 
     * which {@link UUIDFactory} instance is needed.
     * @return {@link UUIDFactory} instance for specified {@link UUIDVersion}.
     * @throws UnsupportedOperationException Thrown if the specified {@link UUIDVersion}
     * is not supported.
     */
    public static UUIDFactory getInstance(UUIDVersion version) throws UnsupportedOperationException {
        // determine the hardware address of the current host for V1 factories
        byte[] rawAddress = null;
        // Only V1, or a null version that is treated as V1, needs a hardware address. Other
        // versions skip network lookups completely.
        if (version == null || version == UUIDVersion.V1) {
            // get current instance's InetAddress instance
            InetAddress address;
            try {
                address = InetAddress.getLocalHost();
            } catch (UnknownHostException ex) {
                throw new IllegalStateException("Unable to obtain local InetAddress instance", ex);
            }

            // prefer an address that is not a loopback interface
            try {
                // If every address for the host name is a loopback, the local host address is
                // kept. In that case the interface lookup below may find no hardware address and
                // throw.
                for (InetAddress addr : InetAddress.getAllByName(address.getHostName())) {
                    if (!addr.isLoopbackAddress()) {
                        address = addr;
                        break;
                    }
                }
            } catch (UnknownHostException ex) {
                // This is thrown without the cause, unlike the other lookup failures in this
                // method.
                throw new IllegalStateException("Unable to obtain all InetAddress instances from local instance hostname");
            }

            // obtain the NetworkInterface instance for this InetAddress instance
            NetworkInterface inf;
            try {
                inf = NetworkInterface.getByInetAddress(address);
            } catch (SocketException ex) {
                throw new IllegalStateException("Unable to obtain NetworkInterface instance for InetAddress " + address.toString(), ex);
            }
            // getByInetAddress returns null when no interface has the address. That case is
            // reported the same way as a SocketException.
            if (inf == null) {
                throw new IllegalStateException("Unable to obtain NetworkInterface instance for InetAddress " + address.toString());
            }

            // obtain the hardware address of the network interface
            try {
                rawAddress = inf.getHardwareAddress();
            } catch (SocketException ex) {
                throw new IllegalStateException("Unable to obtain hardware address from NetworkInterface instance " + inf.getDisplayName(), ex);
            }
            // A null hardware address occurs on interfaces without one, such as loopback. V1
            // cannot continue without it.
            if (rawAddress == null) {
                throw new IllegalStateException("Unable to obtain hardware address from NetworkInterface instance " + inf.getDisplayName());
            }
        }

        // create a new instance, or return a previous instance
        return getInstance(version, rawAddress);
    }
    
    /**
     * <p>Gets a UUID generator version {@link UUIDVersion#V1} factory instance 
     * for the specified IEEE 802 Extended Unique Identifier-64 (EUI-64) or 
     * Media Access Control (MAC-48) address in the form of an array of 8 or 
     * 6 bytes.</p>
     * 
     * @see #getInstance(UUIDVersion, byte[])
     * 
     * @param eui64orMac48 IEEE EUI-64 or MAC-48 address (as an array of 8 or 
     * 6 bytes).
     * @return UUIDFactory instance for the supplied EUI-64 address instance.
     * @throws IllegalArgumentException Thrown if the provided array is NULL or 
     * not 8 or 6 bytes in length.
     */
    public static UUIDFactory getInstance(byte[] eui64orMac48) throws IllegalArgumentException {
        return getInstance(UUIDVersion.V1, eui64orMac48);
    }
    
    /**
     * <p>Get {@link UUIDFactory} instance for specific {@link UUIDVersion}.</p>
     * 
     * @param version {@link UUIDVersion} instance specifying UUID version for 
     * which {@link UUIDFactory} instance is needed.
     * @param eui64orMac48 Hardware address used for {@link UUIDVersion#V1};
     * ignored for other versions.
     * @return {@link UUIDFactory} instance for specified {@link UUIDVersion}.
     * @throws IllegalArgumentException Thrown if the hardware address is not
     * valid for a {@link UUIDVersion#V1} instance.
     * @throws UnsupportedOperationException Thrown if the specified {@link UUIDVersion}
     * is not supported.
     */
    public static UUIDFactory getInstance(UUIDVersion version, byte[] eui64orMac48) throws IllegalArgumentException, UnsupportedOperationException {
        // if version is NULL, then force to UUIDVersion.V1
        if (version == null) {
            // Null means V1 here, matching doesVersionRequireState and isStateForVersion.
            version = UUIDVersion.V1;
        }
        
        switch (version) {
            case V1:
                return _getV1Factory(eui64orMac48);

            case V4:
                // V4 ignores the address argument and always returns the one lazily created
                // instance.
                return V4_SINGLETON.get();
                
            default:
                throw new UnsupportedOperationException("UUID " + version.toXml() + " not implemented");
        }
    }
    
    /**
     * <p>Create factory instance from serialized state.</p>
     * 
     * @param serializedState Serialized state.
     * @return New {@link UUIDFactory} instance or matching existing instance.
     * @throws IllegalArgumentException Thrown if the provided state is NULL, 
     * empty, or invalid.
     */
    public static UUIDFactory getInstance(String serializedState) {
        if (!StringUtil.isDefined(serializedState)) {
            throw new IllegalArgumentException("State value may not be null or empty");
        }
        
        // setup for parsing
        try {
            StringReader reader = new StringReader(serializedState);
            // The first pass only reads the version. The stateless handler ignores every other
            // member.
            AbstractFactoryState state = new StatelessFactoryState();

            JSONParser parser = JSONParserFactory.newInstance().newParser(reader);
            parser.setHandler(state);
            parser.parse();

            // if we don't have a version, then we have a problem
            if (state.getVersion() == null) {
                throw new JSONParseException("Missing version");
            }
            
            // branch off of version
            switch (state.getVersion()) {
                case V1:
                    // rewind the reader and parse again into a V1 state
                    reader.reset();
                    V1Factory.FactoryState factoryState = new V1Factory.FactoryState();
                    parser.setHandler(factoryState);
                    parser.parse();
                    
                    // create V1Factory instance and save
                    V1Factory factory = new V1Factory(factoryState);
                    
                    // synchronize to save this instance
                    try (ReadWriteLock.LockState lck = LOCK.lockForWrite()) {
                        // if <g_v1Factories> is currently NULL, then create 
                        // new instance
                        if (g_v1Factories == null) {
                            // TreeMap with a byte comparator is used because byte[] keys have
                            // identity-based equals and hashCode in a HashMap, so lookups by
                            // content would fail.
                            g_v1Factories = new TreeMap<>(ByteUtil.COMPARATOR);
                        }
                        
                        // now map this instance
                        g_v1Factories.put(factory.getHardwareAddress(), factory);
                    }
                    return factory;
                    
                case V4:
                    // A V4 state has no data to restore, so the shared singleton is returned.
                    return V4_SINGLETON.get();
                    
                default:
                    throw new UnsupportedOperationException("UUID " + state.getVersion().toXml() + 
                        " not implemented");
            }
        }
        catch (JSONParseException jpe) {
            throw new IllegalArgumentException("Invalid factory state", jpe);
        }
        catch (IOException ioe) {
            throw new IllegalStateException("Unexpected error reading state", ioe);
        }
    }
    
    /**
     * <p>Determines if the {@link UUIDVersion} supplied requires a state value
     * to be provided when creating a {@link UUIDFactory} instance for it.</p> 
     * 
     * @param version {@link UUIDVersion} whose requirement state is to be
     * determined; NULL is treated as {@link UUIDVersion#V1}.
     * @return TRUE if the {@link UUIDVersion} requires a state value;
     * otherwise, FALSE if it does not require a state value.
     */
    public static boolean doesVersionRequireState(UUIDVersion version) {
        // This agrees with getInstance, which treats a null version as V1.
        return version == UUIDVersion.V1 || version == null;
    }
    
    /**
     * <p>Determines if the supplied state string is applicable to the supplied
     * version.</p>
     * 
     * @param version {@link UUIDVersion} instance to test.
     * @param stateStr State string to test.
     * @return TRUE if the stated string is applicable to the supplied version;
     * otherwise, FALSE if it is not.
     */
    public static boolean isStateForVersion(UUIDVersion version, String stateStr) {
        // A null or empty state string always gives false without parsing.
        if (StringUtil.isDefined(stateStr)) {
            try {
                // if version is NULL, then force to UUIDVersion.V1
                if (version == null) {
                    version = UUIDVersion.V1;
                }
                
                StringReader reader = new StringReader(stateStr);
                AbstractFactoryState state = new StatelessFactoryState();

                JSONParser parser = JSONParserFactory.newInstance().newParser(reader);
                parser.setHandler(state);
                parser.parse();
                
                // return a check for the supplied version
                return state.getVersion() == version;
            }
            catch (Throwable t) {
                // we'll return FALSE even if an error was encountered
                // as we'll just claim we couldn't parse it
            }
        }
        
        // we didn't match anything
        return false;
    }
    
    //------------------------------------------------------------------------
    // static methods 
    //
    
    /**
     * <p>Validates a hardware address as being a 8 or 6 byte array.</p>
     * 
     * @param eui64orMac48 IEEE 8-byte EUI-64 or 6-byte MAC-48 address to be 
     * tested.
     * @throws IllegalArgumentException Thrown if the provided array is NULL or 
     * not 8 or 6 bytes in length.
     */
    public static void validateHardwareAddress(byte[] eui64orMac48) {
        V1Factory._validateHardwareAddress(eui64orMac48);
    }
    
    /**
     * <p>Gets a UUID generator version 1 factory for the specified IEEE 802 
     * Extended Unique Identifier-64 (EUI-64) or Media Access Control (MAC-48) 
     * address in the form of an array of 8 or 6 bytes.</p>
     * 
     * @param eui64orMac48 IEEE EUI-64 or MAC-48 address.
     * @return UUIDFactory instance for the supplied EUI-64 instance.
     * @throws IllegalArgumentException Thrown if the provided array is NULL or 
     * not 8 or 6 bytes in length.
     */
    private static UUIDFactory _getV1Factory(byte[] eui64orMac48) {
        // perform further validations
        validateHardwareAddress(eui64orMac48);
        
        // if this is an EUI-64 address, then drop the 4th and 5th octets
        // to reduce it to a 6-byte address
        if (eui64orMac48.length == 8) {
            // This keeps octets 0-2 and 5-7. Octets 3 and 4 are the two inserted when a MAC-48 is
            // expanded to EUI-64, so an 8-byte and a 6-byte form of the same MAC map to the same
            // factory.
            eui64orMac48 = new byte[] {
                eui64orMac48[0],
                eui64orMac48[1],
                eui64orMac48[2],
                eui64orMac48[5],
                eui64orMac48[6],
                eui64orMac48[7]
            };
        }
        
        // if we have an exiating instance, return it
        UUIDFactory result = null;
        
        // synchronize first to see if a previous instance exists for this
        // hardware address instance
        try (ReadWriteLock.LockState lck = LOCK.lockForRead()) {
            // if <g_v1Factories> exists, try to obtain the mapped value
            if (g_v1Factories != null) {
                // attempt to find an existing instance
                result = g_v1Factories.get(eui64orMac48);
            }
        }

        // if not found, try again - but from a R/W mode
        if (result == null) {
            // The lookup is repeated under the write lock because another thread may have created
            // the factory between the two locks. Without this, two factories could exist for one
            // address.
            try (ReadWriteLock.LockState lck = LOCK.lockForWrite()) {
                // if <g_v1Factories> exists, try to obtain the mapped value
                if (g_v1Factories != null) {
                    // attempt to find an existing instance
                    result = g_v1Factories.get(eui64orMac48);
                }
                // otherwise, initialize  <g_v1Factories>
                else {
                    g_v1Factories = new TreeMap<>(ByteUtil.COMPARATOR);
                }

                if (result == null) {
                    // create new instance
                    result = new V1Factory(eui64orMac48);
                    
                    // cache
                    g_v1Factories.put(eui64orMac48, result);
                }
            }
        }
        
        return result;
    }
    
    //========================================================================
    // inner classes
    //
    
    /**
     * <p>Trivial, stateless {@link AbstractFactoryState} implementation.</p>
     */
    private static class StatelessFactoryState extends AbstractFactoryState {
        
        /**
         * The stateless form writes only the version field that the base class emits.
         */
        @Override
        protected void emitJson(JSONHandler handler) throws IOException {
            // there is no additional data
        }
    }
    
}
