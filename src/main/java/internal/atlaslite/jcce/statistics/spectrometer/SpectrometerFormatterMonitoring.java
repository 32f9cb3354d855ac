/*
 * Turns the callbacks for a spectrometer chain into flat "tag=value" lines by filling placeholders
 * in three caller-supplied templates. startSpectrometerChain creates a fresh buffer and writes the
 * interval count line, and every later writing callback appends lines to that buffer, so it must
 * be called first. startSpectrometer records the index that is substituted into per-spectrometer
 * lines. startUnitSpaces resets a counter that numbers only the non-empty unit spaces. The end
 * callbacks write nothing, and getResult returns the accumulated text.
 */
package internal.atlaslite.jcce.statistics.spectrometer;

import internal.atlaslite.jcce.collections.DeuceSet;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.statistics.spectrometer.unitspaces.IUnitSpaceFormatter;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of the ISpectrometerFormatter interface that
 *  formats spectrometer data as key value lines, similiar to properties
 *  format.
 *  <p>
 *  The basic format is: 
 *  <code>Data_Point_Tag=Data_Point_Value</code> displaying one data point tag and value per line.
 */
public class SpectrometerFormatterMonitoring implements ISpectrometerFormatter
{
    /**
     * These tags become the left side of each output line. The unit-space name and value tags are
     * public, while the rest stay private.
     */
    private static final String DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_COUNT="IntervalCount";
    private static final String DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_DISPLAYNAME="IntervalDisplayName";
    private static final String DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_ID="IntervalId";
    private static final String DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_DURATION="Interval";
    private static final String DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_AGE="IntervalAge";
    private static final String DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_COUNT="NumericEventCount";
    private static final String DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_MIN="Min";
    private static final String DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_MAX="Max";
    private static final String DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_MEAN="Mean";
    private static final String DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_UNITSPACE_COUNT="UnitSpaceCount";
    public static final String DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_UNITSPACE_NAME="Name";
    public static final String DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_UNITSPACE_VALUE="Value";
    
    /**
     * Each help text is paired with its matching tag in getDataPointDescriptors.
     */
    public static final String HELP_NUMERICEVENTCHAIN_INTERVAL_COUNT=
        "The number of time intervals this Numeric Event Chain contains.";
    public static final String HELP_NUMERICEVENTCHAIN_INTERVAL_DISPLAYNAME=
        "The name of the Numeric Event interval.";
    public static final String HELP_NUMERICEVENTCHAIN_INTERVAL_ID=
        "The id of the Numeric Event interval.";
    public static final String HELP_NUMERICEVENTCHAIN_INTERVAL_DURATION=
        "The time period over which Numeric Event values will be collected " +
        "before rolling the Numeric Event values into a subordinate " +
        "Numeric Event interval. Units: milliseconds.";
    public static final String HELP_NUMERICEVENTCHAIN_INTERVAL_AGE=
        "The current penetration into the current time period. Units: milliseconds.";
    public static final String HELP_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_COUNT=
        "The total number of Numeric Events collected so far " +
        "during the current interval time period.";
    public static final String HELP_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_MIN=
        "The smallest Numeric Event value of all the Numeric Event values " +
        "collected so far during the current interval time period.";
    public static final String HELP_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_MAX=
        "The largest Numeric Event value of all the Numeric Event values " +
        "collected so far during the current interval time period.";
    public static final String HELP_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_MEAN=
        "The average of all of the Numeric Event values " +
        "collected so far during the current interval time period.";
    public static final String HELP_NUMERICEVENTCHAIN_INTERVAL_UNITSPACE_COUNT=
        "The number of unit spaces collected during the current time period. " +
        "A unit space represents a slice of the duration value space.";
    public static final String HELP_NUMERICEVENTCHAIN_INTERVAL_UNITSPACE_NAME=
        "The name of the unit space. A unit space name will indicate " +
        "the start and end duration times represented.";
    public static final String HELP_NUMERICEVENTCHAIN_INTERVAL_UNITSPACE_VALUE=
        "The number of Numeric Event values that fell within the bounds of this unit space.";
    
    /**
     * Placeholders are filled by substring replacement, so a template that leaves one out simply
     * omits that part of the line.
     */
    public static final String FORMAT_TAG_SPECTROMETER_NTH="${SpectrometerNthTag}";
    public static final String FORMAT_TAG_DATAPOINT_TAG="${DataPointTag}";
    public static final String FORMAT_TAG_DATAPOINT_VALUE="${DataPointValueTag}";
    public static final String FORMAT_TAG_UNITSPACE_NTH="${UnitSpaceNthTag}";
    public static final String FORMAT_TAG_LINEEND="${LineEndTag}";
    
