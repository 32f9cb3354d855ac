package internal.atlaslite.jcce.jws;

import internal.atlaslite.jcce.jose.JOSEHeaderFactory;

/**
 * Interface for JWS header factories.
 */
public interface JWSHeaderFactory<T extends JWSHeader>
                                              extends JOSEHeaderFactory<T> {
}
