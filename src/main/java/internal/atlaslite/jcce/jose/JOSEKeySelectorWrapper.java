/*
 * Base class that forwards each key, symmetric-key and passphrase lookup to a wrapped selector, so
 * a subclass overrides only the calls it wants to change. Every forwarding method reaches the
 * delegate through getDelegate rather than the field, so overriding getDelegate redirects all of
 * them at once. canRefreshKeys and refreshKeys are not forwarded, so the interface defaults apply
 * unless a subclass overrides them. The constructor stores the delegate without checking it.
 */
package internal.atlaslite.jcce.jose;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.crypto.SecretKey;

public abstract class JOSEKeySelectorWrapper implements JOSEKeySelector {

  private final JOSEKeySelector m_delegate;

  protected JOSEKeySelectorWrapper(final JOSEKeySelector delegate) {
    m_delegate = delegate;
  }

  /**
   * Single access point used by every forwarding method below.
   */
  protected JOSEKeySelector getDelegate() {
    return m_delegate;
  }

  @Override
  public PublicKey getPublicKey(final String algorithm) {
    return getDelegate().getPublicKey(algorithm);
  }

  @Override
  public PublicKey getPublicKey(final String algorithm, final String keyId) {
    return getDelegate().getPublicKey(algorithm, keyId);
  }

  @Override
  public PublicKey getPublicKey(final String algorithm, final byte[] thumbprint) {
    return getDelegate().getPublicKey(algorithm, thumbprint);
  }

  @Override
  public PublicKey getPublicKey(final String algorithm, final X509Certificate x509Certificate) {
    return getDelegate().getPublicKey(algorithm, x509Certificate);
  }

  @Override
  public PublicKey getPublicKey(final String algorithm, final PublicKey publicKey) {
    return getDelegate().getPublicKey(algorithm, publicKey);
  }

  @Override
  public PrivateKey getPrivateKey(final String algorithm) {
    return getDelegate().getPrivateKey(algorithm);
  }

  @Override
  public PrivateKey getPrivateKey(final String algorithm, final String keyId) {
    return getDelegate().getPrivateKey(algorithm, keyId);
  }

  @Override
  public PrivateKey getPrivateKey(final String algorithm, final byte[] thumbprint) {
    return getDelegate().getPrivateKey(algorithm, thumbprint);
  }

  @Override
  public PrivateKey getPrivateKey(final String algorithm, final X509Certificate x509Certificate) {
    return getDelegate().getPrivateKey(algorithm, x509Certificate);
  }

  @Override
  public PrivateKey getPrivateKey(final String algorithm, final PublicKey publicKey) {
    return getDelegate().getPrivateKey(algorithm, publicKey);
  }

  @Override
  public SecretKey getSymmetricKey(final String algorithm) {
    return getDelegate().getSymmetricKey(algorithm);
  }

  @Override
  public SecretKey getSymmetricKey(final String algorithm, final String keyId) {
    return getDelegate().getSymmetricKey(algorithm, keyId);
  }

  @Override
  public Iterable<? extends char[]> getPassphrases() {
    return getDelegate().getPassphrases();
  }
}
