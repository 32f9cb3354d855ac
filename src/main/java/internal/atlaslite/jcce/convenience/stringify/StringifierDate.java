/*
 * Renders a Date as its milliseconds since the epoch in decimal, not as a formatted date.
 */
package internal.atlaslite.jcce.convenience.stringify;

import java.util.Date;

public class StringifierDate implements Stringifier {

    @Override
    public boolean handles(Object obj) {
        return (obj instanceof Date);
    }

    @Override
    public String stringify(Object obj) {
        return (obj instanceof Date ? "" + ((Date) obj).getTime() : "[Not a Date]");
    }

}
