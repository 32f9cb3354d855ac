package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.jose.JOSE;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwk.JWKey;

import java.security.Key;
import java.util.Collection;

import javax.crypto.SecretKey;

/**
 * Public interface for a JSON Web Encryption (JWE) object.
 *
 * @param <H> the interface implemented by the header associated with this JWE.
 * @param <R> the interface implemented by the recipient associated with this JWE.
 *
 * @see GenericJWERecipient
 *
 */
public interface JWE<H extends JWEHeader, R extends JWERecipient<H>> extends JOSE<H> {

    /**
     * Returns the encrypted payload.
     *
     * @throws IllegalStateException if encrypted payload is not available.
     * @throws JWValidationException if a verification-related error occurred.
     */
    public byte[] getEncryptedPayload() throws IllegalStateException,JWValidationException;

    /**
     * Set the encrypted payload from an external source.
     *
     * @param payload the source.
     */
    public void setEncryptedPayload(byte[] payload);

    /**
     * Decrypts the payload using the current recipient's Content Encryption Key (CEK).
     *
     * @throws IllegalStateException if the payload is already decrypted or the JWE is currently being constructed.
     * @throws JWValidationException if encrypted payload is not available.
     *
     */
    public void decryptPayload() throws IllegalStateException,JWValidationException;

    /**
     * Returns the data encryption Key.
     *
     * @return the CEK instance.
     */
    public SecretKey getCEK();

    /**
     * Sets the encryption algorithm in the header and, if given, the CEK to be used for content
     * encryption, but does not trigger decryption.
     *
     * @param encAlgName the encryption algorithm associated with the CEK.
     * @param cek        the CEK, or null to leave the CEK unchanged.
     */
    default public void setCEK(String encAlgName, SecretKey cek) {
        // The header's 'enc' is updated even when cek is null.
        getHeader().setEncryptionAlgorithm(encAlgName);

        // A null cek keeps the current CEK, so only the algorithm name changes.
        if (cek != null) {
            setCEK(cek);
        }
    }

    /**
     * Sets the CEK, but does not trigger decryption.
     *
     * @param key the CEK.
     * @throws UnsupportedOperationException if this objects does not support external CEKs.
     */
    public void setCEK(SecretKey key);

    /**
     * Allows acquisition of the CEK when performing decryption. Acquires the CEK, if any, before decrypting the ciphertext.
     *
     * @param algValidator provides the parameter choice, if any, for the CEK.
     * @param keySelector  provides the CEK, if available, for decryption.
     * @throws JWValidationException if the cek cannot be aquired based on the passed parameters and this object.
     */
    public void setCEK(JOSEAlgValidator algValidator, JOSEKeySelector keySelector) throws JWValidationException;

    /**
     * The recipient object being decrypted or encrypted for.
     *
     */
    public R getRecipient();

    /**
     * Create a new JWE recipient and associate it with this JWE.
     */
    public R newRecipient();

    /**
     * Returns all recipients.
     */
    public Collection<? extends R> getRecipients();

    /**
     * Returns the recipient with a header that matches the CEK's algorithm.
     */
    public R getDecryptingRecipient();

    /**
     * Sets the key management parameters for the current recipient.
     *
     * @param algName the key management algorithm, required if implementation allows choice.
     * @param key     the key or key-encrypting-key, required if alg is specified.
     * @throws JWEKeyManagementException if fields are invalid.
     */
    public default void setKeyManagement(String algName, Key key) throws JWEKeyManagementException {
        // The header's 'alg' is written before the recipient is set up, so it holds algName even
        // if the recipient call throws.
        getHeader().setAlgorithm(algName);
        getRecipient().setKeyManagement(algName, key);
    }

    /**
     * Sets the key management parameters for the current recipient.
     *
     * @param algName the key management algorithm, required if implementation allows choice.
     * @param key     the key or key-encrypting-key, required if alg is specified.
     * @param iv      the optional initialization vector for CEK encryption.
     * @throws JWEKeyManagementException if fields are invalid.
     */
    public default void setKeyManagement(String algName, SecretKey key, byte[] iv) throws JWEKeyManagementException {
        // Same order as the other overloads: header 'alg' first, then the recipient with the
        // optional iv.
        getHeader().setAlgorithm(algName);
        getRecipient().setKeyManagement(algName, key, iv);
    }

