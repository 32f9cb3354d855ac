package internal.atlaslite.jcce.delivery;

/**
 * Defines a method for obtaining its configuration
 */
public interface HasDeliveryConfiguration {

    /**
     * Returns the configuration by which this DeliveryFactory operates
     *
     * @return the configuration by which this DeliveryFactory operates
     */
    <T> DeliveryConfiguration getDeliveryConfiguration(ElementFactory<T> elementFactory);
}
