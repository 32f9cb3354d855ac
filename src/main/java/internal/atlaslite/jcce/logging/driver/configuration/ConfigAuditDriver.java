package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.delivery.HasDeliveryConfiguration;

/**
 * Provides access to the configuration data kept during the lifespan of an audit driver.
 */
public interface ConfigAuditDriver extends ConfigDriver, HasDeliveryConfiguration
{
    //all methods declared in above
}
