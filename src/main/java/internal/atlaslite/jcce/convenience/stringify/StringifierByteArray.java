package internal.atlaslite.jcce.convenience.stringify;

import internal.atlaslite.jcce.util.HexUtil;

public class StringifierByteArray implements Stringifier {

    @Override
    public boolean handles(Object obj) {
        return (obj instanceof byte[]);
    }

    /**
     * There is more than one way this could go -- going to go with the "hex dump" approach for this.
     */
    @Override
    public String stringify(Object obj) {
        // Rendered as a hex dump by HexUtil with an argument of 16; non-arrays get a bracketed
        // marker.
        return (obj instanceof byte[] ? HexUtil.toFormattedHex((byte[]) obj, 16) : "[Not a byte[]]");
    }

}
