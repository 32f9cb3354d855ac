package internal.atlaslite.jcce.interfaces.base;

import java.util.Properties;

/**
 * This interface represents a class that has security properties.
 *
 */
public interface HasSecurityProperties
{
    /**
     * Returns the security properties for this object.
     *
     * @return The security properties.
     */
    Properties getSecurityProperties();
}
