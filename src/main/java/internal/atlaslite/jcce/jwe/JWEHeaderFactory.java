package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.jose.JOSEHeaderFactory;

/**
 * Interface for factory of JSON Web Encryption (JWE) headers.
 *
 * @param <T> the interface implemented by the header objects returned by this factory.
 *
 */
public interface JWEHeaderFactory<T extends JWEHeader> extends JOSEHeaderFactory<T>{

}
