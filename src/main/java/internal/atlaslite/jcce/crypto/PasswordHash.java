package internal.atlaslite.jcce.crypto;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.stream.BinaryInputStream;
import internal.atlaslite.jcce.stream.BinaryOutputStream;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.NumberUtil;
import internal.atlaslite.jcce.util.RandomUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Native implementation of password hashing
 */
public class PasswordHash
{
    // The algorithm name
    public static final String     ALGORITHM       = "PBKDF2";
    
    // Flags
    private static final int FLAG_DIGEST          = 0x0001;    // Hash algorithm octet is present
    /**
     * Salt is always written, so this flag only says whether a one-octet size precedes it; sizes
     * above 255 cannot be recorded in that octet.
     */
    private static final int FLAG_SALT_SIZE       = 0x0002;    // Specifies salt size as octet if present
    /**
     * Omitted when the iterations equal the per-digest count, so a reader must resolve the digest
     * first to know the default.
     */
    private static final int FLAG_ITERATIONS      = 0x0004;    // If present specifies count as 4-octet int
    /**
     * Written as an unsigned 16-bit value, so key sizes up to 65535 bits round-trip; the default
     * is taken from the digest.
     */
    private static final int FLAG_KEY_SIZE        = 0x0008;    // If present specifies key size as 2-octet int
    /**
     * Never set when hashing here; verify skips such data so newer encodings can still be checked.
     */
    private static final int FLAG_ADDITIONAL_DATA = 0x0010;    // If present, octet count, followed by the data

    // The default digest algorithm
    private static final HashAlgorithm             DEFAULT_DIGEST       = HashAlgorithm.SHA_256;
    
    // The default salt size
    private static final int                       DEFAULT_SALT_SIZE    = 16;
    
    // Known algorithms
    private static final Map<? extends HashAlgorithm, ? extends String>      DIGEST_TO_STRING;
    
    // Known iterations
    private static final Map<? extends HashAlgorithm, ? extends Integer>     DIGEST_TO_ITERATIONS;
    
    // Known key sizes
    private static final Map<? extends HashAlgorithm, ? extends Integer>     DIGEST_TO_KEY_SIZE;
    
    // Known identifiers
    private static final Map<? extends HashAlgorithm, ? extends Integer>     DIGEST_TO_IDENTIFIER;
    
    // Reverse of the above
    private static final Map<? extends Integer, ? extends HashAlgorithm>     IDENTIFIER_TO_DIGEST;
    
    /*
     * Initialize the static fields
     */
    static {
        // Start with digest -> string
        DIGEST_TO_STRING = CollectionUtil.finalHashMap(
            CollectionUtil.newEntry(HashAlgorithm.SHA, "SHA1"),
            CollectionUtil.newEntry(HashAlgorithm.SHA_224, "SHA224"),
            CollectionUtil.newEntry(HashAlgorithm.SHA_256, "SHA256"),
            CollectionUtil.newEntry(HashAlgorithm.SHA_384, "SHA384"),
            CollectionUtil.newEntry(HashAlgorithm.SHA_512, "SHA512")
        );
        
        // Now iterations
        DIGEST_TO_ITERATIONS = CollectionUtil.finalHashMap(
            CollectionUtil.newEntry(HashAlgorithm.SHA, 720000),
            CollectionUtil.newEntry(HashAlgorithm.SHA_224, 515000),
            CollectionUtil.newEntry(HashAlgorithm.SHA_256, 310000),
            CollectionUtil.newEntry(HashAlgorithm.SHA_384, 215000),
            CollectionUtil.newEntry(HashAlgorithm.SHA_512, 120000)
        );
        
        // Key size
        DIGEST_TO_KEY_SIZE = CollectionUtil.finalHashMap(
            CollectionUtil.newEntry(HashAlgorithm.SHA, 120),
            CollectionUtil.newEntry(HashAlgorithm.SHA_224, 224),
            CollectionUtil.newEntry(HashAlgorithm.SHA_256, 256),
            CollectionUtil.newEntry(HashAlgorithm.SHA_384, 384),
            CollectionUtil.newEntry(HashAlgorithm.SHA_512, 512)
        );
        
        // Identifiers
        DIGEST_TO_IDENTIFIER = CollectionUtil.finalHashMap(
            CollectionUtil.newEntry(HashAlgorithm.SHA_256, 0),
            CollectionUtil.newEntry(HashAlgorithm.SHA, 1),
            CollectionUtil.newEntry(HashAlgorithm.SHA_224, 2),
            CollectionUtil.newEntry(HashAlgorithm.SHA_384, 3),
            CollectionUtil.newEntry(HashAlgorithm.SHA_512, 4)
        );
        
        // Identifier -> Digest
        IDENTIFIER_TO_DIGEST = CollectionUtil.finalReverseMap(DIGEST_TO_IDENTIFIER);
    }
    
