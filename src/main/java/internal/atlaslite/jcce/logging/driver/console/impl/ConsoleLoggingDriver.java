/*
 * Writes each log entry to standard output, shaped by the current configuration's output format
 * and field-name format. The whole entry is built in one buffer and printed with a single call, so
 * one entry's text is not split across several writes. fieldFormat and getCurrentConfiguration are
 * inherited from the shared logger base class.
 */
package internal.atlaslite.jcce.logging.driver.console.impl;

import internal.atlaslite.jcce.logging.DriverContext;
import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigLoggingDriver;
import internal.atlaslite.jcce.logging.driver.shared.impl.ShareableLoggerBaseEx;
import internal.atlaslite.jcce.util.StringUtil;

public class ConsoleLoggingDriver extends ShareableLoggerBaseEx<ConfigLoggingDriver>
    {public ConsoleLoggingDriver(ConfigLoggingDriver configLoggingDriver,DriverContext driverContext)
        {super(configLoggingDriver,driverContext);}

    @Override
    protected String getDestinationIdentifier()
        {return("Console");}

    @Override
    protected void output(LogEntry logEntry)
        {StringBuilder buf=new StringBuilder(256);
        switch(getCurrentConfiguration().getOutputFormatting().getOutputFormat())
            {case JSON:
            case READABLE:
            case PARSEABLE:
                {fieldFormat(buf,logEntry,getCurrentConfiguration().getFieldNameFormatting().getFieldNameFormat());
                // JSON, READABLE and PARSEABLE share this branch. The entry is padded with "\n"
                // until it ends in at least two line terminators, so entries are separated by a
                // blank line. For example, a buffer ending in one terminator gets one more.
                int terminators=StringUtil.terminatedByHowManyCrLf(buf);
                while(terminators<2)
                    {buf.append("\n");
                    ++terminators;}}
                break;
            case XML:
                {buf.append("<logEntry>\n");
                fieldFormat(buf,logEntry,getCurrentConfiguration().getFieldNameFormatting().getFieldNameFormat());
                buf.append("</logEntry>\n\n");}
                break;
            case RAW:
                {buf.append(logEntry.toString()).append("\n");}
                break;
            // Any other format leaves the buffer empty, so nothing is printed.
            default:break;}
        System.out.print(buf.toString());}}
