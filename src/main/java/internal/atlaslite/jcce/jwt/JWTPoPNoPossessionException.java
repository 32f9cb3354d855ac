/*
 * Proof-of-possession failure when no listed confirmation method could confirm possession. The
 * message picks singular or plural wording from the number of method names.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.text.MessageFormat;
import java.util.Collection;

public class JWTPoPNoPossessionException extends JWTPoPException {

    private static final String DEFAULT_SINGULAR_MESSAGE_TEMPLATE = "The JWT specifies that proof-of-possession must be confirmed. Confirmation was unable to be confirmed using method ''{0}''.";
    private static final String DEFAULT_PLURAL_MESSAGE_TEMPLATE = "The JWT specifies that proof-of-possession must be confirmed. Confirmation was unable to be confirmed with any of the following methods ''{0}''.";

    public JWTPoPNoPossessionException(final Collection<? extends String> methodNames) {
        super(buildMsg(methodNames));
    }

    private static String buildMsg(final Collection<? extends String> methodNames) {

        // This runs inside the super(...) argument, so a null or empty collection throws
        // IllegalArgumentException and no exception object is built.
        if (CollectionUtil.isEmpty(methodNames)) {
            throw new IllegalArgumentException("'methods' argument may not be null or empty.");
        }

        // Example: a single name "jkt" fills the singular template as 'jkt'. Two or more names are
        // joined by StringUtil.toSingleString into the plural template.
        if (methodNames.size() == 1) {
            return MessageFormat.format(DEFAULT_SINGULAR_MESSAGE_TEMPLATE, CollectionUtil.getFirst(methodNames));
        } else {
            return MessageFormat.format(DEFAULT_PLURAL_MESSAGE_TEMPLATE, StringUtil.toSingleString(methodNames));
        }
    }

    public JWTPoPNoPossessionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
