/*
 * Declares a single boolean emptiness query for implementing types.
 */
package internal.atlaslite.jcce.xml;

public interface HasIsEmpty
{
    boolean isEmpty();
}
