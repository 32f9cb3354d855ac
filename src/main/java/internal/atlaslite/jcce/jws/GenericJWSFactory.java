package internal.atlaslite.jcce.jws;

/**
 * JWS factory for generic JWS.
 */
public class GenericJWSFactory
                    extends AbstractJWSFactory<JWSHeader,GenericJWSignature,GenericJWS> {
  
  /** Default shared instance of the factory **/
  private static final GenericJWSFactory SINGLETON = new GenericJWSFactory(JWSHeaderFactoryImpl.getInstance(), true);
  
  /**
   * @return the default singleton.
   */
  public static GenericJWSFactory getInstance() {
    // Shared instance built with the shared header factory.
    return SINGLETON;
  }

  /**
   * @return a new factory.
   */
  public static GenericJWSFactory getNewInstance() {
    // A non-singleton factory also gets its own non-singleton header factory.
    return new GenericJWSFactory(false);
  }
  
  /**
   * Constructs the instance.
   * 
   * @param singleton is the factory a singleton instance.
   */
  private GenericJWSFactory(final boolean singleton) {
    this(JWSHeaderFactoryImpl.getNewInstance(), singleton);
  }
  
  /**
   * Constructs the instance.
   * 
   * @param hf header factory
   * @param singleton is the factory a singleton instance.
   */
  private GenericJWSFactory(final JWSHeaderFactoryImpl hf,
                            final boolean singleton) {
    super(hf, singleton);
  }
  
  @Override
  public GenericJWS newInstance() {
    return new GenericJWS(this);
  }

}
