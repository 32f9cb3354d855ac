package internal.atlaslite.jcce.io;

import java.io.IOException;

/**
 * An {@link IOException I/O exception} thrown when some amount of data has been transmitted that has exceeded some limit.
 * This is an {@link IOException I/O exception} to simplify use and handling.
 */
public class IOLimitExceededException extends IOException
{
	/**
	 * Constructs a new instance of an {@link IOLimitExceededException I/O limit exceeded exception} with a default
	 * message.
	 */
	public IOLimitExceededException()
	{
		// The no-argument form keeps a fixed default message.
		this("Limit exceeded");
	}
	
	/**
	 * Constructs a new instance of a {@link IOLimitExceededException I/O limit exceeded exception} with a given message.
	 * 
	 * @param message The message
	 */
	public IOLimitExceededException(String message)
	{
		super(message);
	}
	
	/**
	 * Constructs a new instance of a {@link IOLimitExceededException I/O limit exceeded exception} with a cause.
	 * 
	 * @param cause The cause.
	 */
	public IOLimitExceededException(Throwable cause)
	{
		super(cause);
	}
	
	/**
	 * Constructs a new instance of a {@link IOLimitExceededException I/O limit exceeded exception} with a given
	 * message and cause.
	 * 
	 * @param message The message
	 * @param cause   The cause.
	 */
	public IOLimitExceededException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
