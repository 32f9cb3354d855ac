package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.jwa.JWA;

import javax.crypto.SecretKey;

/**
 * A key selector that has a single symmetric key
 */
public class SingleSecretKeySelector extends SingleKeySelector
{
    /** The single symmetric key in question. */
    private final SecretKey m_key;

    /**
     * @param key the value of the {@link #getKey() key}
     */
    public SingleSecretKeySelector(final SecretKey key)
    {
        // Stored as given; a key unsuited to the requested algorithm is never returned.
        m_key = key;
    }

    /** @return the symmetric key */
    protected SecretKey getKey() { return m_key; }

    /**
     * Only the algorithm-only symmetric lookup is overridden; the by-name variant still returns
     * null.
     */
    @Override
    public SecretKey getSymmetricKey(String algorithm)
    {
        return JWA.isKeyFor(algorithm, getKey()) ? getKey() : null;
    }

}
