package internal.atlaslite.jcce.logging.driver;

import java.util.Map;

//-------------------------------------------------------------------------------------------------
//  interface HasPopulateMonitorData
//-------------------------------------------------------------------------------------------------

/**
 * Provides access to the monitor data kept during the lifespan of a configuration
 */

public interface HasPopulateMonitorData
{
    /**
     * Adds the receiver's configuration entries to the caller's map; nothing is returned, so the
     * caller owns and supplies the map.
     */
    public void populateMonitorData(Map<String,Object> map);

} // End of public interface HasPopulateMonitorData
