package internal.atlaslite.jcce.jwa;

import java.security.PublicKey;

import javax.crypto.SecretKey;

/**
 * The keys created after a successful "Producer" function.
 *
 */
public class ProducerAgreedKeys {

    /**
     * The producer destroys the ephemeral private key, so this public key is all that remains of
     * the generated pair.
     */
    private final PublicKey m_eph;
    private final SecretKey m_derivedKey;

    ProducerAgreedKeys(final PublicKey eph, final SecretKey derivedKey) {
        m_eph = eph;
        m_derivedKey = derivedKey;
    }

    /**
     * Returns the ephemeral public key created.
     *
     * @return the ephemeral public key created.
     */
    public PublicKey getEph() {
        return m_eph;
    }

    /**
     * Returns the derived key created.
     *
     * @return the derived key created.
     */
    public SecretKey getDerivedKey() {
        return m_derivedKey;
    }

}
