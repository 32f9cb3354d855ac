/*
 * Adds lookup and removal by string id to the child-object collection, for item types that
 * implement HasId; removal marks the collection dirty like the other mutators.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Element;

public abstract class ConfigXmlIdCollection<T extends XMLBase & HasId> extends ConfigXmlCollection<T> {

	/* ---------- Constructors ---------- */

	protected ConfigXmlIdCollection(final String tagName, final Namespace namespace)
	{
		super(tagName, namespace);
	}

	protected ConfigXmlIdCollection(final Collection<? extends T> values, final String tagName, final Namespace namespace)
	{
		super(values, tagName, namespace);
	}

    protected ConfigXmlIdCollection(final ConfigXmlCollection<? extends T> other)
	{
		super(other);
	}

	protected ConfigXmlIdCollection(final Element element)
	{
		super(element);
	}

	/* ---------- Properties ---------- */

	public T getValueById(final String id)
	{
		return CollectionUtil.findById(id, getValues());
	}

	/* ---------- Methods ---------- */

	public boolean removeValueById(final String id)
	{
		// An undefined id returns false without scanning. The loop walks the private collection
		// because the public view is read-only, skips items whose id is null, and removes only the
		// first item whose id equals the argument.
		if (StringUtil.isDefined(id))
		{
			for (final Iterator<T> iter = getPrivateCollection().iterator(); iter.hasNext(); )
			{
				final T val = iter.next();
				if (val.getId() != null && val.getId().equals(id))
				{
					iter.remove();
					setDirty();
					return true;
				}
			}
		}
		return false;
	}
}
