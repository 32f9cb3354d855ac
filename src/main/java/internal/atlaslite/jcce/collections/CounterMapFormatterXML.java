/*
 * Renders a CounterMap as XML, with a CounterMap root element holding one self-closing Counter
 * element for each entry. Each Counter carries name and value attributes, and the entries are
 * sorted first. The builder is created in startCounterMap, so that method must run before entry,
 * endCounterMap or getResult, and each run starts with fresh output.
 */
package internal.atlaslite.jcce.collections;

/**
 * A simple XML formatter for CounterMaps.
 *
 *
 */
public class CounterMapFormatterXML implements CounterMapFormatter {
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldSort() {
        return true;
    }

    private StringBuilder m_sb;

    private static final String ELEMENT_COUNTERMAP = "CounterMap";
    private static final String ELEMENT_COUNTER = "Counter";

    private static final String ATTR_NAME = "name";
    private static final String ATTR_VALUE = "value";

    /**
     * {@inheritDoc}
     */
    @Override
    public void startCounterMap() {
        // Creating a new builder here drops the output of any earlier run, so one formatter can be
        // used again.
        m_sb = new StringBuilder();
        m_sb.append("<").append(ELEMENT_COUNTERMAP).append(">").append("\n");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startEntries(int count) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void entry(String key, Long value) {
        // A null count is written as -1, the same as in the plain text formatter.
        final long usecount = null != value ? value : -1;
        m_sb.append("<").append(ELEMENT_COUNTER).append(" ");
        // The key is escaped because it is placed inside a double-quoted attribute. For example, a
        // key of a"b is written as name="a&quot;b".
        m_sb.append(ATTR_NAME).append("=\"").append(escapeAttribute(key)).append( "\" ");
        m_sb.append(ATTR_VALUE).append("=\"").append(usecount).append("\" ");
        m_sb.append("/>").append("\n");
    }

    /**
     * Escapes the characters that would break a double-quoted XML attribute value.
     *
     * @param text raw text, may be null
     *
     * @return escaped text, or null if text is null
     */
    private static String escapeAttribute(String text) {
        if (text == null) {
            // Returning null makes the StringBuilder append the text "null" for a null key.
            return null;
        }
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only &, <, > and " are replaced, and a single quote passes through because the
            // attribute value is in double quotes. The & case comes from the same pass, so
            // entities produced here are not escaped a second time.
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endEntries() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endCounterMap() {
        // Closes the root element opened in startCounterMap, so the output only forms a complete
        // document once this has been called.
        m_sb.append("</").append(ELEMENT_COUNTERMAP).append(">").append("\n");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getResult() {
        return m_sb.toString();
    }
}
