package internal.atlaslite.jcce.interfaces.base;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.items.AttrDefOverride;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * This interface represents a class that has a display name property.
 */
public interface HasDisplayName
{
    /**
     * The "displayName" attribute.
     */
    String ATTR_DISPLAY_NAME = "displayName";


    /**
     * A single attribute definition (required) representing an element that has a display name.
     */
    AttrDefString ATTR_DEF_DISPLAYNAME_REQUIRED = new AttrDefString(ATTR_DISPLAY_NAME, Namespace.NULL, Required.REQUIRED);

    /**
     * A single attribute definition (optional) representing an element that has a display name.
     */
    AttrDefString ATTR_DEF_DISPLAYNAME_OPTIONAL = new AttrDefString(ATTR_DISPLAY_NAME, Namespace.NULL, Required.OPTIONAL);

    /**
     * The "displayName" override-definition that changes the displayName to optional (used when XMI inheritance
     * is being merged into DomElement defintions).
     */
    AttrDefOverride ATTR_DEF_OVERRIDE_DISPLAY_NAME_AS_OPTIONAL = new AttrDefOverride(ATTR_DEF_DISPLAYNAME_OPTIONAL);



    /**
     * Returns the display name of the element.
     *
     * @return The display name-- will not be null.
     */
    String getDisplayName();
}
