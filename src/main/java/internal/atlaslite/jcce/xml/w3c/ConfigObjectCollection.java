/*
 * Holds a collection of simple values that are written as repeated child elements of one XML
 * element. Each value is turned to and from element text by an ObjectFactory that the subclass
 * supplies. Values arrive through the setters or, when built from an Element, from the text of
 * every matching child. On output, createElement converts them back through the same factory. The
 * only mutable state is a private collection that callers see as a read-only view, and equals and
 * hashCode both follow ignoreOrder so they compare values the same way.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ConfigObjectCollection<T> extends XMLBase {

	/**
	 * Converts one item type to and from the text of a child element, and names that child by
	 * namespace and local tag name; the qualified name is fixed at construction and is never null.
	 */
	@SuppressWarnings({"squid:S1948", "squid:MaximumInheritanceDepth"})
	public static abstract class ObjectFactory<T>
	{
		/* ---------- Fields ---------- */

		private final QName m_name;

		/* ---------- Constructors ---------- */

		protected ObjectFactory(final Namespace namespace, final String tagName)
		{
			this(getQName(namespace, tagName));
		}

		// The tag name is checked before the namespace, so a call with both missing reports the
		// tag name.
		private static QName getQName(final Namespace namespace, final String tagName)
		{
			if (!StringUtil.isDefined(tagName))
			{
				throw new IllegalArgumentException("tag name may not be null or empty");
			}
			if (namespace == null)
			{
				throw new IllegalArgumentException("namespace may not be null");
			}
			return new QName(tagName, namespace);
		}

		protected ObjectFactory(final QName name)
		{
			if (name == null)
			{
				throw new IllegalArgumentException("qualified name may not be null");
			}

			m_name = name;
		}

		/* ---------- Properties ---------- */

		public String getTagName()
		{
			return getName().getLocalName();
		}

		public Namespace getNamespace()
		{
			return getName().getNamespace();
		}

		public QName getName()
		{
			return m_name;
		}

		/* ---------- Methods ---------- */

		protected abstract T fromString(String value) throws IllegalArgumentException;

		// Inverse of fromString, called by createElement for each value; the returned string
		// becomes that child element's text.
		protected abstract String toString(T object);
	} // end ObjectFactory<T>

	/**
	 * Filled by newCollection during field initialization, which runs after the superclass
	 * constructor returns but before the constructor body, so an override of newCollection runs
	 * before the subclass's own fields are set.
	 */
	private final Collection<T>                  m_collection        = newCollection();
	/**
	 * A live read-only view: changes made through the private collection show through it, while
	 * callers of getValues cannot modify it.
	 */
	private final Collection<? extends T> 		m_publicCollection  = Collections.unmodifiableCollection(this.m_collection);

	/* ---------- Constructors ---------- */

	protected ConfigObjectCollection(final String tagName, final Namespace namespace)
	{
		this((Collection<? extends T>)null, tagName, namespace);
	}

	protected ConfigObjectCollection(final String tagName, final Namespace namespace, final Properties properties)
	{
		this((Collection<? extends T>)null, tagName, namespace, properties);
	}

	protected ConfigObjectCollection(final Collection<? extends T> values, final String tagName, final Namespace namespace)
	{
		this(values, tagName, namespace, null);
	}

	protected ConfigObjectCollection(final Collection<? extends T> values, final String tagName, final Namespace namespace, final Properties properties)
	{
		super(tagName, namespace, properties);
		setValues(values);
	}

	/**
	 * Values are copied by reference, so the new collection holds the same item objects as other.
	 */
	protected ConfigObjectCollection(final ConfigObjectCollection<? extends T> other)
	{
		super(other);
		setValues(other.getValues());
	}

	protected ConfigObjectCollection(final Element element)
	{
		this(element, null);
	}

	protected ConfigObjectCollection(final Element element, final Properties properties)
	{
		this(element, null, null, properties);
	}

	protected ConfigObjectCollection(final Element element, final String tagName, final Namespace namespace)
	{
		this(element, tagName, namespace, null);
	}

	@SuppressWarnings("ThrowableResultIgnored")
	protected ConfigObjectCollection(final Element element, final String tagName, final Namespace namespace, final Properties properties)
	{
		super(element, tagName, namespace, properties);

		// getObjectFactory is called from the constructor, so a subclass override must work before
		// the subclass's own fields are initialised.
		final ObjectFactory<T> itemFactory = getObjectFactory();
		// Each matching child's text goes through fromString; a null result is dropped by
		// addValue, and an IllegalArgumentException records a construction error and skips that
		// child while the rest are still read. For example, with a factory that parses integers
		// and children holding 1 and x, the collection ends as [1] with the error "Invalid value
		// 'x' in ... element."
		for (final Element e : XMLUtil.getChildElementsNS(element, itemFactory.getNamespace(), itemFactory.getTagName()))
		{
			final String textValue = XMLUtil.getText(e);
			try
			{
				addValue(itemFactory.fromString(textValue));
			}
			catch (final IllegalArgumentException err)
			{
				getConstructionMessages().addConstructionError("Invalid value '" + textValue + "' in " + e.getTagName() + " element.");
			}
		}
	}

	/* ---------- Properties ---------- */

	protected abstract ObjectFactory<T> getObjectFactory();

	/**
	 * Called from the field initializer; a subclass may return another collection type, which then
	 * also decides whether duplicates are kept.
	 */
	protected Collection<T> newCollection()
	{
		return new ArrayList<>();
	}

	/**
	 * Chooses whether equals and hashCode compare values without regard to order; both methods
	 * consult it, and equals returns false when the two sides disagree.
	 */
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

	/**
	 * Replaces all values; a null argument leaves the collection empty.
	 */
	public void setValues(final Collection<? extends T> values)
	{
		clear();
		addValues(values);
	}

	/**
	 * A null collection is a no-op.
	 */
	public void addValues(final Collection<? extends T> values)
	{
		if (values != null)
		{
			getPrivateCollection().addAll(values);
		}
	}

	public void clear()
	{
		getPrivateCollection().clear();
	}

	public void addValue(final T value)
	{
		if (value != null)
		{
			getPrivateCollection().add(value);
		}
	}

	/**
	 * Removes one element equal to value; a null value returns false without touching the
	 * collection.
	 */
	public boolean removeValue(final T value)
	{
		return value != null && getPrivateCollection().remove(value);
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
	public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> definitions)
	{
		final Collection<ValidationItem> retval = super.getValidationItems(definitions);
		if (retval != null)
		{
			// Appended only when the superclass returned a list; it allows any number of item
			// children under the factory's qualified name.
			retval.add(new ElementDefStaticChild(getObjectFactory().getName(), Cardinality.ZEROORMORE));
		}
		return retval;
	}

	@Override
	public Element createElement(final Document document)
	{
		final Element element = super.createElement(document);
		// With no values, no item children are written at all.
		if (!getValues().isEmpty())
		{
			final ObjectFactory<T> objectFactory = getObjectFactory();
			final Collection<String> values = new ArrayList<>(getValues().size());
			for (final T value : getValues())
			{
				values.add(objectFactory.toString(value));
			}
			// Uses the factory's namespace and tag name, the same pair the Element constructor
			// searches for, so output reads back into the same values.
			XMLUtil.setAllNS(element, objectFactory.getNamespace(), objectFactory.getTagName(), values);
		}
		return element;
	}

	protected String getValueLabel()
	{
		return "Values";
	}

	protected boolean valuesAsSingleLine()
	{
		return true;
	}

	@Override
	public StringBuilder buildString(final StringBuilder sb, final int indent)
	{
		final StringBuilder retval = super.buildString(sb, indent);
		// True gives one line built by StringUtil.toSingleString, and false gives the labelled
		// multi-value form.
		if (valuesAsSingleLine())
		{
			StringUtil.toString(retval, getValueLabel(), StringUtil.toSingleString(getValues()), indent+1);
		}
		else
		{
			StringUtil.toStringLabeled(retval, getValueLabel(), getValues(), indent+1);
		}
		return retval;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Mirrors equals, which uses equalsIgnoreOrder under the same condition, so that equal
		// collections get equal hashes.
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
		if (other instanceof ConfigObjectCollection)
		{
			final ConfigObjectCollection<?> temp = (ConfigObjectCollection<?>)other;
			// Two collections with different ordering rules are never equal, which keeps the
			// comparison symmetric.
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

	/**
	 * Builds the QName directly, so the blank-tag and null-namespace checks in getQName are not
	 * applied here; only the null-name check in the constructor remains.
	 */
	protected final static ObjectFactory<String> getStringFactory(final Namespace namespace, final String tagName)
	{
		return getStringFactory(new QName(tagName, namespace));
	}

	protected final static ObjectFactory<String> getStringFactory(final QName tagName)
	{
		// Identity conversion: the text is stored and written back unchanged, and fromString never
		// throws.
		return new ObjectFactory<String>(tagName) {
			@Override
			protected String fromString(final String value) throws IllegalArgumentException {
				return value;
			}
			@Override
			protected String toString(final String object) {
				return object;
			}
		};
	}
}
