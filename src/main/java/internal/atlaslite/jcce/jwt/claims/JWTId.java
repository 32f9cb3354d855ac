/*
 * Builds a "jti" claim whose value is a new UUID encoded with Base64Url. The id is generated once,
 * while the claim is being constructed.
 */
package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.exception.CoreLimitExceededException;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;
import internal.atlaslite.jcce.util.uuid.UUIDVersion;

/**
 * A JWT ID (JTI) claim
 * <p>
 * This claim creates a Base-64 Encoded UUID version 4 string
 */
public class JWTId extends JWTClaim<String>
{
    public JWTId()
    {
        // Default source of ids is the version 4 factory.
        this(UUIDFactory.getInstance(UUIDVersion.V4));
    }

    public JWTId(UUIDFactory idFactory)
    {
        super(JWTClaimDefinition.JWT_ID, newId(idFactory));
    }

    private static String newId(UUIDFactory idFactory)
    {
        // Retries until the factory yields a UUID. Each CoreLimitExceededException causes a 1 ms
        // sleep and another attempt, with no cap on the number of attempts.
        while (true)
        {
            try
            {
                return Base64Url.encode(idFactory.newUUID());
            }
            catch (CoreLimitExceededException e)
            {
                try
                {
                    Thread.sleep(1);
                }
                catch (InterruptedException e2)
                {
                    // Clears the interrupt flag and then raises IllegalStateException, so an
                    // interrupted thread ends the construction instead of looping again.
                    Thread.interrupted();
                    throw new IllegalStateException("Thread interrupted while waiting for UUID creation");
                }
            }
        }
    }
}
