/*
 * Holds keys registered by id in a map and answers lookups by algorithm or id, filtering on the
 * Java key type and JWA.isKeyFor. Thumbprint and certificate lookups, and
 * private-key-by-public-key, always return null. Lookups by algorithm alone scan in HashMap order,
 * so when several keys fit, which one is returned is not fixed. Keys are added only through
 * addKey, with no check of id or key.
 */
package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.jwa.JWA;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

public class KeyByIdSelector 
    implements JOSEKeySelector
{
    // Fields
    private final Map<String,Key> m_keys = new HashMap<>();
    
    
    // Constructors
    public KeyByIdSelector()
    {
        super();
    }
    
    
    // Properties
    protected Map<String,Key> getKeys()
    {
        return m_keys;
    }

    
    // Methods
    public void addKey(String keyId, Key key)
    {
        // A key of any type is accepted; each lookup filters by type itself.
        getKeys().put(keyId, key);
    }
    
    
    @Override
    public PublicKey getPublicKey(String algorithm)
    {
        // Returns the first public key the algorithm accepts, in the map's iteration order.
        for (Key key: getKeys().values())
        {
            if ((key instanceof PublicKey) && JWA.isKeyFor(algorithm, key))
            {
                return (PublicKey)key;
            }
        }
        
        // Not available
        return null;
    }

    @Override
    public PublicKey getPublicKey(String algorithm, String keyId)
    {
        // An absent id and an id mapped to a key of another type both fail the instanceof test and
        // give null.
        Key key = getKeys().get(keyId);
        if ((key instanceof PublicKey) && JWA.isKeyFor(algorithm, key))
        {
            return (PublicKey)key;
        }
        
        // Not available
        return null;
    }

    @Override
    @SuppressWarnings("unused")
    public PublicKey getPublicKey(String algorithm, byte[] thumbprint)
    {
        // This implementation does not maintain keys by thumbprint
        return null;
    }

    @Override
    @SuppressWarnings("unused")
    public PublicKey getPublicKey(String algorithm, X509Certificate certificate)
    {
        // This implementation does not accept X509Certificates to locate keys.
        return null;
    }

    @Override
    public PublicKey getPublicKey(String algorithm, PublicKey publicKey)
    {
        // Membership uses the keys' equals across all stored values, and the caller's own object
        // is returned.
        if (getKeys().values().contains(publicKey) && JWA.isKeyFor(algorithm, publicKey))
        {
            return publicKey;
        }
        
        // Not available
        return null;
    }

    
    @Override
    public PrivateKey getPrivateKey(String algorithm)
    {
        // Only private keys qualify; public and secret keys stored under other ids are passed
        // over.
        for (Key key: getKeys().values())
        {
            if ((key instanceof PrivateKey) && JWA.isKeyFor(algorithm, key))
            {
                return (PrivateKey)key;
            }
        }
        
        // Not available
        return null;
    }

    @Override
    public PrivateKey getPrivateKey(String algorithm, String keyId)
    {
        Key key = getKeys().get(keyId);
        if ((key instanceof PrivateKey) && JWA.isKeyFor(algorithm, key))
        {
            return (PrivateKey)key;
        }
        
        // Not available
        return null;
    }

    @Override
    @SuppressWarnings("unused")
    public PrivateKey getPrivateKey(String algorithm, byte[] thumbprint)
    {
        // This implementation does not maintain keys by thumbprint
        return null;
    }

    @Override
    @SuppressWarnings("unused")
    public PrivateKey getPrivateKey(String algorithm, X509Certificate certificate)
    {
        // This implementation does not accept X509Certificates to locate keys.
        return null;
    }

    @Override
    @SuppressWarnings("unused")
    public PrivateKey getPrivateKey(String algorithm, PublicKey publicKey)
    {
        // This implementation does not locate private keys by their public key.
        return null;
    }


    @Override
    public SecretKey getSymmetricKey(String algorithm)
    {
        for (Key key: getKeys().values())
        {
            // Only secret keys qualify, so a public or private key registered for the same
            // algorithm is never returned here.
            if ((key instanceof SecretKey) && JWA.isKeyFor(algorithm, key))
            {
                return (SecretKey)key;
            }
        }
        
        // Not available
        return null;
    }

    @Override
    public SecretKey getSymmetricKey(String algorithm, String keyId)
    {
        Key key = getKeys().get(keyId);
        if ((key instanceof SecretKey) && JWA.isKeyFor(algorithm, key))
        {
            return (SecretKey)key;
        }
        
        // Not available
        return null;
    }

}
