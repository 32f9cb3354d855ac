package internal.atlaslite.jcce.xml.w3c.displayfilters;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A downward axis expression for an XMLNode. Points to all nodes that one {@link
 * #matches(Element) matches}.
 */
public class XMLDisplayPath
{
	/**
	 * A private copy of the caller's collection, so later changes to that collection do not affect
	 * this path.
	 */
	private final List<? extends QName> m_path;
	
	public XMLDisplayPath(Collection<? extends QName> path)
	{
		super();
		m_path = new ArrayList<>(path);
	}
	
	public XMLDisplayPath(QName ... path)
	{
		this(Arrays.asList(path));
	}
	
	/**
	 * @param path The path of element names that make up the display path leading
	 * up to an element.
	 */
	public XMLDisplayPath(String ... path)
	{
		this(fromTagNames(path));
	}
	
	/**
	 * A null array gives an empty path; each name gets no namespace.
	 */
	private static Collection<? extends QName> fromTagNames(String[] names)
	{
		if (names != null)
		{
			Collection<QName> path = new ArrayList<QName>(names.length);

			for (String strName : names) {
				path.add(new QName(strName, Namespace.NULL));
			}

			return path;
		}
		else {
			return Collections.emptyList();
		}
	}

	/**
	 * @param node <em>may</em> be <code>null</code>.
	 * @return
	 * 	<code>true</code> if this path leads to node specified; <code>false</code>
	 * otherwise.
	 */
	public boolean matches(final Element node)
	{
		// Matches from the node upward: the last path name must match the node, the one before it
		// the parent, and so on. Example: path a/b matches <b> under <a>, whatever is above <a>,
		// so the path is anchored only at its lower end.
		boolean match = (null != node);
		
		if (match)
		{
			// Check element namespace, local-name and path back to top-most parent
			// while the child has a parent.
			ListIterator<? extends QName> iterPath = getPath().listIterator(getPath().size());
			Node elem = node;
			
			// Walking stops at the document root (null parent). If names are still left then, the
			// tree is too shallow and the match fails.
			while (match && (null != elem) && iterPath.hasPrevious())
			{
				final QName qname = iterPath.previous();
				
				match = qname.equals(XMLUtil.getQName(elem));
				elem = elem.getParentNode();
			}
			
			// All elements of namespace and name along path match only if there
			// are no more (calculated path) fragments to check.
			match = match && !iterPath.hasPrevious();
		}
		
		return match;
	}
	
	/**
	 * @param index position in the path, starting at 0 for the top-most element.
	 * @return The local name of the element at position <var>index</var> as measured
	 * from the root of the path; an empty string if no such position exists.
	 */
	public String getLocalName(final int index)
	{
		final QName qname = getQName(index);

		return (qname != null) ? qname.getLocalName() : "";
	}
	
	/**
	 * @param index position in the path, starting at 0 for the top-most element.
	 * @return The namespace for which element is a member at position <var>index</var> as
	 * measured from the root of the path; <code>null</code> if no such position exists.
	 */
	public Namespace getNamespace(final int index)
	{
		final QName qname = getQName(index);
		
		return (qname != null) ? qname.getNamespace() : null;
	}

	/**
	 * Walks an iterator to the index; returns null for any index outside 0 to size()-1.
	 */
	private QName getQName(final int index)
	{
		if ((index >= 0) && (index < m_path.size()))
		{
			int iPathEnd = index;
			Iterator<? extends QName> iter = m_path.iterator();
			
			while (iPathEnd-- > 0) {
				iter.next();
			}
	
			return iter.next();
		}

		return null;
	}
	
	/**
	 * @return The number of elements in the path; ie. more is deeper. 
	 */
	public int size() {
		return m_path.size();
	}

	protected List<? extends QName> getPath() {
		return m_path;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		
		if (obj instanceof XMLDisplayPath)
		{
			final XMLDisplayPath rhs = (XMLDisplayPath) obj;
			return getPath().equals(rhs.getPath());
		}
		
		return false;
	}

	@Override
	public int hashCode()
	{
		// Equality and hash come only from the ordered list of names.
		return HashCodeUtil.hash(0, getPath());
	}
	
	@Override
	public String toString()
	{
		StringBuilder path = new StringBuilder();

		{
			boolean first = true;
			
			for (QName qname : getPath())
			{
				if (!first) {
					path.append('/');
				}
	
				path.append(qname);
				first = false;
			}
		}
		
		return path.toString();
	}
}
