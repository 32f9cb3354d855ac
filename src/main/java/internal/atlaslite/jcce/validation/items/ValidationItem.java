package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;

/**
 * Defines an item that is used to validate XML.
 */
public interface ValidationItem
    extends HasBuildString
{
    // Intentionally blank.
}
