/*
 * Converts file-wrap periods between their XML text, the internal int code and display labels, and
 * turns archive and size limits into readable labels. In the int code, -1 to -4 name month, week,
 * day and hour, and values of 0 or more are minutes. Parsing never fails: any unusable text
 * becomes the day code. Only static methods are declared; the class implements the constants
 * interface so it can use those names unqualified.
 */
package internal.atlaslite.jcce.logging.driver.javautil.configuration;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.DateTimeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Map;

public abstract class JavaUtilLoggingDriverUtil implements JavaUtilLoggingDriverConstants
    {private static final Map<? extends String,? extends Integer> XML_TO_FILEWRAP;

    /**
     * Case-ignoring lookup from the XML period names to their codes, so "Week" and "WEEK" both
     * give -2.
     */
    static
        {XML_TO_FILEWRAP=
            CollectionUtil.finalTreeMap(StringUtil.CASE_IGNORE_COMPARATOR,
                         CollectionUtil.newEntry(FILEWRAP_HOUR,Integer.valueOf(INT_FILEWRAP_HOUR)),
                         CollectionUtil.newEntry(FILEWRAP_DAY,Integer.valueOf(INT_FILEWRAP_DAY)),
                         CollectionUtil.newEntry(FILEWRAP_WEEK,Integer.valueOf(INT_FILEWRAP_WEEK)),
                         CollectionUtil.newEntry(FILEWRAP_MONTH,Integer.valueOf(INT_FILEWRAP_MONTH)));}

    /**
     * Text that fails StringUtil.isDefined, or is not a number, yields the day code -3. Numbers
     * are clamped: "-7" becomes -3, "3" becomes 5, and "90" stays 90 minutes. Values -4 to -1 pass
     * through as the named codes, so "-2" means week.
     */
    public static int wrapTimeFromXml(String logFileWrapPeriod)
        {int rv=INT_FILEWRAP_DAY;
        if(StringUtil.isDefined(logFileWrapPeriod))
            {Integer period=XML_TO_FILEWRAP.get(logFileWrapPeriod);
            if(period!=null)
                {rv=period.intValue();}
            else
                {try
                    {rv=Integer.parseInt(logFileWrapPeriod);
                    if(rv<=INT_FILEWRAP_MINUTE_LOWER_BOUNDRY)
                        {rv=INT_FILEWRAP_DAY;}
                    if(rv>=INT_FILEWRAP_MINUTE_UPPER_BOUNDRY&&rv<FILE_WRAP_MIN_ALLOWED)
                        {rv=FILE_WRAP_MIN_ALLOWED;}}
                catch(NumberFormatException nfe)
                    {rv=INT_FILEWRAP_DAY;}}}
        return(rv);}

    /**
     * The inverse of wrapTimeFromXml for stored codes, so 90 comes back as "90" and -2 as "week".
     */
    public static String wrapTimeToXml(int wrapTime)
        {String rv;
        switch(wrapTime){
            case INT_FILEWRAP_MONTH:rv=FILEWRAP_MONTH;break;
            case INT_FILEWRAP_WEEK:rv=FILEWRAP_WEEK;break;
            case INT_FILEWRAP_DAY:rv=FILEWRAP_DAY;break;
            case INT_FILEWRAP_HOUR:rv=FILEWRAP_HOUR;break;
            default:rv=Integer.toString(wrapTime);break;}
        return(rv);}

    public static String getLabeledWrapTime(int wrapTime)
        {String rv;
        switch(wrapTime){
            case INT_FILEWRAP_MONTH:rv=FILEWRAP_MONTH;break;
            case INT_FILEWRAP_WEEK:rv=FILEWRAP_WEEK;break;
            case INT_FILEWRAP_DAY:rv=FILEWRAP_DAY;break;
            case INT_FILEWRAP_HOUR:rv=FILEWRAP_HOUR;break;
            default:
                {StringBuilder buf=new StringBuilder();
                // Minutes are widened to long before multiplying by 60000, so large counts do not
                // overflow int; 90 gives 5,400,000 ms.
                DateTimeUtil.toTersePeriod(buf,(long)wrapTime*60000);
                rv=buf.toString();}
            break;}
        return(rv);}

    public static String getLabeledMaxArchiveFiles(int maxArchiveFiles)
        {String rv;
        // Any value at or below -1 is labeled unlimited, and 0 is labeled none.
        if(maxArchiveFiles<=MAX_ARCHIVE_FILES_ALLOWED_UNLIMITED)
            {rv="unlimited";}
        else if(maxArchiveFiles==MAX_ARCHIVE_FILES_ALLOWED_NONE)
            {rv="none";}
        else{rv=Integer.toString(maxArchiveFiles);}
        return(rv);}

    public static boolean isMaxArchiveFilesAllowedUnlimited(ConfigJavaUtilLoggingDriver config)
        {return(MAX_ARCHIVE_FILES_ALLOWED_UNLIMITED==config.getMaxArchiveFilesAllowed());}

    public static boolean isMaxArchiveFilesAllowedNone(ConfigJavaUtilLoggingDriver config)
        {return(MAX_ARCHIVE_FILES_ALLOWED_NONE==config.getMaxArchiveFilesAllowed());}

    /**
     * The value is printed as given with " mb" appended, so 50 gives "50 mb"; zero or a negative
     * value reads as unlimited.
     */
    public static String getLabeledMaxArchiveByteSize(long maxArchiveByteSize)
        {String rv;
        if(maxArchiveByteSize<=MAX_ARCHIVE_BYTE_SIZE_ALLOWED_UNLIMITED)
            {rv="unlimited";}
        else{rv=Long.toString(maxArchiveByteSize)+" mb";}
        return(rv);}

    public static String getLabeledMaxLogFileByteSize(long maxLogFileByteSize)
        {String rv;
        if(maxLogFileByteSize<=MAX_LOGFILE_BYTE_SIZE_ALLOWED_UNLIMITED)
            {rv="unlimited";}
        else{rv=Long.toString(maxLogFileByteSize)+" mb";}
        return(rv);}

    /**
     * This method and the next one both test for exactly 0, the unlimited sentinel.
     */
    public static boolean isMaxLogFileByteSizeAllowedUnlimited(ConfigJavaUtilLoggingDriver config)
        {return(MAX_LOGFILE_BYTE_SIZE_ALLOWED_UNLIMITED==config.getMaxLogFileByteSizeAllowed());}

    public static boolean isLogFileByteSizeAllowedUnlimited(ConfigJavaUtilLoggingDriver config)
        {return(MAX_LOGFILE_BYTE_SIZE_ALLOWED_UNLIMITED==config.getMaxLogFileByteSizeAllowed());}

    /**
     * Like wrapTimeToXml, but minute counts carry a " minutes" suffix, so 90 gives "90 minutes".
     */
    public static String toStringFileWrap(int periodValue)
        {String rv;
        if(periodValue==INT_FILEWRAP_MONTH)
            {rv=FILEWRAP_MONTH;}
        else if(periodValue==INT_FILEWRAP_WEEK)
            {rv=FILEWRAP_WEEK;}
        else if(periodValue==INT_FILEWRAP_DAY)
            {rv=FILEWRAP_DAY;}
        else if(periodValue==INT_FILEWRAP_HOUR)
            {rv=FILEWRAP_HOUR;}
        else{rv=periodValue+" minutes";}
        return(rv);}}
