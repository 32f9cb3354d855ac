package internal.atlaslite.jcce.interfaces.base;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.ValidationItem;

/**
 * This interface represents a class that has a name Id property.
 *
 */
public interface HasNId
{
    /**
     * The invalid-nid value (value returned when there is no nId available).
     */
    int INVALID_NID = -1;

    /**
     * The "nId" (Name Id) attribute.
     */
    String ATTR_NID = "nId";


    /**
     * The attribute definition of a nullable "Name Id" (nId) attribute of an attribute entry.
     */
    ValidationItem ATTR_DEF_OPTIONAL_NID = new AttrDefInteger(ATTR_NID, Required.OPTIONAL, 0, 0x7F);

    /**
     * The attribute definition of a required "Name Id" (nId) attribute reference.
     */
    ValidationItem ATTR_DEF_REQUIRED_NID = new AttrDefInteger(ATTR_NID, Required.REQUIRED, 0, 0x7F);



    /**
     * Returns the nId (Name Id) value for this object.
     *
     * @return The nId value, or {@link #INVALID_NID} if there is no valid nId. Otherwise a nId from 0 to 127 inclusive is returned.
     */
    public int getNId();
}
