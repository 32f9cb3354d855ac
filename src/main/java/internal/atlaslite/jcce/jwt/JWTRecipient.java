/*
 * JWE recipient narrowed to encrypted-JWT headers, adding no members.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jwe.JWERecipient;

public interface JWTRecipient extends JWERecipient<EncryptedJWTHeader> {
}
