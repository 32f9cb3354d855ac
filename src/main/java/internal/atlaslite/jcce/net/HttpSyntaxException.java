/*
 * Signals malformed HTTP message data as an IOException, optionally carrying the underlying cause.
 */
package internal.atlaslite.jcce.net;

import java.io.IOException;

public class HttpSyntaxException extends IOException
{

	public HttpSyntaxException(final String message)
	{
		this(message, null);
	}

	public HttpSyntaxException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
