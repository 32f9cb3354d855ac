/*
 * Builds PKIX certification-path parameters whose trust anchors are every X.509 certificate found
 * in one or more key stores. The single-store and collection constructors both pass through
 * getTrustAnchors into the Set constructor, which hands the anchors to PKIXBuilderParameters with
 * no target certificate selector.
 */
package internal.atlaslite.jcce.net;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MultiStorePKIXBuilderParameters extends PKIXBuilderParameters
{
    public MultiStorePKIXBuilderParameters(Collection<? extends KeyStore> ksl)
    throws InvalidAlgorithmParameterException
    ,      KeyStoreException
    {   this(getTrustAnchors(ksl));
    }

    public MultiStorePKIXBuilderParameters(KeyStore ks)
    throws InvalidAlgorithmParameterException
    ,      KeyStoreException
    {   this((Collection<? extends KeyStore>) Collections.singleton(ks));
    }

    /**
     * PKIXBuilderParameters rejects an empty anchor set with InvalidAlgorithmParameterException,
     * so stores holding no X.509 certificate fail here.
     */
    public MultiStorePKIXBuilderParameters(Set<TrustAnchor> trustAnchors)
    throws InvalidAlgorithmParameterException
    {   super(trustAnchors, null);
    }

    public static Set<TrustAnchor> getTrustAnchors(Collection<? extends KeyStore> ksl)
    throws KeyStoreException
    {
        Set<TrustAnchor> trustAnchors = new HashSet<>();

        for ( KeyStore ks : ksl )
        {
            // Every alias is used, trusted-certificate and key entries alike; for a key entry
            // getCertificate returns the first certificate of its chain.
            for ( String alias : Collections.list(ks.aliases()) )
            {   Certificate cert = ks.getCertificate(alias);

                // The instanceof test also skips null results and non-X.509 certificates.
                if ( cert instanceof X509Certificate )
                {   trustAnchors.add(new TrustAnchor((X509Certificate) cert, null));
                }
            }
        }

        return trustAnchors;
    }

}
