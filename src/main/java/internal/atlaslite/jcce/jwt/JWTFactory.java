/*
 * Parses and builds JWTs for one claims type in signed and encrypted forms, and wraps either form
 * inside the other. Flags govern verification, decryption, validation and the time-window check.
 * Parsing overloads funnel into one six-argument newInstance, and each unwrap overload into its
 * four-argument form, with absent handlers passed as null.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.json.HasJsonIndent;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.net.HasClockSkew;

public interface JWTFactory<S extends SignedJWT<C>,
                            E extends EncryptedJWT<C>,
                            C extends JWTClaims>
              extends HasClaimsRegistry, HasClockSkew, HasJsonIndent {

    /**
     * The time-window check defaults to on.
     */
    default boolean isValidateTimeWindow() { return true; }
    /**
     * The default setter throws UnsupportedOperationException, so the time-window check cannot be
     * switched off unless an implementation overrides this method.
     */
    default void setValidateTimeWindow(final boolean validateTimeWindow) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Not implemented");
    }

    boolean isVerify();
    void setVerify(final boolean verify) throws UnsupportedOperationException;
    boolean isDecrypt() throws UnsupportedOperationException;
    void setDecrypt(final boolean decrypt) throws UnsupportedOperationException;

    boolean isValidate();
    void setValidate(boolean validate) throws UnsupportedOperationException;

    /**
     * Passes no critical-parameter handler and goes through the four-argument form below.
     */
    default JWT<C,?> newInstance(final String serialization, final JOSEAlgValidator algValidator, final JOSEKeySelector keySelector) throws JWValidationException, JSONParseException {
        return newInstance(serialization, algValidator, keySelector, null);
    }
    default JWT<C,?> newInstance(final String serialization, final JOSEAlgValidator algValidator,
                                 final JOSEKeySelector keySelector, final HasCriticalParameterHandler certParamProcessor) throws JWValidationException, JSONParseException {
        // The same validator and key selector fill both the asymmetric and the symmetric roles.
        // Use the five- or six-argument form to supply separate symmetric ones.
        return newInstance(serialization, algValidator, keySelector, algValidator, keySelector, certParamProcessor);
    }
    default JWT<C,?> newInstance(final String serialization, final JOSEAlgValidator algValidator, final JOSEKeySelector keySelector, final JOSEAlgValidator symmetricAlgValidator, final JOSEKeySelector symmetricKeySelector) throws JWValidationException, JSONParseException {
        // Separate symmetric validator and key selector, with no critical-parameter handler.
        return newInstance(serialization, algValidator, keySelector, symmetricAlgValidator, symmetricKeySelector, null);
    }
    JWT<C,?> newInstance(final String serialization, final JOSEAlgValidator algValidator, final JOSEKeySelector keySelector, final JOSEAlgValidator symmetricAlgValidator, final JOSEKeySelector symmetricKeySelector, final HasCriticalParameterHandler certParamProcessor) throws JWValidationException, JSONParseException;

    /**
     * Unlike newInstance, these build a signed or encrypted JWT from a serialization without
     * taking a validator or key selector.
     */
    S newSignedInstance(final String serialization);
    E newEncryptedInstance(final String serialization);
    /**
     * wrap(S) places a signed JWT inside an encrypted envelope; wrap(E) below places an encrypted
     * JWT inside a signed envelope.
     */
    JWTEncryptedEnvelope<S,C> wrap(S jws);
    /**
     * Default overload that passes a null critical-parameter handler.
     */
    default JWTEncryptedEnvelope<S,C> unwrapSignedInstance(final String serialization, final JOSEAlgValidator algValidator, final JOSEKeySelector keySelector) throws JWValidationException, JSONParseException {
        return unwrapSignedInstance(serialization, algValidator, keySelector, null);
    }
    JWTEncryptedEnvelope<S,C> unwrapSignedInstance(final String serialization, final JOSEAlgValidator algValidator, final JOSEKeySelector keySelector, final HasCriticalParameterHandler certParamProcessor) throws JWValidationException, JSONParseException;
    JWTSignedEnvelope<E,C> wrap(E jwe);
    /**
     * Default overload that passes a null critical-parameter handler.
     */
    default JWTSignedEnvelope<E,C> unwrapEncryptedInstance(final String serialization, final JOSEAlgValidator algValidator, final JOSEKeySelector keySelector) throws JWValidationException, JSONParseException {
        return unwrapEncryptedInstance(serialization, algValidator, keySelector, null);
    }
    JWTSignedEnvelope<E,C> unwrapEncryptedInstance(final String serialization, final JOSEAlgValidator algValidator, final JOSEKeySelector keySelector, final HasCriticalParameterHandler certParamProcessor) throws JWValidationException, JSONParseException;
}
