package internal.atlaslite.jcce.statistics.spectrometer;

import internal.atlaslite.jcce.statistics.spectrometer.unitspaces.IUnitSpaceFormatter;
import internal.atlaslite.jcce.util.DateTimeUtil;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * A basic implementation of the {@code ISpectrometerFormatter} interface that
 *  formats spectrometer data as a basic text string, similar to the {@code toString()}.
 * @see ISpectrometerFormatter
 * @see Spectrometer
 */
public class SpectrometerFormatterString implements ISpectrometerFormatter
{
    private StringBuilder m_sb;
    private int m_iInitialIndent;
    /**
     * This is the current indent in spaces. It grows by one after each spectrometer.
     */
    private int m_iIndent;
    private IUnitSpaceFormatter m_unitSpaceFormatter;
    /**
     * Creates a basic string formatter.
     * @param initialIndent the number of spaces to place at the beginning of every line.
     * @param unitSpaceFormatter the unitspace formatter that this component will use.
     */
    public SpectrometerFormatterString(
        int initialIndent,
        IUnitSpaceFormatter unitSpaceFormatter)
    {
        m_iInitialIndent=initialIndent;
        m_unitSpaceFormatter=unitSpaceFormatter;
    }
    
    /**
     * Starts a new text result and resets the indentation to the initial indent.
     */
    public void startSpectrometerChain(
        int spectrometerCount)
    {
        m_sb=new StringBuilder();
        // The indent is reset to the initial value so that a reused formatter does not keep
        // indenting across chains.
        m_iIndent=m_iInitialIndent;
    }
        
    /**
     * This methods will output basic spectrometer  information as a "start time" text line.
     */
    public void startSpectrometer(
        int spectrometerIdx,
        long startTimeMilliseconds)
    {
        // A start time of zero means none was given, so no Start Time line is written.
        if(0!=startTimeMilliseconds)
        {
            m_sb.append(StringUtil.getSpaces(m_iIndent));
            m_sb.append("Start Time: ");
            m_sb.append(DateTimeUtil.getTime(DateTimeUtil.DF_MDHMSM,startTimeMilliseconds));
            m_sb.append("\n");
        }
    }
            
    /**
     * This methods will output spectrometer  identifiers as "display name" and "id" 
     *  text lines.
     */
    public void identifiers(
        String strDisplayName,
        String strId)
    {
        // Id is written before Display Name, which is the reverse of the parameter order.
        m_sb.append(StringUtil.getSpaces(m_iIndent));
        m_sb.append("Id: ");
        m_sb.append(strId);
        m_sb.append("\n");
        m_sb.append(StringUtil.getSpaces(m_iIndent));
        m_sb.append("Display Name: ");
        m_sb.append(strDisplayName);
        m_sb.append("\n");
    }
            
    /**
     * This methods will output spectrometer interval information as a "interval" and
     *  "interval age" text lines.
     */
    public void interval(
        long millisecondInterval,
        long interval)
    {
        m_sb.append(StringUtil.getSpaces(m_iIndent));
        m_sb.append("Unit Space Move Interval: ");
        m_sb.append(millisecondInterval);
        m_sb.append("\n");
        m_sb.append(StringUtil.getSpaces(m_iIndent));
        m_sb.append("Unit Space Move Interval Age: ");
        m_sb.append(interval);
        m_sb.append("\n");
    }
        
    /**
     * This methods will output spectrometer count information as a "count" 
     *  text line.
     */
    public void count(
        long count)
    {
        m_sb.append(StringUtil.getSpaces(m_iIndent));
        m_sb.append("Numeric Event Count: ");
        m_sb.append(count);
        m_sb.append("\n");
    }
                
    /**
     * This methods will output spectrometer statistic information as "minimum",
     *  "maxinum", and "mean" text lines.
     */
    public void satistics(
        Spectrometer.BasicStatistics statistics)
    {
        m_sb.append(StringUtil.getSpaces(m_iIndent));
        m_sb.append("Minimum: ");
        m_sb.append(statistics.getMinimum());
        m_sb.append("\n");
        m_sb.append(StringUtil.getSpaces(m_iIndent));
        m_sb.append("Maxinum: ");
        m_sb.append(statistics.getMaximum());
        m_sb.append("\n");
        m_sb.append(StringUtil.getSpaces(m_iIndent));
        m_sb.append("Mean: ");
        m_sb.append(statistics.getMean());
        m_sb.append("\n");
    }
        
    /**
     * Gets the IUnitSpaceFormatter associated with this ISpectrometerFormatter.
     * @return the IUnitSpaceFormatter associated with this ISpectrometerFormatter.
     */
    public IUnitSpaceFormatter getUnitSpaceFormatter()
    {
        return m_unitSpaceFormatter;
    }
    
    /**
     * This methods will output a "Numeric Entry Ranges:" 
     *  text line. This methods only displays information if the <code>nUnitSpaceCount</code>
     *  is > 0.
     * @param nUnitSpaceCount the total number of unitspaces. If > 0 then
     *      information is displayed.
     * @param nCountSelected the number of unitspaces that are not empty. Currently not
     *  used by this implementation.
     */
    public void startUnitSpaces(
        int nUnitSpaceCount,
        int nCountSelected)
    {
        // The header is written only when there is at least one unit space. The per-space lines
        // follow at the same indent.
        if(0<nUnitSpaceCount)
        {
            m_sb.append(StringUtil.getSpaces(m_iIndent));
            m_sb.append("Numeric Entry Ranges:\n");
        }
    }

    /**
     * This methods will output unit space information as a name followed by
     *  the "count" text line. This methods only displays information if the <code>count</code>
     *  is > 0.
     * @param nUnitSpaceNth currently not used by this implementation.
     * @param nStartRange currently not used by this implementation.
     * @param nEndRange currently not used by this implementation.
     * @param strName the name of the unit spce.
     * @param count the number of items in the unit space. If > 0 then the information
     *      is display along with the unit space name.
     */
    public void unitSpace(
        int nUnitSpaceNth,
        long nStartRange,
        long nEndRange,
        String strName,
        long count)
    {
        // Empty unit spaces are skipped, so only ranges that received events are listed.
        if(0<count)
        {
            m_sb.append(StringUtil.getSpaces(m_iIndent));
            m_sb.append(strName);
            m_sb.append(": ");
            m_sb.append(count);
            m_sb.append("\n");
        }
    }
    
    /**
     * This methods will do nothing for the basic string implementation.
     * @param nUnitSpaceCount no action is taken by this implementation of this method.
     * @param nCountSelected no action is taken by this implementation of this method.
     */
    public void endUnitSpaces(
        int nUnitSpaceCount,
        int nCountSelected)
    {
        //No Operation for the Basic Formatter.
    }

    /**
     * This methods will increment the indentation for further 
     *  spectrometer level date.
     */
    public void endSpectrometer(
        int spectrometerIdx)
    {
        // Each later spectrometer is indented one more space than the one before. With an initial
        // indent of 2, the first spectrometer's lines start with 2 spaces and the second's with 3.
        m_iIndent++;
    }

    /**
     * This methods will do nothing for the basic string implementation.
     */
    public void endSpectrometerChain()
    {
        //No Operation for the Basic Formatter.
    }

    /**
     * Returns the text string created by this formatter.
     * @return the text string created by this formatter.
     */
    public String getResult()
    {
        // The result holds everything appended since startSpectrometerChain.
        return m_sb.toString();
    }
}
