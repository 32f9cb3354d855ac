package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.CanAppend;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helper for the destination file path and file name configuration settings.
 */
public class DestinationFileHelper implements HasBuildString, CanAppend, HasValidation
{
	///////////////////////////////////////////////////////////////
	// Constants for XML attribute names
	///////////////////////////////////////////////////////////////

	private static final String	ATTR_PATH		= "filePath";
	/**
	 * Both attributes are optional strings; either one may be null after construction.
	 */
	private static final String	ATTR_FILENAME	= "fileName";

	///////////////////////////////////////////////////////////////
	// Constants for publishing monitorable data
	///////////////////////////////////////////////////////////////

	/**
	 * Monitorable data key name for destination file path named 'DriverSpecific:DestinationFilePath'.
	 */
	public static final String MD_KEY_DESTINATION_FILE_PATH = "DriverSpecific:DestinationFilePath";

	/**
	 * Monitorable data key name for the destination filename named 'DriverSpecific:DestinationFileName'.
	 */
	public static final String MD_KEY_DESTINATION_FILENAME	= "DriverSpecific:DestinationFileName";

	///////////////////////////////////////////////////////////////
	// Instance state member variables
	///////////////////////////////////////////////////////////////

	private String	m_path;
	/**
	 * May carry its own parent directory, which validate checks against m_path.
	 */
	private String	m_filename;

	/**
	 * Constructs a new instance containing default values.
	 */
	public DestinationFileHelper()
	{
	}

	/**
	 * Copy constructor.
	 * 
	 * @param other The instance from which to copy state into this.
	 */
	public DestinationFileHelper(DestinationFileHelper other)
	{
		setDestinationFilePath(other.getDestinationFilePath());
		setDestinationFileName(other.getDestinationFileName());
	}

	/**
	 * Constructor. Initializes itself from the provided element's attributes.
	 *
	 * @param cfgElement The XML outputlogfile element.
	 */
	public DestinationFileHelper(Element cfgElement)
	{
		// No normalisation is done here; a conflict between path and file name is found only when
		// validate runs.
		setDestinationFilePath(XMLUtil.getAttributeNS(cfgElement, Namespace.NULL, ATTR_PATH));
		setDestinationFileName(XMLUtil.getAttributeNS(cfgElement, Namespace.NULL, ATTR_FILENAME));
	}

	// ---------- start accessors

	/**
	 * @return the destination file path.
	 */
	public String getDestinationFilePath()
	{
		return m_path;
	}

	/**
	 * Sets the destination file path to be set.
	 * 
	 * @param destinationFilePath The path.
	 */
	public void setDestinationFilePath(String destinationFilePath)
	{
		m_path = destinationFilePath;
	}

	/**
	 * @return the destination file name.
	 */
	public String getDestinationFileName()
	{
		return m_filename;
	}

	/**
	 * Sets the destination file name.
	 * 
	 * @param destinationFileName The file name to be set.
	 */
	public void setDestinationFileName(String destinationFileName)
	{
		m_filename = destinationFileName;
	}

	// ---------- end accessors

	// CHECKSTYLE:OFF
	/**
	 * The collection of XML schema definitions for the helper class, converted to a private final static constant.
	 */
	private static final Collection< ? extends ValidationItem> VALIDATION_DEFINITIONS =
		CollectionUtil.<ValidationItem>finalCollection(new AttrDefString[]{new AttrDefString(ATTR_PATH),
			new AttrDefString(ATTR_FILENAME)});
	// CHECKSTYLE:ON