    /**
     * Chain-level template; with a count of 3 and a newline line end it yields "IntervalCount=3"
     * followed by a newline.
     */
    public static final String FORMAT_STRING_BASIC=
        FORMAT_TAG_DATAPOINT_TAG+"="+FORMAT_TAG_DATAPOINT_VALUE+FORMAT_TAG_LINEEND;
    /**
     * Per-spectrometer template; a count of 17 for spectrometer 1 yields "NumericEventCount.1=17"
     * plus the line end.
     */
    public static final String SPECTROMETER_FORMAT_STRING_BASIC=
        FORMAT_TAG_DATAPOINT_TAG+"."+FORMAT_TAG_SPECTROMETER_NTH+"="+FORMAT_TAG_DATAPOINT_VALUE+FORMAT_TAG_LINEEND;
    /**
     * Unit-space template; the first non-empty unit space of spectrometer 1 yields
     * "Name.1.0=<display name>" and "Value.1.0=<count>".
     */
    public static final String UNITSPACES_FORMAT_STRING_BASIC=
        FORMAT_TAG_DATAPOINT_TAG+"."+FORMAT_TAG_SPECTROMETER_NTH+"."+FORMAT_TAG_UNITSPACE_NTH+
        "="+FORMAT_TAG_DATAPOINT_VALUE+FORMAT_TAG_LINEEND;
    /**
     * Null until startSpectrometerChain. Each chain start replaces it, discarding any earlier
     * text.
     */
    private StringBuilder m_sb;
    private String m_strFormatString;
    private String m_strFormatStringSpectrometer;
    private String m_strFormatStringUnitSpaces;
    /**
     * Substituted for the line-end placeholder; it is "\n" unless the media type is TEXT_HTML, in
     * which case it is "<br>".
     */
    private String m_strLineEnd;
    private IUnitSpaceFormatter m_unitSpaceFormatter;
    /**
     * Set by startSpectrometer and read by the spectrometer and unit-space assemblers; it keeps
     * its last value until the next startSpectrometer.
     */
    private int m_iCurrentSpectrometerIdx;
    /**
     * Counts the non-empty unit spaces written since startUnitSpaces, independent of the unitNth
     * the caller passes.
     */
    private int m_iCurrentUnitSpaceIdx;
    
    /**
     * The first template is used only for the chain-level count line, the second for spectrometer
     * lines and the third for unit-space lines.
     */
    public SpectrometerFormatterMonitoring(
        String strFormatString,
        String strFormatStringSpectrometer,
        String strFormatStringUnitSpaces,
        MediaType mediaType,
        IUnitSpaceFormatter unitSpaceFormatter)
    {
        m_strFormatString=strFormatString;
        m_strFormatStringSpectrometer=strFormatStringSpectrometer;
        m_strFormatStringUnitSpaces=strFormatStringUnitSpaces;
        m_unitSpaceFormatter=unitSpaceFormatter;
        // A null media type, or any type other than TEXT_HTML, keeps the newline.
        m_strLineEnd="\n";
        if(null!=mediaType)
        {
            if(mediaType==MediaType.TEXT_HTML)
            {
                m_strLineEnd="<br>";
            }
        }
    }
    /**
     * Numbers are turned into text by concatenation with an empty string, here and in the other
     * callbacks.
     */
    public void startSpectrometerChain(
        int spectrometerCount)
    {
        m_sb=new StringBuilder();
        assembleMonitorLine(m_sb,m_strFormatString,DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_COUNT,spectrometerCount+"");
    }
            
    /**
     * Only records the index; the start time is not written in this format.
     */
    public void startSpectrometer(
        int spectrometerNth,
        long startTimeMilliseconds)
    {
        m_iCurrentSpectrometerIdx=spectrometerNth;
    }
            
    /**
     * Writes the display name line before the id line, both tagged with the current spectrometer
     * index.
     */
    public void identifiers(
        String strDisplayName,
        String strId)
    {
        assembleSpectrometerMonitorLine(m_sb,
            m_strFormatStringSpectrometer,
            DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_DISPLAYNAME,
            strDisplayName);
        assembleSpectrometerMonitorLine(m_sb,
            m_strFormatStringSpectrometer,
            DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_ID,
            strId);
    }
            