    // The default parameters
    private static final PasswordHashParameters    DEFAULT_PARAMS       = new DefaultPasswordHashParameters();
    
    // The current version
    private static final int   CURRENT_VERSION     = 0;
    
    // The algorithm prefix
    private static final String ALG_PREFIX         = "PBKDF2WithHmac";
    
    /**
     * Fixed at construction; the encoded form is derived from these, so every hash made by one
     * instance shares one layout.
     */
    private final HashAlgorithm         m_digest;
    private final String                m_algorithm;
    private final int                   m_iterations;
    private final int                   m_saltSize;
    private final int                   m_keySize;

    /**
     * @return the list of supported digests
     */
    public static Collection<? extends HashAlgorithm> getSupportedDigests() {
        // Only digests in this map can build an algorithm name; the other maps are expected to
        // hold the same keys.
        return DIGEST_TO_STRING.keySet();
    }
    
    /**
     * @see #PasswordHash(PasswordHashParameters)
     */
    public PasswordHash() {
        this(null);
    }
    
    /**
     * Construct the hash with the specified parameters
     * @param params the parameters, null for defaults
     */
    public PasswordHash(PasswordHashParameters params) throws IllegalArgumentException {
        // Sanity
        if (params == null) {
            // A null argument means the defaults: SHA-256, 310000 iterations, a 16-octet salt and
            // a 256-bit key.
            params = DEFAULT_PARAMS;
        }

        // Digest
        HashAlgorithm digest = params.getDigest();
        if (digest == null) {
            digest = DEFAULT_DIGEST;
        }
        // Assigned before the lookup below so getDigest() returns the resolved digest rather than
        // null.
        m_digest = digest;
        
        // Algorithm
        String alg = DIGEST_TO_STRING.get(getDigest());
        if (alg == null) {
            // Every map lookup below unboxes an Integer, so an unknown digest must be rejected
            // here or it fails with a NullPointerException.
            throw new IllegalArgumentException("Specified digest is not supported: " + digest.toXml()); 
        }
        // For example SHA-256 gives "PBKDF2WithHmacSHA256", the JCA name passed to
        // SecretKeyFactory.
        m_algorithm = ALG_PREFIX + alg;
        
        // Iterations
        int iterations = params.getIterations();
        if (iterations <= 0) {
            // Zero or less selects the per-digest count; stronger digests get fewer iterations,
            // from 720000 for SHA-1 down to 120000 for SHA-512.
            iterations = DIGEST_TO_ITERATIONS.get(getDigest());
        }
        else if (params.isStrict()) {
            // The per-digest count serves as both the default and, in strict mode, the minimum.
            int min = DIGEST_TO_ITERATIONS.get(digest);
            if (iterations < min) {
                throw new IllegalArgumentException("Number of iterations is too small for specified digest: " + iterations); 
            }
        }
        m_iterations = iterations;
        
        // Salt size
        int saltSize = params.getSaltSize();
        if (saltSize <= 0) {
            // Zero or less selects 16 octets, which also leaves the salt-size flag clear in the
            // encoding.
            saltSize = DEFAULT_SALT_SIZE;
        }
        else if (params.isStrict() && (saltSize < DEFAULT_SALT_SIZE)) {
            throw new IllegalArgumentException("Specified salt size is too small: " + saltSize);
        }
        m_saltSize = saltSize;
        
        // Key size
        int keySize = params.getKeySize();
        if (keySize <= 0) {
            // The key size is in bits and is given to PBEKeySpec as such; the default for SHA-256
            // is 256 bits, giving a 32-octet hash.
            keySize = DIGEST_TO_KEY_SIZE.get(getDigest());
        }
        else if (params.isStrict() && (keySize < DIGEST_TO_KEY_SIZE.get(digest))) {
            // Strict mode forbids keys shorter than the per-digest default, such as fewer than 512
            // bits for SHA-512.
            throw new IllegalArgumentException("Specified key size is too small: " + keySize);
        }
        m_keySize = keySize;
    }

