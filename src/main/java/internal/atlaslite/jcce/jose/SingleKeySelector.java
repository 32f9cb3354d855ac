/*
 * Gives all twelve key lookups a null-returning default so a subclass overrides only the ones it
 * can answer. SinglePublicKeySelector, for instance, overrides only getPublicKey(algorithm), so a
 * call with a certificate or thumbprint still reaches the null here. Declared abstract though it
 * has no abstract methods, so it cannot be instantiated on its own.
 */
package internal.atlaslite.jcce.jose;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.crypto.SecretKey;

/**
 * An abstract {@link JOSEKeySelector} that returns <code>null</code> from all operations unless overridden.
 */
public abstract class SingleKeySelector implements JOSEKeySelector
{

    @Override
    public PublicKey getPublicKey(String algorithm) { return null; }

    @Override
    public PublicKey getPublicKey(String algorithm, String keyName) { return null; }

    @Override
    public PublicKey getPublicKey(String algorithm, byte[] thumbprint){ return null; }

    /**
     * A subclass holding one key must override this and its siblings too if certificate- or
     * thumbprint-based lookups are to find that key.
     */
    @Override
    public PublicKey getPublicKey(String algorithm, X509Certificate cert) { return null; }

    @Override
    public PublicKey getPublicKey(String algorithm, PublicKey sampleKey) { return null; }

    @Override
    public PrivateKey getPrivateKey(String algorithm) { return null; }

    @Override
    public PrivateKey getPrivateKey(String algorithm, String keyName) { return null; }

    @Override
    public PrivateKey getPrivateKey(String algorithm, byte[] thumbprint) { return null; }

    @Override
    public PrivateKey getPrivateKey(String algorithm, X509Certificate cert) { return null; }

    @Override
    public PrivateKey getPrivateKey(String algorithm, PublicKey sampleKey) { return null; }

    @Override
    public SecretKey getSymmetricKey(String algorithm) { return null; }

    @Override
    public SecretKey getSymmetricKey(String algorithm, String keyName) { return null; }

}
