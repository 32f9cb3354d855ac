/*
 * Concrete JWE header that the header factory produces when newInstance is called.
 */
package internal.atlaslite.jcce.jwe;

class JWEHeaderImpl extends AbstractJWEHeader<JWEHeader, JWEHeaderFactoryImpl> implements JWEHeader {

    JWEHeaderImpl(JWEHeaderFactoryImpl factory) {
        super(factory);
    }
}
