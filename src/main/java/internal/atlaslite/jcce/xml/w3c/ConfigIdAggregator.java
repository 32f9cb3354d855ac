/*
 * Keeps an ordered list of id-bearing configuration children for an owning XML node, together with
 * an id-keyed map used for lookup. setValues, addValue and the removeValue methods keep the list
 * and the map in step, and replaceValue rebuilds both from an edited copy. validate checks every
 * child under the owner's context, lets enable-aware children be disabled on error when errors are
 * mitigated, and then has the owner check for duplicate ids. append, buildString, equals and
 * hashCode all work on the values as a whole, and equality and hashing ignore order.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.markup.Markupable;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasIsEmpty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * T must be appendable to a DOM node, carry an id, validate itself and render to a string, because
 * append, validate and buildString rely on each of these.
 */
public class ConfigIdAggregator<T extends CanAppend&HasId&HasValidation&HasBuildString&HasLoggableName&Markupable>
implements HasValidation, CanAppend, HasBuildString, HasIsEmpty
{
	private final XMLBase m_owner;
	private final boolean m_validateNoDuplicates;
	/**
	 * Keeps insertion order and may hold several values that share an id, or values with no id at
	 * all.
	 */
	private final Collection<T> m_values;
	/**
	 * Maps each defined id to the value with that id that was added last; values without a defined
	 * id are only in m_values.
	 */
	private final Map<String,T> m_mappedValues;

	public ConfigIdAggregator(XMLBase owner)
	{
		// Duplicate-id checking is on unless the caller turns it off.
		this(owner, true);
	}

	public ConfigIdAggregator(XMLBase owner, boolean validateNoDuplicates)
	{
		this(owner, validateNoDuplicates, null);
	}

	public ConfigIdAggregator(XMLBase owner, Collection<? extends T> values)
	{
		this(owner, true, values);
	}

	public ConfigIdAggregator(XMLBase owner, boolean validateNoDuplicates, Collection<? extends T> values)
	{
		m_owner = owner;
		m_validateNoDuplicates = validateNoDuplicates;
		m_mappedValues = new HashMap<String,T>();
		m_values = new ArrayList<T>();
		// setValues uses both collections, so they must be created before this call.
		setValues(values);
	}

	protected XMLBase getOwner()
	{
		return m_owner;
	}

	protected boolean isValidateNoDuplicates()
	{
		return m_validateNoDuplicates;
	}

	@Override
	public boolean isEmpty()
	{
		return CollectionUtil.isEmpty(m_values);
	}

	public Collection<? extends T> getValues()
	{
		// Read-only view, so callers cannot add or remove values without also updating the id map.
		return Collections.unmodifiableCollection(m_values);
	}

	public void setValues(Collection<? extends T> values)
	{
		// Replaces rather than merges: both collections are cleared first, so a null or empty
		// argument leaves the aggregator empty.
		m_mappedValues.clear();
		m_values.clear();
		if (!CollectionUtil.isEmpty(values))
		{
			for (T entry : values)
			{
				addValue(entry);
			}
		}
	}

	public T getValue(String id)
	{
		// Returns null for an unknown id and for values stored without a defined id; when ids
		// repeat, the value added last is returned.
		return m_mappedValues.get(id);
	}

	public void addValue(T value)
	{
		// Null values are ignored.
		if (value != null)
		{
			m_values.add(value);
			if (StringUtil.isDefined(value.getId()))
			{
				// A later value with the same id overwrites this map entry, but both values stay
				// in the list.
				m_mappedValues.put(value.getId(), value);
			}
		}
	}

	public T removeValue(String id)
	{
		T removed = null;
		// An undefined id removes nothing and returns null; otherwise the map's value for the id
		// is returned, which is the one added last when ids repeat.
		if (StringUtil.isDefined(id))
		{
			removed = m_mappedValues.remove(id);
			// TODO: Assume there should only be one.  But there could be duplicates
			//       Rather than check for duplicates, just loop until everything has been removed.
			while(CollectionUtil.removeById(id, m_values) != null);
		}
		return removed;
	}

	public T removeValue(T value)
	{
		T removed = null;
		if (value != null)
		{
			if (StringUtil.isDefined(value.getId()))
			{
				// Removes whatever the map holds for this id, even if that is a different object
				// with the same id.
				removed = m_mappedValues.remove(value.getId());
			}
			// Removes every occurrence equal to value; if any is found, value itself becomes the
			// result.
			while(m_values.remove(value))
			{
				removed = value;
			}
		}
		return removed;
	}

	public T replaceValue(T value)
	{
		T removed = null;
		// Works on a copy so the list can be edited and then passed back through setValues, which
		// rebuilds the id map.
		ArrayList<T> tmp = new ArrayList<T>(getValues());
		ListIterator<T> itor = tmp.listIterator();
		while(itor.hasNext())
		{
			T next = itor.next();
			// Only the first match is swapped, and it keeps its position. Example: with values
			// [a(id x), b(id y)] and a new c(id y), the list becomes [a, c] and b is returned;
			// with no match, c is appended and null is returned.
			if (StringUtil.isDefined(next.getId()) && (next.getId().equals(value.getId())))
			{
				removed = next;
				itor.set(value);
				break;
			}
		}
		if (removed == null)
		{
			tmp.add(value);
		}
		setValues(tmp);
		return removed;
	}

	@Override
	public void validate(ValidationMessages messages)
	{
		try(ValidationMessages messages2 = messages.pushContext(getOwner()))
		{
			for (T entry : getValues())
			{
				// When errors are mitigated, enable-aware children are validated in their own
				// nested context, and ConfigUtil.disableIfError is then called with that context;
				// other children report straight into the owner's context.
				if (messages.isMitigateErrors() && entry instanceof HasIsEnabled)
				{
					try(ValidationMessages messages3 = messages2.pushNestedEntityContext(entry))
					{
						entry.validate(messages3);
						ConfigUtil.disableIfError(entry, messages3);
					}
				}
				else
				{
					entry.validate(messages2);
				}
			}
			if (isValidateNoDuplicates())
			{
				// Duplicate detection is left to the owner and runs only after every child has
				// been validated.
				getOwner().validateNoDuplicateIds(messages2, getValues());
			}
		}
	}

	@Override
	public String getValidationName()
	{
		return getOwner().getValidationName();
	}

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> collection)
	{
		// Adds no validation items of its own and returns the collection unchanged.
		return collection;
	}

	@Override
	public Element append(Node node)
	{
		// Every value appends itself to the same node, in list order; the node is returned only
		// when it is an element, otherwise null.
		for (CanAppend value : getValues())
		{
			value.append(node);
		}
		return ((node.getNodeType() == Node.ELEMENT_NODE) ? (Element)node : null);
	}

	@Override
	public StringBuilder buildString(StringBuilder builder, int indent)
	{
		StringUtil.toString(builder, getValues(), indent);
		return builder;
	}

	@Override
	public final String toString()
	{
		return buildString(new StringBuilder(), 0).toString();
	}

	@Override
	public int hashCode()
	{
		int hash = 0;
		// Order-insensitive, to match equals.
		hash = HashCodeUtil.hashIgnoreOrder(hash, getValues());
		return hash;
	}
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		// Only the values are compared, ignoring order; the owner and the duplicate flag play no
		// part.
		if (obj instanceof ConfigIdAggregator)
		{
			ConfigIdAggregator<?> tmp = (ConfigIdAggregator<?>)obj;
			return CollectionUtil.equalsIgnoreOrder(getValues(), tmp.getValues());
		}
		return false;
	}
}
