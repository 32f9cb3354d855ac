/*
 * Writes a spectrometer chain as JSON, driven by a caller that invokes these callbacks in order:
 * startSpectrometerChain, then for each spectrometer startSpectrometer, the field callbacks,
 * startUnitSpaces, unitSpace per space, endUnitSpaces and endSpectrometer, then
 * endSpectrometerChain and getResult. Output goes to a supplied JSONHandler, or, when none is
 * given, to an internal StringWriter behind an indenting JSONSerializer, and only that internal
 * case gives text from getResult. All callbacks share one exception flag: the first IOException
 * sets it, every later callback writes nothing, and with the internal writer the result becomes a
 * small object naming the exception.
 */
package internal.atlaslite.jcce.statistics.spectrometer;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.statistics.spectrometer.unitspaces.IUnitSpaceFormatter;
import internal.atlaslite.jcce.util.DateTimeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;

public class SpectrometerFormatterJson implements ISpectrometerFormatter
{
	private boolean m_bShowStartTimeMillis = true;
	private boolean m_bShowIds = true;
	private boolean m_bShowIntervalInfo = true;
	private boolean m_bShowUnitSpaceRange = true;
	private boolean m_bShowMeanMaxMin = true;
	private IUnitSpaceFormatter m_unitSpaceFormatter;
	/**
	 * Set by startSpectrometerChain and read again by endSpectrometerChain, so the wrapper array
	 * is opened and closed under the same count test.
	 */
	private int m_iSpectrometerCount;
	private String m_strSpectrometerChainTag;
	private String m_strSpectrometerTag;
	private JSONHandler m_handler;
	private StringWriter m_writer;
	/**
	 * Cached result; once it is non-null, getResult returns it unchanged. handleException may fill
	 * it early.
	 */
	private String m_strResult;
	/**
	 * Once true it stays true, because nothing in this class clears it.
	 */
	private boolean m_bExceptionState = false;
	public static final String SPECTROMETER_CHAIN_TAG_DEFAULT = "Spectrometer Chain";
	public static final String SPECTROMETER_TAG_DEFAULT = "Spectrometer";
	
	public SpectrometerFormatterJson(IUnitSpaceFormatter unitSpaceFormatter)
	{
		this(null, null, null, unitSpaceFormatter);
	}

	public SpectrometerFormatterJson(JSONHandler handler, IUnitSpaceFormatter unitSpaceFormatter)
	{
		this(handler, null, null, unitSpaceFormatter);
	}

	public SpectrometerFormatterJson(String strSpectrometerChainTag, String strSpectrometerTag,
			IUnitSpaceFormatter unitSpaceFormatter)
	{
		this(null, strSpectrometerChainTag, strSpectrometerTag, unitSpaceFormatter);
	}

	public SpectrometerFormatterJson(JSONHandler handler, String strSpectrometerChainTag,
			String strSpectrometerTag, IUnitSpaceFormatter unitSpaceFormatter)
	{
		m_unitSpaceFormatter = unitSpaceFormatter;
		m_strSpectrometerChainTag = strSpectrometerChainTag;
		m_strSpectrometerTag = strSpectrometerTag;
		
		// Tags that StringUtil.isDefined rejects, including null, fall back to the public
		// defaults.
		if (!StringUtil.isDefined(m_strSpectrometerChainTag))
		{
			m_strSpectrometerChainTag = SPECTROMETER_CHAIN_TAG_DEFAULT;
		}

		if (!StringUtil.isDefined(m_strSpectrometerTag))
		{
			m_strSpectrometerTag = SPECTROMETER_TAG_DEFAULT;
		}

		m_handler = handler;
		
		// The formatter owns a writer only in this branch; with a caller's handler m_writer stays
		// null.
		if (null == m_handler)
		{
			m_writer = new StringWriter(2048);
			m_handler = new JSONSerializer(m_writer);
			((JSONSerializer)m_handler).setIndent(true);
		}
	}

	/**
	 * Show the start time as a milliseconds value
	 */
	public void setShowStartTimeMillis(boolean bShow)
	{
		m_bShowStartTimeMillis = bShow;
	}

	/**
	 * Show the ids and indexes of the Spectrometers and UnitSpaces.
	 */
	public void setShowIds(boolean bShow)
	{
		m_bShowIds = bShow;
	}

