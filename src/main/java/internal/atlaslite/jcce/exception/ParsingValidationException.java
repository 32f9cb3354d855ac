package internal.atlaslite.jcce.exception;

import java.io.IOException;

/**
 * Carries a validation or parse failure out of a JSON handler callback, whose methods may only
 * throw IOException. The failure itself is the cause.
 */
public class ParsingValidationException extends IOException
{
    /**
     * Wraps the validation or parse failure.
     *
     * @param cause The failure that stopped the parse.
     */
    public ParsingValidationException(final Exception cause)
    {
        // With only a cause, getMessage returns the cause's toString().
        super(cause);
    }
}
