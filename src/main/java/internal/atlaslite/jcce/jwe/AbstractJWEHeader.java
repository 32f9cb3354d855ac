/*
 * Adds JWE fields to the generic JOSE header: typed getters and setters map each JWE field name
 * onto the inherited value store, with the ciphertext kept as a plain field outside it. A single
 * flag set by setAllUnprotected overrides the inherited protected and unprotected split, so every
 * protection query checks that flag before falling back to the base class. validate runs the base
 * checks first and then the JWE rules for 'alg', 'enc' and 'zip', so the protection state must be
 * settled before validate is called.
 */
package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.jose.AbstractJOSEHeader;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.jwa.JWADefinitions;
import internal.atlaslite.jcce.jwk.JWKey;

import java.util.Collection;
import java.util.Collections;

/**
 * Base class for objects representing the header of a JWE.
 *
 * @param <T> the interface implemented by the header.
 * @param <F> the type of the JWE header factory.
 *
 */
public abstract class AbstractJWEHeader<T extends JWEHeader,F extends AbstractJWEHeaderFactory<? extends T>> extends AbstractJOSEHeader<T, F> implements JWEHeader,JWADefinitions {

    /**
     * Held outside the named value store, so it never appears among the value names and is not
     * affected by setAllUnprotected.
     */
    private byte[]  m_cipherText;

    /**
     * Once set there is no way to clear it, so a header marked all-unprotected stays that way.
     */
    private boolean m_unprotected = false;

    protected AbstractJWEHeader(F factory) {
        super(factory);

        // No field is required at this level, so validation of a freshly made JWE header does not
        // fail for want of any field.
        setRequiredFieldNames(Collections.emptyList());
    }

    @Override
    public boolean isLogicalComponent() {
        return true;
    }

    /**
     * Returns true if all values are unprotected.
     */
    protected boolean isAllUnprotected() {
        return m_unprotected;
    }

    @Override
    public void setAllUnprotected() {
        m_unprotected = true;
    }

    @Override
    public boolean hasProtectedFields() {
        // When every field is unprotected this is false, even if the base class would report
        // protected fields.
        return !isAllUnprotected() && super.hasProtectedFields();
    }

    @Override
    public boolean hasUnprotectedFields() {
        // In all-unprotected mode the answer depends on whether any value exists: an empty header
        // gives false unless the base class reports unprotected fields of its own.
        return (isAllUnprotected() && !getValueNames().isEmpty()) || super.hasUnprotectedFields();
    }

    @Override
    protected Collection<? extends String> getUnprotectedFieldNames() {
        // In all-unprotected mode every value name counts as unprotected, whatever the base class
        // would list.
        return isAllUnprotected() ? getValueNames() : super.getUnprotectedFieldNames();
    }

    @Override
    public boolean isProtected(String fieldName) {
        return !isAllUnprotected() && super.isProtected(fieldName);
    }

    @Override
    public String getEncryptionAlgorithm() {
        return getStringValue(FIELD_ENCRYPTION_ALGORITHM);
    }

    @Override
    public void setEncryptionAlgorithm(String fieldValue) {
        setStringValue(FIELD_ENCRYPTION_ALGORITHM, fieldValue);
    }

    @Override
    public String getZipAlgorithm() {
        return getStringValue(FIELD_ZIP_ALGORITHM);
    }

    @Override
    public void setZipAlgorithm(String fieldValue) {
        setStringValue(FIELD_ZIP_ALGORITHM, fieldValue);
    }

    @Override
    public byte[] getInitializationVector() {
        return getByteArrayValue(FIELD_IV);
    }

    @Override
    public void setInitializationVector(byte[] fieldValue) {
        setByteArrayValue(FIELD_IV, fieldValue);
    }

    @Override
    public byte[] getTag() {
        return getByteArrayValue(FIELD_TAG);
    }

    @Override
    public void setTag(byte[] fieldValue) {
        setByteArrayValue(FIELD_TAG, fieldValue);
    }

    @Override
    public byte[] getCipherText() {
        return m_cipherText;
    }

    @Override
    public void setCipherText(byte[] cipherText) {
        m_cipherText = cipherText;
    }

    @Override
    public byte[] getPBES2SaltInput() {
        return getByteArrayValue("p2s");
    }

    @Override
    public void setPBES2SaltInput(byte[] saltInput) {
        setByteArrayValue("p2s", saltInput);
    }

    @Override
    public int getPBES2Count() {
        // Returns 0 when 'p2c' is absent, by way of the 0L default.
        return (int) getLongValue("p2c",0L);
    }

    @Override
    public void setPBES2Count(int count) {
        // Zero or a negative count removes 'p2c', so for example setPBES2Count(0) followed by
        // getPBES2Count() yields 0 from the default, not from a stored value.
        if (count > 0) {
            setLongValue("p2c", count);
        }
        else {
            clearValue("p2c");
        }
    }

    @Override
    public JWKey getEphemeralPublicKey() {
        return getJWKeyValue("epk");
    }

    @Override
    public void setEphemeralPublicKey(JWKey publicKey) {
        setJWKeyValue("epk", publicKey);
    }

    @Override
    public byte[] getAgreementPartyUInfo() {
        return getByteArrayValue("apu");
    }

    @Override
    public void setAgreementPartyUInfo(byte[] info) {
        setByteArrayValue("apu", info);
    }

    @Override
    public byte[] getAgreementPartyVInfo() {
        return getByteArrayValue("apv");
    }

    @Override
    public void setAgreementPartyVInfo(byte[] info) {
        setByteArrayValue("apv", info);
    }

    @Override
    public void validate() throws JWValidationException {
        super.validate();

        // A missing 'alg' passes; otherwise it must be "dir" or a key-wrapping or key-agreement
        // algorithm known to JWA, so a signing algorithm name, for example, is rejected.
        if (getAlgorithm() != null && !"dir".equals(getAlgorithm()) && !JWA.isKeyWrappingAlgorithm(getAlgorithm()) && !JWA.isKeyAgreementAlgorithm(getAlgorithm()))
            throw new JWInvalidFieldValueException("alg",getAlgorithm());

        if (getEncryptionAlgorithm() != null && !JWA.isContentEncryptionAlgorithm(getEncryptionAlgorithm()))
            throw new JWInvalidFieldValueException(FIELD_ENCRYPTION_ALGORITHM,getEncryptionAlgorithm());

        // Since isProtected is false for every field in all-unprotected mode, any header marked
        // that way that also holds 'zip' fails here.
        if (hasValue(FIELD_ZIP_ALGORITHM) && !isProtected(FIELD_ZIP_ALGORITHM))
            throw new JWValidationException("The 'zip' field must not appear in the unprotected header.");
    }
}
