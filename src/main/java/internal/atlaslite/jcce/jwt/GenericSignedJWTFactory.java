/*
 * Creates generic signed JWTs in two modes: a shared singleton, and fresh factories. Both reach
 * the three-argument constructor. There, a null header or claims factory is replaced by a shared
 * default when fromGetInstance is true, and by a new one otherwise.
 */
package internal.atlaslite.jcce.jwt;

public class GenericSignedJWTFactory extends AbstractSignedJWTFactory<SignedJWT<JWTClaims>,JWTClaims> {

    private static final GenericSignedJWTFactory SINGLETON = new GenericSignedJWTFactory(true);

    public static GenericSignedJWTFactory getInstance() {
        return SINGLETON;
    }

    public static GenericSignedJWTFactory getNewInstance() {
        return new GenericSignedJWTFactory(false);
    }

    /**
     * Package-private variant that keeps the given claims factory but still gets a new header
     * factory.
     */
    static GenericSignedJWTFactory getNewInstance(final GenericJWTClaimsFactory claimsFactory) {
        return new GenericSignedJWTFactory(null, claimsFactory, false);
    }

    @Override
    public SignedJWT<JWTClaims> newInstance() {
        return new GenericSignedJWT(this);
    }

    private GenericSignedJWTFactory(final boolean fromGetInstance) {
        this(null, null, fromGetInstance);
    }

    private GenericSignedJWTFactory(final SignedJWTHeaderFactory headerFactory, final GenericJWTClaimsFactory claimsFactory, final boolean fromGetInstance) {
        // Example: getNewInstance(claimsFactory) passes a null header factory and false, so the
        // header factory comes from SignedJWTHeaderFactory.getNewInstance() and the supplied
        // claims factory is kept as is.
        super(headerFactory != null ? headerFactory :
                        fromGetInstance ?
                                SignedJWTHeaderFactory.getInstance() :
                                SignedJWTHeaderFactory.getNewInstance(),
              claimsFactory != null ? claimsFactory :
                        fromGetInstance ?
                                GenericJWTClaimsFactory.getInstance() :
                                GenericJWTClaimsFactory.getNewInstance(),
              fromGetInstance);
    }
}
