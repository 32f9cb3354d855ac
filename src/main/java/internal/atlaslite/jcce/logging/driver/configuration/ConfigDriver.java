package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.logging.driver.HasPopulateMonitorData;

import java.util.logging.Level;

/**
 * Provides access to the configuration data kept during the lifespan of a driver.
 */
public interface ConfigDriver extends HasId, HasDisplayName, HasBuildString, HasPopulateMonitorData
{
    /**
     * Returns the receiver's (i.e., configured driver) log level.
     *
     * @return    a non-<code>null</code> Level
     */
    public Level getLevel();


    /**
     * Is the driver allowed to be shared with other drivers
     *
     * @return  <code>true</code> if it can be shared
     */
    public boolean isAllowSharing();


    /**
     * Compares a configuration with another in order to determine if both may be shared
     * between 2 driver instances.
     *
     * @param  cfgOther  a non-<code>null</code> configuration with which 'this' will be compared
     *
     * @return  <code>true</code> if the configurations are equal, <code>false</code> otherwise
     */
    public boolean configEquals(final ConfigDriver cfgOther);

} // end of interface ConfigDriver
