/*
 * Builds a syntax error message that names the expected octet and what was found instead, or
 * reports that the data ended when the found value is negative.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.util.HexUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.text.MessageFormat;

public class HttpUnexpectedOctetException extends HttpSyntaxException
{

	private static final String MSG_TEMPLATE1 = "Expected ''{0}''; found ''{1}''";

	private static final String MSG_TEMPLATE2 = "Expected ''{0}''; reached end of data";

	public HttpUnexpectedOctetException(final int expect, final int found)
	{
		super(constructMessage(expect, found));
	}

	private static String constructMessage(final int expect, final int found)
	{
		final String expectString = StringUtil.toString(new byte[]{ (byte)expect }, StringUtil.US_ASCII);
		// A negative found value, as InputStream.read() returns at end of stream, selects the
		// end-of-data template.
		if (found < 0) return MessageFormat.format(MSG_TEMPLATE2, expectString);

		// Values 32 through 127 are shown as the character itself; others, such as 13 for CR, are
		// shown in hex after 0x.
		final String foundString = (found > 31) && (found < 128) ? StringUtil.toString(new byte[]{ (byte)found }, StringUtil.US_ASCII) : "0x" + HexUtil.toHexString(found);

		return MessageFormat.format(MSG_TEMPLATE1, expectString, foundString);
	}
}
