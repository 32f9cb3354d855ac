package internal.atlaslite.jcce.jws;

/**
 * Factory for generic JWS headers.
 */
public class JWSHeaderFactoryImpl extends AbstractJWSHeaderFactory<JWSHeader> {

  /** Default shared instance of the factory **/
  private static final JWSHeaderFactoryImpl SINGLETON = new JWSHeaderFactoryImpl(true);
  
  /**
   * Constructor.
   * 
   * @param singleton is this factory a singleton instance.
   */
  private JWSHeaderFactoryImpl(final boolean singleton) {
    super(singleton);
  }
  
  /**
   * @return the default singleton.
   */
  public static JWSHeaderFactoryImpl getInstance() {
    return SINGLETON;
  }
  
  /**
   * @return a non-singleton factory.
   */
  public static JWSHeaderFactoryImpl getNewInstance() {
    // Each call returns a distinct, non-singleton factory.
    return new JWSHeaderFactoryImpl(false);
  }

  @Override
  public JWSHeader newInstance() {
    // Every header created here keeps a reference to this factory.
    return new JWSHeaderImpl(this);
  }

}
