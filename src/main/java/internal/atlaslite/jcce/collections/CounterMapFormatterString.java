/*
 * Builds plain text from a CounterMap, writing one "key: value" line per counter, each with an
 * indent prefix. The keys are sorted first, and calls must follow the CounterMapFormatter order,
 * because the builder only exists after startCounterMap.
 */
package internal.atlaslite.jcce.collections;

import internal.atlaslite.jcce.util.StringUtil;

/**
 * Formats a CounterMap as a simple key: value output.
 *
 *
 */
public class CounterMapFormatterString implements CounterMapFormatter {
    /**
     * Passed to StringUtil.getSpaces to build the prefix placed before every entry line.
     */
    private int m_iIndent;

    public CounterMapFormatterString(final int iIndent) {
        m_iIndent = iIndent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldSort() {
        return true;
    }

    /**
     * Stays null until startCounterMap is called, so calling entry or getResult before that throws
     * NullPointerException.
     */
    StringBuilder m_sb;

    /**
     * {@inheritDoc}
     */
    @Override
    public void startCounterMap() {
        m_sb = new StringBuilder();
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
        // A null value is written as -1. For example, key "hits" with value 5 gives the prefix
        // followed by "hits: 5".
        m_sb.append(StringUtil.getSpaces(m_iIndent)).append(key).append(": ").append(null == value ? "-1" : "" + value).append("\n");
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
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getResult() {
        return m_sb.toString();
    }
}
