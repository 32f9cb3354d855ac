/*
 * Exception for this LDAP/JNDI code that can wrap a cause and adds that cause's text to toString.
 * hasRoot and getRoot are just other names for testing and reading getCause.
 */
package internal.atlaslite.jcce.ldap.jndi;

/**
 * Represent an Exception in this package.
 */
public class JNDIException extends Exception {
  public JNDIException(final String message) {
    super(message);
  }

  /**
   * Copies the cause's message as its own; t must be non-null, since its message is read.
   */
  public JNDIException(final Throwable t) {
    this(t.getMessage(), t);
  }

  public JNDIException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public boolean hasRoot() {
    return null != getCause();
  }

  public Throwable getRoot() {
    return getCause();
  }

  @Override
  public String toString() {
    if (null == getCause())
      return super.toString();

    // Appends the cause's toString after " Root Cause: " so that both show in one line.
    return super.toString() + " Root Cause: " + getCause().toString();
  }
}
