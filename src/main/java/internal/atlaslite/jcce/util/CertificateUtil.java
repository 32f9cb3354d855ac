package internal.atlaslite.jcce.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * Helpers for X.509 certificates and certificate chains. In a chain the first certificate is the
 * end-entity (leaf) one.
 */
public abstract class CertificateUtil
{
    /**
     * The uses of the keyUsage extension, in the order of the bits of
     * {@link X509Certificate#getKeyUsage()}.
     */
    public enum KeyUsage
    {
        /** digitalSignature (bit 0) */
        DIGITAL_SIGNATURE,
        /** nonRepudiation, also named contentCommitment (bit 1) */
        NON_REPUDIATION,
        /** keyEncipherment (bit 2) */
        KEY_ENCIPHERMENT,
        /** dataEncipherment (bit 3) */
        DATA_ENCIPHERMENT,
        /** keyAgreement (bit 4) */
        KEY_AGREEMENT,
        /** keyCertSign (bit 5) */
        KEY_CERT_SIGN,
        /** cRLSign (bit 6) */
        CRL_SIGN,
        /** encipherOnly (bit 7) */
        ENCIPHER_ONLY
    }

    /**
     * Tells whether the certificate allows a use. A certificate without the keyUsage extension
     * allows every use.
     *
     * @param usage The use to test.
     * @param certificate The certificate.
     * @return True if the extension is absent or its bit for the use is set.
     */
    public static boolean hasUsage(final KeyUsage usage, final X509Certificate certificate)
    {
        // With no keyUsage extension this is true for every use; call hasExplicitUsage when the
        // bit itself must be set.
        return (null == certificate.getKeyUsage()) || hasExplicitUsage(usage, certificate);
    }

    /**
     * Tells whether the certificate's keyUsage extension names a use.
     *
     * @param usage The use to test.
     * @param certificate The certificate.
     * @return True only if the extension is present and its bit for the use is set.
     */
    public static boolean hasExplicitUsage(final KeyUsage usage, final X509Certificate certificate)
    {
        final boolean[] bits = certificate.getKeyUsage();
        // The ordinal guard keeps a bit array shorter than the enum from throwing; a bit past its
        // end counts as not set.
        return (null != bits) && (usage.ordinal() < bits.length) && bits[usage.ordinal()];
    }

    /**
     * Returns the SHA-1 digest of the certificate's DER encoding (x5t).
     *
     * @param certificate The certificate.
     * @return The 20-byte thumbprint.
     */
    public static byte[] getSha1Thumbprint(final X509Certificate certificate)
    {
        return getThumbprint("SHA-1", certificate);
    }

    /**
     * Returns the SHA-1 thumbprint of the first (end-entity) certificate of a chain.
     *
     * @param chain The chain.
     * @return The 20-byte thumbprint, or null for an empty chain.
     */
    public static byte[] getSha1Thumbprint(final Collection<? extends X509Certificate> chain)
    {
        // An empty chain gives null rather than an exception; otherwise only the first certificate
        // of the iteration order is hashed.
        return CollectionUtil.isEmpty(chain) ? null : getSha1Thumbprint(CollectionUtil.getFirst(chain));
    }

    /**
     * Returns the SHA-256 digest of the certificate's DER encoding (x5t#S256).
     *
     * @param certificate The certificate.
     * @return The 32-byte thumbprint.
     */
    public static byte[] getSha256Thumbprint(final X509Certificate certificate)
    {
        return getThumbprint("SHA-256", certificate);
    }

    /**
     * Returns the SHA-256 thumbprint of the first (end-entity) certificate of a chain.
     *
     * @param chain The chain.
     * @return The 32-byte thumbprint, or null for an empty chain.
     */
    public static byte[] getSha256Thumbprint(final Collection<? extends X509Certificate> chain)
    {
        return CollectionUtil.isEmpty(chain) ? null : getSha256Thumbprint(CollectionUtil.getFirst(chain));
    }

