/*
 * Encrypted envelope whose payload is a signed JWT, obtained as an S through an algorithm
 * validator and key selector. The three default getPayload overloads fill a missing
 * critical-parameter handler or request data with null. Each of them delegates to the
 * four-argument form, which implementers provide.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwe.JWE;
import internal.atlaslite.jcce.jwe.JWEHeader;
import internal.atlaslite.jcce.jwe.JWERecipient;

public interface JWTEncryptedEnvelope<S extends SignedJWT<C>,C extends JWTClaims> extends JWE<JWEHeader,JWERecipient<JWEHeader>> {
    default S getPayload(final JOSEAlgValidator algValidator, final JOSEKeySelector keySelector) throws JWValidationException {
        // With neither a critical-parameter handler nor request data, both trailing arguments are
        // passed as null.
        return getPayload(algValidator, keySelector, null, null);
    }
    default S getPayload(final JOSEAlgValidator algValidator, final JOSEKeySelector keySelector,
                         final HasCriticalParameterHandler certParamProcessor) throws JWValidationException {
        return getPayload(algValidator, keySelector, certParamProcessor, null);
    }
    default S getPayload(final JOSEAlgValidator algValidator, final JOSEKeySelector keySelector,
                         final HasHttpRequestData requestData) throws JWValidationException {
        return getPayload(algValidator, keySelector, null, requestData);
    }
    /**
     * The single abstract read path; every overload above ends here.
     */
    S getPayload(JOSEAlgValidator algValidator, JOSEKeySelector keySelector, HasCriticalParameterHandler certParamProcessor, HasHttpRequestData requestData) throws JWValidationException;
    void setPayload(final S content);
    /**
     * Sets the algorithm on the JWE header returned by getHeader, not on a field of the envelope.
     */
    default void setEncryptionAlgorithm(final String algorithm) { getHeader().setEncryptionAlgorithm(algorithm); }
}