    /**
     * The first argument is written under the Interval tag and the second under IntervalAge.
     */
    public void interval(
        long millisecondInterval,
        long interval)
    {
        assembleSpectrometerMonitorLine(m_sb,
            m_strFormatStringSpectrometer,
            DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_DURATION,
            millisecondInterval+"");
        assembleSpectrometerMonitorLine(m_sb,
            m_strFormatStringSpectrometer,
            DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_AGE,
            interval+"");
    }
        
    public void count(
        long count)
    {
        assembleSpectrometerMonitorLine(m_sb,
            m_strFormatStringSpectrometer,
            DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_COUNT,
            count+"");
    }
                
    /**
     * Writes minimum, maximum and mean in that order, each as its own spectrometer-level line.
     */
    public void satistics(
        Spectrometer.BasicStatistics statistics)
    {
        assembleSpectrometerMonitorLine(m_sb,
            m_strFormatStringSpectrometer,
            DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_MIN,
            statistics.getMinimum()+"");
        assembleSpectrometerMonitorLine(m_sb,
            m_strFormatStringSpectrometer,
            DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_MAX,
            statistics.getMaximum()+"");
        assembleSpectrometerMonitorLine(m_sb,
            m_strFormatStringSpectrometer,
            DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_MEAN,
            statistics.getMean()+"");
    }
        
    public IUnitSpaceFormatter getUnitSpaceFormatter()
    {
        return m_unitSpaceFormatter;
    }
    
    /**
     * Only the total count is written; unitSpacesSelected is not used. Resetting the counter
     * restarts unit-space numbering at 0 for each spectrometer.
     */
    public void startUnitSpaces(
        int unitSpaceCount,
        int unitSpacesSelected)
    {
        assembleSpectrometerMonitorLine(m_sb,
            m_strFormatStringSpectrometer,
            DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_UNITSPACE_COUNT,
            unitSpaceCount+"");
        m_iCurrentUnitSpaceIdx=0;
    }
    
    /**
     * The start and end bounds and unitNth are not written; the line index comes from the internal
     * counter.
     */
    public void unitSpace(
        int unitNth,
        long start,
        long end,
        String strDisplayName,
        long count)
    {
        // Zero or negative counts write nothing and do not advance the counter, so indices stay
        // dense: counts 0, 5, 0, 2 produce indices 0 and 1 for the second and fourth unit spaces.
        if(0<count)
        {
            assembleUnitSpaceMonitorLine(m_sb,
                m_strFormatStringUnitSpaces,
                DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_UNITSPACE_NAME,
                strDisplayName,
                m_iCurrentUnitSpaceIdx+"");
            assembleUnitSpaceMonitorLine(m_sb,
                m_strFormatStringUnitSpaces,
                DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_UNITSPACE_VALUE,
                count+"",
                m_iCurrentUnitSpaceIdx+"");
            // Incremented only after both lines, so a unit space's Name and Value lines share one
            // index.
            m_iCurrentUnitSpaceIdx++;
        }
    }
    
    /**
     * No closing text is needed, so the output is complete once the last unit space line is
     * appended.
     */
    public void endUnitSpaces(
        int unitSpaceCount,
        int unitSpacesSelected)
    {
        //Nothing to do for Monitor Display.
    }
    
    public void endSpectrometer(
        int spectrometerNth)
    {
        //Nothing to do for Monitor Display.
    }

    public void endSpectrometerChain()
    {
        //Nothing to do for Monitor Display.
    }

    /**
     * Depends on startSpectrometerChain having created the buffer. Repeated calls return the same
     * text until the next chain start.
     */
    public String getResult()
    {
        return m_sb.toString();
    }
    
