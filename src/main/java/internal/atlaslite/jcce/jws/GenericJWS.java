/*
 * Keeps the JWS payload as a byte array and counts every setRawPayload call in a change number
 * that starts at Integer.MIN_VALUE; signatures compare it with their own cached number to know
 * when their signing input must be rebuilt.
 */
package internal.atlaslite.jcce.jws;

/**
 * Generic JWS implementation.
 */
public class GenericJWS
    extends AbstractJWS<JWSHeader,GenericJWSignature,GenericJWS> {

  /* Payload */
  private byte[] m_payload;
  
  /* payload change number */
  private int m_payloadChangeNumber = Integer.MIN_VALUE;

  /**
   * Constructor - package private.
   */
  GenericJWS(final GenericJWSFactory f) {
    super(f);
  }

  @Override
  protected GenericJWSignature newSignature(final JWSHeader header) {
    return new GenericJWSignature(header, this);
  }

  @Override
  public byte[] getRawPayload() {
    return m_payload;
  }

  @Override
  public void setRawPayload(byte[] payloadData) {
    m_payload = payloadData;
    m_payloadChangeNumber++;
  }

  @Override
  public int getPayloadChangeNumber() {
    return m_payloadChangeNumber;
  }
}
