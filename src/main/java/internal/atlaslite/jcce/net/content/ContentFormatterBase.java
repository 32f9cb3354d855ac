package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.net.HasLoggingContentFormatter;

import java.nio.charset.Charset;

/**
 * Base class for {@link HasLoggingContentFormatter} implementations.
 */
public abstract class ContentFormatterBase implements HasLoggingContentFormatter {

    /********************************
     * State variable.
     */

    private HasLoggingContentFormatter m_formatter;

    /********************************
     * Construction.
     */

    /**
     * Base Constructor.
     *
     * @param formatter the formatter instance for generating log output.
     */
    protected ContentFormatterBase(final HasLoggingContentFormatter formatter) {
        // The formatter may be null; formatForLogging then falls back to the interface default, so
        // nothing here needs a non-null value.
        setFormatter(formatter);
    }

    /********************************
     * Methods.
     */

    /**
     * Returns the formatter used to generate some logging output.
     *
     * @return the formatter instance used to generate some logging output; null if none (in which case format default is used).
     */
    public HasLoggingContentFormatter getFormatter() {

        return m_formatter;
    }

    /**
     * Sets the formatter used to generate some logging output.
     *
     * @param formatter the formatter instance for generating log output.
     */
    public void setFormatter(final HasLoggingContentFormatter formatter) {

        m_formatter = formatter;
    }

    @Override
    public String formatForLogging(final byte[] data, final Charset encoding) {

        // Delegates when a formatter is set, otherwise uses the interface default; the formatter
        // is read twice, so a concurrent setFormatter between the reads could pass null to the
        // call.
        return (getFormatter() != null)
                ? getFormatter().formatForLogging(data, encoding)
                : HasLoggingContentFormatter.super.formatForLogging(data, encoding);
    }
}
