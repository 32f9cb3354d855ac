/*
 * Wraps and unwraps a content key with an AES key-wrap cipher whose key is derived from a password
 * by PBKDF2. The JWA name selects the PBKDF2 HMAC variant, the derived key length and the wrapping
 * algorithm through three maps keyed by the same three names. wrapKey and unwrapKey run the same
 * steps in the same order: build the salt from the name and p2s, derive the wrapping key with p2c
 * iterations, then initialise the cipher in wrap or unwrap mode.
 */
package internal.atlaslite.jcce.jwa;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-Based Encryption Scheme 2 Key Wrapping (PBES2-HS+A).
 *
 */
class PbeS2KW {

    /**
     * The hash size in each PBKDF2 name matches the HS part of its JWA name.
     */
    private static final Map<? extends String, ? extends String> JWA_TO_PBKDF2 = CollectionUtil.finalHashMap(
        CollectionUtil.newEntry("PBES2-HS256+A128KW", "PBKDF2WithHmacSha256"),
        CollectionUtil.newEntry("PBES2-HS384+A192KW", "PBKDF2WithHmacSha384"),
        CollectionUtil.newEntry("PBES2-HS512+A256KW", "PBKDF2WithHmacSha512")
    );

    /**
     * Derived key length in bits, matching the AES size of the key-wrap part of the name;
     * PBEKeySpec takes it in bits.
     */
    private static final Map<? extends String, ? extends Integer> ALG_TO_KEY_SIZE = CollectionUtil.finalHashMap(
        CollectionUtil.newEntry("PBES2-HS256+A128KW", 128),
        CollectionUtil.newEntry("PBES2-HS384+A192KW", 192),
        CollectionUtil.newEntry("PBES2-HS512+A256KW", 256)
    );

    private static final Map<? extends String, ? extends String> ALG_TO_WRAPPING_ALG = CollectionUtil.finalHashMap(
        CollectionUtil.newEntry("PBES2-HS256+A128KW", "A128KW"),
        CollectionUtil.newEntry("PBES2-HS384+A192KW", "A192KW"),
        CollectionUtil.newEntry("PBES2-HS512+A256KW", "A256KW")
    );

    private static SecretKey deriveWrappingKey(final String alg, final char[] password, final byte[] salt, final int iterations)
        throws IllegalArgumentException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException {
        // Both lookups must succeed, so a name missing from either map is rejected here before any
        // key material is produced.
        final String pbkdf2AlgId = JWA_TO_PBKDF2.get(alg);
        final Integer keyLen = ALG_TO_KEY_SIZE.get(alg);
        if (pbkdf2AlgId == null || keyLen == null) {
            throw new IllegalArgumentException("Invalid algorithm: " + alg);
        }
        // PBEKeySpec rejects a non-positive p2c; the salt is never empty because it always holds
        // at least the separator byte.
        final PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, keyLen.intValue());
        final SecretKeyFactory factory = SecretKeyFactory.getInstance(pbkdf2AlgId);
        SecretKey key = factory.generateSecret(spec);
        try {
            // Re-expresses the PBKDF2 result as an AES key for the wrap cipher; if no AES key
            // factory exists, the raw derived bytes are wrapped in an AES SecretKeySpec instead.
            key = SecretKeyFactory.getInstance("AES").translateKey(key);
        } catch (NoSuchAlgorithmException e) {
            key = new SecretKeySpec(key.getEncoded(), "AES");
        }
        return key;
    }

    private static Cipher getCipher(String alg, final int opmode, final SecretKey key)
        throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        // Both callers run deriveWrappingKey first, so an unknown alg has already been rejected
        // before this lookup.
        final String alias = JWA.toJava(ALG_TO_WRAPPING_ALG.get(alg));
        if (alias == null) {
            throw new IllegalArgumentException("Invalid algorithm: " + alg);
        }
        final Cipher cipher = Cipher.getInstance(alias);
        cipher.init(opmode, key);
        return cipher;
    }

    /**
     * Builds the salt as the UTF-8 name, one 0x00 byte, then p2s; for example, the 18-byte name
     * PBES2-HS256+A128KW with an 8-byte p2s gives 27 bytes, with the zero at index 18 and p2s at
     * 19 to 26. A null p2s fails on its length.
     */
    private static byte[] getSalt(final String alg, final byte[] p2s) {
        final byte[] algBytes = StringUtil.toUTF8Bytes(alg);
        // 0x00 byte separator between alg and salt
        final byte[] salt = Arrays.copyOf(algBytes, algBytes.length + 1 + p2s.length);
        salt[algBytes.length] = 0x00;
        System.arraycopy(p2s, 0, salt, algBytes.length + 1, p2s.length);
        return salt;
    }

    static byte[] wrapKey(final String alg, final char[] password, final byte[] p2s, final int p2c, final SecretKey key)
        throws InvalidKeyException, IllegalArgumentException, NoSuchAlgorithmException, InvalidKeySpecException,
        NoSuchPaddingException, IllegalBlockSizeException {
        final byte[] salt = getSalt(alg, p2s);
        final SecretKey derivedKey = deriveWrappingKey(alg, password, salt, p2c);
        final Cipher cipher = getCipher(alg, Cipher.WRAP_MODE, derivedKey);
        return cipher.wrap(key);
    }

    static SecretKey unwrapKey(final String alg, final char[] password, final byte[] p2s, final int p2c, final byte[] wrappedKeyBytes)
        throws InvalidKeyException, IllegalArgumentException, NoSuchAlgorithmException, InvalidKeySpecException,
        NoSuchPaddingException {
        final byte[] salt = getSalt(alg, p2s);
        final SecretKey derivedKey = deriveWrappingKey(alg, password, salt, p2c);
        final Cipher cipher = getCipher(alg, Cipher.UNWRAP_MODE, derivedKey);
        // The unwrapped key is rebuilt as an AES secret key, so its algorithm is always AES
        // whatever key was wrapped.
        return (SecretKey)cipher.unwrap(wrappedKeyBytes, "AES", Cipher.SECRET_KEY);
    }

}
