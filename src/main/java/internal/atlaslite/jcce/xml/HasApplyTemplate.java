/*
 * Declares how an object takes in the settings of another template of its own type.
 */
package internal.atlaslite.jcce.xml;

public interface HasApplyTemplate<T>
{
    void applyTemplate( T template );
}
