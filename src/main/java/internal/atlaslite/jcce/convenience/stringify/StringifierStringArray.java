/*
 * Joins a String array with comma and space separators, returning an empty String for a
 * zero-length array without calling the join helper; other objects get a marker.
 */
package internal.atlaslite.jcce.convenience.stringify;

import internal.atlaslite.jcce.util.StringUtil;

public class StringifierStringArray implements Stringifier {

    @Override
    public boolean handles(Object obj) {
        return (obj instanceof String[]);
    }

    @Override
    public String stringify(Object obj) {
        if (obj instanceof String[]) {
            String[] as = (String[]) obj;
            if (0 == as.length)
                return "";
            return StringUtil.toSingleString(as, ", ");
        }
        return "[Not a String[]]";
    }

}
