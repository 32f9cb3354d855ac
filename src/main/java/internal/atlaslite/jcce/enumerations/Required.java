package internal.atlaslite.jcce.enumerations;

/**
 * Values to indicate whether a particular attribute or element is required
 * for a valid parent construct.
 *
 */
public enum Required
{

//  ==================
//  Enum Values
//  ==================

    /**
    *    Indicates that the field is required.
    */
    REQUIRED,

    /**
    *    Indicates that the field is optional.
    */
    OPTIONAL

}
