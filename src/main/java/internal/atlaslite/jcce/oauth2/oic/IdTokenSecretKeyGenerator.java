package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.crypto.HashAlgorithm;
import internal.atlaslite.jcce.crypto.ProviderAlgorithmNames;
import internal.atlaslite.jcce.encoding.HashDigests;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.jwa.JWAInvalidKeyException;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * This utility class will generate a {@linkplain SecretKey} for use with {@linkplain IdToken} operations when
 * using HMAC or symmetric key wrapping/content encryption algorithms.
 */
public abstract class IdTokenSecretKeyGenerator {
  /**
   * Generates a secret key for use with an {@link IdToken} for the given JWA spec. If using HMAC and the
   * client secret is shorter than the minimum key size for the algorithm, an error occurs. For key wrapping
   * or content encryption algorithms, the length of the client secret must be equal to or greater than the key
   * size required.
   * <p>
   * For key wrapping or content encryption algorithms the secret is hashed and the hash is truncated to the
   * required number of bytes.
   * </p>
   *
   * @param clientSecret The shared secret from the client registration to convert to a <code>SecretKey</code>.
   * @param jwaAlgorithm The target algorithm used within the ID token
   * @return A <code>SecretKey</code> representing the given <code>clientSecret</code>
   *
   * @throws JWAInvalidKeyException for issues with the signing algorithm
   * @throws OpenIdClientSecretToKeyException If the <code>clientSecret</code> is too short to be processed
   * @throws IllegalArgumentException If the <code>jwaAlgorithm</code> or <code>clientSecret</code> is missing,
   * or the algorithm is an asymmetric algorithm or unknown
   */
  public static SecretKey keyFromSecret(final char[] clientSecret, final String jwaAlgorithm)
      throws JWAInvalidKeyException, OpenIdClientSecretToKeyException, IllegalArgumentException {
    // Pre-check
    if (!StringUtil.isDefined(jwaAlgorithm)) {
      throw new IllegalArgumentException("No algorithm specified.");
    }
    // Checks run before any encoding, so a null or empty secret fails as an argument error rather
    // than a key-size error.
    if (ArrayUtil.isEmpty(clientSecret)) {
      throw new IllegalArgumentException("No client secret specified.");
    }
    if (JWA.isAsymmetricKeyAlgorithm(jwaAlgorithm)) {
      throw new IllegalArgumentException("Algorithm '"+jwaAlgorithm + "' is not a symmetric algorithm");
    }

    String algParamName;
    byte[] secretBytes = StringUtil.toUTF8Bytes(clientSecret);
    if (JWA.isSignatureAlgorithm(jwaAlgorithm)) {
      // HMAC. Make sure we have enough secret information for the algorithm to be usable
      int hmacKeySize = JWA.getMinKeySize(jwaAlgorithm);
      // Bits are rounded up to whole bytes; for example a 256-bit minimum needs 32 UTF-8 bytes,
      // and a 257-bit size would need 33.
      if (secretBytes.length < ((hmacKeySize+7) / 8)) {
        throw new OpenIdClientSecretToKeyException(jwaAlgorithm, (hmacKeySize+7) / 8);
      }
      // For HMAC the raw UTF-8 bytes become the key with no hashing, so any length at or above the
      // minimum is kept as is.
      algParamName = JWA.toJava(jwaAlgorithm);
    } else if (JWA.isKeyWrappingAlgorithm(jwaAlgorithm) || JWA.isContentEncryptionAlgorithm(jwaAlgorithm)) {
      // Key wrapping / content encryption. The secret must supply at least the exact key size
      int requiredKeySize = JWA.getExactKeySize(jwaAlgorithm);
      // The length check is done on the raw secret, before hashing, so a short secret is rejected
      // even though its hash would be long enough.
      if (secretBytes.length < ((requiredKeySize+7) / 8)) {
        throw new OpenIdClientSecretToKeyException(jwaAlgorithm, (requiredKeySize+7) / 8);
      }
      // Pick the smallest SHA-2 digest that covers the key size, then hash the secret
      HashAlgorithm hashAlg = HashAlgorithm.SHA_256;
      // Example: a 128-bit key uses SHA-256, a 384-bit key uses SHA-384, and anything above 512
      // bits cannot be covered and is rejected.
      if (requiredKeySize > 256) {
        hashAlg = HashAlgorithm.SHA_384;
        if (requiredKeySize > 384) {
          hashAlg = HashAlgorithm.SHA_512;
          if (requiredKeySize > 512) {
            throw new JWAInvalidKeyException("Unsupported key wrapping algorithm key size: "+requiredKeySize);
          }
        }
      }
      try {
        secretBytes = HashDigests.digest(secretBytes, hashAlg);
      } catch (final NoSuchAlgorithmException e) {
        // The SHA-2 digests are taken as always available, so a missing one is reported as a state
        // error, not a key error.
        throw new IllegalStateException(e);
      }
      // Truncate the hash to the key length
      int requiredSecretLen = (requiredKeySize+7) / 8;
      if (secretBytes.length > requiredSecretLen) {
        // Example: a 128-bit key keeps the first 16 of the 32 SHA-256 bytes.
        secretBytes = Arrays.copyOf(secretBytes, requiredSecretLen);
      }
      final String javaAlg = JWA.toJava(jwaAlgorithm);
      algParamName = ProviderAlgorithmNames.algorithmFromTransform(javaAlg);
      if (algParamName == null) {
        // When no provider algorithm name maps from the transform, the key is labelled "RAW".
        algParamName = "RAW";
      }
    } else {
      throw new IllegalArgumentException("Algorithm '"+jwaAlgorithm+"' is not a symmetric signing or key-wrapping algorithm");
    }
    return new SecretKeySpec(secretBytes, algParamName);
  }

  /**
   * This is a simple sanity check to ensure the UTF-8 encoded secret would be long enough for use as a
   * shared secret.
   *
   * @param secret The shared secret to inspect
   * @param jwaAlgorithm The algorithm to be checked for
   * @return <code>true</code> if the <code>secret</code> is at least as long as the key size needed for
   * use as a symmetric key for <code>jwaAlgorithm</code>.
   */
  public static boolean isSecretLongEnough(final char[] secret, final String jwaAlgorithm) {
    // This uses the same byte rounding as key creation but never throws; asymmetric or unknown
    // algorithms just give false.
    boolean result;
    byte[] secretBytes = StringUtil.toUTF8Bytes(secret);
    if (JWA.isSignatureAlgorithm(jwaAlgorithm)) {
      int hmacKeySize = JWA.getMinKeySize(jwaAlgorithm);
      result = secretBytes.length >= ((hmacKeySize+7) / 8);
    } else if (JWA.isKeyWrappingAlgorithm(jwaAlgorithm) || JWA.isContentEncryptionAlgorithm(jwaAlgorithm)) {
      int requiredKeySize = JWA.getExactKeySize(jwaAlgorithm);
      result = secretBytes.length >= ((requiredKeySize+7) / 8);
    } else {
      result = false;
    }
    return result;
  }
} // class IdTokenSecretKeyGenerator