    /**
     * Builds a new list on each call from the twelve tag and help-text pairs, in the same order in
     * which the callbacks emit them.
     */
    public static List<DeuceSet<String>> getDataPointDescriptors()
    {
        List<DeuceSet<String>> listDataPointDescriptions=new ArrayList<DeuceSet<String>>();
        listDataPointDescriptions.add(new DeuceSet<String>(DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_COUNT,HELP_NUMERICEVENTCHAIN_INTERVAL_COUNT));
        listDataPointDescriptions.add(new DeuceSet<String>(DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_DISPLAYNAME,HELP_NUMERICEVENTCHAIN_INTERVAL_DISPLAYNAME));
        listDataPointDescriptions.add(new DeuceSet<String>(DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_ID,HELP_NUMERICEVENTCHAIN_INTERVAL_ID));
        listDataPointDescriptions.add(new DeuceSet<String>(DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_DURATION,HELP_NUMERICEVENTCHAIN_INTERVAL_DURATION));
        listDataPointDescriptions.add(new DeuceSet<String>(DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_AGE,HELP_NUMERICEVENTCHAIN_INTERVAL_AGE));
        listDataPointDescriptions.add(new DeuceSet<String>(DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_COUNT,HELP_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_COUNT));
        listDataPointDescriptions.add(new DeuceSet<String>(DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_MIN,HELP_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_MIN));
        listDataPointDescriptions.add(new DeuceSet<String>(DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_MAX,HELP_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_MAX));
        listDataPointDescriptions.add(new DeuceSet<String>(DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_MEAN,HELP_NUMERICEVENTCHAIN_INTERVAL_NUMERICEVENT_MEAN));
        listDataPointDescriptions.add(new DeuceSet<String>(DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_UNITSPACE_COUNT,HELP_NUMERICEVENTCHAIN_INTERVAL_UNITSPACE_COUNT));
        listDataPointDescriptions.add(new DeuceSet<String>(DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_UNITSPACE_NAME,HELP_NUMERICEVENTCHAIN_INTERVAL_UNITSPACE_NAME));
        listDataPointDescriptions.add(new DeuceSet<String>(DATAPOINT_NUMERICEVENTCHAIN_INTERVAL_UNITSPACE_VALUE,HELP_NUMERICEVENTCHAIN_INTERVAL_UNITSPACE_VALUE));
        return listDataPointDescriptions;
    }
    
    /**
     * Fills only the tag, value and line-end placeholders. Spectrometer or unit-space placeholders
     * in a chain-level template are left as literal text.
     */
    private void assembleMonitorLine(
        StringBuilder sb,
        String formatString,
        String formatTagDataPointTag,
        String formatTagDataPointValue)
    {
        sb.append(
            StringUtil.replaceSubString(
                StringUtil.replaceSubString(
                StringUtil.replaceSubString(
                formatString,
                FORMAT_TAG_DATAPOINT_TAG,formatTagDataPointTag),
                FORMAT_TAG_DATAPOINT_VALUE,formatTagDataPointValue),
                FORMAT_TAG_LINEEND,m_strLineEnd));
    }
    
    /**
     * Same as assembleMonitorLine, but it also substitutes the spectrometer index from the field
     * set by startSpectrometer.
     */
    private void assembleSpectrometerMonitorLine(
        StringBuilder sb,
        String formatString,
        String formatTagDataPointTag,
        String formatTagDataPointValue)
    {
        sb.append(
            StringUtil.replaceSubString(
                StringUtil.replaceSubString(
                StringUtil.replaceSubString(
                StringUtil.replaceSubString(
                formatString,
                FORMAT_TAG_DATAPOINT_TAG,formatTagDataPointTag),
                FORMAT_TAG_DATAPOINT_VALUE,formatTagDataPointValue),
                FORMAT_TAG_SPECTROMETER_NTH,m_iCurrentSpectrometerIdx+""),
                FORMAT_TAG_LINEEND,m_strLineEnd));
    }
    
    /**
     * Unlike the other assemblers, the unit-space index arrives as a string argument, while the
     * spectrometer index still comes from the field.
     */
    public void assembleUnitSpaceMonitorLine(
        StringBuilder sb,
        String formatString,
        String formatTagDataPointTag,
        String formatTagDataPointValue,
        String formatTagUnitSpaceNth)
    {
        sb.append(
            StringUtil.replaceSubString(
                StringUtil.replaceSubString(
                StringUtil.replaceSubString(
                StringUtil.replaceSubString(
                StringUtil.replaceSubString(
                formatString,
                FORMAT_TAG_DATAPOINT_TAG,formatTagDataPointTag),
                FORMAT_TAG_DATAPOINT_VALUE,formatTagDataPointValue),
                FORMAT_TAG_SPECTROMETER_NTH,m_iCurrentSpectrometerIdx+""),
                FORMAT_TAG_UNITSPACE_NTH,formatTagUnitSpaceNth),
                FORMAT_TAG_LINEEND,m_strLineEnd));
    }

}
