package internal.atlaslite.jcce.interfaces.base;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;

/**
 * This interface represents a class that has an enabled property.
 *
 */
public interface HasIsEnabled
{
    /**
     * The "enabled" attribute.
     */
    String ATTR_ENABLED = "enabled";


    /**
     * The "enabled" boolean option definition (optional, default false).
     */
    AttrDefBoolean ATTR_DEF_ENABLED_DEFAULT_FALSE = new AttrDefBoolean(ATTR_ENABLED, Required.OPTIONAL).defaultValue(false);

    /**
     * The "enabled" boolean option definition (optional, default true).
     */
    AttrDefBoolean ATTR_DEF_ENABLED_DEFAULT_TRUE = new AttrDefBoolean(ATTR_ENABLED, Required.OPTIONAL).defaultValue(true);


    /**
     * Indicates if this object is in an "enabled" state.
     *
     * @return The enabled flag.
     */
    boolean isEnabled();
}
