/*
 * Describes a signed wrapper whose payload is an encrypted JWT carrying claims of type C. The
 * three default getPayload overloads pass null for whichever of the critical-parameter handler and
 * the HTTP request data they leave out. Every call therefore ends in the abstract four-argument
 * getPayload, which implementations supply together with setPayload.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jws.JWS;
import internal.atlaslite.jcce.jws.JWSHeader;
import internal.atlaslite.jcce.jws.JWSignature;

public interface JWTSignedEnvelope<E extends EncryptedJWT<C>, C extends JWTClaims> extends
                                                                                   JWS<JWSHeader, JWSignature<JWSHeader>> {

  default E getPayload(JOSEAlgValidator algValidator, JOSEKeySelector keySelector) throws JWValidationException {

    return getPayload(algValidator, keySelector, null, null);
  }

  default E getPayload(JOSEAlgValidator algValidator, JOSEKeySelector keySelector, HasHttpRequestData httpRequest)
      throws JWValidationException {

    return getPayload(algValidator, keySelector, null, httpRequest);
  }

  default E getPayload(
      JOSEAlgValidator algValidator, JOSEKeySelector keySelector, HasCriticalParameterHandler crit)
      throws
      JWValidationException {

    return getPayload(algValidator, keySelector, crit, null);
  }

  /**
   * Receives a null crit or httpRequest whenever one of the shorter overloads was used, so
   * implementations get null for either.
   */
  E getPayload(
      JOSEAlgValidator algValidator, JOSEKeySelector keySelector, HasCriticalParameterHandler crit,
      HasHttpRequestData httpRequest) throws JWValidationException;

  void setPayload(E payload);

  }
