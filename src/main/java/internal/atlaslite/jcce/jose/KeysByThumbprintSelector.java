package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.util.ByteUtil;
import internal.atlaslite.jcce.util.CertificateUtil;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.SecretKey;

/**
 * A key selector that holds private and public keys mapped by certificate thumbprint.
 *
 * <p>In general, it won't hurt to have more keys registered than necessary -- getXXXKey()
 * methods will return the first key found that appropriately matches the referenced
 * certificate thumbprint (or <code>null</code> if no match found).
 */
public class KeysByThumbprintSelector implements JOSEKeySelector
{
    /** The comparator used to order the thumbprint keys of the maps. */
    public static final Comparator<byte[]> THUMBPRINT_COMPARATOR = ByteUtil.COMPARATOR;

    /** All passed private keys are mapped by thumbprint. */
    private Map<byte[], PrivateKey> m_privateKeysByThumbprint = new TreeMap<>(THUMBPRINT_COMPARATOR);

    /** All passed public keys are mapped by thumbprint. */
    private Map<byte[], PublicKey> m_publicKeysByThumbprint = new TreeMap<>(THUMBPRINT_COMPARATOR);

    /** @return All passed private keys are mapped by thumbprint. */
    protected Map<byte[], PrivateKey> getPrivateKeysByThumbprint() { return m_privateKeysByThumbprint; }

    /** @return All passed public keys are mapped by thumbprint. */
    protected Map<byte[], PublicKey> getPublicKeysByThumbprint() { return m_publicKeysByThumbprint; }

    /** Adds a private key to be used for signing */
    public void addPrivateKey(PrivateKey key, final X509Certificate[] certChain)
    {
        // Only the first certificate in the chain is used, so it must be the end-entity
        // certificate; an empty array throws ArrayIndexOutOfBoundsException.
        addPrivateKey(key, certChain[0]);
    }

    /** Adds a private key to be used for signing */
    public void addPrivateKey(PrivateKey key, final X509Certificate cert)
    {
        // The key is registered under both the SHA-1 and SHA-256 thumbprints, so a lookup by
        // either digest finds it.
        addPrivateKey(key, CertificateUtil.getSha1Thumbprint(cert));
        addPrivateKey(key, CertificateUtil.getSha256Thumbprint(cert));
    }

    /** Adds a private key to be used for signing */
    public void addPrivateKey(PrivateKey key, final byte[] thumbprint)
    {
        // A TreeMap with a byte comparator is used because byte[] has identity equals/hashCode;
        // lookups compare contents. Adding under an existing thumbprint replaces the earlier key.
        m_privateKeysByThumbprint.put(thumbprint, key);
    }

    /** Adds a public key to be used for verification */
    public void addPublicKey(final X509Certificate[] certChain)
    {
        // Only the first certificate in the chain is used; an empty array throws
        // ArrayIndexOutOfBoundsException.
        addPublicKey(certChain[0]);
    }

    /** Adds a public key to be used for verification */
    public void addPublicKey(final X509Certificate cert)
    {
        // Registered under both thumbprint digests, so a SHA-1 or SHA-256 reference resolves to
        // the same key.
        addPublicKey(cert.getPublicKey(), CertificateUtil.getSha1Thumbprint(cert));
        addPublicKey(cert.getPublicKey(), CertificateUtil.getSha256Thumbprint(cert));
    }

    /** Adds a public key to be used for verification */
    public void addPublicKey(final PublicKey key, final byte[] thumbprint)
    {
        m_publicKeysByThumbprint.put(thumbprint, key);
    }

    /** @return The first public key matching the algorithm in the header. */
    @Override
    public PublicKey getPublicKey(final String algorithm)
    {
        // Values iterate in thumbprint byte order, not insertion order, so "first" means the key
        // with the lowest matching thumbprint.
        for (PublicKey key : getPublicKeysByThumbprint().values())
            if (JWA.isKeyFor(algorithm, key))
                return key;
        return null;
    }

    /** @return <code>null</code> here (this key selector cannot find keys by name). */
    @Override
    public PublicKey getPublicKey(String algorithm, String keyName) { return null; }

    /**
     * Exact-content lookup; a key found under the thumbprint is still rejected if it does not suit
     * the algorithm.
     */
    @Override
    public PublicKey getPublicKey(final String algorithm, final byte[] thumbprint)
    {
        PublicKey key = getPublicKeysByThumbprint().get(thumbprint);
        return ((key != null) && JWA.isKeyFor(algorithm, key)) ? key : null;
    }

    /** @return The first public key matching both the algorithm in the header and the thumbprint of the certificate. */
    @Override
    public PublicKey getPublicKey(final String algorithm, final X509Certificate certificate)
    {
        // Only the SHA-256 thumbprint is computed here, which works because
        // addPublicKey(X509Certificate) stores both digests.
        return getPublicKey(algorithm, CertificateUtil.getSha256Thumbprint(certificate));
    }

    /**
     * Matches by encoded form, since the same key can be held as distinct objects; each key
     * appears once per digest, so duplicates are harmless.
     */
    @Override
    public PublicKey getPublicKey(final String algorithm, final PublicKey publicKey)
    {
        byte[] encoded = publicKey.getEncoded();
        for (PublicKey key : getPublicKeysByThumbprint().values())
            if (Arrays.equals(encoded, key.getEncoded()) && JWA.isKeyFor(algorithm, key))
                return key;
        return null;
    }

    /** @return The first private key matching the algorithm in the header. */
    @Override
    public PrivateKey getPrivateKey(final String algorithm)
    {
        for (PrivateKey key : getPrivateKeysByThumbprint().values())
            if (JWA.isKeyFor(algorithm, key))
                return key;
        return null;
    }

    /**
     * Keys are not tracked by name, so this always returns null.
     */
    @Override
    public PrivateKey getPrivateKey(String algorithm, String keyName) { return null; }

    @Override
    public PrivateKey getPrivateKey(final String algorithm, final byte[] thumbprint)
    {
        PrivateKey key = getPrivateKeysByThumbprint().get(thumbprint);
        return ((key != null) && JWA.isKeyFor(algorithm, key)) ? key : null;
    }

    /** @return The first private key matching both the algorithm in the header and the thumbprint of the certificate. */
    @Override
    public PrivateKey getPrivateKey(final String algorithm, final X509Certificate certificate)
    {
        // Relies on addPrivateKey(key, cert) having stored the SHA-256 thumbprint.
        return getPrivateKey(algorithm, CertificateUtil.getSha256Thumbprint(certificate));
    }

    /**
     * Private keys are not matched by public key here; always null.
     */
    @Override
    public PrivateKey getPrivateKey(String algorithm, PublicKey publicKey) { return null; }

    /**
     * No symmetric keys are held; always null.
     */
    @Override public SecretKey getSymmetricKey(String algorithm) { return null; }

    @Override public SecretKey getSymmetricKey(String algorithm, String keyName) { return null; }

}
