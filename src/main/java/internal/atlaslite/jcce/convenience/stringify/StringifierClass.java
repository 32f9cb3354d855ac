/*
 * Renders a Class object as its getName result, so a nested class appears as Outer$Inner.
 */
package internal.atlaslite.jcce.convenience.stringify;

public class StringifierClass implements Stringifier {

    @Override
    public boolean handles(Object obj) {
        return (obj instanceof Class<?>);
    }

    @Override
    public String stringify(Object obj) {
        return (obj instanceof Class ? ((Class<?>) obj).getName() : "[Not a Class]");
    }

}
