package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasConstructionMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.CanAppend;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Encapsulates and provides controls for limiting the log entry data size.
 */
public class ControlledLogEntryByteSizeHelper implements HasBuildString, CanAppend
{
	/**
	 * XML attribute name to indicate the maximum log entry data size. The value must be an integer value; a negative
	 * value indicates no limit.
	 */
	public static final String MAX_LOGENTRY_DATA_SIZE_BYTES_ATTRIBUTE_XML_NAME = "maxLogEntryDataSize";

	/**
	 * Default maximum log entry data size, in bytes. (2*1024)
	 */
	public static final int MAX_LOG_ENTRY_DATA_SIZE_BYTES_DEFAULT = 2 * 1024;

	/**
	 * The minimum maximum log entry byte size, in bytes.
	 */
	public static final int MAX_LOG_ENTRY_DATA_SIZE_BYTES_MINIMUM = 480;

	/**
	 * Monitorable data log tag value for the maximum allowed log entry byte size
	 * named {@code  MONITORABLE_LOGDATATAG_MAX_ALLOWED_LOGENTRY_BYTESIZE}
	 * {@code  'MaximumLogEntryByteSize'}.
	 */
	public static final String MONITORABLE_LOGDATATAG_MAX_ALLOWED_LOGENTRY_BYTESIZE = "MaximumLogEntryByteSize";

	/**
	 * After any setter call this holds either a value of at least 480 or Integer.MAX_VALUE for
	 * unlimited.
	 */
	private int m_iMaxLogEntryDataSizeBytes;

	/**
	 * Constructs a new instance containing default values.
	 */
	public ControlledLogEntryByteSizeHelper()
	{
		// A default instance allows the 2048 bytes named as the default.
		setMaxLogEntryDataSizeBytes(MAX_LOG_ENTRY_DATA_SIZE_BYTES_DEFAULT);
	}

	/**
	 * Constructor. Initializes itself from the provided element's attributes.
	 * 
	 * @param cfgElement The XML dataformatconfiguration element.
	 */
	public ControlledLogEntryByteSizeHelper(Element cfgElement)
	{
		// Runs the clamping default first; the next call always replaces it.
		this();

        // The long value is cast to int, so a configured size larger than Integer.MAX_VALUE wraps
        // around before the setter sees it; a wrapped negative becomes unlimited.
        setMaxLogEntryDataSizeBytes((int) XMLUtil.getLongSuffixedAttributeNS
        (
            cfgElement,
            Namespace.NULL,
            MAX_LOGENTRY_DATA_SIZE_BYTES_ATTRIBUTE_XML_NAME,
            MAX_LOG_ENTRY_DATA_SIZE_BYTES_DEFAULT
        ));
	}

	/**
	 * Copy constructor.
	 * 
	 * @param other The instance from which to copy state into this.
	 */
	public ControlledLogEntryByteSizeHelper(ControlledLogEntryByteSizeHelper other)
	{
		// The source value is already clamped, so passing it through the setter again leaves it
		// unchanged.
		setMaxLogEntryDataSizeBytes(other.getMaxLogEntryDataSizeBytes());
	}

	// ---------- start accessors

	/**
	 * Retrieves the maximum log entry data byte size allowed.
	 * 
	 * @return The maximum log entry data byte size allowed.
	 */
	public int getMaxLogEntryDataSizeBytes()
	{
		return m_iMaxLogEntryDataSizeBytes;
	}

