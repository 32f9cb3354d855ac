package internal.atlaslite.jcce.jws;

/**
 * Generic JWS signature implementation.
 */
public class GenericJWSignature extends AbstractJWSignature<JWSHeader> {

  /**
   * Constructs the instance.
   *
   * @param header the header.
   * @param owner The owning JWS.
   */
  public GenericJWSignature(final JWSHeader header,
                            final JWS<JWSHeader, ? extends JWSignature<JWSHeader>> owner) {
    // The two-argument constructor starts with no signature octets; they come from signing or
    // parsing.
    super(header, owner);
  }
}
