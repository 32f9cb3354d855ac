package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.jose.JOSEHeader;
import internal.atlaslite.jcce.jwk.JWKey;

/**
 * Interface for JWE header.
 *
 */
public interface JWEHeader extends JOSEHeader,JWEDefinitions {

    /**
     * Returns the 'enc' field value, or null if the field is not set.
     *
     * @return the field value.
     */
    public String getEncryptionAlgorithm();

    /**
     * Sets the 'enc' field value.
     *
     * @param value the field value to set.
     */
    public void setEncryptionAlgorithm(String value);

    /**
     * Returns the 'zip' field value, or null if the field is not set.
     *
     * @return the field value.
     */
    public String getZipAlgorithm();

    /**
     * Sets the 'zip' field value.
     *
     * @param value the field value to set.
     */
    public void setZipAlgorithm(String value);

    /**
     * Returns the 'iv' field value.
     *
     * @return the field value as a byte array.
     */
    public byte[] getInitializationVector();

    /**
     * Sets the 'iv' field value in raw byte form.
     *
     * @param value the field value as a byte array.
     */
    public void setInitializationVector(byte[] value);

    /**
     * Returns the 'tag' field value.
     *
     * @return the field value in a byte array.
     */
    public byte[] getTag();

    /**
     * Sets the 'tag' field in raw byte form.
     *
     * @param value the field value as a byte array.
     */
    public void setTag(byte[] value);

    /**
     * Returns the raw ciphertext.
     */
    public byte[] getCipherText();

    /**
     * Sets the raw cipher text of the payload.
     *
     * @param value a byte array containing the encrypted payload.
     */
    public void setCipherText(byte[] value);

    /**
     * Returns the PBES2 salt input.
     */
    public byte[] getPBES2SaltInput();

    /**
     * Sets the PBES2 salt input.
     */
    public void setPBES2SaltInput(byte[] field);

    /**
     * Returns the PBES2 count.
     *
     * @return the count in the header, or 0 if the value is not present.
     */
    public int getPBES2Count();

    /**
     * Sets the PBES2 count, or clears it if the count is not positive.
     */
    public void setPBES2Count(int count);

    /**
     * Returns the ephemeral public key.
     *
     * @return the public key, or null if not set.
     */
    public JWKey getEphemeralPublicKey();

    /**
     * Sets the ephemeral public key.
     *
     * @param key the public key to be used to agreement or key wrapping.
     */
    public void setEphemeralPublicKey(JWKey key);

    /**
     * Returns the agreement PartyUInfo.
     *
     * @return the value, or null if not set.
     */
    public byte[] getAgreementPartyUInfo();

    /**
     * Sets the partyUInfo.
     *
     * @param value the value to be used to agreement or key wrapping.
     */
    public void setAgreementPartyUInfo(byte[] value);

    /**
     * Returns the agreement PartyVInfo.
     *
     * @return the value, or null if not set.
     */
    public byte[] getAgreementPartyVInfo();

    /**
     * Sets the partyVInfo.
     *
     * @param value the value to be used to agreement or key wrapping.
     */
    public void setAgreementPartyVInfo(byte[] value);

    /**
     * Marks all fields as unprotected.
     */
    public void setAllUnprotected();
}
