/*
 * Identity mapper: map returns the given name unchanged; INSTANCE is a shared instance.
 */
package internal.atlaslite.jcce.expressions.select;

public class NullAttrNameMapper implements AttrNameMapper {
    public static final AttrNameMapper INSTANCE = new NullAttrNameMapper();

    public String map(final String name) {
        return name;
    }
}
