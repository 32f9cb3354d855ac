/*
 * Answers JOSE key lookups from a fixed JWK set: by algorithm alone, by key id, by certificate
 * thumbprint, by X.509 certificate, or by a matching public key. The constructor rejects a null or
 * empty set and defaults the operation to consumption. It then indexes every key that carries a
 * certificate thumbprint into two TreeMaps, one for public halves and one for private keys.
 * Algorithm and key-id lookups scan or query the set and filter through JWK.canUseKey with the
 * stored operation, while thumbprint lookups read the prebuilt maps. The set is never replaced, so
 * refresh reports false and refreshJwks throws.
 */
package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.jwk.HasJWKeySet;
import internal.atlaslite.jcce.jwk.JWK;
import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.jwk.JWKeySet;
import internal.atlaslite.jcce.net.HttpException;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CertificateUtil;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.SecretKey;

public class JWKeySetSelector
    implements JOSEKeySelector, HasJWKeySet
{
    // Fields
    private final JWKeySet                     m_keys;
    /**
     * Passed to every JWK.canUseKey check; never null after construction, because a null argument
     * becomes CONSUMPTION.
     */
    private final JWA.Operation                m_operation;
    /**
     * Keyed by thumbprint bytes through a comparator rather than array identity; a JWK with both
     * thumbprint kinds appears under each one.
     */
    private final Map<byte[],PublicKeyHolder>  m_thumbprintsToPublicKeys;
    private final Map<byte[],PrivateKeyHolder> m_thumbprintsToPrivateKeys;
    
    
    // Constructors
    public JWKeySetSelector(JWKeySet keys)
    {
        // The null operation makes the main constructor fall back to CONSUMPTION.
        this(keys, null);
    }

    public JWKeySetSelector(JWKeySet keys, JWA.Operation operation)
    {
        super();
        
        // Precondition: at least one key, so the scanning lookups always have something to walk.
        if ((keys == null) || keys.isEmpty())
        {
            throw new IllegalArgumentException("Key set may not be null and must "
                                             + "contain at least one key");
        }
        
        m_keys = keys;
        m_operation = (operation != null) ? operation : JWA.Operation.CONSUMPTION;

        // Created lazily, so a set with no thumbprinted keys ends with the empty maps assigned
        // below.
        Map<byte[],PublicKeyHolder>  thumbprintsToPublicKeys  = null;
        Map<byte[],PrivateKeyHolder> thumbprintsToPrivateKeys = null;
        // Gather all thumbprints and public keys
        for (JWKey key: getKeys().getKeys())
        {
            // Only keys with a SHA-1 or SHA-256 certificate thumbprint are indexed; others are
            // found only by the scanning lookups.
            if ((key.getCertificateThumbprint() != null) ||
                (key.getCertificateThumbprint_S256() != null))
            {
                PrivateKey privateKey = null;
                PublicKey  publicKey  = null;
                
                // A public JWK feeds only the public map, while a private JWK feeds both, its
                // public half taken from the JWK. Any other key kind, such as a secret key, leaves
                // both null and is skipped.
                if (key.getKey() instanceof PublicKey)
                {
                    publicKey = (PublicKey)key.getKey();
                }
                else if (key.getKey() instanceof PrivateKey)
                {
                    privateKey = (PrivateKey)key.getKey();
                    publicKey  = key.getPublicKey();
                }
                
                if (publicKey != null)
                {
                    if ((thumbprintsToPublicKeys == null) && (thumbprintsToPublicKeys == null))
                    {
                        thumbprintsToPublicKeys = new TreeMap<>(KeysByThumbprintSelector.THUMBPRINT_COMPARATOR);
                    }
                    
                    if (key.getCertificateThumbprint() != null)
                    {
                        // Each thumbprint gets its own holder for the same JWK, so either digest
                        // finds the key.
                        thumbprintsToPublicKeys.put(key.getCertificateThumbprint(), new PublicKeyHolder(key, key.getPublicKey()));
                    }
                    if (key.getCertificateThumbprint_S256() != null)
                    {
                        thumbprintsToPublicKeys.put(key.getCertificateThumbprint_S256(), new PublicKeyHolder(key, key.getPublicKey()));
                    }
                }

                if (privateKey != null)
                {
                    if ((thumbprintsToPrivateKeys == null) && (thumbprintsToPrivateKeys == null))
                    {
                        thumbprintsToPrivateKeys = new TreeMap<>(KeysByThumbprintSelector.THUMBPRINT_COMPARATOR);
                    }
                    
                    if (key.getCertificateThumbprint() != null)
                    {
                        thumbprintsToPrivateKeys.put(key.getCertificateThumbprint(), new PrivateKeyHolder(key, (PrivateKey)key.getKey()));
                    }
                    if (key.getCertificateThumbprint_S256() != null)
                    {
                        thumbprintsToPrivateKeys.put(key.getCertificateThumbprint_S256(), new PrivateKeyHolder(key, (PrivateKey)key.getKey()));
                    }
                }
            }
        }

        // An empty map lets thumbprint lookups simply return null instead of checking the field
        // for null.
        if (thumbprintsToPublicKeys == null)
        {
            thumbprintsToPublicKeys = Collections.emptyMap();
        }
        if (thumbprintsToPrivateKeys == null)
        {
            thumbprintsToPrivateKeys = Collections.emptyMap();
        }
        
        m_thumbprintsToPublicKeys  = thumbprintsToPublicKeys;
        m_thumbprintsToPrivateKeys = thumbprintsToPrivateKeys;
    }

    
    // Properties
    protected JWKeySet getKeys()
    {
        return m_keys;
    }

    protected JWA.Operation getOperation()
    {
        return m_operation;
    }

    protected Map<byte[],PublicKeyHolder> getThumbprintsToPublicKeys()
    {
        return m_thumbprintsToPublicKeys;
    }

    protected Map<byte[],PrivateKeyHolder> getThumbprintsToPrivateKeys()
    {
        return m_thumbprintsToPrivateKeys;
    }

    @Override
    public PublicKey getPublicKey(String algorithm)
    {
        for (JWKey key: getKeys().getKeys())
        {
            // Returns the first key that JWK.canUseKey accepts for this algorithm and operation.
            // As in the other lookups, a JWK holding a private key answers with its public half.
            if (JWK.canUseKey(algorithm, getOperation(), key))
            {
                return key.getPublicKey();
            }
        }
        // Null when no key passes the algorithm and operation check.
        return null;
    }

    @Override
    public PublicKey getPublicKey(String algorithm, String keyId)
    {
        // A null result from the set means no key has that id, and the lookup returns null.
        JWKey key = getKeys().getKey(keyId);
        if ((key != null) && JWK.canUseKey(algorithm, getOperation(), key))
        {
            return key.getPublicKey();
        }
        return null;
    }

    @Override
    public PublicKey getPublicKey(String algorithm, byte[] thumbprint)
    {
        // The map compares through its thumbprint comparator, so the caller's array need not be
        // the stored instance.
        PublicKeyHolder holder = getThumbprintsToPublicKeys().get(thumbprint);
        // Key type is checked against the algorithm first, then the source JWK's use and key_ops
        // against the operation; the holder keeps the definition for exactly this second check.
        if ((holder != null) && JWA.isKeyFor(algorithm, holder.getKey()))
        {
            if (JWK.canUseKey(algorithm, getOperation(), holder.getDefinition().getUse(), holder.getDefinition().getKeyOps()))
            {
                return holder.getKey();
            }
        }
        return null;
    }

    @Override
    public PublicKey getPublicKey(String algorithm, X509Certificate certificate)
    {
        // Scans in set order and returns the first key fit for the algorithm whose leading
        // certificate in its chain equals the given one.
        for (JWKey key: getKeys().getKeys())
        {
            if (JWA.isKeyFor(algorithm, key.getKey()))
            {
                X509Certificate other = CollectionUtil.getFirst(key.getCertChain());
                if (CertificateUtil.equals(certificate, other))
                {
                    return key.getPublicKey();
                }
            }
        }
        return null;
    }

    @Override
    public PublicKey getPublicKey(String algorithm, PublicKey publicKey)
    {
        // The caller's key is encoded once, on the first JWK that has a public half; a key with no
        // encoded form matches nothing.
        byte[] myKeyEncoded = null;
        
        for (JWKey jwk: getKeys().getKeys())
        {
            if (jwk.getPublicKey() != null)
            {
                if (myKeyEncoded == null)
                {
                    myKeyEncoded = publicKey.getEncoded();
                    
                    if (myKeyEncoded == null)
                    {
                        return null;
                    }
                }
                
                // Matching is by encoded bytes, and the set's own key object is returned rather
                // than the caller's.
                if (ArrayUtil.compare(myKeyEncoded, jwk.getPublicKey().getEncoded()) == 0)
                {
                    return jwk.getPublicKey();
                }
            }
        }
        
        return null;
    }

    @Override
    public PrivateKey getPrivateKey(String algorithm)
    {
        // Only JWKs holding a private key qualify; public-only entries are passed over even if
        // canUseKey would accept them.
        for (JWKey key: getKeys().getKeys())
        {
            Key otherKey = key.getKey();
            if ((otherKey instanceof PrivateKey) && JWK.canUseKey(algorithm, getOperation(), key))
            {
                return (PrivateKey)otherKey;
            }
        }
        return null;
    }

    @Override
    public PrivateKey getPrivateKey(String algorithm, String keyId)
    {
        JWKey key = getKeys().getKey(keyId);
        if ((key != null) && (key.getKey() instanceof PrivateKey) && JWK.canUseKey(algorithm, getOperation(), key))
        {
            return (PrivateKey)key.getKey();
        }
        return null;
    }

    @Override
    public PrivateKey getPrivateKey(String algorithm, byte[] thumbprint)
    {
        // Same two-step check as the public thumbprint lookup, against the private-key map.
        PrivateKeyHolder holder = getThumbprintsToPrivateKeys().get(thumbprint);
        if ((holder != null) && JWA.isKeyFor(algorithm, holder.getKey()))
        {
            if (JWK.canUseKey(algorithm, getOperation(), holder.getDefinition().getUse(), holder.getDefinition().getKeyOps()))
            {
                return holder.getKey();
            }
        }
        return null;
    }

    @Override
    public PrivateKey getPrivateKey(String algorithm, X509Certificate certificate)
    {
        for (JWKey key: getKeys().getKeys())
        {
            // The private-key test comes first, so a public JWK with the same certificate is never
            // returned here.
            if ((key.getKey() instanceof PrivateKey) && JWA.isKeyFor(algorithm, key.getKey()))
            {
                X509Certificate other = CollectionUtil.getFirst(key.getCertChain());
                if (CertificateUtil.equals(certificate, other))
                {
                    return (PrivateKey)key.getKey();
                }
            }
        }
        return null;
    }

    @Override
    public PrivateKey getPrivateKey(String algorithm, PublicKey publicKey)
    {
        byte[] myKeyEncoded = null;
        
        for (JWKey jwk: getKeys().getKeys())
        {
            // A private key will always have a matching public key contained within it
            if (jwk.getKey() instanceof PrivateKey)
            {
                if (myKeyEncoded == null)
                {
                    myKeyEncoded = publicKey.getEncoded();
                    
                    if (myKeyEncoded == null)
                    {
                        return null;
                    }
                }
                // Compared against the JWK's public half, so a caller holding only the public key
                // can find the matching private key.
                if (ArrayUtil.compare(myKeyEncoded, jwk.getPublicKey().getEncoded()) == 0)
                {
                    return (PrivateKey)jwk.getKey();
                }
            }
        }
        
        return null;
    }

    @Override
    public SecretKey getSymmetricKey(String algorithm)
    {
        for (JWKey key: getKeys().getKeys())
        {
            if (JWK.canUseKey(algorithm, getOperation(), key))
            {
                return (SecretKey)key.getKey();
            }
        }
        return null;
    }

    @Override
    public SecretKey getSymmetricKey(String algorithm, String keyId)
    {
        JWKey key = getKeys().getKey(keyId);
        if ((key != null) && JWK.canUseKey(algorithm, getOperation(), key))
        {
            return (SecretKey)key.getKey();
        }
        return null;
    }

    @Override
    public JWKeySet getJwks()
    {
        return getKeys();
    }


    /**
     * The key set is fixed at construction.
     */
    @Override
    public boolean isJwksRefreshable()
    {
        return false;
    }

    @Override
    public boolean refreshJwks()
    throws UnsupportedOperationException, IOException, HttpException
    {
        throw new UnsupportedOperationException("Refresh of static JWKS not supported.");
    }

    
    /**
     * Pairs an indexed key with the JWK it came from, so thumbprint lookups can check use and
     * key_ops without rescanning the set.
     */
    private static abstract class KeyHolder<K extends Key>
    {
        private final JWKey m_definition;
        private final K     m_key;
        
        protected KeyHolder(JWKey definition, K key)
        {
            super();
            
            m_definition = definition;
            m_key        = key;
        }

        public JWKey getDefinition()
        {
            return m_definition;
        }
        
        public K getKey()
        {
            return m_key;
        }
    }
    
    private static class PublicKeyHolder
        extends KeyHolder<PublicKey>
    {
        PublicKeyHolder(JWKey definition, PublicKey key)
        {
            super(definition, key);
        }
    }
    
    private static class PrivateKeyHolder
        extends KeyHolder<PrivateKey>
    {
        PrivateKeyHolder(JWKey definition, PrivateKey key)
        {
            super(definition, key);
        }
    }

}
