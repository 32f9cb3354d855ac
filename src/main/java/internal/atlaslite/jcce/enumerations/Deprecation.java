package internal.atlaslite.jcce.enumerations;

/**
 * Values to indicate whether a particular construct has been deprecated.
 *
 */
public enum Deprecation
{

//  ==================
//  Enum Values
//  ==================

    DEPRECATED,
    /**
     * Has no XML mapping, unlike Cardinality and TernaryValue.
     */
    NOT_DEPRECATED

}
