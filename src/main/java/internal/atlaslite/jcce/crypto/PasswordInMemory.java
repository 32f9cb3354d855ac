package internal.atlaslite.jcce.crypto;

import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.HasIsEmpty;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * A password protected in memory
 */
public class PasswordInMemory implements HasIsEmpty {
    // The key size
    private static final int    KEY_SIZE           = 128;
    
    // The symmetric key
    private final SecretKey    m_key;
    
    // The encrypted password
    private final byte[]       m_octets;
    
    /**
     * Construct with the specified password
     * @param password the password to hold
     */
    public PasswordInMemory(PasswordHolder password) throws CryptoException {
        // Sanity
        if ((password != null) && (password.getPassword() != null)) {
            // Initialize a key
            KeyGenerator keyGen;
            // AES is required by every Java platform, so this failure is not expected.
            try {
                keyGen = KeyGenerator.getInstance("AES");
            }
            catch (NoSuchAlgorithmException e) {
                throw new CryptoException("Unexpected error generating random encryption key", e);
            }
            // A 128-bit key made fresh for each instance means the stored octets can be decrypted
            // only through this object.
            keyGen.init(KEY_SIZE);
            m_key = keyGen.generateKey();
            
            // Get crypto
            Encryption encrypt = CryptoFactory.getInstance().getEncryption(m_key);
            
            // Encrypt the password
            byte[] octets = StringUtil.toUTF8Bytes(password.getPassword());
            try {
                // The plain UTF-8 octets are cleared whether or not encryption succeeds.
                m_octets = encrypt.encrypt(octets);
            }
            finally {
                // Clear
                ArrayUtil.secureClear(octets);
            }
        }
        else {
            // None
            m_key = null;
            // A null password yields an empty holder; getPassword then returns a holder containing
            // null.
            m_octets = null;
        }
    }

    /**
     * @return the password as a char array holder
     */
    public PasswordHolder getPassword() throws CryptoException {
        // Sanity
        if (m_octets != null) {
            // Get crypto
            Decryption decrypt = CryptoFactory.getInstance().getDecryption(m_key);
            // The caller owns the new holder and should close it to clear the decrypted
            // characters.
            return new PasswordHolder(ArrayUtil.toCharArray(decrypt.decrypt(m_octets)));
        }
        else {
            // None
            return new PasswordHolder(null);
        }
    }

    /* (non-Javadoc)
     * @see internal.atlaslite.jcce.xml.HasIsEmpty#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        // Empty only when the password or its array was null; an empty array still counts as
        // present.
        return (m_octets == null);
    }
}
