/*
 * Reports an HTTP response whose media type the caller cannot process, keeping the status code and
 * naming the received type and the supported types in the message.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.util.StringUtil;

import java.text.MessageFormat;
import java.util.Collection;

public class HttpUnsupportedResponseTypeException extends HttpException
{

	private static final String TEMPLATE_MSG = "Unable to process HTTP response data. Media type received: {0}. Supported type(s): {1}.";

	public HttpUnsupportedResponseTypeException(final int statusCode, final MediaType foundType, final Collection<? extends MediaType> expectedTypes)
	{
		super(statusCode, MessageFormat.format(TEMPLATE_MSG, foundType, StringUtil.toSingleString(expectedTypes)));
	}
}
