/*
 * Renders a Boolean as "true" or "false" for the stringify manager; any other object gets a marker
 * text.
 */
package internal.atlaslite.jcce.convenience.stringify;

public class StringifierBoolean implements Stringifier {

    @Override
    public boolean handles(Object obj) {
        return (obj instanceof Boolean);
    }

    @Override
    public String stringify(Object obj) {
        return (obj instanceof Boolean ? "" + ((Boolean) obj).toString() : "[Not a Boolean]");
    }

}
