/*
 * Accessors for the standard JOSE header parameters, plus tracking of which fields are protected.
 * Two accessor pairs cover each of "typ" and "cty", one as a raw string and one as a MediaType.
 * isProtected and setUnprotected work on single field names. isLogicalComponent defaults to false.
 */
package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jw.JWBody;
import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.net.MediaType;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Collection;

public interface JOSEHeader extends JOSEDefinitions, JWBody {

  default boolean isLogicalComponent() {
    return false;
  }

  boolean hasProtectedFields();

  boolean hasUnprotectedFields();

  String getProtectedEncoding() throws IOException;

  JSONHandler getHandler(final JSONHandler customHandler);

  String getAlgorithm();

  void setAlgorithm(String algorithm);

  String getJWKSetUrl();

  void setJWKSetUrl(String jwkSetUrl);

  JWKey getJWK();

  void setJWK(final JWKey jwk);

  String getKeyId();

  void setKeyId(String kid);

  String getX509Url();

  void setX509Url(String x509Url);

  Collection<? extends X509Certificate> getX509CertChain();

  void setX509CertChain(Collection<? extends X509Certificate> x5c);

  byte[] getX509SHA1Thumbprint();

  void setX509SHA1Thumbprint(byte[] x5t);

  byte[] getX509SHA256Thumbprint();

  void setX509SHA256Thumbprint(byte[] x5t);

  String getRawType();

  void setRawType(String type);

  MediaType getType();

  void setType(MediaType type);

  String getRawContentType();

  void setRawContentType(String contentType);

  MediaType getContentType();

  void setContentType(MediaType contentType);

  Collection<? extends String> getCritical();

  void setCritical(Collection<? extends String> critical);

  void addToCritical(String fieldName);

  boolean isProtected(String fieldName);

  void setUnprotected(String fieldName);
}
