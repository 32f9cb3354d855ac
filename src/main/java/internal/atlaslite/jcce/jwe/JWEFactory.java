package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.jose.JOSEFactory;
import internal.atlaslite.jcce.jw.JWValidationException;

import javax.crypto.SecretKey;

/**
 * Interface for factories of JWE objects.
 *
 * @param <H> the type of JWE header used in the JWE.
 * @param <E> the type of JWE recipient used in the JWE.
 * @param <T> the type of JWE produced by this factory.
 *
 * @see GenericJWE
 * @see AbstractJWE
 * @see JWEHeader
 *
 */
public interface JWEFactory<H extends JWEHeader, E extends JWERecipient<H>, T extends JWE<H,E>> extends JOSEFactory<T,H> {

    /**
     * Returns the decrypt flag.
     */
    public boolean isDecrypt();

    /**
     * Sets the decrypt flag.
     *
     * @param decrypt the decrypt flag.
     * @throws UnsupportedOperationException if this instance cannot be changed.
     */
    public void setDecrypt(boolean decrypt) throws UnsupportedOperationException;

    /**
     * Returns the auto clean up flag.
     */
    public boolean isAutoCleanup();

    /**
     * Determines whether this instance should be automatically cleaned up after its payload has been encrypted or
     * decrypted.
     *
     * @param autoCleanup the auto clean up flag.
     * @throws UnsupportedOperationException if this instance cannot be changed.
     */
    public void setAutoCleanup(boolean autoCleanup) throws UnsupportedOperationException;

    /**
     * Returns whether only explicit key identification is allowed for decryption.
     */
    public boolean isExplicitKeyIdentificationOnly();

    /**
     * Determines whether only explicit key identification is allowed for decryption.
     */
    public void setExplicitKeyIdentificationOnly(boolean val) throws UnsupportedOperationException;

    /**
     * Creates a new CEK appropriate for the specified algorithm.
     * @param alg the encryption algorithm.
     * @return the CEK.
     * @throws JWValidationException if a validation related error occurs.
     */
    public SecretKey newCEK(String alg) throws JWValidationException;
}
