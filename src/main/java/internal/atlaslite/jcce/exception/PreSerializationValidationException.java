package internal.atlaslite.jcce.exception;

import java.io.IOException;

/**
 * Carries a validation failure found while serializing out of a method that may only throw
 * IOException. The failure itself is the cause.
 */
public class PreSerializationValidationException extends IOException
{
    /**
     * Wraps the validation failure.
     *
     * @param cause The failure that stopped the serialization.
     */
    public PreSerializationValidationException(final Exception cause)
    {
        // With only a cause, getMessage returns the cause's toString().
        super(cause);
    }
}