    /**
     * Digests the DER encoding of a certificate. Failures are unchecked, since every JVM has
     * SHA-1 and SHA-256 and a parsed certificate has an encoding.
     */
    private static byte[] getThumbprint(final String algorithm, final X509Certificate certificate)
    {
        try
        {
            // A new MessageDigest is made per call because a digest instance holds state between
            // updates.
            return MessageDigest.getInstance(algorithm).digest(certificate.getEncoded());
        }
        catch (final GeneralSecurityException e)
        {
            // Both NoSuchAlgorithmException and CertificateEncodingException are
            // GeneralSecurityExceptions, so each ends up here.
            throw new IllegalStateException("Cannot compute the " + algorithm + " thumbprint of a certificate", e);
        }
    }

    /**
     * Null-safe certificate equality (compares the encoded forms).
     *
     * @param one The first certificate, or null.
     * @param other The second certificate, or null.
     * @return True if both are null or both are equal.
     */
    public static boolean equals(final X509Certificate one, final X509Certificate other)
    {
        return ObjectUtil.areReferencesEqual(one, other);
    }

    /**
     * Ordered, null-safe chain equality.
     *
     * @param one The first chain, or null.
     * @param other The second chain, or null.
     * @return True if both are null or hold equal certificates in the same order.
     */
    public static boolean equals(final Collection<? extends X509Certificate> one,
                                 final Collection<? extends X509Certificate> other)
    {
        return CollectionUtil.equals(one, other);
    }

    /**
     * Hash of a chain that agrees with {@link #equals(Collection, Collection)}.
     *
     * @param chain The chain, or null.
     * @return The hash code.
     */
    public static int hashCode(final Collection<? extends X509Certificate> chain)
    {
        // Seed 0; this must stay in step with CollectionUtil.equals so that equal chains hash
        // alike.
        return HashCodeUtil.hash(0, chain);
    }

    /**
     * Turns a KeyStore certificate chain into an X.509 chain.
     *
     * @param chain The chain, or null.
     * @return The same certificates as X.509 ones; null if the chain is null or holds a
     *         certificate that is not X.509.
     */
    public static X509Certificate[] toX509Chain(final Certificate[] chain)
    {
        if (null == chain)
        {
            return null;
        }
        final X509Certificate[] result = new X509Certificate[chain.length];
        for (int i = 0; i < chain.length; i++)
        {
            // A null element fails instanceof too, so it also makes the whole result null; the
            // partly filled array is dropped.
            if (false == (chain[i] instanceof X509Certificate))
            {
                return null;
            }
            result[i] = (X509Certificate) chain[i];
        }
        return result;
    }

    /**
     * Builds a PKIX path from the chain's first certificate to a trusted certificate of the trust
     * store; the other certificates of the chain serve as intermediates. Revocation is not
     * checked.
     *
     * @param chain The chain, end-entity certificate first.
     * @param trustStore The trust store whose trusted certificates are the anchors.
     * @throws CertPathBuilderException if no valid path exists or the trust store cannot be used.
     */
    public static void validateCertificateChain(final Collection<? extends X509Certificate> chain,
                                                final KeyStore trustStore)
            throws CertPathBuilderException
    {
        try
        {
            final X509CertSelector target = new X509CertSelector();
            // The selector matches exactly this certificate, so the built path must end at the
            // chain's first element.
            target.setCertificate(CollectionUtil.getFirst(chain));
            // This constructor throws when the trust store is not loaded or holds no trusted
            // certificate entry; both are wrapped below.
            final PKIXBuilderParameters params = new PKIXBuilderParameters(trustStore, target);
            // The whole chain, leaf included, goes into the store; the builder finds the target
            // and the intermediates there in any order.
            params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(chain)));
            // PKIX checks revocation by default and fails without revocation data, so it is turned
            // off.
            params.setRevocationEnabled(false);
            // The built path is not kept; only whether building succeeds matters.
            CertPathBuilder.getInstance("PKIX").build(params);
        }
        catch (final CertPathBuilderException e)
        {
            // Rethrown as is because CertPathBuilderException is itself a GeneralSecurityException
            // and would otherwise be wrapped a second time below.
            throw e;
        }
        catch (final GeneralSecurityException e)
        {
            throw new CertPathBuilderException("Cannot validate the certificate chain: " + e.getMessage(), e);
        }
    }
}
