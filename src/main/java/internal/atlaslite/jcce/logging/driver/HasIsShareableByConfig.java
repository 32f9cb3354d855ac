package internal.atlaslite.jcce.logging.driver;

import internal.atlaslite.jcce.logging.driver.configuration.ConfigDriver;

/**
 * A driver that can indicate shareability to a driver configuration.
 */
public interface HasIsShareableByConfig
{
    /**
     * Determines if a driver configuration argument is shareable relative to this driver
     *
     * @param  cfgDriver  a non-<code>null</code> driver configuration argument proposed for sharing
     *
     * @return  <code>true</code> if shareable, <code>false</code> otherwise
     */
    public boolean isShareable(final ConfigDriver cfgDriver);


} // end of interface HasIsShareableByConfig
