/*
 * Contract for translating one attribute name into another name.
 */
package internal.atlaslite.jcce.expressions.select;

public interface AttrNameMapper {
    String map(String name);
}
