/*
 * Declares a single method that yields a template of type T from the implementing object.
 */
package internal.atlaslite.jcce.xml;

public interface HasCloneTemplate<T>
{
    T cloneTemplate();
}