	/**
	 * Sets the maximum log entry data size in bytes.
	 * 
	 * @param maxLogEntryBytesSize The maximum size, negative for unlimited. Values below
	 * {@code ControlledLogEntryByteSizeHelper#MAX_LOG_ENTRY_DATA_SIZE_BYTES_MINIMUM} will be changed to that value.
	 */
	public void setMaxLogEntryDataSizeBytes(int maxLogEntryBytesSize)
	{
		// A negative value means unlimited and is stored as Integer.MAX_VALUE; for example, -1
		// becomes 2147483647.
		if (maxLogEntryBytesSize < 0)
		{
			m_iMaxLogEntryDataSizeBytes = Integer.MAX_VALUE;
		}
		else
		{
			// Values from 0 to 479 are raised to 480; 480 and above are kept as given.
			m_iMaxLogEntryDataSizeBytes = (maxLogEntryBytesSize >= MAX_LOG_ENTRY_DATA_SIZE_BYTES_MINIMUM)
				? maxLogEntryBytesSize : MAX_LOG_ENTRY_DATA_SIZE_BYTES_MINIMUM;
		}
	}

	/**
	 * Sets the maximum log entry data byte size from a string value.
	 * 
	 * @param maxLogEntryDataSizeBytes The string value representing the value to be set.
	 * @param constructionMessages The message container to which to add warning messages if any. Stores warnings
	 * indicating that if the string value was invalid, the default maximum log entry data size will be used.
	 */
	public void setMaxLogEntryDataSizeBytes(String maxLogEntryDataSizeBytes, HasConstructionMessages constructionMessages)
	{
		if (StringUtil.isDefined(maxLogEntryDataSizeBytes))
		{
			try
			{
				// The int setter clamps the value before the checks below read the field.
				setMaxLogEntryDataSizeBytes(Integer.parseInt(maxLogEntryDataSizeBytes));

				// After clamping, the field is never between 0 and 479 or negative, so neither
				// branch below can match and no message is added.
				if ((0 <= m_iMaxLogEntryDataSizeBytes) && (MAX_LOG_ENTRY_DATA_SIZE_BYTES_MINIMUM > m_iMaxLogEntryDataSizeBytes))
				{
					setMaxLogEntryDataSizeBytes(MAX_LOG_ENTRY_DATA_SIZE_BYTES_MINIMUM);

					constructionMessages.addConstructionWarning("The Maximum Log Entry Byte Size was too small: \""
						+ maxLogEntryDataSizeBytes + "\". Setting it to the samllest allowed maximum: \""
						+ getMaxLogEntryDataSizeBytes() + "\"");
				}
				else if (0 > m_iMaxLogEntryDataSizeBytes)
				{
					setMaxLogEntryDataSizeBytes(Integer.MAX_VALUE);

					constructionMessages
						.addConstructionInformation("The Maximum Log Entry Byte Size was negative indicating an unlimited byte size: \""
							+ maxLogEntryDataSizeBytes + "\". Setting it to the largest allowed integer value: \""
							+ getMaxLogEntryDataSizeBytes() + "\"");
				}
			}
			catch (Exception e)
			{
				// A value that cannot be parsed leaves the current size in place, and the message
				// reports that size.
				constructionMessages.addConstructionWarning("Unrecognized Maximum Log Entry Byte Size: \""
					+ maxLogEntryDataSizeBytes + "\". Default used: \"" + getMaxLogEntryDataSizeBytes() + "\"");
			}
		}
		else
		{
			// An empty or missing string resets the size to the 2048 default, with no message.
			setMaxLogEntryDataSizeBytes(MAX_LOG_ENTRY_DATA_SIZE_BYTES_DEFAULT);
		}
	}

	// ---------- end accessors

	/**
	 * A collection of ValidationItems describing the XML schema for the attributes used by instances of this class.
	 */
	// CHECKSTYLE:OFF
	private static final Collection< ? extends ValidationItem> VALIDATION_DEFINITIONS =
		CollectionUtil.<ValidationItem>finalCollection(new AttrDefString[]{new AttrDefString(
			MAX_LOGENTRY_DATA_SIZE_BYTES_ATTRIBUTE_XML_NAME, Required.OPTIONAL)});
	// CHECKSTYLE:ON

