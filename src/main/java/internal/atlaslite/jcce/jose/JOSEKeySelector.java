/*
 * Keys are looked up by algorithm, optionally narrowed by key ID, thumbprint, certificate or
 * public key. Public and private keys share these five lookup forms. Symmetric keys can be looked
 * up only by algorithm or key ID.
 */
package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.net.HttpException;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.crypto.SecretKey;

/**
 * Supplies keys for JOSE processing. Each lookup takes an algorithm name, plus an optional hint
 * such as a key ID, a thumbprint, a certificate or a public key.
 */
public interface JOSEKeySelector {

  PublicKey getPublicKey(final String algorithm);

  PublicKey getPublicKey(final String algorithm, final String keyId);

  PublicKey getPublicKey(final String algorithm, final byte[] thumbprint);

  PublicKey getPublicKey(final String algorithm, final X509Certificate x509Certificate);

  PublicKey getPublicKey(final String algorithm, final PublicKey publicKey);

  PrivateKey getPrivateKey(final String algorithm);

  PrivateKey getPrivateKey(final String algorithm, final String keyId);

  PrivateKey getPrivateKey(final String algorithm, final byte[] thumbprint);

  PrivateKey getPrivateKey(final String algorithm, final X509Certificate x509Certificate);

  PrivateKey getPrivateKey(final String algorithm, final PublicKey publicKey);

  SecretKey getSymmetricKey(final String algorithm);

  SecretKey getSymmetricKey(final String algorithm, final String keyId);

  /**
   * Defaults to an empty list, so an implementation offers no passphrases unless it overrides
   * this.
   */
  default Iterable<? extends char[]> getPassphrases() { return Collections.emptyList(); };

  /**
   * Callers should check this before calling refreshKeys, because the default refreshKeys throws.
   */
  default boolean canRefreshKeys() {
    return false;
  }

  /**
   * Throws UnsupportedOperationException by default, even though only HttpException and
   * IOException are declared.
   */
  default boolean refreshKeys() throws HttpException, IOException {
    throw new UnsupportedOperationException(
        "This JOSEKeySelector implementation does not support refresh.");
  }
}
