/*
 * Returns a String unchanged; because it is registered last, the manager asks it first.
 */
package internal.atlaslite.jcce.convenience.stringify;

public class StringifierString implements Stringifier {

    @Override
    public boolean handles(Object obj) {
        return (obj instanceof String);
    }

    @Override
    public String stringify(Object obj) {
        return (obj instanceof String ? (String) obj : "[Not a String]");
    }

}
