/*
 * Renders any Number subclass, including BigInteger and BigDecimal, through its own toString;
 * other objects get a marker text.
 */
package internal.atlaslite.jcce.convenience.stringify;

public class StringifierNumber implements Stringifier {

    @Override
    public boolean handles(Object obj) {
        return (Number.class.isInstance(obj));
    }

    @Override
    public String stringify(Object obj) {
        return (obj instanceof Number ? "" + ((Number) obj).toString() : "[Not a Number]");
    }

}
