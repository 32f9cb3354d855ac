package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.logging.driver.shared.impl.OutputFormat;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;

import java.util.Collection;

/**
 * Provides access to the configuration data kept during the lifespan of a logging driver.
 */
public interface ConfigLoggingDriver extends ConfigDriver
{

    /**
     * Returns the receiver's time format as a string to be parsed into a date format.
     *
     * @return    the time format
     */
    public String getTimeFormat();


    /**
     * Returns the field filter for the receiver or <code>null</code> if no field filter is defined for the receiver.
     *
     * @return  a non-<code>null</code> field filter or <code>null</code> if not defined
     */
    public FieldFilter getFieldFilter();


    /**
     * Returns the stack filter, if one is set, for the receiver.
     *
     * @return  a non-<code>null</code> stack filter or <code>null</code> if not defined
     */
    public StackFilter getStackFilter();


    /**
     * Returns the collection of field format IDs.
     *
     * @return  the collection of format IDs
     */
    public Collection<? extends String> getFieldFormatIds();


    /**
     * Returns the header/labeling format to use with log entries.
     *
     * @return  the desired format to use for header labels
     */
    public FieldNameFormat getFieldNameFormat();


    /**
     * Returns the output format used for serialization.
     *
     * @return  the output format
     */

    public OutputFormat getOutputFormat();


} // end of interface ConfigLoggingDriver
