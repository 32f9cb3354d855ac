/*
 * Callback that is told about one critical parameter name of a header.
 */
package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.jw.JWValidationException;

public interface HasCriticalParameterHandler {

  void receiveNotification(String parameterName, JOSEHeader joseHeader) throws JWValidationException;
}
