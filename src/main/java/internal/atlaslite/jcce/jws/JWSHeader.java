package internal.atlaslite.jcce.jws;

import internal.atlaslite.jcce.jose.JOSEHeader;

/**
 * JSON Web Signature header.
 */
public interface JWSHeader extends JOSEHeader {
}
