/*
 * Builds and validates signed JWTs from compact strings, and wraps them in or unwraps them from
 * encrypted envelopes. The newInstance overloads fill in null for an omitted critical-parameter
 * handler or HTTP request. Where only one validator and key selector are given, they are reused
 * for both the outer and the inner pair, so every string path ends in the abstract seven-argument
 * newInstance. Option getters return fixed defaults, and their setters throw
 * UnsupportedOperationException unless an implementation overrides them.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jws.JWSFactory;
import internal.atlaslite.jcce.net.HasClockSkew;

import java.io.Reader;

public interface SignedJWTFactory<T extends SignedJWT<C>, C extends JWTClaims> extends
                                                                               JWSFactory<SignedJWTHeader, JWTSignature, T>,
                                                                               HasClaimsRegistry, HasClockSkew {

  /**
   * Defaults to checking exp, nbf and iat. An implementation that allows turning this off has to
   * override the setter as well.
   */
  default boolean isValidateTimeWindow() {

    return true;
  }

  default void setValidateTimeWindow(boolean validateTimeWindow) throws UnsupportedOperationException {

    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * Defaults to verifying proof-of-possession confirmation claims.
   */
  default boolean isVerifyKeyPossession() {

    return true;
  }

  default void setVerifyKeyPossession(boolean verifyKeyPossession) throws UnsupportedOperationException {

    throw new UnsupportedOperationException("Not implemented");
  }

  default long getMaxProofLifetime() {

    // One day in milliseconds.
    return HasProofOfPossessionConfig.DEFAULT_PROOF_LIFETIME;
  }

  default void setMaxProofLifetime(long maxProofLifetime) {

    throw new UnsupportedOperationException("Not implemented");
  }

  default boolean isRequireKeyBoundToken() {

    return false;
  }

  default void setRequireKeyBoundToken(boolean requireKeyBoundToken) {

    throw new UnsupportedOperationException("Not implemented");
  }

  JWTClaimsFactory<? extends C> getClaimsFactory();

  /**
   * Casts the general header factory, so an implementation whose header factory is not a
   * SignedJWTHeaderFactory fails here with ClassCastException.
   */
  default SignedJWTHeaderFactory getJWTHeaderFactory() {

    return (SignedJWTHeaderFactory) getHeaderFactory();
  }

  /**
   * Builds a token from the compact string without taking any validator or key selector.
   */
  T newInstance(String jwt);

  /**
   * Wraps an already built signed JWT in an encrypted envelope; unwrap goes the other way,
   * starting from a compact string.
   */
  JWTEncryptedEnvelope<T, C> wrap(T signedJWT);

  default JWTEncryptedEnvelope<T, C> unwrap(
      String jwt, JOSEAlgValidator algValidator, JOSEKeySelector keySelector) throws JWValidationException,
                                                                                 JSONParseException {

    return unwrap(jwt, algValidator, keySelector, null);
  }

  JWTEncryptedEnvelope<T, C> unwrap(
      String jwt, JOSEAlgValidator algValidator, JOSEKeySelector keySelector, HasCriticalParameterHandler crit) throws
                                                                                                                                       JWValidationException,
                                                                                                                                       JSONParseException;

  @Override
  default T newInstance(String jws, JOSEAlgValidator algValidator, JOSEKeySelector keySelector) throws
                                                                                                       JWValidationException,
                                                                                                       JSONParseException {

    // The cast selects the HasHttpRequestData overload rather than the crit-handler overload,
    // which has the same number of arguments.
    return newInstance(jws, algValidator, keySelector, (HasHttpRequestData) null);
  }

  default T newInstance(String jws, JOSEAlgValidator algValidator, JOSEKeySelector keySelector,
                        HasHttpRequestData httpRequest) throws JWValidationException, JSONParseException {

    // Here the cast selects the five-argument overload that takes both a crit handler and a
    // request, passing no handler.
    return newInstance(jws, algValidator, keySelector, (HasCriticalParameterHandler) null, httpRequest);
  }

  @Override
  default T newInstance(
      String jws, JOSEAlgValidator algValidator, JOSEKeySelector keySelector, HasCriticalParameterHandler crit) throws
                                                                                                                                   JWValidationException,
                                                                                                                                   JSONParseException {

    return newInstance(jws, algValidator, keySelector, crit, null);
  }

  default T newInstance(
      String jws, JOSEAlgValidator algValidator, JOSEKeySelector keySelector, HasCriticalParameterHandler crit,
      HasHttpRequestData httpRequest) throws JWValidationException, JSONParseException {

    // Passing the same validator and selector twice applies one policy to both the outer and the
    // inner positions.
    return newInstance(jws, algValidator, keySelector, algValidator, keySelector, crit, httpRequest);
  }

  default T newInstance(
      String jws, JOSEAlgValidator outerAlgValidator, JOSEKeySelector outerKeySelector,
      JOSEAlgValidator innerAlgValidator, JOSEKeySelector innerKeySelector) throws JWValidationException,
                                                                                  JSONParseException {

    return newInstance(jws, outerAlgValidator, outerKeySelector, innerAlgValidator, innerKeySelector, null, null);
  }

  default T newInstance(
      String jws, JOSEAlgValidator outerAlgValidator, JOSEKeySelector outerKeySelector,
      JOSEAlgValidator innerAlgValidator, JOSEKeySelector innerKeySelector,
      HasHttpRequestData httpRequest) throws JWValidationException, JSONParseException {

    return newInstance(
        jws, outerAlgValidator, outerKeySelector, innerAlgValidator, innerKeySelector, null, httpRequest);
  }

  default T newInstance(
      String jws, JOSEAlgValidator outerAlgValidator, JOSEKeySelector outerKeySelector,
      JOSEAlgValidator innerAlgValidator, JOSEKeySelector innerKeySelector, HasCriticalParameterHandler crit) throws
                                                                                                                                              JWValidationException,
                                                                                                                                              JSONParseException {

    return newInstance(
        jws, outerAlgValidator, outerKeySelector, innerAlgValidator, innerKeySelector, crit, null);
  }

  /**
   * All string-based overloads end here, and crit and httpRequest may be null when the caller left
   * them out.
   */
  T newInstance(
      String jws, JOSEAlgValidator outerAlgValidator, JOSEKeySelector outerKeySelector,
      JOSEAlgValidator innerAlgValidator, JOSEKeySelector innerKeySelector, HasCriticalParameterHandler crit,
      HasHttpRequestData httpRequest)
      throws JWValidationException, JSONParseException;

  @Override
  default T newInstance(
      Reader reader, JOSEAlgValidator algValidator, JOSEKeySelector keySelector, HasCriticalParameterHandler crit) throws
                                                                                                                                   JWValidationException,
                                                                                                                                   JSONParseException {

    // Reading from a Reader would mean the JSON serialization, which JWTs do not allow, so this
    // always throws.
    throw new UnsupportedOperationException("JWTs do not support the JWS/JWE JSON Serialization");
  }
  }
