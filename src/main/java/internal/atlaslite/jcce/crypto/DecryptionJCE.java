/*
 * Plain decryption: the base behavior, with the cipher initialized once using only the key.
 */
package internal.atlaslite.jcce.crypto;

import java.security.Key;

import javax.crypto.Cipher;

class DecryptionJCE extends Decryption {

    DecryptionJCE(Key key, Cipher cipher) {
        super(key, cipher);
    }

}
