/*
 * Maps X-Frame-Options header text to enum constants and back for XML binding. fromValue matches
 * the first token of a header against each constant, fromXml delegates to it, and toXml writes the
 * header value.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;

public enum XFrameOption implements XMLEnum<XFrameOption> {

    INVALID("INVALID"),

    NONE("NONE"),

    DENY("DENY"),

    SAMEORIGIN("SAMEORIGIN"),

    /**
     * The header value uses a hyphen while the constant name uses an underscore; fromValue accepts
     * either spelling.
     */
    ALLOW_FROM("ALLOW-FROM");

    /** The header value. */
    private final String value;

    /**
     * Instantiates a new option.
     *
     * @param value the header value.
     */
    XFrameOption(final String value) {
        this.value = value;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Parses the first whitespace-separated token of a header value; returns {@link #INVALID}
     * if nothing matches.
     */
    public static XFrameOption fromValue(final String value) {
        // Stays INVALID when the input is not defined by StringUtil or matches no constant.
        XFrameOption retval = XFrameOption.INVALID;

        if (StringUtil.isDefined(value)) {
            final String[] tokens = value.split("[ \t]+");
            String parmed = value;

            // With more than one token, only the first counts, so "ALLOW-FROM origin" splits into
            // two tokens and is matched as "ALLOW-FROM".
            if ((tokens != null) && (tokens.length > 1)) {
                parmed = tokens[0];
            }

            // Compares against both the header value and the constant name, exact or ignoring case
            // as isIgnoreCase says, and the first match in declaration order wins.
            for (final XFrameOption option : XFrameOption.values()) {
                if (option.isIgnoreCase()) {
                    if (option.getValue().equalsIgnoreCase(parmed) || option.toString().equalsIgnoreCase(parmed)) {
                        retval = option;
                        break;
                    }
                } else {
                    if (option.getValue().equals(parmed) || option.toString().equals(parmed)) {
                        retval = option;
                        break;
                    }
                }
            }
        }

        return retval;
    }

    @Override
    public XFrameOption fromXml(final String xmlValue) {
        return XFrameOption.fromValue(xmlValue);
    }

    @Override
    public String toXml() {
        return this.value;
    }

    @Override
    public XFrameOption[] enumValues() {
        return XFrameOption.values();
    }
}