    /**
     * @return the digest
     */
    protected HashAlgorithm getDigest() {
        return m_digest;
    }
    
    /**
     * @return the algorithm
     */
    public String getAlgorithm() {
        return m_algorithm;
    }
    
    /**
     * @return the number of iterations
     */
    public int getIterations() {
        return m_iterations;
    }
    
    /**
     * @return the salt size
     */
    public int getSaltSize() {
        return m_saltSize;
    }
    
    /**
     * @return the key size in bits
     */
    public int getKeySize() {
        return m_keySize;
    }

    /**
     * Hash a password and return the result as a string
     * @param password the password
     * @return the string
     * @throws NoSuchAlgorithmException if the algorithm is not native
     */
    public String hashToString(PasswordHolder password) throws NoSuchAlgorithmException {
        // Hash to bytes
        byte[] bytes = hashToOctets(password);
        
        // Result
        return Base64Url.encode(bytes);
    }

    /**
     * Hash a password and return the result as a byte array
     * @param password the password
     * @return the byte array
     * @throws NoSuchAlgorithmException if the algorithm is not native
     */
    public byte[] hashToOctets(PasswordHolder password) throws NoSuchAlgorithmException {
        // Generate salt
        byte[] salt = RandomUtil.generateRandomByteArray(getSaltSize());
        
        // Hash 
        byte[] hash = hash(password, getDigest(), salt, getIterations(), getKeySize());
        
        // Build flags
        int flags = 0;
        // Each flag is set only when a value differs from what the reader would infer, so an
        // all-default hash encodes as version, flags, salt and hash: 2 + 16 + 32 = 50 octets.
        if (getDigest() != DEFAULT_DIGEST) flags |= FLAG_DIGEST;
        if (getSaltSize() != DEFAULT_SALT_SIZE) flags |= FLAG_SALT_SIZE;
        // Compared against the default of this instance's digest, matching how verify resolves a
        // missing value.
        if (getIterations() != DIGEST_TO_ITERATIONS.get(getDigest())) flags |= FLAG_ITERATIONS;
        if (getKeySize() != DIGEST_TO_KEY_SIZE.get(getDigest())) flags |= FLAG_KEY_SIZE;
        
        // Construct result
        try (
            MemoryOutputStream os = new MemoryOutputStream(hash.length + salt.length);
        )
        {
            // The inner stream is closed before toByteArray so every buffered byte is flushed into
            // os.
            try (
                BinaryOutputStream binOS = new BinaryOutputStream(os);
            ) {
                // Version
                binOS.writeByte(CURRENT_VERSION);
                
                // Flags
                binOS.writeByte(flags);
                
                // Digest
                if ((flags & FLAG_DIGEST) != 0) {
                    // The identifier must fit in one octet; SHA-256 is identifier 0 and is never
                    // written, since it is the default.
                    binOS.writeByte(DIGEST_TO_IDENTIFIER.get(getDigest()));
                }
                
                // Salt size
                if ((flags & FLAG_SALT_SIZE) != 0) {
                    // Only the low octet is written, so a salt longer than 255 octets would not
                    // decode correctly.
                    binOS.writeByte(getSaltSize());
                }
                
                // Salt
                binOS.write(salt);
                
                // Iterations
                if ((flags & FLAG_ITERATIONS) != 0) {
                    // The iteration count follows the salt, the reverse of the order in the
                    // header; verify must read in exactly this order.
                    binOS.writeInt(getIterations());
                }

                // Key size
                if ((flags & FLAG_KEY_SIZE) != 0) {
                    // Only the low 16 bits are written; verify reads them back as an unsigned
                    // value.
                    binOS.writeShort(getKeySize());
                }
                
                // Hash
                binOS.write(hash);
                // The hash has no length prefix; verify takes every remaining octet after the
                // header fields as the hash.
                binOS.flush();
            }
            
            // Result
            return os.toByteArray();
        }
        catch (IOException e) {
            // The output is in memory, so an IOException is not expected here and is turned into
            // an unchecked exception.
            throw new IllegalStateException("Unexpected error hashing password", e);
        }
    }
    
