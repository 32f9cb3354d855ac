package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.net.HttpException;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.crypto.SecretKey;

/**
 * Supplies keys for JOSE processing. Each lookup takes a context string, plus an optional hint
 * such as key JSON, a thumbprint, a certificate or a public key.
 */
public interface JOSEKeySelector {

  PublicKey getPublicKey(final String context);

  PublicKey getPublicKey(final String context, final String keyJson);

  PublicKey getPublicKey(final String context, final byte[] sha1Thumbprint);

  PublicKey getPublicKey(final String context, final X509Certificate x509Certificate);

  PublicKey getPublicKey(final String context, final PublicKey publicKey);

  PrivateKey getPrivateKey(final String context);

  PrivateKey getPrivateKey(final String context, final String keyJson);

  PrivateKey getPrivateKey(final String context, final byte[] sha1Thumbprint);

  PrivateKey getPrivateKey(final String context, final X509Certificate x509Certificate);

  PrivateKey getPrivateKey(final String context, final PublicKey publicKey);

  SecretKey getSymmetricKey(final String context);

  SecretKey getSymmetricKey(final String context, final String keyJson);

  /**
   * By default there are no passphrases.
   */
  default Iterable<? extends char[]> getPassphrases() { return Collections.emptyList(); };

  default boolean canRefreshKeys() {
    return false;
  }

  /**
   * Callers should check canRefreshKeys first, because the default throws.
   */
  default boolean refreshKeys() throws HttpException, IOException {
    throw new UnsupportedOperationException(
        "This JOSEKeySelector implementation does not support refresh.");
  }
}
