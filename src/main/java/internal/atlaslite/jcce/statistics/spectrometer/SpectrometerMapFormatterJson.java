/*
 * Writes a map of spectrometer chains as JSON through a JSONHandler, either one supplied by the
 * caller or an internal indented serializer over a StringWriter. Calls are expected in order:
 * startSpectrometerMap, then startSpectrometerChain and formatSpectrometerChain for each chain,
 * then endSpectrometerMap and getResult. Each chain is handed to a SpectrometerFormatterJson that
 * shares the same handler. After an IOException, all later output is skipped and, if the writer is
 * internal, the result becomes a small JSON object naming the exception.
 */
package internal.atlaslite.jcce.statistics.spectrometer;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.statistics.spectrometer.unitspaces.IUnitSpaceFormatter;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;

public class SpectrometerMapFormatterJson implements ISpectrometerMapFormatter
{
    private IUnitSpaceFormatter m_unitSpaceFormatter;
    private String m_strSpectrometerMapTagName;
    private String m_strSpectrometerChainTagName;
    private String m_strSpectrometerTagName;
    private int m_iSpectrometerChainCount;
    private String m_strSpectrometerChainDisplayName;
    private JSONHandler m_handler;
    private StringWriter m_writer;
    /**
     * Set only by handleException; once true, every later write to the handler is skipped.
     */
    private boolean m_bExceptionState = false;
    /**
     * Filled either by the first getResult call or by handleException, so an error object takes
     * the place of any partial output.
     */
    private String m_strResult;
    private static final String SPECTROMETER_MAP_TAG_DEFAULT = "Spectrometer Map";

    public SpectrometerMapFormatterJson(IUnitSpaceFormatter unitSpaceFormatter)
    {
        this(null, null, null, null, unitSpaceFormatter);
    }

    public SpectrometerMapFormatterJson(JSONHandler handler, IUnitSpaceFormatter unitSpaceFormatter)
    {
        this(handler, null, null, null, unitSpaceFormatter);
    }

    public SpectrometerMapFormatterJson(String strSpectrometerMapTagName, String strSpectrometerChainTagName, String strSpectrometerTagName, IUnitSpaceFormatter unitSpaceFormatter)
    {
        this(null, strSpectrometerMapTagName, strSpectrometerChainTagName, strSpectrometerTagName, unitSpaceFormatter);
    }

    /**
     * Null or undefined tag names fall back to defaults, and a null handler makes this instance
     * create and own its own writer.
     */
    public SpectrometerMapFormatterJson(JSONHandler handler, String strSpectrometerMapTagName, String strSpectrometerChainTagName, String strSpectrometerTagName, IUnitSpaceFormatter unitSpaceFormatter)
    {
        m_unitSpaceFormatter = unitSpaceFormatter;
        m_strSpectrometerMapTagName = strSpectrometerMapTagName;
        if (!StringUtil.isDefined(m_strSpectrometerMapTagName))
        {
            m_strSpectrometerMapTagName = SPECTROMETER_MAP_TAG_DEFAULT;
        }

        m_strSpectrometerChainTagName = strSpectrometerChainTagName;
        if (!StringUtil.isDefined(m_strSpectrometerChainTagName))
        {
            m_strSpectrometerChainTagName = "Spectrometer Chain";
        }

        m_strSpectrometerTagName = strSpectrometerTagName;
        if (!StringUtil.isDefined(m_strSpectrometerTagName))
        {
            m_strSpectrometerTagName = "Spectrometer";
        }

        m_handler = handler;
        if (null == m_handler)
        {
            // m_writer stays null when the caller supplies a handler, and getResult and
            // handleException use that to decide whether there is text to return.
            m_writer = new StringWriter(2048);
            m_handler = new JSONSerializer(m_writer);
            ((JSONSerializer)m_handler).setIndent(true);
        }
    }

    public void startSpectrometerMap(int iCount)
    {
        m_iSpectrometerChainCount = iCount;
        // With a count of 0 or 1 no wrapper is written, so a single chain appears exactly as
        // SpectrometerFormatterJson writes it; a count of 3 opens an object holding "Count" : 3
        // and an array under the map tag.
        if ( (!m_bExceptionState) && (1 < iCount) )
        {
            try
            {
                m_handler.startObject();
                JSONUtils.value(m_handler, "Count", Integer.valueOf(iCount));
                m_handler.name(m_strSpectrometerMapTagName);
                m_handler.startArray();
            }
            catch(IOException e)
            {
                handleException(e);
            }
        }
    }

    public void startSpectrometerChain(int iIndex, String strDisplayName)
    {
        m_strSpectrometerChainDisplayName = strDisplayName;
    }

    public void formatSpectrometerChain(Spectrometer spectrometer)
    {
        // When the chain tag equals the default text, the display name saved by
        // startSpectrometerChain is used as the tag instead.
        String strChainTagName = m_strSpectrometerChainTagName;
        if (m_strSpectrometerChainTagName.equals("Spectrometer Chain"))
        {
            strChainTagName = m_strSpectrometerChainDisplayName;
        }
        if (!m_bExceptionState)
        {
            spectrometer.format(new SpectrometerFormatterJson(m_handler, strChainTagName, m_strSpectrometerTagName, m_unitSpaceFormatter));
        }
    }

    public void endSpectrometerChain(int iSpectrometerChainNumber)
    {
        //do nothing...
    }

    public void endSpectrometerMap()
    {
        if (!m_bExceptionState)
        {
            try
            {
                // Uses the same count test as startSpectrometerMap, so the array and object are
                // closed only if they were opened.
                if (1 < m_iSpectrometerChainCount)
                {
                    m_handler.endArray();
                    m_handler.endObject();
                }
            }
            catch(IOException e)
            {
                handleException(e);
            }
        }
    }

    public String getResult()
    {
        // The string is built once and cached, so anything written after the first call is not
        // returned.
        if (null == m_strResult)
        {
            if (null != m_writer)
            {
                m_writer.flush();
                m_strResult = m_writer.toString();
                try { m_writer.close(); } catch(IOException e) { /* this should never happen */ }
            }
            else
            {
                m_strResult = "";
            }
        }
        return m_strResult;
    }

    /**
     * With an external handler only the flag is set and getResult returns an empty string;
     * otherwise the result becomes an object pairing the exception's simple class name with its
     * message.
     */
    private void handleException(Exception e)
    {
        m_bExceptionState = true;
        if (null != m_writer)
        {
            m_writer.flush();
            try { m_writer.close(); } catch(IOException e2) { /* this should never happen */ }
            StringBuilder strBld = new StringBuilder(512);
            strBld.append("{\n");
            strBld.append("\"").append(e.getClass().getSimpleName()).append("\" : \"").append(e.getMessage()).append("\"\n");
            strBld.append("}\n");
            m_strResult = strBld.toString();
        }
    }
}
