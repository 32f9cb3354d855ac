/*
 * Holds a collection of child configuration objects, each an XMLBase, read from an element through
 * an item factory and written back as child elements and as a named JSON value list. Every change
 * made through the mutators sets a dirty flag; isDirty also reports dirty items, and resetDirty
 * clears both this flag and each item's flag. Constructors fill the collection and then reset the
 * flags, so a freshly built or parsed object starts clean, while the copy constructor keeps the
 * source's flag. Whether equals and hashCode depend on order is decided by ignoreOrder.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasIsDirty;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ConfigXmlCollection<T extends XMLBase> extends XMLBase implements HasIsDirty {

	/**
	 * Filled by newCollection during field initialization, after the superclass constructor
	 * returns, so an override runs before the subclass's own fields are set.
	 */
	private final Collection<T>                 		m_collection       = newCollection();
	private final Collection<? extends T> 	 	 		m_publicCollection = Collections.unmodifiableCollection(this.m_collection);

	/**
	 * This object's own flag only; isDirty also checks the items.
	 */
	private boolean 									m_isDirty;

	/* ---------- Constructors ---------- */

	protected ConfigXmlCollection(final String tagName, final Namespace namespace)
	{
		this((Collection<? extends T>)null, tagName, namespace);
	}

	protected ConfigXmlCollection(final String tagName, final Namespace namespace, final Properties properties)
	{
		this((Collection<? extends T>)null, tagName, namespace, properties);
	}

	protected ConfigXmlCollection(final Collection<? extends T> values, final String tagName, final Namespace namespace)
	{
		this(values, tagName, namespace, null);
	}

	protected ConfigXmlCollection(final Collection<? extends T> values, final String tagName, final Namespace namespace, final Properties properties)
	{
		super(tagName, namespace, properties);
		setValues(values);
		// setValues marks the object dirty when values is non-empty, so this reset is needed for a
		// new object to start clean; it also resets every HasIsDirty item passed in.
		resetDirty();
	}

	protected ConfigXmlCollection(final ConfigXmlCollection<? extends T> other)
	{
		super(other);
		for (XMLBase value : other.getValues())
		{
			final Class<? extends XMLBase> valueClass = value.getClass();
			try
			{
				// Each item is copied through a public constructor that takes its own class; if no
				// such constructor exists or the call fails, the original item is shared by both
				// collections.
				value = valueClass.getConstructor(valueClass).newInstance(value);
			}
			catch (final NoSuchMethodException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException err)
			{
				// no usable copy constructor: keep the original instance
			}
			@SuppressWarnings("unchecked")
			final T newValue = (T)value;
			addValue(newValue);
		}
		// addValue has just set the flag, so it is overwritten with the source's flag, which makes
		// a copy of a clean collection clean.
		this.m_isDirty = other.m_isDirty;
	}

	protected ConfigXmlCollection(final Element element)
	{
		this(element, null);
	}

	protected ConfigXmlCollection(final Element element, final Properties properties)
	{
		this(element, null, null, properties);
	}

	protected ConfigXmlCollection(final Element element, final String tagName, final Namespace namespace)
	{
		this(element, tagName, namespace, null);
	}

	protected ConfigXmlCollection(final Element element, final String tagName, final Namespace namespace, final Properties properties)
	{
		super(element, tagName, namespace, properties);
		// getItemFactory is called during construction, so an override must not depend on the
		// subclass's own fields.
		setValues(newCollection(element, getItemFactory()));
		resetDirty();
	}

	/* ---------- Properties ---------- */

	protected abstract XMLBaseFactory<T> getItemFactory();

	@Override
	public boolean isDirty()
	{
		// Returns on the own flag before scanning any items.
		if (this.m_isDirty)
		{
			return true;
		}
		for (final XMLBase item : getValues())
		{
			// Items that do not implement HasIsDirty never count as dirty.
			if ((item instanceof HasIsDirty) && ((HasIsDirty)item).isDirty())
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void setDirty()
	{
		this.m_isDirty = true;
	}

	@Override
	public void resetDirty()
	{
		this.m_isDirty = false;
		for (final XMLBase item : getValues())
		{
			if (item instanceof HasIsDirty)
			{
				((HasIsDirty)item).resetDirty();
			}
		}
	}

	protected String getJsonCollectionName()
	{
		// The JSON key for the values is the item factory's local name unless a subclass overrides
		// this.
		return getItemFactory().getLocalName();
	}

	protected Collection<T> newCollection()
	{
		return new ArrayList<>();
	}

	protected boolean ignoreOrder()
	{
		return true;
	}

	public Collection<? extends T> getValues()
	{
		return this.m_publicCollection;
	}

	protected Collection<T> getPrivateCollection() {
		return this.m_collection;
	}

	public void setValues(final Collection<? extends T> values)
	{
		clear();
		addValues(values);
	}

	public void addValues(final Collection<? extends T> values)
	{
		if (values != null)
		{
			getPrivateCollection().addAll(values);
			// Only a non-empty addition marks the object dirty.
			if (!CollectionUtil.isEmpty(values))
			{
				setDirty();
			}
		}
	}

	public void clear()
	{
		if (getPrivateCollection() != null)
		{
			// Clearing an already empty collection leaves the flag untouched.
			if (!CollectionUtil.isEmpty(getPrivateCollection()))
			{
				setDirty();
			}
			getPrivateCollection().clear();
		}
	}

	public void addValue(final T value)
	{
		// The flag is set only when add reports a change, so a set-backed collection that ignores
		// a duplicate stays clean.
		if (value != null && getPrivateCollection().add(value))
		{
			setDirty();
		}
	}

	public boolean removeValue(final T value)
	{
		final boolean retval = value != null && getPrivateCollection().remove(value);
		if (retval)
		{
			setDirty();
		}
		return retval;
	}

	public boolean replaceValue(final T value)
	{
		// Removes an element equal to value, then adds value. Example: with [a, b] and b2 equal to
		// b, the result is [a, b2] and true; with no equal element the value is still added and
		// false is returned; with an ArrayList the replaced item moves to the end.
		final boolean retval = value != null && getPrivateCollection().remove(value);
		addValue(value);
		if (retval)
		{
			setDirty();
		}
		return retval;
	}

	public int size()
	{
		return getValues().size();
	}

	@Override
	public boolean isEmpty()
	{
		return getValues().isEmpty();
	}

	/* ---------- Methods ---------- */

	@Override
	public void validate(final ValidationMessages messages)
	{
		// The collection's own checks and each item's checks run inside one context pushed for
		// this object.
		try (ValidationMessages msgs = messages.pushContext(this))
		{
			super.validate(msgs);
			validate(msgs, getValues());
		}
	}

	@Override
	public Element createElement(final Document document)
	{
		final Element element = super.createElement(document);
		append(element, getValues());
		return element;
	}

	@Override
	protected void createJson(JSONHandler handler) throws IOException {
		super.createJson(handler);
		// Written after the superclass fields, under getJsonCollectionName.
		JSONUtils.jsonValues(handler, getJsonCollectionName(), getValues());
	}

	@Override
	public StringBuilder buildString(final StringBuilder sb, final int indent)
	{
		final StringBuilder retval = super.buildString(sb, indent);
		StringUtil.toString(retval, getValues(), indent+1);
		return retval;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		if (ignoreOrder())
		{
			return HashCodeUtil.hashIgnoreOrder(super.hashCode(), getValues());
		}
		return HashCodeUtil.hash(super.hashCode(), getValues());
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object other)
	{
		if (this == other)
		{
			return true;
		}
		if (!super.equals(other))
		{
			return false;
		}
		if (other instanceof ConfigXmlCollection)
		{
			final ConfigXmlCollection<?> temp = (ConfigXmlCollection<?>)other;
			if (ignoreOrder() != temp.ignoreOrder())
			{
				return false;
			}
			if (ignoreOrder())
			{
				return CollectionUtil.equalsIgnoreOrder(getValues(), temp.getValues());
			}
			return CollectionUtil.equals(getValues(), temp.getValues());
		}
		return false;
	}
}
