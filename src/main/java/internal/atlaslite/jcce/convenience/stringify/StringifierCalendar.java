/*
 * Renders a Calendar as its epoch milliseconds in decimal, so it matches what StringifierDate
 * gives for the same instant.
 */
package internal.atlaslite.jcce.convenience.stringify;

import java.util.Calendar;

public class StringifierCalendar implements Stringifier {

    @Override
    public boolean handles(Object obj) {
        return (obj instanceof Calendar);
    }

    @Override
    public String stringify(Object obj) {
        return (obj instanceof Calendar ? "" + ((Calendar) obj).getTimeInMillis() : "[Not a Calendar]");
    }

}
