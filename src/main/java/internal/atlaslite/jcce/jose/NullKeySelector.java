/*
 * Implements every key lookup of JOSEKeySelector by returning null, so it never supplies a key;
 * getPassphrases is not overridden here and keeps whatever the interface provides. It fits where a
 * selector is required but none should match, for example as the primary or fallback of a
 * ManifoldKeySelector, where a null answer sends the lookup to the other side.
 */
package internal.atlaslite.jcce.jose;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.crypto.SecretKey;

/**
 * A {@link JOSEKeySelector} that always returns <code>null</code>.
 */
public class NullKeySelector implements JOSEKeySelector
{
    /** A shared instance of this class for reuse. */
    public static final JOSEKeySelector INSTANCE = new NullKeySelector();

    /**
     * Arguments are ignored, null ones included, so no lookup here can throw.
     */
    @Override
    public PublicKey getPublicKey(String algorithm) { return null; }

    @Override
    public PublicKey getPublicKey(String algorithm, String keyName) { return null; }

    @Override
    public PublicKey getPublicKey(String algorithm, byte[] thumbprint){ return null; }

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
