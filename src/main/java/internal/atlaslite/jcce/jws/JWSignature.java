package internal.atlaslite.jcce.jws;

import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;

import java.io.IOException;
import java.security.Key;

/**
 * Interface to support signing of general JWS (Json Web Signature) values.
 *
 * @param <H> The concrete class implementing {@link JWSHeader}
 */
public interface JWSignature<H extends JWSHeader> extends HasToJson {

    /**
     * Returns the header for this signature.
     *
     * @return this signature's header
     */
    H getHeader();

    /**
     * Returns the Base64 URL Encoding of the raw protected header octets
     *
     * @return the base64 URL encoding of the raw header octets
     * @throws IOException if error writing raw header octets to buffer
     */
    String getProtectedHeaderEncoding() throws IOException;

    /**
     * Allows the Base64URL Encoded protected header octets to be set.
     *
     * @param encodedHeader the encoded JSON header octets
     * @throws JSONParseException if the header object model cannot be created
     * @throws JWValidationException if the header object model does not represent a valid JSON object
     */
    void setProtectedHeaderEncoding(String encodedHeader) throws JSONParseException, JWValidationException;

    /**
     * Returns the signature data.
     *
     * @return the signature data octets
     * @throws JWValidationException if this JSON object does not contain valid JWS signature data
     */
    byte[] getSignatureData() throws JWValidationException;

    /**
     * Sets the signature value as a series of octets
     *
     * @param data the signature data
     */
    void setSignature(byte[] data);

    /**
     * Returns the signature input
     *
     * @return the UTF-8 or ASCII encoded signature input
     * @throws IOException if the signature input cannot be written
     * @throws JWValidationException if the signature input is not valid
     */
    String getSignatureInput() throws IOException, JWValidationException;

    /**
     * Returns the Base64URL encoded signature data.
     *
     * @return the signature data
     * @throws JWValidationException if this JSON object does not contain valid JWS signature data
     */
    String getEncodedSignatureData() throws JWValidationException;

    /**
     * Sets the parameters necessary to sign the header. These parameters are typically
     * required to sign a object that will be used immediately.
     *
     * @param algorithm the JWS algorithm
     * @param privateKey the private key
     */
    void setSigningParameters(String algorithm, Key privateKey) throws JWValidationException;

    /**
     * Verifies the signature value.
     *
     * @param algorithms validates the signature algorithms
     * @param keySelector interface used to access the public key
     * @throws JWSignatureValidationException if the signature is not valid
     */
    void verify(JOSEAlgValidator algorithms, JOSEKeySelector keySelector) throws JWSignatureValidationException, JWValidationException;

    /**
     * Serializes this signature into the JSON handler; the handler decides the concrete JSON
     * layout, so callers may pass one obtained from getHandler.
     */
    @Override
    void toJson(JSONHandler handler) throws IOException;

    /**
     * Returns a default handler. This would be used, for example, to allow the header to be serialized
     * using the same JSON representation that would (probably) be used to parse it back.
     *
     * @param handler an existing handler (usually the handler calling this method)
     * @return a default handler.
     */
    JSONHandler getHandler(JSONHandler handler);

    /**
     * Validates the JWS signature data.
     *
     * @throws JWValidationException if the JWS header or this signature data is invalid
     */
    void validate() throws JWValidationException;

}
