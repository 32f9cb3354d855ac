package internal.atlaslite.jcce.jwk;

import java.security.KeyStore;

/**
 * This interface provides parameters to the validation of {@link JWKey} instances.
 * <p>
 *     Intended for internal use only.
 * </p>
 */
interface ValidationParameters
{
    /**
     * The trust store for x5c certificates.
     *
     * @return The trust store this ValidationParameters holds.
     */
    KeyStore getTrustStore();
}
