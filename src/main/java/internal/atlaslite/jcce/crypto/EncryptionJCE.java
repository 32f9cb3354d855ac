/*
 * Plain encryption with the cipher initialized once using only the key; supplying an IV is
 * unsupported.
 */
package internal.atlaslite.jcce.crypto;

import java.security.Key;

import javax.crypto.Cipher;

class EncryptionJCE extends Encryption {

    EncryptionJCE(Key key, Cipher cipher) {
        super(key, cipher);
    }

}
