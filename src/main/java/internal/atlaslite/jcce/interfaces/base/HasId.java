package internal.atlaslite.jcce.interfaces.base;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefOverride;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.util.Comparator;

/**
 * This interface represents a class that has an Id property.
 */
public interface HasId
{
    /**
     * The "id" attribute.
     */
    String ATTR_ID = "id";


    /**
     * A single attribute definition (required) representing an element that has an id.
     */
    AttrDefString ATTR_DEF_ID_REQUIRED = new AttrDefString(ATTR_ID, Namespace.NULL, Required.REQUIRED);

    /**
     * A sinlge attribute definition (optional) representing an element that has an id.
     */
    AttrDefString ATTR_DEF_ID_OPTIONAL = new AttrDefString(ATTR_ID, Namespace.NULL, Required.OPTIONAL);
    
    /**
     * The "id" override-definition that changes the Id to optional (used when XMI inheritance 
     * is being merged into DomElement definitions).
     */
    AttrDefOverride ATTR_DEF_OVERRIDE_ID_AS_OPTIONAL = new AttrDefOverride(ATTR_DEF_ID_OPTIONAL);

    
    /**
     * The natural id comparator.
     */
    Comparator<? super HasId> COMPARATOR = new Comparator<HasId>()
    {
        // Null elements are compared by a null id, so a null object and an object whose id is null
        // compare alike; the null ordering itself is left to StringUtil.compareReferences.
        public int compare(HasId o1, HasId o2)
        {
            // Ids are compared as they stand, with no case folding, so "A" and "a" are distinct
            // keys under this comparator.
            return StringUtil.compareReferences(o1!=null ? o1.getId() : null, o2!=null ? o2.getId() : null);
        }

    };


    /**
     * Returns the id (potentially null).
     *
     * @return The id potentially null).
     */
    String getId();
}
