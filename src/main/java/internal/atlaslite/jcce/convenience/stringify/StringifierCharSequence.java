/*
 * Renders any CharSequence, such as a StringBuilder or StringBuffer, through String.valueOf, which
 * calls its toString.
 */
package internal.atlaslite.jcce.convenience.stringify;

public class StringifierCharSequence implements Stringifier {

    @Override
    public boolean handles(Object obj) {
        return (obj instanceof CharSequence);
    }

    @Override
    public String stringify(Object obj) {
        return (obj instanceof CharSequence ? String.valueOf((CharSequence) obj) : "[Not a CharSequence]");
    }

}
