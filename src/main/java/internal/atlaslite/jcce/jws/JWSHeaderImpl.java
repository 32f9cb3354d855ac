package internal.atlaslite.jcce.jws;

/**
 * Generic JWS signature header implementation.
 */
class JWSHeaderImpl extends AbstractJWSHeader<JWSHeader,JWSHeaderFactoryImpl>
                            implements JWSHeader {

  /**
   * Constructor for JOSE header.
   *
   * @param factory the factory that created the object.
   */
  JWSHeaderImpl(final JWSHeaderFactoryImpl factory) {
    // The header records the factory that created it.
    super(factory);
  }
}