    /**
     * Hash the specified password
     * @param password the password
     * @param salt the salt
     * @param digest the digest
     * @param iterations the number of iterations
     * @param keySize the key size
     * @return the hash
     * @throws NoSuchAlgorithmException if the specified algorithm is not supported
     */
    private byte[] hash(PasswordHolder password, HashAlgorithm digest, byte[] salt, int iterations, int keySize) throws NoSuchAlgorithmException {
        // Algorithm
        String alg = getAlgorithm();
        // During verify the stored digest may differ from this instance's digest, so the algorithm
        // name is rebuilt for it.
        if (digest != getDigest()) {
            alg = ALG_PREFIX + DIGEST_TO_STRING.get(digest);
        }
        
        // Hash
        SecretKeyFactory factory = SecretKeyFactory.getInstance(alg);
        // The key length is in bits; getEncoded then returns keySize / 8 octets, for example 256
        // bits gives 32 octets.
        PBEKeySpec spec = new PBEKeySpec(password.getPassword(), salt, iterations, keySize);
        SecretKey key;
        try {
            key = factory.generateSecret(spec);
        }
        catch (InvalidKeySpecException e) {
            // Raised only for a spec the provider rejects, such as a nonpositive length, and
            // turned into an unchecked exception.
            throw new IllegalStateException("Unexpected error hashing password", e);
        }
        
        // Result
        return key.getEncoded();
    }

    /**
     * Verify the hashed password data
     * @param password the password
     * @param data the password hash data as a string
     * @return true if the specified password matches the specified data
     * @throws NoSuchAlgorithmException if the specified algorithm is not supported
     * @throws IllegalArgumentException if the hash data is poorly formed
     */
    public boolean verify(PasswordHolder password, String data) throws NoSuchAlgorithmException, IllegalArgumentException {
        // The string form is the Base64Url form of the octets produced by hashToOctets.
        return verify(password, Base64Url.decode(data));
    }
    