	/**
	 * Returns this instance's attribute definitions.
	 *
	 * @param validationItems The collection to which to add the items owned by the instance. If null nothing is added.
	 * @return The provided Collection.
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> validationItems)
	{
		if (validationItems != null)
		{
			validationItems.addAll(VALIDATION_DEFINITIONS);
		}

		return validationItems;
	}

	/**
	 * This is a problem only when both are given: a file name that already has a parent directory,
	 * together with a defined path property.
	 */
	@Override
	public void validate(ValidationMessages validationResults)
	{
		// java.io.File.getParentFile is non-null only when the name contains a separator, so a
		// name like "dir/app.log" counts as carrying a path and "app.log" does not.
		if (StringUtil.isDefined(this.getDestinationFileName()) && (new File(this.getDestinationFileName())).getParentFile() != null)
		{
			if (StringUtil.isDefined(this.getDestinationFilePath()))
			{
				// In mitigation mode the path property is dropped so the file name wins, and the
				// warning replaces the error.
				if (validationResults.isMitigateErrors())
				{
					validationResults
						.addWarning("Path is specified in both filename and via the path property. Path property will be ignored.");

					// Clear the path and all will work
					this.setDestinationFilePath(null);
				}
				else
				{
					validationResults.addError("Path is specified in both filename and via the path property.");
				}
			}
		}
	}

	/**
	 * The simple class name is used, so subclasses report under their own name.
	 */
	@Override
	public String getValidationName()
	{
		return getClass().getSimpleName();
	}

	///////////////////////////////////////////////////////////////
	// Public methods
	///////////////////////////////////////////////////////////////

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

			// Both attributes are passed on even when null; how a null value is written is decided
			// by XMLUtil.
			XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_PATH, getDestinationFilePath());
			XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_FILENAME, getDestinationFileName());
		}

		return element;
	}

	/**
	 * Populate logger monitorable data with the destination file information.
	 *
	 * @param monitorableData The monitorable data to populate.
	 */
	public void populateMonitorData(Map<String, Object> monitorableData)
	{
		// Null values are put into the map as they stand, so the map must accept null values.
		monitorableData.put(MD_KEY_DESTINATION_FILE_PATH, getDestinationFilePath());
		monitorableData.put(MD_KEY_DESTINATION_FILENAME, getDestinationFileName());
	}

	/**
	 * Override {@link Object#hashCode} to hash the values of {@code  DestinationFileHelper#getDestinationFilePath()} and
	 * {@code  DestinationFileHelper#getDestinationFileName()}.
	 * {@see Object#hashCode}
	 */
	@Override
	public int hashCode()
	{
		return HashCodeUtil.hash(HashCodeUtil.hash(0, this.getDestinationFilePath()), this.getDestinationFileName());
	}

	/**
	 * Override {@link Object#equals} to compare the value of properties returned by
	 * {@code  DestinationFileHelper#getDestinationFilePath()},
	 * {@code  DestinationFileHelper#getDestinationFileName()} for both objects
	 * 
	 * @see Object#equals
	 */
	@Override
	public boolean equals(Object other)
	{
		boolean isEqual = (this == other);

		if (!isEqual && (other instanceof DestinationFileHelper))
		{
			DestinationFileHelper otherObj = (DestinationFileHelper) other;

			// areReferencesEqual also covers null, so two helpers with all fields null are equal.
			isEqual = StringUtil.areReferencesEqual(this.getDestinationFilePath(), otherObj.getDestinationFilePath())
				&& StringUtil.areReferencesEqual(this.getDestinationFileName(), otherObj.getDestinationFileName());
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
		StringUtil.toString(buffer, "Destination file path", this.getDestinationFilePath(), tabDepth);
		StringUtil.toString(buffer, "Destination filename", this.getDestinationFileName(), tabDepth);
		return buffer;
	}

	/**
	 * Override {@link Object#toString} to return the result of
	 * {@code  DestinationFileHelper#buildString(StringBuilder, int)} on a
	 * newly constructed {@code  StringBuilder} with a tab depth of 0.
	 * 
	 * @return the result of
	 * {@code  DestinationFileHelper#buildString(StringBuilder, int)} on a
	 * newly constructed {@code  StringBuilder} with a tab depth of 0.
	 * {@see Object#toString}
	 */
	@Override
	public final String toString()
	{
		return buildString(new StringBuilder(), 0).toString();
	}

}
