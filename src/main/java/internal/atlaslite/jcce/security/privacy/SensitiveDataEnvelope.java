package internal.atlaslite.jcce.security.privacy;

import internal.atlaslite.jcce.crypto.PasswordHolder;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * A sealed envelope for sensitive cryptographic data.  Typically this
 * would be used when the data goes in and out of a method, so that
 * data don't have to be extracted.  The data are then zeroed during the
 * close method.  This class does not copy the data; it always works from
 * the original array.<BR>
 * Usage:<BR>
    * <H1>Using a Try With Resources Block</H1><BR>
    * try(SensitiveDataEnvelope sd = new SensitiveDataEnvelope(aKey)) {
    <BR>
    * doStuff(sd.getData());
    <BR>
    * }<BR>
    * <H1>Using the old Fashioned Way:</H1><BR>
    * SensitiveDataEnvelope sd = new SensitiveDataEnvelope(aKey);<BR>
    * try { doStuff(sd.getData()); } finally { sd.close(); }<BR>
 */
public class SensitiveDataEnvelope implements AutoCloseable {

    private final byte[] m_data;

    /**
     * The caller's array is kept as is, not copied, so closing this envelope zeroes the caller's
     * array too.
     */
    public SensitiveDataEnvelope(byte[] data) {
        if(data == null) {
            throw new IllegalArgumentException(
                "Data may not be null.");
        }
        m_data = data;
    }

    public SensitiveDataEnvelope(CharSequence password) {
        if(password == null) {
            throw new IllegalArgumentException(
                "Password may not be null.");
        }
        // A new byte array is built from the characters; the caller's password object is not
        // cleared by close.
        m_data = StringUtil.toUTF8Bytes(password);
    }

    public SensitiveDataEnvelope(PasswordHolder phPassword) {
        // A holder with a null password is refused as well as a null holder.
        if(phPassword == null || phPassword.getPassword() == null) {
            throw new IllegalArgumentException(
                "Password may not be null.");
        }
        m_data = StringUtil.toUTF8Bytes(phPassword.getPassword());
    }

    /**
     * @return The raw sensitive data inside of the envelope.
     */
    public byte[] getData() { return m_data; }

    /**
     * When this method is called, the data are securely zeroed.  The array
     * should no longer be used.
     */
    @Override
    public void close() {
        // After this, getData still returns the same array, now cleared, so callers must not keep
        // reading it.
        ArrayUtil.secureClear(getData());
    }
}
