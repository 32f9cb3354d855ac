package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.jwa.JWA;

import java.security.PublicKey;

/**
 * A key selector that has a single public key
 */
public class SinglePublicKeySelector extends SingleKeySelector
{
    /** The single public key. */
    private final PublicKey m_key;

    /**
     * @param key the value of the {@link #getKey() key}
     */
    public SinglePublicKeySelector(final PublicKey key)
    {
        // Stored without checks; the key is returned only when JWA.isKeyFor accepts it for the
        // requested algorithm.
        m_key = key;
    }

    /** @return the public key */
    protected PublicKey getKey() { return m_key; }

    /**
     * Only this lookup is overridden; certificate, thumbprint and name lookups still return null.
     */
    @Override
    public PublicKey getPublicKey(String algorithm)
    {
        return JWA.isKeyFor(algorithm, getKey()) ? getKey() : null;
    }

}
