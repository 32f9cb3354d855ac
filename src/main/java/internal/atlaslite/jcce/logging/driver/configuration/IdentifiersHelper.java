package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.logging.driver.HasMonitorData;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.CanAppend;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helper holding an id and a display name.
 */
public class IdentifiersHelper implements HasBuildString, CanAppend, HasId, HasDisplayName
{
	/**
	 * Both fields are final and may be null; this helper is read-only once constructed.
	 */
	private final String	m_strId;
	private final String	m_strDisplayName;

	/**
	 * This constructor initializes itself from the provided element's attributes.
	 * @param cfgElement - XML identifiers element.
	 */
	public IdentifiersHelper(Element cfgElement)
	{
		// The attribute names "id" and "displayName" must match the ones append writes, or a round
		// trip loses the values.
		this(XMLUtil.getAttributeNS(cfgElement, Namespace.NULL, "id"),
				XMLUtil.getAttributeNS(cfgElement, Namespace.NULL, "displayName"));
	}

	/**
	 * This constructor initializes itself from the provided field values.
	 * @param id - Id to assign
	 * @param displayName - Display name to assign
	 */
	public IdentifiersHelper(String id, String displayName)
	{
		m_strId = id;
		m_strDisplayName = displayName;
	}

	/**
	 * Copy constructor.
	 * @param other The instance from which to copy state into this.
	 */
	public IdentifiersHelper(IdentifiersHelper other)
	{
		// Copies the string references; Strings are immutable, so sharing them is fine.
		m_strId = other.getId();
		m_strDisplayName = other.getDisplayName();
	}

	///////////////////////////////////////////////////////////////
	// Public methods
	///////////////////////////////////////////////////////////////

	/**
	 * @return The Id
	 */
	public String getId()
	{
		return m_strId;
	}

	/**
	 * @return The displayName
	 */
	public String getDisplayName()
	{
		return m_strDisplayName;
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
			// Undefined id or display name values are left out of the element rather than written
			// as empty attributes.
			element = (Element) node;

			// Id
			if (StringUtil.isDefined(getId()))
			{
				XMLUtil.setAttributeNS(element, Namespace.NULL, "id",
						getId());
			}

			// Display name
			if (StringUtil.isDefined(getDisplayName()))
			{
				XMLUtil.setAttributeNS(element, Namespace.NULL, "displayName",
						getDisplayName());
			}
		}

		return element;
	}

	/**
	 * Populates the provided monitorable data map with logger monitor data values.
	 * 
	 * @param monitorableData The monitorable data to populate.
	 */
	public void populateMonitorData(Map<String, Object> monitorableData)

	{
		// Id
		monitorableData.put(HasMonitorData.MD_KEY_ID, getId());

		// Display name
		monitorableData.put(HasMonitorData.MD_KEY_DISPLAY_NAME, getDisplayName());
	}

	/**
	 * Override {@link Object#hashCode} to hash the values of {@code  IdentifiersHelper#getId()} and
	 * {@code  IdentifiersHelper#getDisplayName()}.
	 * {@see Object#hashCode}
	 */
	@Override
	public int hashCode()
	{
		// Hashes the same two properties that equals compares, in the same order.
		return HashCodeUtil.hash(HashCodeUtil.hash(0, this.getId()), this.getDisplayName());
	}

	/**
	 * Override {@link Object#equals} to compare the value of properties returned by
	 * {@code  IdentifiersHelper#getId(), IdentifiersHelper#getDisplayName()} for both objects
	 * 
	 * @see Object#equals
	 */
	@Override
	public boolean equals(Object other)
	{
		boolean isEqual = (this == other);

		if (!isEqual && (other instanceof IdentifiersHelper))
		{
			IdentifiersHelper otherObj = (IdentifiersHelper) other;

			// Both fields are compared with areReferencesEqual, which also covers null.
			isEqual = StringUtil.areReferencesEqual(this.getId(),
					otherObj.getId())
					&& StringUtil.areReferencesEqual(this.getDisplayName(),
							otherObj.getDisplayName());
		}

		return isEqual;
	}

	/**
	 * Appends a textual representation of this instance to the provided buffer and returns the appended buffer. 
	 * This produces a multi-line textual representation of this instance.
	 *
	 * @param buffer The buffer to which to append.
	 * @param tabDepth The current tab depth.
	 * @return The StringBuilder to which to append the text and then pass on.
	 */
	@Override
	public StringBuilder buildString(StringBuilder buffer, int tabDepth)
	{
		StringUtil.toString(buffer, "Id", this.getId(), tabDepth);
		StringUtil.toString(buffer, "Display name", this.getDisplayName(), tabDepth);
		return buffer;
	}

	/**
	 * Override {@link Object#toString} to return the result of
	 * {@code  IdentifiersHelper#buildString(StringBuilder, int)} on a
	 * newly constructed {@code  StringBuilder} with a tab depth of 0.
	 * 
	 * @return the result of
	 * {@code  IdentifiersHelper#buildString(StringBuilder, int)} on a
	 * newly constructed {@code  StringBuilder} with a tab depth of 0.
	 * {@see Object#toString}
	 */
	@Override
	public final String toString()
	{
		return buildString(new StringBuilder(), 0).toString();
	}

}
