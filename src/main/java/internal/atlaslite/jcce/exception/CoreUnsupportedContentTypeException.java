package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;
import internal.atlaslite.jcce.xdas.XdasOutcome;

/**
 * Indicates that input content type is not supported by this implementation.
 */
public class CoreUnsupportedContentTypeException extends CoreRequestException {

	/**
	 * Constructs a <code>CoreUnsupportedContentTypeException</code> for the
	 * specified rejected MIME content type.
	 *
	 * @param contentType
	 *                        The rejected MIME content type.
	 */
	public CoreUnsupportedContentTypeException(final String contentType) {
		// Every rejection is reported with the invalid-input outcome, whatever the content type; a
		// null type appears as null.
		super(
				new LoggableMessageBuilder("Content type unsupported: " + contentType, true).build(),
				XdasOutcome.XDAS_OUT_INVALID_INPUT);
	}
}
