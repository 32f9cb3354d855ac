package internal.atlaslite.jcce.enumerations;

/**
 * Values to indicate whether a particular attribute or element is required
 * for a valid parent construct.
 *
 */
public enum Requirement
{

//  ==================
//  Enum Values
//  ==================

    /**
     *    Indicates that the evaluated value must be true.
     */
    MUST,

    /**
     *    Indicates that the evaluated value must be false.
     */
    MUST_NOT,

    /**
     *    Indicates that the evaluated value should be true, but need not be.
     */
    SHOULD,

    /**
     *    Indicates that the evaluated value should be false, but need not be.
     */
    SHOULD_NOT,

    /**
     * Indicates that the value is optional.
     */
    MAY

}
