package internal.atlaslite.jcce.jose;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;

/**
 * Key pairs for signing and encryption: RSA of 2048 bits, or EC on a named curve.
 */
public class KeyPairs
{
    /**
     * Generates an RSA key pair of 2048 bits.
     *
     * @return The new key pair.
     * @throws GeneralSecurityException The JDK has no RSA generator.
     */
    public static KeyPair newRsaKeyPair() throws GeneralSecurityException
    {
        // Each call makes a new pair, and nothing is cached.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * Generates an EC key pair on a named curve.
     *
     * @param curveName The curve, e.g. secp256r1.
     * @return The new key pair.
     * @throws GeneralSecurityException The JDK does not know the curve.
     */
    public static KeyPair newEcKeyPair(String curveName) throws GeneralSecurityException
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        // The named curve fixes the key size, so no bit count is passed.
        generator.initialize(new ECGenParameterSpec(curveName));
        return generator.generateKeyPair();
    }
}
