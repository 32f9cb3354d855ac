package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.logging.driver.configuration.ConfigLoggingDriver;
import internal.atlaslite.jcce.logging.driver.configuration.FieldFilter;
import internal.atlaslite.jcce.logging.driver.configuration.StackFilter;
import internal.atlaslite.jcce.logging.driver.shared.impl.OutputFormat;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;

import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;

/**
 * A caller's logging driver settings: the default field template, no filters, readable output.
 */
public class SimpleConfigLoggingDriver extends SimpleConfigDriver implements ConfigLoggingDriver
{
    /**
     * Creates the settings.
     *
     * @param id The id and display name.
     * @param level The level the driver logs at.
     */
    public SimpleConfigLoggingDriver(String id, Level level)
    {
        super(id, level);
    }

    @Override
    public String getTimeFormat()
    {
        // Null here and in both filters: these settings give no time format and no filters.
        return null;
    }

    @Override
    public FieldFilter getFieldFilter()
    {
        return null;
    }

    @Override
    public StackFilter getStackFilter()
    {
        return null;
    }

    @Override
    public Collection<? extends String> getFieldFormatIds()
    {
        // An empty list names no field templates, so the default field template applies.
        return Collections.emptyList();
    }

    @Override
    public FieldNameFormat getFieldNameFormat()
    {
        return FieldNameFormat.READABLE;
    }

    @Override
    public OutputFormat getOutputFormat()
    {
        // Readable output gives the plain text in which the console test looks for level names and
        // messages.
        return OutputFormat.READABLE;
    }
}
