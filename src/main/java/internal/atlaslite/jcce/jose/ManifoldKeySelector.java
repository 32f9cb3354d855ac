/*
 * Answers each key lookup from a primary selector first and asks the fallback only when the
 * primary returns null, so a key held by both always comes from the primary. The fallback is
 * handed to the JOSEKeySelectorWrapper superclass, and every super call below reaches that
 * wrapper's implementation of the same lookup with the same arguments. Passphrases are the one
 * case not taken from a single side: both sources are combined.
 */
package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.crypto.SecretKey;

/**
 * A key selector that checks the "primary" key selector, but falls back to the wrapped key selector if no matching key
 * is found.
 */
public class ManifoldKeySelector extends JOSEKeySelectorWrapper
{
    /** The primary key selector. */
    private final JOSEKeySelector m_primary;

    /**
     * @param primary the {@link #getPrimary() primary} key selector
     * @param fallback the wrapped fallback key selector
     */
    public ManifoldKeySelector(final JOSEKeySelector primary, final JOSEKeySelector fallback)
    {
        // The fallback goes to the superclass rather than to a field here, so the wrapper holds it
        // and the super calls below reach it.
        super(fallback);
        // Not null-checked, yet every lookup dereferences the primary, so it must be non-null.
        m_primary = primary;
    }

    /** @return the primary key selector */
    protected JOSEKeySelector getPrimary() { return m_primary; }

    /**
     * Null from the primary is the only signal to try the fallback. A NullKeySelector as primary
     * therefore leaves every answer to the fallback, while any non-null primary result is returned
     * without consulting the fallback at all.
     */
    @Override
    public PublicKey getPublicKey(String algorithm)
    {
        PublicKey key = getPrimary().getPublicKey(algorithm);
        if (key == null)
            key = super.getPublicKey(algorithm);
        return key;
    }

    @Override
    public PublicKey getPublicKey(String algorithm, String keyName)
    {
        PublicKey key = getPrimary().getPublicKey(algorithm, keyName);
        if (key == null)
            key = super.getPublicKey(algorithm, keyName);
        return key;
    }

    @Override
    public PublicKey getPublicKey(String algorithm, byte[] thumbprint)
    {
        PublicKey key = getPrimary().getPublicKey(algorithm, thumbprint);
        if (key == null)
            key = super.getPublicKey(algorithm, thumbprint);
        return key;
    }

    /**
     * The certificate is passed unchanged to both sides, so each selector derives its own match
     * from it; with KeysByThumbprintSelector as primary, only the SHA-256 thumbprint is looked up.
     */
    @Override
    public PublicKey getPublicKey(String algorithm, X509Certificate cert)
    {
        PublicKey key = getPrimary().getPublicKey(algorithm, cert);
        if (key == null)
            key = super.getPublicKey(algorithm, cert);
        return key;
    }

    /**
     * The sample key is forwarded as given, and each selector decides how to match it; a selector
     * that ignores it returns null and lets the fallback answer.
     */
    @Override
    public PublicKey getPublicKey(String algorithm, PublicKey sampleKey)
    {
        PublicKey key = getPrimary().getPublicKey(algorithm, sampleKey);
        if (key == null)
            key = super.getPublicKey(algorithm, sampleKey);
        return key;
    }

    @Override
    public PrivateKey getPrivateKey(String algorithm)
    {
        PrivateKey key = getPrimary().getPrivateKey(algorithm);
        if (key == null)
            key = super.getPrivateKey(algorithm);
        return key;
    }

    @Override
    public PrivateKey getPrivateKey(String algorithm, String keyName)
    {
        PrivateKey key = getPrimary().getPrivateKey(algorithm, keyName);
        if (key == null)
            key = super.getPrivateKey(algorithm, keyName);
        return key;
    }

    @Override
    public PrivateKey getPrivateKey(String algorithm, byte[] thumbprint)
    {
        PrivateKey key = getPrimary().getPrivateKey(algorithm, thumbprint);
        if (key == null)
            key = super.getPrivateKey(algorithm, thumbprint);
        return key;
    }

    @Override
    public PrivateKey getPrivateKey(String algorithm, X509Certificate cert)
    {
        PrivateKey key = getPrimary().getPrivateKey(algorithm, cert);
        if (key == null)
            key = super.getPrivateKey(algorithm, cert);
        return key;
    }

    @Override
    public PrivateKey getPrivateKey(String algorithm, PublicKey sampleKey)
    {
        PrivateKey key = getPrimary().getPrivateKey(algorithm, sampleKey);
        if (key == null)
            key = super.getPrivateKey(algorithm, sampleKey);
        return key;
    }

    /**
     * Symmetric keys follow the same primary-then-fallback order as the public and private
     * lookups.
     */
    @Override
    public SecretKey getSymmetricKey(String algorithm)
    {
        SecretKey key = getPrimary().getSymmetricKey(algorithm);
        if (key == null)
            key = super.getSymmetricKey(algorithm);
        return key;
    }

    @Override
    public SecretKey getSymmetricKey(String algorithm, String keyName)
    {
        SecretKey key = getPrimary().getSymmetricKey(algorithm, keyName);
        if (key == null)
            key = super.getSymmetricKey(algorithm, keyName);
        return key;
    }

    /**
     * Both passphrase sources go to CollectionUtil.aggregate, primary first in argument order,
     * instead of one replacing the other; neither result is null-checked here.
     */
    @Override
    public Iterable<? extends char[]> getPassphrases()
    {
        return CollectionUtil.aggregate(getPrimary().getPassphrases(), super.getPassphrases());
    }

}
