/*
 * Turns a char array into a String of exactly its characters, with no separators or brackets;
 * other objects get a marker.
 */
package internal.atlaslite.jcce.convenience.stringify;

public class StringifierCharArray implements Stringifier {

    @Override
    public boolean handles(Object obj) {
        return (obj instanceof char[]);
    }

    @Override
    public String stringify(Object obj) {
        return (obj instanceof char[] ? String.valueOf((char[]) obj) : "[Not a char[]]");
    }

}