	/**
	 * Gets the collection of Validation items represented directly by this instance.
	 * 
	 * @param validationItems The collection of validation items to which the items for this instance are appended.
	 * @return The provided Collection.
	 */
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> validationItems)
	{
		if (validationItems != null)
		{
			validationItems.addAll(VALIDATION_DEFINITIONS);
		}

		return validationItems;
	}

	/**
	 * Appends the helper's attributes into the provided node as its child elements.
	 *
	 * @param node The node to which to append the helper's element.
	 * @return The element appended if any; else null.
	 */
	public Element append(Node node)
	{
		Element element = null;

		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
			element = (Element) node;

            // The default is passed along with the value; what is written when the value equals
            // that default is decided by XMLUtil.
            XMLUtil.setSuffixedAttributeNS
            (
                element,
                Namespace.NULL,
                MAX_LOGENTRY_DATA_SIZE_BYTES_ATTRIBUTE_XML_NAME,
                getMaxLogEntryDataSizeBytes(),
                MAX_LOG_ENTRY_DATA_SIZE_BYTES_DEFAULT
            );
		}

		return element;
	}

	/**
	 * Populate monitor data related to configured behavior controls managed by this class.
	 * 
	 * @param monitorableData The monitorable data.
	 */
	public void populateMonitorData(Map<String, Object> monitorableData)
	{
		// Stored as a string, so an unlimited size is reported as "2147483647".
		monitorableData.put(MONITORABLE_LOGDATATAG_MAX_ALLOWED_LOGENTRY_BYTESIZE, "" + getMaxLogEntryDataSizeBytes());
	}

	/**
	 * Override {@link Object#hashCode} to hash the values of
	 * {@code  ControlledLogEntryByteSizeHelper#getMaxLogEntryDataSizeBytes()}.
	 * {@see Object#hashCode}
	 */
	@Override
	public int hashCode()
	{
		return HashCodeUtil.hash(0, this.getMaxLogEntryDataSizeBytes());
	}

	/**
	 * Override {@link Object#equals} to compare the value of properties returned by
	 * {@code  ControlledLogEntryByteSizeHelper#getMaxLogEntryDataSizeBytes()} for both objects
	 * 
	 * @see Object#equals
	 */
	@Override
	public boolean equals(Object other)
	{
		boolean isEqual = (this == other);

		if (!isEqual && (other instanceof ControlledLogEntryByteSizeHelper))
		{
			ControlledLogEntryByteSizeHelper otherObj = (ControlledLogEntryByteSizeHelper) other;

			isEqual = (this.getMaxLogEntryDataSizeBytes() == otherObj.getMaxLogEntryDataSizeBytes());
		}

		return isEqual;
	}

	/**
	 * Appends a textual representation of this instance to the provided buffer and returns the appended buffer. This
	 * produces a multi-line textual representation of this instance.
	 *
	 * @param buffer The buffer to which to append.
	 * @param tabDepth The current tab depth.
	 * @return The StringBuilder to which to append the text and then pass on.
	 */
	@Override
	public StringBuilder buildString(StringBuilder buffer, int tabDepth)
	{
		// An unlimited size prints as Integer.MAX_VALUE, in whatever format toStringSize uses for
		// sizes.
		StringUtil.toStringSize(buffer, "Maximum log entry size", this.getMaxLogEntryDataSizeBytes(), tabDepth);
		return buffer;
	}

	/**
	 * Override {@link Object#toString} to return the result of
	 * {@code  ControlledLogEntryByteSizeHelper#buildString(StringBuilder, int)} on a
	 * newly constructed {@code  StringBuilder} with a tab depth of 0.
	 * 
	 * @return the result of
	 * {@code  ControlledLogEntryByteSizeHelper#buildString(StringBuilder, int)} on a
	 * newly constructed {@code  StringBuilder} with a tab depth of 0.
	 * {@see Object#toString}
	 */
	@Override
	public final String toString()
	{
		return buildString(new StringBuilder(), 0).toString();
	}

}
