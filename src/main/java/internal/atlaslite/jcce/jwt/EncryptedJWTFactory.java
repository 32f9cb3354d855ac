package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwe.JWEFactory;
import internal.atlaslite.jcce.net.HasClockSkew;

import java.io.Reader;

/**
 * Factory for encrypted JWTs. The time-window, key-possession and proof-lifetime settings are
 * read-only by default: each getter returns a fixed value and each setter throws until an
 * implementation overrides both.
 */
public interface EncryptedJWTFactory<T extends EncryptedJWT<C>, C extends JWTClaims> extends
    JWEFactory<EncryptedJWTHeader, JWTRecipient, T>,
    HasClaimsRegistry, HasClockSkew
{

    /**
     * Get a value indicating whether to validate the time window of the claims
     * as they are extracted from an encoded JWT
     *
     * @return a value indicating whether to validate the time window of extracted claims
     */
    default boolean isValidateTimeWindow()
    {
        // Defaults to true, so extracted claims have their time window checked unless an
        // implementation overrides this.
        return true;
    }

    /**
     * Set a value indicating whether to validate the time window of the claims
     * as they are extracted from an encoded JWT
     *
     * @param validate  a value indicating whether to validate the time window of extracted claims
     * @throws UnsupportedOperationException if the factory does not not support setting the value
     */
    default void setValidateTimeWindow(final boolean validate) throws UnsupportedOperationException
    {
        // Throws because the default getter always returns true; an implementation that accepts a
        // new value must also override the getter.
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Get a value indicating whether to try to verify possession of proof keys
     * while extracting a token
     *
     * @return a value indicating whether to try to verify possession of proof keys
     */
    default boolean isVerifyKeyPossession()
    {
        // Defaults to true, so proof keys are checked for possession unless an implementation
        // overrides this.
        return true;
    }

    /**
     * Set a value indicating whether to try to verify possession of proof keys
     * while extracting a token
     *
     * @param verify a value indicating whether to try to verify possession of proof keys
     * @throws UnsupportedOperationException if the factory does not not support setting the value
     */
    default void setVerifyKeyPossession(final boolean verify) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Get a value indicating the maximum age that a key proof can be and still
     * be considered valid, in milliseconds
     *
     * @return a value indicating the maximum age that a key proof can be and still
     * be considered valid, in milliseconds
     */
    default long getMaxProofLifetime()
    {
        // Default is one day in milliseconds: 24 * 60 * 60 * 1000 = 86400000.
        return HasProofOfPossessionConfig.DEFAULT_PROOF_LIFETIME;
    }

    /**
     * Throws unless overridden; the default getter always returns the one-day value, so the two
     * must be overridden together.
     */
    default void setMaxProofLifetime(final long lifetime)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * By default a token is not required to be key-bound.
     */
    default boolean isRequireKeyBoundToken()
    {
        return false;
    }

    /**
     * Throws unless overridden, together with isRequireKeyBoundToken.
     */
    default void setRequireKeyBoundToken(final boolean required)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Gets the {@link JWTClaimsFactory} that this factory uses
     *
     * @return the {@link JWTClaimsFactory} that this factory uses
     */
    JWTClaimsFactory<? extends C> getClaimsFactory();

    /**
     * Get the {@link JWEHeaderFactory} used to create instances of {@link
     * EncryptedJWTHeader}
     *
     * @return the {@link JWEHeaderFactory} used to create instances of {@link
     * EncryptedJWTHeader}
     * @see #getHeaderFactory()
     */
    default EncryptedJWTHeaderFactory getJWTHeaderFactory()
    {
        // The cast assumes getHeaderFactory() returns an EncryptedJWTHeaderFactory; any other
        // header factory throws ClassCastException here.
        return (EncryptedJWTHeaderFactory)getHeaderFactory();
    }

    T newInstance(String serialization);

    JWTSignedEnvelope<T, C> wrap(final T content);

    /**
     * Same as the four-argument unwrap, with no critical-parameter handler.
     */
    default JWTSignedEnvelope<T, C> unwrap(String serialization, JOSEAlgValidator algValidator,
        JOSEKeySelector keySelector
    ) throws JWValidationException, JSONParseException {
        return unwrap(serialization, algValidator, keySelector, null);
    }

    JWTSignedEnvelope<T, C> unwrap(String serialization, JOSEAlgValidator algValidator,
        JOSEKeySelector keySelector, HasCriticalParameterHandler critParamHandler
    ) throws JWValidationException, JSONParseException;

    /**
     * {@inheritDoc}
     */
    @Override
    default T newInstance(final String serialization, final JOSEAlgValidator algValidator,
        final JOSEKeySelector keySelector
    )
        throws JWValidationException, JSONParseException
    {
        // The cast to HasHttpRequestData picks the overload that takes request data; a bare null
        // would be ambiguous with the overload that takes a HasCriticalParameterHandler.
        return newInstance(serialization, algValidator, keySelector, (HasHttpRequestData)null);
    }

    default T newInstance(final String serialization, final JOSEAlgValidator algValidator,
        final JOSEKeySelector keySelector, final HasHttpRequestData request
    )
        throws JWValidationException, JSONParseException
    {
        // Passes no critical-parameter handler.
        return newInstance(serialization, algValidator, keySelector, null, request);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    default T newInstance(final String serialization, final JOSEAlgValidator algValidator,
        final JOSEKeySelector keySelector, final HasCriticalParameterHandler critParamHandler
    )
        throws JWValidationException, JSONParseException
    {
        // Passes no request data.
        return newInstance(serialization, algValidator, keySelector, critParamHandler, null);
    }

    /**
     * Creates an encrypted JWT from the provided string serialization, using the same validator and key
     * selector for the JWT and its payload
     *
     * @param serialization    the string serialization from which to create the encrypted JWT
     * @param algValidator     a {@link JOSEAlgValidator} that can tell whether the {@code alg} is acceptable
     * @param keySelector      a {@link JOSEKeySelector} that can select a key to decrypt the JWT
     * @param critParamHandler a handler for any critical parameters
     * @param request          HTTP request data that may be needed for validation
     * @return an encrypted JWT created from the provided data
     * @throws JWValidationException thrown if the input cannot be parsed into a valid encrypted JWT
     * @throws JSONParseException    thrown if the input cannot be parsed into a a valid encrypted JWT
     * @see #newInstance(String, JOSEAlgValidator, JOSEKeySelector, JOSEAlgValidator, JOSEKeySelector, HasCriticalParameterHandler, HasHttpRequestData)
     */
    default T newInstance(
        final String serialization, final JOSEAlgValidator algValidator,
        final JOSEKeySelector keySelector, final HasCriticalParameterHandler critParamHandler,
        final HasHttpRequestData request
    )
        throws JWValidationException, JSONParseException
    {
        // Reuses the outer validator and key selector for the payload, so the inner token is
        // checked with the same algorithm rules and keys as the encryption layer.
        return newInstance(serialization, algValidator, keySelector, algValidator, keySelector, critParamHandler, request);
    }

    default T newInstance(
        final String serialization, final JOSEAlgValidator algValidator,
        final JOSEKeySelector keySelector, final JOSEAlgValidator payloadAlgValidator,
        final JOSEKeySelector payloadKeySelector
    )
        throws JWValidationException, JSONParseException
    {
        // The cast selects the request-data overload; passing a bare null would be ambiguous at
        // compile time.
        return newInstance(
            serialization, algValidator, keySelector, payloadAlgValidator,
            payloadKeySelector, (HasHttpRequestData)null
        );
    }

    /**
     * Creates an encrypted JWT from the provided string serialization
     *
     * @param serialization       the string serialization from which to create the encrypted JWT
     * @param algValidator        a {@link JOSEAlgValidator} that can tell whether the {@code alg} is acceptable
     * @param keySelector         a {@link JOSEKeySelector} that can select a key to decrypt the JWT
     * @param payloadAlgValidator a {@link JOSEAlgValidator} that can tell whether the {@code alg} is acceptable for
     *                            the payload
     * @param payloadKeySelector  a {@link JOSEKeySelector} that can select a key for the payload
     * @param request             HTTP request data that may be needed for validation
     * @return an encrypted JWT created from the provided data
     * @throws JWValidationException thrown if the input cannot be parsed into a valid encrypted JWT
     * @throws JSONParseException    thrown if the input cannot be parsed into a a valid encrypted JWT
     * @see #newInstance(String, JOSEAlgValidator, JOSEKeySelector, JOSEAlgValidator, JOSEKeySelector, HasCriticalParameterHandler, HasHttpRequestData)
     */
    default T newInstance(
        final String serialization, final JOSEAlgValidator algValidator,
        final JOSEKeySelector keySelector, final JOSEAlgValidator payloadAlgValidator,
        final JOSEKeySelector payloadKeySelector, final HasHttpRequestData request
    )
        throws JWValidationException, JSONParseException
    {
        // Passes no critical-parameter handler.
        return newInstance(
            serialization, algValidator, keySelector, payloadAlgValidator,
            payloadKeySelector, null, request
        );
    }

    default T newInstance(
        final String serialization, final JOSEAlgValidator algValidator,
        final JOSEKeySelector keySelector, final JOSEAlgValidator payloadAlgValidator,
        final JOSEKeySelector payloadKeySelector, final HasCriticalParameterHandler critParamHandler
    )
        throws JWValidationException, JSONParseException
    {
        // Passes no request data. All the default overloads above end in the seven-argument
        // abstract method.
        return newInstance(
            serialization, algValidator, keySelector, payloadAlgValidator,
            payloadKeySelector, critParamHandler, null
        );
    }

    /**
     * Creates an encrypted JWT from the provided string serialization
     *
     * @param serialization       the string serialization from which to create the encrypted JWT
     * @param algValidator        a {@link JOSEAlgValidator} that can tell whether the {@code alg} is acceptable
     * @param keySelector         a {@link JOSEKeySelector} that can select a key to decrypt the JWT
     * @param payloadAlgValidator a {@link JOSEAlgValidator} that can tell whether the {@code alg} is acceptable for
     *                            the payload
     * @param payloadKeySelector  a {@link JOSEKeySelector} that can select a key for the payload
     * @param critParamHandler    a handler for any critical parameters
     * @param request             HTTP request data that may be needed for validation
     * @return an encrypted JWT created from the provided data
     * @throws JWValidationException thrown if the input cannot be parsed into a valid encrypted JWT
     * @throws JSONParseException    thrown if the input cannot be parsed into a a valid encrypted JWT
     */
    T newInstance(
        String serialization, JOSEAlgValidator algValidator,
        JOSEKeySelector keySelector, JOSEAlgValidator payloadAlgValidator,
        JOSEKeySelector payloadKeySelector, HasCriticalParameterHandler critParamHandler,
        HasHttpRequestData request
    )
        throws JWValidationException, JSONParseException;

    /**
     * {@inheritDoc}
     *
     * @throws UnsupportedOperationException JWTs do not support the JWS/JWE JSON Serialization
     */
    @Override
    default T newInstance(
        final Reader stream, final JOSEAlgValidator algValidator, final JOSEKeySelector keySelector,
        final HasCriticalParameterHandler critParamHandler
    )
        throws JWValidationException, JSONParseException
    {
        // Only the compact form is supported, so reading from a stream always throws.
        throw new UnsupportedOperationException("JWTs do not support the JWS/JWE JSON Serialization");
    }

}
