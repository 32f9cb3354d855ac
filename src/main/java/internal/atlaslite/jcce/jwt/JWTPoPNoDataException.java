/*
 * Proof-of-possession failure when a confirmation method is named but no data is available to
 * confirm it.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.util.StringUtil;

import java.text.MessageFormat;

public class JWTPoPNoDataException extends JWTPoPException {
    private static final String DEFAULT_MSG_TEMPLATE = "Proof-of-Possession is specified using the ''{0}'' confirmation method but no data is available to confirm possession.";

    public JWTPoPNoDataException(final String msgTemplate, final String method) {
        // A template that StringUtil.isDefined rejects falls back to the default, and the method
        // fills {0}. Doubled single quotes print as one quote under MessageFormat.
        this(MessageFormat.format(StringUtil.isDefined(msgTemplate) ? msgTemplate : DEFAULT_MSG_TEMPLATE, method));
    }

    public JWTPoPNoDataException(String message) {
        super(message);
    }
}
