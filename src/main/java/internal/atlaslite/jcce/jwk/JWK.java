package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.crypto.HashAlgorithm;
import internal.atlaslite.jcce.encoding.HashDigests;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.Collection;
import java.util.Collections;

/**
 * Defines RFC-7517 operations and utilities.
 */
public abstract class JWK implements JWKDefinitions {
    /**
     * Each entry maps the key_ops value for key wrapping, key agreement, content encryption and
     * signing. deriveKey covers agreement in both directions.
     */
    private static final OperationKeyOps
        PRODUCTION_OPS = new OperationKeyOps(
            JWKDefinitions.VALUE_KEY_OP_WRAP_KEY, JWKDefinitions.VALUE_KEY_OP_DERIVE_KEY,
            JWKDefinitions.VALUE_KEY_OP_ENCRYPT, JWKDefinitions.VALUE_KEY_OP_SIGN
        ),
        CONSUMPTION_OPS = new OperationKeyOps(
            JWKDefinitions.VALUE_KEY_OP_UNWRAP_KEY, JWKDefinitions.VALUE_KEY_OP_DERIVE_KEY,
            JWKDefinitions.VALUE_KEY_OP_DECRYPT, JWKDefinitions.VALUE_KEY_OP_VERIFY
        );

    /**
     * Generates a new JWK thumbprint for the given {@link PublicKey}.
     * @param publicKey The public key for which to generate the thumbprint.
     * @return The thumbprint of the key.
     */
    public static String getKeyId(PublicKey publicKey) {
        return getKeyId(publicKey, HashAlgorithm.SHA);
    }

    /**
     * Generates a new JWK thumbprint for the given {@link PublicKey}.
     * @param publicKey The public key for which to generate the thumbprint.
     * @param algorithm The algorithm to compute the X.509 ASN.1 public key digest.
     * @return The thumbprint of the key.
     * @throws IllegalArgumentException If the given digest algorithm is <code>null</code> or <code>NONE</code>.
     */
    public static String getKeyId(PublicKey publicKey, HashAlgorithm algorithm) {
        try {
            // A real digest is required, because NONE would not yield a thumbprint.
            if (algorithm == null || algorithm == HashAlgorithm.NONE) {
                throw new IllegalArgumentException("Digest algorithm may not be null or NONE");
            }
            byte[] data = publicKey.getEncoded();
            if (data == null) {
                // The key does not support encoding.
                throw new IllegalStateException("Unable to get ASN.1 public key data.");
            }
            // This is a digest of the ASN.1 encoded public key, Base64url-encoded, not the
            // JSON-member thumbprint.
            return Base64Url.encode(HashDigests.digest(data, algorithm));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Unable to calculate thumbprint of ASN.1 certificate data");
        }
    }

    /**
     * Determines whether the specified {@link JWA JWA-defined} algorithm can be used with
     * the given key.
     * @param algorithm The algorithm to test.
     * @param operation The desired operation to test against.
     *                  One of {@link JWA.Operation#CONSUMPTION}
     *                  or {@link JWA.Operation#PRODUCTION}.
     * @param jwKey The key to test against.
     * @return Whether the algorithm can be used with the given key for the
     *         desired operation.
     * @see JWKey
     */
    public static boolean canUseKey(String algorithm, JWA.Operation operation, JWKey jwKey) {
        // The key type must suit the algorithm before use and key_ops are consulted.
        return JWA.isKeyFor(algorithm, jwKey.getKey())
            && canUseKey(algorithm, operation, jwKey.getUse(), jwKey.getKeyOps());
    }

    /**
     * Determines whether the specified {@link JWA JWA-defined} algorithm can be used with
     * the given key.
     *
     * @param algorithm       The algorithm to test.
     * @param operation       The desired operation to test against.
     *                        One of {@link JWA.Operation#CONSUMPTION}
     *                        or {@link JWA.Operation#PRODUCTION}.
     * @param use             The intended/allowed use for the key.
     * @param allowedKeyOps   The allowed operations for the key.
     * @return Whether the algorithm can be used with the given key for the
     *         desired operation.
     */
    public static boolean canUseKey(String algorithm,
                                    JWA.Operation operation,
                                    String use,
                                    Collection<? extends String> allowedKeyOps) {
        // A key with neither use nor key_ops is unrestricted.
        if (!StringUtil.isDefined(use) && CollectionUtil.isEmpty(allowedKeyOps)) {
            return true;
        }

        if (allowedKeyOps == null) {
            allowedKeyOps = Collections.emptyList();
        }
        // A null operation is treated as consumption.
        OperationKeyOps ops = (operation == JWA.Operation.CONSUMPTION || operation == null ? CONSUMPTION_OPS : PRODUCTION_OPS);
        if (JWA.isKeyWrappingAlgorithm(algorithm)) {
            // Either a matching use or a matching key_ops entry is enough. The two are or-ed, not
            // both required.
            return (JWKDefinitions.VALUE_USE_ENCRYPTION.equals(use) || allowedKeyOps.contains(ops.getKeyWrapping()));
        } else if (JWA.isKeyAgreementAlgorithm(algorithm)) {
            return (JWKDefinitions.VALUE_USE_ENCRYPTION.equals(use) || allowedKeyOps.contains(ops.getKeyAgreement()));
        } else if (JWA.isContentEncryptionAlgorithm(algorithm)) {
            return (JWKDefinitions.VALUE_USE_ENCRYPTION.equals(use) || allowedKeyOps.contains(ops.getContentEncryption()));
        } else if (JWA.isSignatureAlgorithm(algorithm)) {
            return (JWKDefinitions.VALUE_USE_SIGNATURE.equals(use) || allowedKeyOps.contains(ops.getSigning()));
        }
        // Algorithms in no known category are allowed rather than rejected.
        return true; // unknown options, can't dismiss
    }

    /**
     * Maps each algorithm category to the key_ops value for one direction, production or
     * consumption.
     */
    private static class OperationKeyOps {
        private final String m_keyWrapping;
        private final String m_keyAgreement;
        private final String m_contentEncryption;
        private final String m_signing;

        OperationKeyOps(String keyWrapping, String keyAgreement, String contentEncryption, String signing) {
            m_keyWrapping = keyWrapping;
            m_keyAgreement = keyAgreement;
            m_contentEncryption = contentEncryption;
            m_signing = signing;
        }

        public String getKeyWrapping() {
            return m_keyWrapping;
        }

        public String getKeyAgreement() {
            return m_keyAgreement;
        }

        public String getContentEncryption() {
            return m_contentEncryption;
        }

        public String getSigning() {
            return m_signing;
        }
    }

}
