package internal.atlaslite.jcce.crypto;

import internal.atlaslite.jcce.util.ArrayUtil;

import java.io.Closeable;

/**
 * Used internally to hold passwords, and to ensure they are cleansed afterwards
 */
public class PasswordHolder implements Closeable
{
    // The password
    private final char[]            m_password;
    
    /**
     * @param password the password
     */
    public PasswordHolder(char[] password) {
        // Init
        m_password = password;
    }
    
    /**
     * @return the password
     */
    public char[] getPassword() {
        // Returns the array it holds, not a copy, so close() clears the same array that callers
        // see.
        return m_password;
    }

    /**
     * Clears the password hold
     */
    @Override
    public void close() {
        // Clear password
        ArrayUtil.secureClear(getPassword());
    }
}
