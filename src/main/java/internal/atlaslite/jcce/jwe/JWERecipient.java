/*
 * Describes one JWE recipient: its header and how its content encryption key is wrapped, derived
 * and recovered. Key management is set through the setKeyManagement overloads, whose default forms
 * pass a null salt with count 0, or a null IV. deriveCEK and setCEK provide the content key, and
 * the getCEK overloads recover it from a key, a password, or an algorithm validator with a key
 * selector. Recipients read and write themselves as JSON.
 */
package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwk.JWKey;

import java.security.Key;

import javax.crypto.SecretKey;

public interface JWERecipient<H extends JWEHeader>
  extends HasToJson, HasFromJson
{
  H getHeader();

  void setKeyManagement(String algName, Key key)
    throws JWEKeyManagementException;

  void setKeyManagement(String algName, SecretKey secretKey, byte[] iv)
    throws JWEKeyManagementException;

  /**
   * Uses no salt input and a count of 0. The meaning of 0 is up to the implementation.
   */
  default void setKeyManagement(String algName, char[] password)
    throws JWEKeyManagementException
  {
    setKeyManagement(algName, password, null, 0);
  }

  void setKeyManagement(String algName, char[] password, byte[] saltInput, int count)
    throws JWEKeyManagementException;

  default void setKeyManagement(String algName, JWKey jwk)
    throws JWEKeyManagementException
  {
    // Passes a null IV.
    setKeyManagement(algName, jwk, null);
  }

  void setKeyManagement(String algName, JWKey jwk, byte[] iv)
    throws JWEKeyManagementException;

  SecretKey deriveCEK()
    throws JWEKeyManagementException;

  void setCEK(SecretKey cek);

  SecretKey getCEK(JOSEAlgValidator algValidator, JOSEKeySelector keySelector)
    throws JWValidationException, JWEKeyManagementException;

  SecretKey getCEK(Key key)
    throws JWValidationException, JWEKeyManagementException;

  SecretKey getCEK(char[] password)
    throws JWValidationException, JWEKeyManagementException;

  /**
   * Besides validation errors, this may throw IllegalStateException, which suits a call made
   * before the key has been set up.
   */
  String getEncodedCEK()
    throws JWValidationException, IllegalStateException;

  void setEncodedCEK(String cek);

  void validate()
    throws JWValidationException;

  void cleanup();
}