    /**
     * Verify the specified password
     * @param password the password
     * @param data the password hash data as a byte array
     * @return true if the specified password matches the specified data
     * @throws NoSuchAlgorithmException if the specified algorithm is not supported
     * @throws IllegalArgumentException if the hash data is poorly formed
     */
    public boolean verify(PasswordHolder password, byte[] data) throws NoSuchAlgorithmException, IllegalArgumentException {
        // Sanity
        if (ArrayUtil.isEmpty(data)) {
            // A null or empty array is rejected before parsing, so the version read below always
            // has an octet.
            throw new IllegalArgumentException("Null or empty hashed password data");
        }
        
        // Parse the data
        HashAlgorithm digest;
        byte[] salt;
        int iterations, keySize;
        byte[] hash;
        try (
            MemoryInputStream mis = new MemoryInputStream(data);
            BinaryInputStream binIS = new BinaryInputStream(mis);
        ) {
            // Version
            int v = binIS.read() & 0xFF;
            // Older or equal versions are accepted; only versions newer than this code can read
            // are rejected.
            if (v > CURRENT_VERSION) {
                throw new IllegalArgumentException("Unsupported version: " + v);
            }
            
            // Flags
            int flags = binIS.read() & 0xFF;
            
            // Digest
            if ((flags & FLAG_DIGEST) != 0) {
                int id = binIS.read() & 0xFF;
                // Identifiers are looked up through the reverse map, so only the five known
                // digests are accepted.
                digest = IDENTIFIER_TO_DIGEST.get(id);
                if (digest == null) {
                    throw new IllegalArgumentException("Invalid digest identifier: " + id);
                }
            }
            else {
                // Verification uses the parameters stored in the data, not this instance's, so a
                // hash made with other settings still checks.
                digest = DEFAULT_DIGEST;
            }
            
            // Salt size
            int saltSize = DEFAULT_SALT_SIZE;
            if ((flags & FLAG_SALT_SIZE) != 0) {
                // The size comes from the data as one unsigned octet, from 0 to 255.
                saltSize = binIS.read() & 0xFF;
            }
            
            // Salt
            salt = new byte[saltSize];
            // The result of read is not checked, so truncated data leaves zeros at the end of the
            // salt rather than raising an error.
            binIS.read(salt);

            // Iterations
            if ((flags & FLAG_ITERATIONS) != 0) {
                iterations = binIS.readInt();
            }
            else {
                // Defaults are resolved from the decoded digest, matching how the hashing side
                // decided whether to write these fields.
                iterations = DIGEST_TO_ITERATIONS.get(digest);
            }
            
            // Key size
            if ((flags & FLAG_KEY_SIZE) != 0) {
                // Masked to an unsigned value, matching the 16-bit write made while hashing.
                keySize = binIS.readShort() & 0xFFFF;
            }
            else {
                keySize = DIGEST_TO_KEY_SIZE.get(digest);
            }
            
            // Additional data
            if ((flags & FLAG_ADDITIONAL_DATA) != 0) {
                // The skipped block comes before the hash, so it must be consumed here or it would
                // be read as part of the hash.
                binIS.skip(binIS.readEncodedLength());
            }
            
            // Hash
            hash = new byte[data.length - (int)mis.position()];
            // The length of the hash is not checked against keySize; a wrong length makes the
            // comparison below fail.
            binIS.read(hash);
        }
        catch (IOException e) {
            throw new IllegalArgumentException("Unexpected error parsing hashed password data", e);
        }
        
        // Hash the password
        byte[] tmp = hash(password, digest, salt, iterations, keySize);

        // Compare
        return (ArrayUtil.compare(hash, tmp) == 0);
    }
    
    /**
     * Specifies the parameters
     */
    public interface PasswordHashParameters {
        /**
         * @return the digest algorithm to use
         * @see PasswordHash#getSupportedDigests()
         */
        public HashAlgorithm getDigest();
        
        /**
         * @return the number of iterations (if 0 or less, value specified as per digest
         */
        public int getIterations();
        
        /**
         * @return the salt size (if 0 or less, value specified as per password hash spec)
         */
        public int getSaltSize();
        
        /**
         * @return the key size (if 0 or less, value specified as per digest
         */
        public int getKeySize();
        
        /**
         * @return true if strict argument checks are to be performed
         */
        public boolean isStrict();
    }

    /**
     * Default implementation of the params
     * @see PasswordHashParameters
     */
    public static class DefaultPasswordHashParameters implements PasswordHashParameters {
        /**
         * Holds the resolved defaults, never zero or null, so the getters report the values that
         * will actually be used.
         */
        private HashAlgorithm          m_digest          = DEFAULT_DIGEST;
        private int                    m_iterations      = 0;
        private int                    m_saltSize        = DEFAULT_SALT_SIZE;
        /**
         * Filled by setKeySize(0) in the constructor, since its default depends on the digest.
         */
        private int                    m_keySize;
        private boolean                m_strict          = true;
        
        /**
         * Construct with the default digest
         */
        public DefaultPasswordHashParameters() {
            // Sanity
            setIterations(0);
            // Resolves the digest-specific defaults: 310000 iterations and 256 bits for SHA-256.
            setKeySize(0);
        }
        
        /* (non-Javadoc)
         * @see internal.atlaslite.jcce.crypto.PasswordHash.PasswordHashParameters#getDigest()
         */
        @Override
        public HashAlgorithm getDigest() {
            return m_digest;
        }
        
        /**
         * Sets the digest to use
         * @param digest the digest algorithm
         */
        public DefaultPasswordHashParameters setDigest(HashAlgorithm digest) {
            // Sanity
            if (digest == null) {
                digest = DEFAULT_DIGEST;
            }
            // Rejected here so the map lookups in the setters below always find an entry.
            if (!DIGEST_TO_STRING.containsKey(digest)) {
                throw new IllegalArgumentException("Specified digest is not supported: " + digest.toXml());
            }
            
            // Changed?
            boolean changed = (digest != getDigest());
            
            // Set it
            m_digest = digest;
            
            // Reset iterations and key size?
            if (changed) {
                // Use defaults
                setIterations(0);
                // Values left over from the old digest would be wrong defaults, or in strict mode
                // might fall below the new minimum, so they are reset.
                setKeySize(0);
            }
            
            // Chain
            return this;
        }