	/**
	 * Show the unit space move interval info for each Spectrometer.
	 */
	public void setShowIntervalInfo(boolean bShow)
	{
		m_bShowIntervalInfo = bShow;
	}

	/**
	 * Show the UnitSpace start/end range. Not count.
	 */
	public void setShowUnitSpaceRange(boolean bShow)
	{
		m_bShowUnitSpaceRange = bShow;
	}

	/**
	 * Show the min/max/mean values for each spectrometer
	 */
	public void setShowMeanMaxMin(boolean bShow)
	{
		m_bShowMeanMaxMin = bShow;
	}

	@Override
	public void startSpectrometerChain(int iSpectrometerCount)
	{
		// Stored even when the count is 1 or less, because endSpectrometerChain repeats the same
		// test.
		m_iSpectrometerCount = iSpectrometerCount;
		
		// accomodate when only printing a single spectrometer
		if (1 < iSpectrometerCount)
		{
			// For example, a count of 3 gives an object whose chain-tag key holds an array of
			// three spectrometer objects, while a count of 1 leaves the single spectrometer object
			// at the top level.
			if (!m_bExceptionState)
			{
				try
				{
					m_handler.startObject();
					m_handler.name(m_strSpectrometerChainTag);
					m_handler.startArray();
				} catch (IOException ioe)
				{
					handleException(ioe);
				}
			}
		}
	}

	@Override
	public void startSpectrometer(int indx, long lStartTimeMillis)
	{
		if (!m_bExceptionState)
		{
			try
			{
				// Opens two objects, an unnamed one holding a key for the spectrometer tag and the
				// inner object under it. endSpectrometer closes both, so every field written in
				// between lands in the inner object.
				m_handler.startObject();
				m_handler.name(m_strSpectrometerTag);
				m_handler.startObject();
				
				if (m_bShowIds)
				{
					JSONUtils.value(m_handler, "Index", indx);
				}

				// A start time of 0 counts as unset, so both time fields are left out.
				if (0 != lStartTimeMillis)
				{
					if (m_bShowStartTimeMillis)
					{
						JSONUtils.value(m_handler, "Start Time Milliseconds", lStartTimeMillis);
					}
					
					JSONUtils.value(m_handler, "Start Time Display Name", DateTimeUtil.getTime(DateTimeUtil.DF_MDHMSM,
							lStartTimeMillis));
				}
			} catch (IOException ioe)
			{
				handleException(ioe);
			}
		}
	}

	@Override
	public void identifiers(String strSpectrometerDisplayName, String strSpectrometerId)
	{
		if (!m_bExceptionState)
		{
			try
			{
				if (m_bShowIds)
				{
					JSONUtils.value(m_handler, "Id", strSpectrometerId);
				}

				// The display name is always written, while the id depends on m_bShowIds.
				JSONUtils.value(m_handler, "Display Name", strSpectrometerDisplayName);
			} catch (IOException ioe)
			{
				handleException(ioe);
			}
		}
	}

	@Override
	public void interval(long lUnitSpaceMoveInterval, long lIntervalAge)
	{
		if (!m_bExceptionState)
		{
			try
			{
				if (m_bShowIntervalInfo)
				{
					JSONUtils.value(m_handler, "Unit Space Move Interval", lUnitSpaceMoveInterval);
					JSONUtils.value(m_handler, "Unit Space Move Interval Age", lIntervalAge);
				}
			} catch (IOException ioe)
			{
				handleException(ioe);
			}
		}
	}

	@Override
	public void count(long lCount)
	{
		if (!m_bExceptionState)
		{
			try
			{
				JSONUtils.value(m_handler, "Numeric Event Count", lCount);
			} catch (IOException ioe)
			{
				handleException(ioe);
			}
		}
	}

	@Override
	public void satistics(Spectrometer.BasicStatistics basicStatistics)
	{
		if (!m_bExceptionState)
		{
			try
			{
				if (m_bShowMeanMaxMin)
				{
					JSONUtils.value(m_handler, "Minimum", basicStatistics.getMinimum());
					JSONUtils.value(m_handler, "Maximum", basicStatistics.getMaximum());
					JSONUtils.value(m_handler, "Mean", basicStatistics.getMean());
				}
			} catch (IOException ioe)
			{
				handleException(ioe);
			}
		}
	}

