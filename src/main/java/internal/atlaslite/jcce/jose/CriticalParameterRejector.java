/*
 * Critical-parameter handler that rejects every parameter it is notified about, throwing
 * JWUnknownCriticalParameterException with that parameter's name; INSTANCE is a shared ready-made
 * copy.
 */
package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.jw.JWUnknownCriticalParameterException;
import internal.atlaslite.jcce.jw.JWValidationException;

public class CriticalParameterRejector implements HasCriticalParameterHandler {

  public static final HasCriticalParameterHandler INSTANCE = new CriticalParameterRejector();

  @Override
  public void receiveNotification(final String parameterName, final JOSEHeader joseHeader)
      throws JWValidationException {
    throw new JWUnknownCriticalParameterException(parameterName);
  }
}
