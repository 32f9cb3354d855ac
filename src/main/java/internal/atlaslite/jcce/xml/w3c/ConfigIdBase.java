/*
 * Base for XML configuration nodes that carry an id and a display name, both held by an
 * XmlHasIdImpl that each constructor builds. Each overridden step first runs the XMLBase behaviour
 * and then adds the id part: validation, validation items, element creation, JSON output, string
 * building, hashing and equality. Subclasses can name another id attribute through
 * getIdAttrSynonym, whose result the constructors pass to XmlHasIdImpl.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.io.IOException;
import java.util.Collection;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ConfigIdBase
extends XMLBase
implements HasId, HasDisplayName
{
	private final XmlHasIdImpl m_idImpl;

	protected ConfigIdBase(String id, String displayName, String name, Namespace namespace)
	{
		super(name, namespace);
		m_idImpl = new XmlHasIdImpl(this, id, displayName, getIdAttrSynonym());
	}

	protected ConfigIdBase(ConfigIdBase other)
	{
		// Copy constructor: takes the id, display name and namespace from other, and passes a null
		// name to XMLBase along with other.
		this(other.getId(), other.getDisplayName(), other);
	}

	protected ConfigIdBase(String id, String displayName, ConfigIdBase other)
	{
		this(id, displayName, null, other);
	}

	protected ConfigIdBase(String id, String displayName, String name, ConfigIdBase other)
	{
		super(other, name, other.getNamespace());
		m_idImpl = new XmlHasIdImpl(this, id, displayName, getIdAttrSynonym());
	}

	protected ConfigIdBase(Element element)
	{
		this(element, null);
	}

	protected ConfigIdBase(Element element, Properties properties)
	{
		this(element, null, null, properties);
	}

	protected ConfigIdBase(Element element, String name, Namespace namespace, Properties properties)
	{
		super(element, name, namespace, properties);
		// In this form XmlHasIdImpl reads the id and display name from the element instead of
		// receiving them.
		m_idImpl = new XmlHasIdImpl(this, getIdAttrSynonym(), element);
	}

	private XmlHasIdImpl getIdImpl()
	{
		return m_idImpl;
	}

	@Override
	protected String getValidationNameQualifier()
	{
		String qual = getIdImpl().getValidationNameQualifier();
		// Falls back to the XMLBase qualifier when the id part supplies none.
		return (qual != null ? qual : super.getValidationNameQualifier());
	}

	@Override
	public void validate(ValidationMessages messages)
	{
		try(ValidationMessages messages2 = messages.pushContext(this))
		{
			super.validate(messages2);
			// The XMLBase checks and the id checks both report under this node's pushed context,
			// which closes when the try block ends.
			validate(messages2, getIdImpl());
		}
	}

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> collection)
	{
		Collection<ValidationItem> retVal = super.getValidationItems(collection);
		if (null != getIdImpl())
		{
			retVal = getIdImpl().getValidationItems(retVal);
		}
		return retVal;
	}

	/**
	 * Returns null by default. Overrides run from the constructors before subclass fields are
	 * assigned, so they should return a constant.
	 */
	protected String getIdAttrSynonym()
	{
		return null;
	}

	@Override
	public String getId()
	{
		return getIdImpl().getId();
	}

	@Override
	public String getDisplayName()
	{
		return getIdImpl().getDisplayName();
	}

	protected boolean isDisplayNameDefined()
	{
		return getIdImpl().isDisplayNameDefined();
	}

	@Override
	public Element createElement(Document document)
	{
		Element element = super.createElement(document);
		// The id attributes are added after XMLBase has built the element.
		getIdImpl().append(element);
		return element;
	}

	@Override
	protected void createJson(JSONHandler virtualElement)
	throws IOException
	{
		super.createJson(virtualElement);
		getIdImpl().createJson(virtualElement);
	}

	@Override
	public StringBuilder buildString(StringBuilder builder, int indent)
	{
		StringBuilder retVal = super.buildString(builder, indent);
		// The id part is printed one indent level below the base output.
		StringUtil.toString(retVal, getIdImpl(), indent + 1);
		return retVal;
	}

	@Override
	public int hashCode()
	{
		int hash = super.hashCode();
		hash = HashCodeUtil.hash(hash, getIdImpl());
		return hash;
	}
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!super.equals(obj))
		{
			return false;
		}
		if (obj instanceof ConfigIdBase)
		{
			ConfigIdBase tmp = (ConfigIdBase)obj;
			// Reached only after XMLBase equality holds, so both the base state and the id part
			// must match.
			return (getIdImpl().equals(tmp.getIdImpl()));
		}
		return false;
	}
}
