package internal.atlaslite.jcce.jose;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.crypto.SecretKey;

/**
 * Base for selectors that change a few lookups and pass the rest to the delegate.
 */
public abstract class JOSEKeySelectorWrapper implements JOSEKeySelector {

  private final JOSEKeySelector m_delegate;

  /**
   * The delegate is not checked for null here.
   */
  protected JOSEKeySelectorWrapper(final JOSEKeySelector delegate) {
    m_delegate = delegate;
  }

  protected JOSEKeySelector getDelegate() {
    return m_delegate;
  }

  @Override
  public PublicKey getPublicKey(final String context) {
    return getDelegate().getPublicKey(context);
  }

  @Override
  public PublicKey getPublicKey(final String context, final String keyJson) {
    return getDelegate().getPublicKey(context, keyJson);
  }

  @Override
  public PublicKey getPublicKey(final String context, final byte[] sha1Thumbprint) {
    return getDelegate().getPublicKey(context, sha1Thumbprint);
  }

  @Override
  public PublicKey getPublicKey(final String context, final X509Certificate x509Certificate) {
    return getDelegate().getPublicKey(context, x509Certificate);
  }

  @Override
  public PublicKey getPublicKey(final String context, final PublicKey publicKey) {
    return getDelegate().getPublicKey(context, publicKey);
  }

  @Override
  public PrivateKey getPrivateKey(final String context) {
    return getDelegate().getPrivateKey(context);
  }

  @Override
  public PrivateKey getPrivateKey(final String context, final String keyJson) {
    return getDelegate().getPrivateKey(context, keyJson);
  }

  @Override
  public PrivateKey getPrivateKey(final String context, final byte[] sha1Thumbprint) {
    return getDelegate().getPrivateKey(context, sha1Thumbprint);
  }

  @Override
  public PrivateKey getPrivateKey(final String context, final X509Certificate x509Certificate) {
    return getDelegate().getPrivateKey(context, x509Certificate);
  }

  @Override
  public PrivateKey getPrivateKey(final String context, final PublicKey publicKey) {
    return getDelegate().getPrivateKey(context, publicKey);
  }

  @Override
  public SecretKey getSymmetricKey(final String context) {
    return getDelegate().getSymmetricKey(context);
  }

  @Override
  public SecretKey getSymmetricKey(final String context, final String keyJson) {
    return getDelegate().getSymmetricKey(context, keyJson);
  }

  /**
   * canRefreshKeys and refreshKeys are not forwarded, so a wrapper keeps the interface defaults
   * unless it overrides them.
   */
  @Override
  public Iterable<? extends char[]> getPassphrases() {
    return getDelegate().getPassphrases();
  }
}