        /* (non-Javadoc)
         * @see internal.atlaslite.jcce.crypto.PasswordHash.PasswordHashParameters#getIterations()
         */
        @Override
        public int getIterations() {
            return m_iterations;
        }
        
        /**
         * Sets the number of iterations
         * @param iterations the number of iterations
         */
        public DefaultPasswordHashParameters setIterations(int iterations) {
            // Sanity
            if (iterations <= 0) {
                // Zero or less becomes the digest's count at once, so the stored value is never
                // zero or less.
                Integer k = DIGEST_TO_ITERATIONS.get(getDigest());
                if (k == null) {
                    throw new IllegalArgumentException("Default digest algorithm not found in key size map");
                }
                iterations = k.intValue();
            }
            
            // Set it
            m_iterations = iterations;
            
            // Chain
            return this;
        }

        /* (non-Javadoc)
         * @see internal.atlaslite.jcce.crypto.PasswordHash.PasswordHashParameters#getSaltSize()
         */
        @Override
        public int getSaltSize() {
            return m_saltSize;
        }
        
        /**
         * Sets the salt size
         * @param saltSize the salt size
         */
        public DefaultPasswordHashParameters setSaltSize(int saltSize) {
            // Set it
            m_saltSize = saltSize;
            
            // Chain
            return this;
        }

        /* (non-Javadoc)
         * @see internal.atlaslite.jcce.crypto.PasswordHash.PasswordHashParameters#getKeySize()
         */
        @Override
        public int getKeySize() {
            return m_keySize;
        }
        
        /**
         * Sets the key size
         * @param keySize the key size
         */
        public DefaultPasswordHashParameters setKeySize(int keySize) {
            // Sanity
            if (keySize <= 0) {
                // Resolved now from the current digest; changing the digest afterwards resets this
                // value again.
                Integer k = DIGEST_TO_KEY_SIZE.get(getDigest());
                if (k == null) {
                    throw new IllegalStateException("Default digest algorithm not found in key size map");
                }
                keySize = k.intValue();
            }
            
            // Set it
            m_keySize = keySize;
            
            // Chain
            return this;
        }

        /* (non-Javadoc)
         * @see internal.atlaslite.jcce.crypto.PasswordHash.PasswordHashParameters#isStrict()
         */
        @Override
        public boolean isStrict() {
            return m_strict;
        }
        
        /**
         * Sets strict
         * @param value the value
         */
        public DefaultPasswordHashParameters setStrict(boolean value) {
            m_strict = value;
            
            // Chain
            return this;
        }
    }

    /**
     * Usage display
     */
    private static void usage()
    {
        // Hash
        System.out.println("Usage:");
        // Options apply only to hash; verify takes every setting from the hash data.
        System.out.println("PasswordHash [options] hash <password>");
        System.out.println("   or");
        System.out.println("PasswordHash [--silent=true|false] verify <password> <password-hash-data>");
        System.out.println("  Options:");
        System.out.println("    --digest=<digest> where digest is SHA-1, SHA-224, SHA-256, SHA-384, SHA-512");
        System.out.println("    --salt-size=<size> where size is octet count");
        System.out.println("    --iterations=<count> where count is number of iterations");
        System.out.println("    --size=<size> where size if bit size of output");
        System.out.println("    --strict=true|false - various minimums are enforced");
        System.out.println("    --silent=true|false");
        System.out.println("  If --silent=true is specified then the commands output only the following:");
        System.out.println("    hash: hashed password data");
        System.out.println("    verify: \"true\" or \"false\" (command exit code is 0 or 2)");
        // Exit code 1 marks a usage or runtime error, which keeps it apart from code 2, a failed
        // verification.
        System.exit(1);
    }
    
    // Arg pattern
    private static final Pattern    ARG_PATTERN        = Pattern.compile("--([a-z-]+)=(.+)");
    
