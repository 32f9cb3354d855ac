package internal.atlaslite.jcce.crypto;

import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * Store of keys and certificates, looked up by alias. This contract does not say what lookups
 * return for an unknown alias, so callers can check containsAlias first. Chains come back as
 * X509Certificate arrays, while single certificates use the general Certificate type.
 */
public interface KeyLibrary
{
    /**
     * Return the Key for a given Alias
     *
     * @param alias             The Alias for the Key
     * @return                  The Key
     */
    Key getKey(String alias);
    
    /**
     * Add the Key to the library using the Alias
     *
     * @param key               The Key to store
     * @param alias             The Alias of the key
     */
    void addKey(Key key, String alias);
    
    /**
     * Gets a certificate from the library by its Alias
     *
     * @param alias             The alias of the cert to retrieve
     * @return                  The Certificate for that Alias
     */
    Certificate getCertificate(String alias);
    
    /**
     * Returns the certificate chain associated with a Key referred to by the Alias
     *
     * @param alias             The Key alias to use
     * @return                  The Certificate chain
     */
    X509Certificate[] getCertificateChain(String alias);
    
    /**
     * Whether or not an alias exists in the key library
     *
     * @param alias             The Key alias to check
     * @return                  TRUE if the alias exists
     */
    boolean containsAlias(String alias);
    
    /**
     * Get all the key aliases held in this library
     *
     * @return                  All the Key Aliases
     */
    Iterable<String> aliases();
}