    /**
     * Sets the key management parameters for the current recipient.
     *
     * @param algName      the key management algorithm, required if implementation allows choice.
     * @param passPhrase   the key encryption key to be derived from pass phrase, required if alg specified.
     * @throws JWEKeyManagementException if fields are invalid.
     */
    public default void setKeyManagement(String algName, char[] passPhrase) throws JWEKeyManagementException {
        // Passphrase overload; salt and iteration count are left to the recipient.
        getHeader().setAlgorithm(algName);
        getRecipient().setKeyManagement(algName, passPhrase);
    }

    /**
     * Sets the key management parameters for the current recipient.
     *
     * @param algName      the key management algorithm, required if implementation allows choice.
     * @param passPhrase   the key encryption key to be derived from pass phrase, required if alg specified.
     * @param saltInput    the salt value.
     * @param iterations   the number of iterations.
     * @throws JWEKeyManagementException if fields are invalid.
     */
    public default void setKeyManagement(String algName, char[] passPhrase, byte[] saltInput, int iterations) throws JWEKeyManagementException {
        // Explicit salt and iteration count are passed on to the recipient unchanged.
        getHeader().setAlgorithm(algName);
        getRecipient().setKeyManagement(algName, passPhrase, saltInput, iterations);
    }

    /**
     * Set the required keyManagement parameters from the a recipient's public key, or an ephemeral key,
     * without an initialization vector.
     *
     * @param algName      the algorithm name, or null if implementation allows the choice of any.
     * @param key          the public key or key-encrypting-key.
     * @throws JWEKeyManagementException if fields are invalid.
     */
    public default void setKeyManagement(String algName, JWKey key) throws JWEKeyManagementException {
        // Defaults the iv to null, which some algorithms need to be given.
        setKeyManagement(algName, key, null);
    }

    /**
     * Set the required keyManagement parameters from the a recipient's public key, or an ephemeral key.
     *
     * @param algName      the algorithm name, or null if implementation allows the choice of any.
     * @param key          the public key or key-encrypting-key.
     * @param iv           the initialization vector for CEK encryption (required for some algorithms).
     * @throws JWEKeyManagementException if fields are invalid.
     */
    public default void setKeyManagement(String algName, JWKey key, byte[] iv) throws JWEKeyManagementException {
        // algName may be null here, in which case the header 'alg' is set to null before
        // delegation.
        getHeader().setAlgorithm(algName);
        getRecipient().setKeyManagement(algName, key, iv);
    }

    /**
     * Returns the initialization vector for content encryption.
     *
     * @return the initialization vector as a byte array, or null if none.
     */
    public byte[] getInitializationVector();

    /**
     * Sets the initialization vector for content encryption.
     *
     * @param iv the initialization vector in raw bytes.
     */
    public void setInitializationVector(byte[] iv);

    /**
     * Returns the additional authenticated data value.
     *
     * @return the additional authenticated data.
     */
    public byte[] getAdditionalAuthenticatedData();

    /**
     * Sets the JWE aad value.
     *
     * @param additionalAuthenticatedData the AAD in raw bytes.
     */
    public void setAdditionalAuthenticatedData(byte[] additionalAuthenticatedData);

    /**
     * Returns the authentication tag.
     *
     * @return the authentication tag as a byte array, or null if none.
     * @throws JWValidationException if a validation related error occurs.
     */
    public byte[] getAuthenticationTag() throws JWValidationException;

    /**
     * Sets the authentication tag.
     *
     * @param authenticationTag the authentication tag in raw bytes.
     */
    public void setAuthenticationTag(byte[] authenticationTag);

    /**
     * Returns the encoded authentication tag.
     */
    public String getEncodedTag() throws JWValidationException;

    /**
     * Requests immediate cleanup of any temporary values.
     *
     * @throws UnsupportedOperationException when the implementation does not support this operation.
     */
    public void cleanup();
}
