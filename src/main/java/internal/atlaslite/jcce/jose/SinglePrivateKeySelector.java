package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.jwa.JWA;

import java.security.PrivateKey;

/**
 * A key selector that has a single private key
 */
public class SinglePrivateKeySelector extends SingleKeySelector
{
    /** The single private key. */
    private final PrivateKey m_key;

    /**
     * @param key the value of the {@link #getKey() key}
     */
    public SinglePrivateKeySelector(final PrivateKey key)
    {
        // A null key is accepted here; whether getPrivateKey then returns null depends on
        // JWA.isKeyFor.
        m_key = key;
    }

    /** @return the private key */
    protected PrivateKey getKey() { return m_key; }

    /**
     * Only the algorithm-only lookup is overridden; lookups by name, thumbprint, certificate or
     * public key still return null.
     */
    @Override
    public PrivateKey getPrivateKey(String algorithm)
    {
        return JWA.isKeyFor(algorithm, getKey()) ? getKey() : null;
    }

}
