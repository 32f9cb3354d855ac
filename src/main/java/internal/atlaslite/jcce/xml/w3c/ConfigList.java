/*
 * Base for XML configuration nodes that hold an ordered list of text entries plus an optional type
 * attribute. Entries come from the constructors, from another list through the subclass's copy
 * method, or from an element's children built by getEntryFactory. createElement writes the type
 * attribute and then appends each entry, while equality and hashing ignore entry order. The nested
 * factory base gives callers the name of the type attribute.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ConfigList<T extends ConfigListEntry>
extends XMLBase
{
	private static final String ATTR_TYPE = "type";

	private final String m_type;
	/**
	 * Ordered; entries are kept as added, duplicates included.
	 */
	private final Collection<T> m_entries;

	protected ConfigList(String name, Namespace namespace)
	{
		this(null, null, name, namespace);
	}

	protected ConfigList(String type, Collection<? extends T> entries, String name, Namespace namespace)
	{
		super(name, namespace);
		m_entries = new ArrayList<T>();
		m_type = type;
		setEntries(entries);
	}

	protected ConfigList(ConfigList<? extends T> other)
	{
		super(other);
		m_entries = new ArrayList<T>();
		m_type = other.getType();
		// Each source entry goes through the subclass's copy before being added, in source order.
		for (ConfigListEntry otherEntry : other.getEntries())
		{
			// TODO: Should this instead be using a clone?
			addEntry(copy((T)otherEntry));
		}
	}

	/**
	 * Returns the entry to store in a list built by the copy constructor.
	 */
	protected abstract T copy(T origin);

	protected ConfigList(Element element)
	{
		super(element);
		m_entries = new ArrayList<T>();
		// The type comes from an unqualified attribute named by getTypeAttrName, so subclasses can
		// rename it.
		m_type = XMLUtil.getAttributeNS(element, Namespace.NULL, getTypeAttrName());
		// getEntryFactory is called while this constructor runs, before subclass fields are
		// assigned.
		setEntries(newCollection(element, getEntryFactory()));
	}

	protected String getTypeAttrName()
	{
		return ATTR_TYPE;
	}

	protected abstract XMLBaseFactory<? extends T> getEntryFactory();

	public String getType()
	{
		return m_type;
	}

	public Collection<? extends T> getEntries()
	{
		return Collections.unmodifiableCollection(m_entries);
	}

	public Collection<? extends String> getEntriesText()
	{
		if (getEntries().isEmpty())
		{
			// An empty list is returned when there are no entries.
			return Collections.emptyList();
		}
		Collection<String> retVal = new ArrayList<String>(getEntries().size());
		for (ConfigListEntry entry : getEntries())
		{
			// Entries with undefined text are skipped, so the result can be shorter than size().
			if (StringUtil.isDefined(entry.getText()))
			{
				retVal.add(entry.getText());
			}
		}
		return retVal;
	}

	public void setEntries(Collection<? extends T> values)
	{
		CollectionUtil.copy(m_entries, values);
	}

	public void addEntry(T entry)
	{
		m_entries.add(entry);
	}

	public void clearEntries()
	{
		m_entries.clear();
	}

	@Override
	public boolean isEmpty()
	{
		return getEntries().isEmpty();
	}

	public int size()
	{
		return getEntries().size();
	}

	@Override
	public Element createElement(Document document)
	{
		Element retVal = super.createElement(document);
		// The type attribute is set before the entries are appended as children.
		XMLUtil.setAttributeNS(retVal, Namespace.NULL, getTypeAttrName(), getType());
		append(retVal, getEntries());
		return retVal;
	}

	@Override
	public StringBuilder buildString(StringBuilder builder, int indent)
	{
		StringBuilder retVal = super.buildString(builder, indent);
		StringUtil.toString(retVal, "Type", getType(), indent + 1);
		StringUtil.toString(retVal, getEntries(), indent + 1);
		return retVal;
	}

	@Override
	public int hashCode()
	{
		int hash = super.hashCode();
		hash = HashCodeUtil.hash(hash, getType());
		hash = HashCodeUtil.hashIgnoreOrder(hash, getEntries());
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
		if (obj instanceof ConfigList)
		{
			ConfigList<?> tmp = (ConfigList<?>)obj;
			// The type is compared with StringUtil.areReferencesEqual, and the entries are
			// compared ignoring order.
			return ((StringUtil.areReferencesEqual(getType(), tmp.getType())) && 
					(CollectionUtil.equalsIgnoreOrder(getEntries(), tmp.getEntries())));
		}
		return false;
	}

	protected static abstract class ConfigListFactoryBase<E extends ConfigListEntry, T extends ConfigList<E>>
	extends XMLBaseFactoryImpl<T>
	implements ConfigListFactory<E, T>
	{
		protected ConfigListFactoryBase(Namespace namespace, String tagName)
		{
			super(namespace, tagName);
		}

		@Override
		public String getTypeAttributeName()
		{
			// Always returns the default attribute name, not any override of getTypeAttrName in a
			// list subclass.
			return ATTR_TYPE;
		}
	}
}
