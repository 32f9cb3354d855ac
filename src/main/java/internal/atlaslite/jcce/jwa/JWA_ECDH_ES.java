package internal.atlaslite.jcce.jwa;

import internal.atlaslite.jcce.crypto.HashAlgorithm;
import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.stream.BinaryOutputStream;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.ByteUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Elliptic Curve Diffie-Hellman ephemeral static (ECDH-ES).
 *
 * <b>Note:</b> This implementation only supports algorithms defined by <cite>JSON Web Algorithms (JWA)</cite>.
 * Other algorithms <b>MUST</b> be implemented separately.
 *
 */
abstract class JWA_ECDH_ES {

    /**
     * The concat KDF hash; its output length must match HASH_LEN.
     */
    private static final HashAlgorithm HASH_ALG = HashAlgorithm.SHA_256;

    /**
     * In bits, like keyLen, because the KDF counts output in bits: SHA-256 gives 256 bits per
     * round.
     */
    private static final int HASH_LEN = 256;

    /**
     * Producer function.
     *
     * @param alg The JWA agreement/wrapping algorithm.
     * @param encAlg The JWA content encryption algorithm (used for concat key derivation when alg equals {@code ECDH-ES}).
     * @param peerKey The peer's public key.
     * @param apu The producer info.
     * @param apv The consumer info.
     * @return A new {@link ProducerAgreedKeys}.
     * @throws GeneralSecurityException Configuration or JCA provider problem.
     */
    static ProducerAgreedKeys producer(final String alg, final String encAlg, final ECPublicKey peerKey, final byte[] apu,
        final byte[] apv) throws GeneralSecurityException {
        final KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        // The ephemeral pair is generated on the peer key's curve parameters, since key agreement
        // needs both keys on the same curve.
        gen.initialize(peerKey.getParams());
        KeyPair kp = null;
        try {
            kp = gen.generateKeyPair();
            final SecretKey key = agreeKey(alg, encAlg, peerKey, (ECPrivateKey)kp.getPrivate(), apu, apv);
            return new ProducerAgreedKeys(kp.getPublic(), key);
        } finally {
            try {
                if (kp != null && kp.getPrivate() != null) {
                    kp.getPrivate().destroy();
                }
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    /**
     * Consumer function.
     *
     * @param alg The JWA agreement/wrapping algorithm.
     * @param encAlg The JWA content encryption algorithm (used for concat key derivation when alg equals {@code ECDH-ES}).
     * @param peerKey The peer's public key.
     * @param privateKey The consumer's private key.
     * @param apu The producer info.
     * @param apv The consumer info.
     * @return A new secret key.
     * @throws GeneralSecurityException Configuration or JCA provider problem.
     */
    static SecretKey consumer(final String alg, final String encAlg, final ECPublicKey peerKey, final ECPrivateKey privateKey,
        final byte[] apu, final byte[] apv) throws GeneralSecurityException {
        return agreeKey(alg, encAlg, peerKey, privateKey, apu, apv);
    }

    private static SecretKey agreeKey(final String alg, final String encAlg, final ECPublicKey peerKey,
        final ECPrivateKey privateKey, final byte[] apu, final byte[] apv) throws GeneralSecurityException {
        final KeyAgreement agreement = KeyAgreement.getInstance(JWA.toJava(alg));
        agreement.init(privateKey);
        agreement.doPhase(peerKey, true);
        final byte[] secret = agreement.generateSecret();
        // With plain "ECDH-ES" the derived key is the CEK itself, so its length and AlgorithmID
        // come from encAlg. With ECDH-ES+key wrapping they come from alg.
        final String keyAlg = "ECDH-ES".equals(alg) ? encAlg : alg;
        return deriveKey(secret, keyAlg, apu, apv);
    }

    private static SecretKey deriveKey(final byte[] secret, final String alg, final byte[] apu, final byte[] apv) {
        if (!StringUtil.isDefined(alg)) {
            throw new IllegalArgumentException("Missing algorithm identifier");
        }
        final int keyLen;
        if (JWA.isContentEncryptionAlgorithm(alg)) {
            keyLen = JWA.getExactKeySize(alg);
        } else if (JWA.isKeyAgreementAlgorithm(alg) && !"ECDH-ES".equals(alg)) {
            final String keyWrappingAlg = JWA.keyAgreementToKeyWrapping(alg);
            if (StringUtil.isDefined(keyWrappingAlg)) {
                keyLen = JWA.getExactKeySize(keyWrappingAlg);
            } else {
                throw new IllegalArgumentException("Invalid algorithm: " + alg);
            }
        } else {
            throw new IllegalArgumentException("Invalid algorithm: " + alg);
        }
        // Accepted key data lengths are 128 to 512 bits inclusive.
        if (keyLen < 128) {
            throw new IllegalArgumentException("Key data length must be at least 128 bits, depending on algorithm.");
        }
        if (keyLen > 512) {
            throw new IllegalArgumentException("Key data length must be less than or equal to 512 bits, depending on algorithm");
        }
        final MessageDigest hashAlg;
        try {
            hashAlg = MessageDigest.getInstance(HASH_ALG.toXml());
        } catch (final NoSuchAlgorithmException e) { // unexpected
            throw new IllegalStateException("Unexpected error getting " + HASH_ALG.toXml() + " digest algorithm");
        }
        final byte[] otherInfo;
        // OtherInfo layout: AlgorithmID, PartyUInfo and PartyVInfo, each prefixed by its length,
        // then the key length in bits. Null or empty apu/apv are written as length 0 with no
        // bytes. alg.length() equals the byte count only because US-ASCII uses one byte per char.
        try (final MemoryOutputStream out = new MemoryOutputStream(2048)) {
            try (final BinaryOutputStream bout = new BinaryOutputStream(out)) {
                bout.writeInt(alg.length());
                bout.write(alg.getBytes(StringUtil.US_ASCII));
                bout.writeInt(ArrayUtil.isEmpty(apu) ? 0 : apu.length);
                if (!ArrayUtil.isEmpty(apu)) {
                    bout.write(apu);
                }
                bout.writeInt(ArrayUtil.isEmpty(apv) ? 0 : apv.length);
                if (!ArrayUtil.isEmpty(apv)) {
                    bout.write(apv);
                }
                bout.writeInt(keyLen);
                bout.flush();
            } catch (final IOException e) { // unexpected
                throw new IllegalStateException("Unexpected error computing OtherInfo", e);
            }
            otherInfo = out.toByteArray();
        }
        // Rounds = ceil(keyLen / 256). For example, 128 bits gives 1 round, and 384 or 512 bits
        // give 2.
        final int n = keyLen / HASH_LEN + (keyLen % HASH_LEN != 0 ? 1 : 0);
        // The round counter starts at 1 and is hashed before the shared secret.
        final byte[] ctr = new byte[] { 0x00, 0x00, 0x00, 0x01 };
        // Key bits rounded up to whole bytes, for example 192 bits gives 24 bytes.
        final byte[] dKey = new byte[(keyLen + 7) / 8];
        for (int i = 1, p = 0; i <= n; i++) {
            hashAlg.reset();
            hashAlg.update(ctr);
            hashAlg.update(secret);
            final byte[] digest = hashAlg.digest(otherInfo);
            int len = digest.length;
            // Only the last round may be partial. For 384 bits, round 2 copies (128 + 7) / 8 = 16
            // bytes. For 256 or 512 the full digest is copied.
            if (i == n) { // last digest
                final int partialLen = keyLen % HASH_LEN;
                if (partialLen != 0) {
                    len = (partialLen + 7) / 8;
                }
            }
            System.arraycopy(digest, 0, dKey, p, len);
            // p moves a full digest each round; only the last round copies less, and nothing
            // follows it.
            p += digest.length;
            incrementCounter(ctr);
        }
        return new SecretKeySpec(dKey, "RAW");
    }

    private static void incrementCounter(final byte[] d) {
        ByteUtil.putIntToFourBytes(d, ByteUtil.getIntFromFourBytes(d) + 1);
    }

}