    // Commands
    private static final String    COMMAND_HASH       = "hash";
    private static final String    COMMAND_VERIFY     = "verify";

    /**
     * PBKDF2 Password hash utility<br>
     * <br>
     * Usage:<br>
     * <br>
     * <code>
     * PasswordHash [options] hash &lt;password&gt;<br>
     *    or<br>
     * PasswordHash [--silent=true|false] verify &lt;password&gt; &lt;password-hash-data&gt;<br>
     *   Options:<br>
     *     --digest=&lt;digest&gt; where digest is SHA-1, SHA-224, SHA-256, SHA-384, SHA-512<br>
     *     --salt-size=&lt;size&gt; where size is octet count<br>
     *     --iterations=&lt;count&gt; where count is number of iterations<br>
     *     --size=&lt;size&gt; where size if bit size of output<br>
     *     --strict=true|false - various minimums are enforced<br>
     *   If --silent=true is specified then the commands output only the following:<br>
     *     hash: hashed password data<br>
     *     verify: "true" or "false" (command exit code is 0 or 2)
     * </code>
     * @param args the args
     */
    public static void main(String[] args)
    {
        // Safety
        try
        {
            // Arg check
            if (args.length == 0)
            {
                // usage() never returns, since it calls System.exit, so the checks below never run
                // with bad arguments.
                usage();
            }
            
            // Parse the arguments
            TernaryValue h = TernaryValue.UNDEFINED;  // T=hash, F=verify, U=undefined
            String password = null;
            String data = null;
            String digest = null;
            String saltSize = null;
            String iterations = null;
            String size = null;
            String silent = null;
            String strict = null;
            // Command words may appear anywhere; the last one wins, and bare words fill the
            // password, then the data.
            for (String arg : args)
            {
                // Command?
                if (COMMAND_HASH.equals(arg))
                {
                    h = TernaryValue.TRUE;
                }
                else if (COMMAND_VERIFY.equals(arg))
                {
                    h = TernaryValue.FALSE;
                }
                else
                {
                    // Match the arg?
                    Matcher argMatcher = ARG_PATTERN.matcher(arg);
                    if (argMatcher.matches())
                    {
                        // Switch on match
                        String switchName = argMatcher.group(1);
                        String switchValue = argMatcher.group(2);
                        switch (switchName)
                        {
                            case "digest":
                                digest = switchValue;
                                break;
                                
                            case "salt-size":
                                saltSize = switchValue;
                                break;
                                
                            case "iterations":
                                iterations = switchValue;
                                break;
                                
                            case "size":
                                size = switchValue;
                                break;
                                
                            case "strict":
                                strict = switchValue;
                                break;
                                
                            case "silent":
                                silent = switchValue;
                                break;
                                
                            default:
                                // Error
                                usage();
                        }
                    }
                    else if (password == null)
                    {
                        // Assume password
                        password = arg;
                    }
                    else if (data == null)
                    {
                        // Assume password hash data
                        data = arg;
                    }
                    else
                    {
                        // Error
                        usage();
                    }
                }
            }
            
            // Validate command specific arguments
            switch (h)
            {
                // Undefined means no command was given; usage() exits, so falling through into
                // TRUE never happens.
                default:
                    // Error
                    usage();
                    
                case TRUE:
                    // For hashing, just need password
                    if (password == null)
                    {
                        usage();
                    }
                    if (data != null)
                    {
                        usage();
                    }
                    break;
                    
                case FALSE:
                    // For verifying, need password and data
                    if ((password == null) || (data == null))
                    {
                        usage();
                    }
                    break;
            }
            
            // Build parameters
            DefaultPasswordHashParameters params = new DefaultPasswordHashParameters();
            // Only hash accepts options; verify rejects them, since its settings come from the
            // data.
            if (h == TernaryValue.TRUE)
            {
                // Digest
                HashAlgorithm digAlg = null;
                if (digest != null)
                {
                    // An unrecognised name maps to NONE, which is rejected rather than passed to
                    // setDigest.
                    digAlg = HashAlgorithm.NONE.fromXml(digest);
                    if (digAlg == HashAlgorithm.NONE)
                    {
                        usage();
                    }
                }
                if (digAlg != null)
                {
                    // The digest is set before the other options because setDigest resets the
                    // iterations and key size.
                    params.setDigest(digAlg);
                }
                
                // Salt size
                if (saltSize != null)
                {
                    // MIN_VALUE marks a failed parse; it cannot come from a valid count or size.
                    int value = NumberUtil.parseInt(saltSize, Integer.MIN_VALUE);
                    if (value == Integer.MIN_VALUE)
                    {
                        usage();
                    }
                    params.setSaltSize(value);
                }
                
                // Iterations
                if (iterations != null)
                {
                    int value = NumberUtil.parseInt(iterations, Integer.MIN_VALUE);
                    if (value == Integer.MIN_VALUE)
                    {
                        usage();
                    }
                    params.setIterations(value);
                }
                
                // Size
                if (size != null)
                {
                    int value = NumberUtil.parseInt(size, Integer.MIN_VALUE);
                    if (value == Integer.MIN_VALUE)
                    {
                        usage();
                    }
                    params.setKeySize(value);
                }
                
                // Strict
                if (strict != null)
                {
                    // The strict setting is used only when PasswordHash is constructed below, so
                    // it applies to all the values set above.
                    params.setStrict(Boolean.parseBoolean(strict));
                }
            }
            else if ((digest != null) || (saltSize != null) || (iterations != null) || (size != null) || (strict != null))
            {
                usage();
            }
            
            // Instantiate
            PasswordHash pwHash = new PasswordHash(params);
            
            // Display some info
            boolean s = false;
            if (silent != null)
            {
                // Boolean.parseBoolean treats anything other than "true", in any case, as false.
                s = Boolean.parseBoolean(silent);
            }
            if (!s)
            {
                System.out.println("FIPS mode: " + isFIPS());
            }
    
            // Do it
            if (h == TernaryValue.TRUE)
            {
                // Hash
                if (!s)
                {
                    System.out.println("Hashing password");
                }
                // The holder clears its character array on close, so the password does not stay in
                // that array after use.
                try (
                    PasswordHolder pw = new PasswordHolder(password.toCharArray());
                )
                {
                    // Hash
                    String hashData = pwHash.hashToString(pw);

                    // Output
                    if (!s)
                    {
                        System.out.println("Hashed data: " + hashData);
                    }
                    else
                    {
                        // With silent set, only the data is printed, with no newline, for use by
                        // scripts.
                        System.out.print(hashData);
                    }
                }
            }
            else
            {
                // Verify
                if (!s)
                {
                    System.out.println("Verifying password");
                }
                boolean isMatch;
                try (
                    PasswordHolder pw = new PasswordHolder(password.toCharArray());
                )
                {
                    isMatch = pwHash.verify(pw, data);
                }
                
                // Output
                if (!s)
                {
                    System.out.println("Verified: " + isMatch);
                }
                else
                {
                    // Prints "true" or "false"; a mismatch then exits with code 2.
                    System.out.print(isMatch);
                }
                
                // Success?
                if (!isMatch)
                    System.exit(2);
            }
        }
        catch (Throwable e)
        {
            // Show error
            e.printStackTrace();
            // Any failure, including a parse error in verify, exits with code 1 and not 2.
            System.exit(1);
        }
        
        // Done
        System.exit(0);
    }

    /**
     * @return true if running in FIPS mode
     */
    public static boolean isFIPS() {
        // Default
        boolean fips = false;
        try {
            Provider[] providers = Security.getProviders();
            // FIPS mode is reported only when BCFIPS is the first provider; reflection avoids a
            // compile-time dependency on Bouncy Castle.
            if ((providers != null) && "BCFIPS".equals(providers[0].getName())) {
                ClassLoader loader = providers[0].getClass().getClassLoader();
                Class<?> cls = Class.forName("org.bouncycastle.crypto.CryptoServicesRegistrar", false, loader);
                // Any failure of the reflective lookup leaves the result false.
                fips = (Boolean) cls.getMethod("isInApprovedOnlyMode").invoke(null);
            }
        }
        catch (Throwable e) {
            // Ignore
        }
        
        // Done
        return fips;
    }
}
