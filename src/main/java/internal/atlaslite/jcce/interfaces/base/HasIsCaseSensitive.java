package internal.atlaslite.jcce.interfaces.base;

import internal.atlaslite.jcce.validation.items.AttrDefBoolean;

/**
 * This interface represents a class that has a case sensitive property.
 *
 */
public interface HasIsCaseSensitive
{
    /**
     * The "case-sensitive" attribute.
     */
    String ATTR_CASE_SENSITIVE = "caseSensitive";

    /**
     * The "case-sensitive" boolean option definition (case sensitive default true).
     */
    AttrDefBoolean ATTR_DEF_CASE_SENSITIVE_DEFAULT_TRUE = new AttrDefBoolean(ATTR_CASE_SENSITIVE)
        .defaultValue(true)
        ;

    /**
     * The "case-sensitive" boolean option definition (case sensitive default false).
     */
    AttrDefBoolean ATTR_DEF_CASE_SENSITIVE_DEFAULT_FALSE = new AttrDefBoolean(ATTR_CASE_SENSITIVE)
        .defaultValue(false)
        ;


    /**
     * Indicates if this object is an object that is case-sensitive.
     *
     * @return The case-sensitive flag.
     */
    boolean isCaseSensitive();
}
