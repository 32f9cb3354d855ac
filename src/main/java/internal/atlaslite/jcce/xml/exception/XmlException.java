/*
 * Common base for the XML exceptions: each shown subclass builds a LoggableMessage and hands it,
 * with an optional cause, to CoreException.
 */
package internal.atlaslite.jcce.xml.exception;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;

public abstract class XmlException extends CoreException {
    protected XmlException( LoggableMessage message ) { this( message, null ); }
    protected XmlException( LoggableMessage message, Throwable cause ) {
        super( message, cause );
    }
}