	@Override
	public IUnitSpaceFormatter getUnitSpaceFormatter()
	{
		return m_unitSpaceFormatter;
	}

	@Override
	public void startUnitSpaces(int iTotalUnitSpaceCount, int iTotalAboveZeroCount)
	{
		if (!m_bExceptionState)
		{
			// if there are no unit spaces do not show anything, this saves some space
			if (0 < iTotalUnitSpaceCount)
			{
				try
				{
					m_handler.name("UnitSpaces");
					m_handler.startArray();
				} catch (IOException ioe)
				{
					handleException(ioe);
				}
			}
		}
	}

	@Override
	public void unitSpace(int iUnitSpaceID, long lRangeStart, long lRangeEnd, String strUnitSpaceDisplayName, long lSize)
	{
		if (!m_bExceptionState)
		{
			// only show when the count is above 0
			if (0 < lSize)
			{
				try
				{
					m_handler.startObject();
					
					if (m_bShowIds)
					{
						JSONUtils.value(m_handler, "Index", iUnitSpaceID);
					}
					
					JSONUtils.value(m_handler, "Name", strUnitSpaceDisplayName);
					
					if (m_bShowUnitSpaceRange)
					{
						JSONUtils.value(m_handler, "Start Range", lRangeStart);
						JSONUtils.value(m_handler, "End Range", lRangeEnd);
					}
					
					JSONUtils.value(m_handler, "Count", lSize);

					m_handler.endObject();
				} catch (IOException ioe)
				{
					handleException(ioe);
				}
			}
		}
	}

	@Override
	public void endUnitSpaces(int iUnitSpaceCount, int iUnitSpaceAboveZeroCount)
	{
		// only show when there are actual spaces otherwise it shows up as empty ary
		if (!m_bExceptionState && (0 < iUnitSpaceCount))
		{
			try
			{
				// The count passed here must equal the one passed to startUnitSpaces, or this
				// would close an array that was never opened, or leave one open.
				m_handler.endArray();
			} catch (IOException ioe)
			{
				handleException(ioe);
			}
		}
	}

	@Override
	public void endSpectrometer(int indx)
	{
		if (!m_bExceptionState)
		{
			try
			{
				// Two closes match the two opens in startSpectrometer.
				m_handler.endObject();
				m_handler.endObject();
			} catch (IOException ioe)
			{
				handleException(ioe);
			}
		}
	}

	@Override
	public void endSpectrometerChain()
	{
		// accomodate when only printing a single spectrometer
		if (1 < m_iSpectrometerCount)
		{
			if (!m_bExceptionState)
			{
				try
				{
					// Closes the array and the object that startSpectrometerChain opened under the
					// same count test.
					m_handler.endArray();
					m_handler.endObject();
				} catch (IOException ioe)
				{
					handleException(ioe);
				}
			}
		}
	}

	@Override
	public String getResult()
	{
		// Computed only once; later calls return the cached string.
		if (null == m_strResult)
		{
			if (null != m_writer)
			{
				m_writer.flush();
				m_strResult = m_writer.toString();

				try
				{
					// A failure to close is ignored, since the text has already been captured.
					m_writer.close();
				} catch (IOException ioe)
				{
				}
			} else
			{
				// With a caller-supplied handler the JSON went to that handler's own destination,
				// so there is no text here.
				m_strResult = "";
			}
		}
		
		return m_strResult;
	}
	
	private void handleException(Exception e)
	{
		// Set first so every later callback skips its writes, whether or not a writer exists.
		m_bExceptionState = true;

		// With a caller's handler only the flag is set, and whatever was already written stays as
		// it is.
		if(null != m_writer)
		{
			// replace the result with a small json object describing the exception
			m_writer.flush();
			
			try
			{
				m_writer.close();
			} catch(IOException ioe1)
			{
			}
	
			StringBuilder sb = new StringBuilder(512);
			sb.append("{\n");
			// For example, an IOException with message "x" yields a body of "IOException" : "x".
			sb.append("\"").append(e.getClass().getSimpleName()).append("\" : \"").append(e.getMessage()).append("\"\n");
			sb.append("}\n");
			
			// Because m_strResult is now non-null, getResult returns this object instead of the
			// partial JSON in the writer.
			m_strResult = sb.toString();
		}
	}
}
