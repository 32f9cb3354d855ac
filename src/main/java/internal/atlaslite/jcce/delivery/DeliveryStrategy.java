package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * Defines the strategy for delivering an object that implements HasToOctetString to
 * the indicated destination.
 * 
 */
public enum DeliveryStrategy implements XMLEnum<DeliveryStrategy> {

  /** Immediate delivery of messages to the destination using a configured destination */
  IMMEDIATE("immediate"),
  
  /** Immediate delivery of messages in a best-attempt mode. If unable to send immediately (eg blocked socket), then will enqueue for later delivery. */
  IMMEDIATE_WITH_TRANSIENT_FALLBACK("immediateWithTransientFallback"),

  /** Immediate delivery of messages in a best-attempt mode. If unable to send immediately (eg blocked socket), then will enqueue for later delivery. */
  IMMEDIATE_WITH_PERSISTENT_FALLBACK("immediateWithPersistentFallback"),

  /** Enqueue messages in-memory and execute delivery from a background thread */
  TRANSIENT("transient"),
  
  /** Persist messages in a backing store and execute delivery from a background thread */
  PERSISTENT("persistent");
  
  
  /**
   * The value written to and read from XML, which is separate from the constant name. Changing it
   * breaks existing configuration files.
   */
  private final String m_xml;
  
  private DeliveryStrategy(String p_xmlValue) {
    m_xml = p_xmlValue;
  }
  
  /** {@inheritDoc} */
  @Override
  public DeliveryStrategy fromXml(String p_xml) {
    // The lookup goes through XMLEnumImpl and uses this constant's own set of values.
    return XMLEnumImpl.fromXml(p_xml, this);
  }
  
  /** {@inheritDoc} */
  @Override
  public String toXml() {
    return m_xml;
  }
  
  /** {@inheritDoc} */
  @Override
  public DeliveryStrategy[] enumValues() {
    return DeliveryStrategy.values(); 
  }
  
}
