/*
 * Concrete signed JWT over generic JWTClaims, whose package-private constructor takes its
 * GenericSignedJWTFactory.
 */
package internal.atlaslite.jcce.jwt;

class GenericSignedJWT extends AbstractSignedJWT<SignedJWT<JWTClaims>,JWTClaims,GenericSignedJWTFactory> {
    GenericSignedJWT(final GenericSignedJWTFactory factory) {
        super(factory);
    }
}
