/*
 * Checked exception thrown by allocateServer when no server is up; the no-argument form supplies a
 * default message.
 */
package internal.atlaslite.jcce.pool.server;

public class NoServerAvailableException extends Exception
{
    public NoServerAvailableException()
    {
        this("No server is available.");
    }

    public NoServerAvailableException(final String message)
    {
        super(message);
    }

    public NoServerAvailableException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
