/*
 * Builds an in-memory tree from parser callbacks: objects become HashMaps, arrays become
 * ArrayLists, and each value is stored in the innermost open container or, when none is open,
 * becomes the root of the CFGGeneric document. startObject() and startArray() decide where a new
 * container goes from two pieces of shared state, the member name last passed to name() and the
 * stack of open containers. endObject() and endArray() pop that stack. Numbers are parsed into the
 * narrowest Java type that prints back the same text. getDocument() marks this consumer used and
 * returns the tree.
 */
package internal.atlaslite.jcce.json.path;

import internal.atlaslite.jcce.convenience.Duet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/** All objects turn into HashMaps, all arrays into ArrayLists, and all strings into String objects */
public class ConsumerGeneric extends JsonPathConsumer
{
	/** Root object to which nested values will be added */
	private CFGGeneric m_generic;
	/**
	 * Member name from the most recent name() call; every start and end of a container resets it
	 * to null, so a non-null value means the next container is a named member of a map.
	 */
	private String m_strLastName;
	
	// Currently open maps and lists, innermost on top
	private Stack<Object> m_objects = new Stack<Object>();

	public ConsumerGeneric()
	{
		this(null);
	}
	
	/** Use an existing generic document to read into */
	public ConsumerGeneric(final CFGGeneric aGeneric)
	{
		this(aGeneric, JsonPath.buildRootObject()); // Don't support a custom starting point... yet
	}
	
	public ConsumerGeneric(final CFGGeneric aGeneric, final JsonPath aStartsWith)
	{
		m_generic = aGeneric;
		// A null aGeneric is replaced by a new empty document, so m_generic is never null and
		// getDocument() never returns null.
		if(null == m_generic)
		{
			m_generic = new CFGGeneric();
		}
	}
	
	public void setStartsWith(JsonPath aStartsWith)
	{
		/* Unsupported */
	}
	
	public CFGGeneric getDocument()
	{
		markUsed();
		return m_generic;
	}

	@Override
	public void setValue(final JsonPath aPath, final String aValue, VALUE_TYPE aType) throws IOException, JsonPathNoSuchElementException
	{
		// Strings take the same placement path as numbers and booleans; inside a container the
		// text is stored unchanged, so aType only matters for a bare top-level value.
		setObject(aPath,aValue,aType);
	}
	
	private void setObject(final JsonPath aPath, final Object anObject, VALUE_TYPE aType) throws IOException
	{
		// With a container open, the value goes into the innermost one: into a map under the last
		// segment of aPath, or appended to a list in arrival order.
		if(!m_objects.isEmpty())
		{
			final Object current = m_objects.peek();
			if(current instanceof Map<?,?>)
			{
				@SuppressWarnings("unchecked")
				final Map<String,Object> map = (Map<String,Object>)current;
				// A repeated member name overwrites the earlier value.
				map.put(aPath.getTail().getName(), anObject);
			}
			else if(current instanceof List<?>)
			{
				@SuppressWarnings("unchecked")
				final List<Object> list = (List<Object>)current;
				list.add(anObject);
			}
			else
			{
				throw new IOException("Unexpected current object type: " + current.getClass().getName() + ": Path: " + aPath + ", Value: " + anObject);
			}
		}
		else
		{
			// No open container means a bare top-level value. A string is converted by aType
			// first, e.g. NUMBER "42" becomes Integer 42 and BOOLEAN "true" becomes Boolean.TRUE;
			// Integer.valueOf throws NumberFormatException for text that is not an int, and any
			// other aType leaves the root unchanged.
			if(anObject instanceof String )
			{
				final String strValue = (String)anObject;
				if(aType==VALUE_TYPE.STRING) m_generic.setRoot(strValue);
				else if(aType==VALUE_TYPE.NUMBER) {
					final Number value = Integer.valueOf(strValue);
					m_generic.setRoot(value);
				}
				else if(aType==VALUE_TYPE.BOOLEAN)  {
					final Boolean nBool = Boolean.valueOf(strValue);
					m_generic.setRoot(nBool);
				}
			}
			else if(
				   anObject instanceof Number
				|| anObject instanceof Boolean
			)
			{
				// numberValue() and booleanValue() arrive here with boxed values, which become the
				// root directly.
				m_generic.setRoot(anObject);
			}
			else
			{
				// Reached for a null value or any other type with no container open.
				throw new IOException("Unexpected initiating/terminating object type: " + (null==anObject ? "null" : anObject.getClass().getName()) + ": Path: " + aPath + ", Value: " + anObject);
			}
		}
	}

	@Override
	public void numberValue(final JsonPath aPath, final String aValue) throws IOException
	{
		Object value = null;;
		final List<Duet<Number,String>> values = new ArrayList<Duet<Number,String>>();
		// Text without '.', 'e' or 'E' is tried as Short, Integer and Long; anything else as Float
		// and Double. Each successful parse is kept with its value printed back as text, narrowest
		// type first, for findNarrowest().
		if(
			   -1 == aValue.indexOf(".")
			&& -1 == aValue.indexOf("e")
			&& -1 == aValue.indexOf("E")
		)
		{
			// Integer types, narrowest first
			try
			{
				final Short nShort = Short.valueOf(aValue);
				// E.g. "300" yields Short, Integer and Long all printing "300"; "70000" fails
				// Short and yields only Integer and Long.
				values.add(new Duet<Number,String>(nShort,nShort.shortValue()+""));
			}
			catch(final NumberFormatException e)
			{
				/* do nothing */
			}
			try
			{
				final Integer nInt = Integer.valueOf(aValue);
				values.add(new Duet<Number,String>(nInt,nInt.intValue()+""));
			}
			catch(final NumberFormatException e)
			{
				/* do nothing */
			}
			try
			{
				final Long nLong = Long.valueOf(aValue);
				values.add(new Duet<Number,String>(nLong,nLong.longValue()+""));
			}
			catch(final NumberFormatException e)
			{
				/* do nothing */
			}
		}
		else
		{
			// Floating point types, narrowest first
			try
			{
				// Float and Double may print the same text differently: "0.1234567890123" prints
				// as "0.12345679" as a Float but unchanged as a Double, so findNarrowest() then
				// picks the Double.
				final Float nFloat = Float.valueOf(aValue);
				values.add(new Duet<Number,String>(nFloat,nFloat.floatValue()+""));
			}
			catch(final NumberFormatException e)
			{
				/* do nothing */
			}
			try
			{
				final Double nDouble = Double.valueOf(aValue);
				values.add(new Duet<Number,String>(nDouble,nDouble.doubleValue()+""));
			}
			catch(final NumberFormatException e)
			{
				/* do nothing */
			}
		}
		
		if(values.isEmpty())
		{
			// Empty only when every parse failed, e.g. "99999999999999999999" is too large for
			// Long.
			throw new IOException("Invalid numeric value: " + aValue);
		}

		final Number nValue = findNarrowest(values);
		setObject(aPath,nValue,VALUE_TYPE.NUMBER);
	}
	
	private Number findNarrowest(final List<Duet<Number,String>> somePrimitives)
	{
		// Starts at the narrowest candidate and moves one step wider whenever any wider candidate
		// prints differently (ignoring case), then rechecks from there. It returns the first
		// candidate whose text equals that of all wider ones; "300" gives Short, and a
		// single-entry list returns that entry. Expects a non-empty list, which numberValue()
		// guarantees.
		int nLowest = 0;
		boolean bAnyDifferent = false;
		do
		{
			bAnyDifferent = false;
			final String strLowest = somePrimitives.get(nLowest).second;
			int i=nLowest+1;
			// The loop condition stops the scan at the first mismatch, so nLowest advances by at
			// most one per pass of the outer loop.
			for(i=nLowest+1;i<somePrimitives.size() && false==bAnyDifferent;++i)
			{
				if(!strLowest.equalsIgnoreCase(somePrimitives.get(i).second))
				{
					bAnyDifferent = true;
					++nLowest;
				}
			}
		} while(bAnyDifferent);
		
		return somePrimitives.get(nLowest).first;
	}

	@Override
	public void booleanValue(JsonPath aPath, boolean aValue) throws IOException
	{
		setObject(aPath,aValue,VALUE_TYPE.BOOLEAN);
	}
	

	@Override
	public void name(JsonPath aWholePath, JsonPath aPath, String aValue) throws IOException
	{
		// Only remembered: scalar values take their key from aPath, so this name is used only by
		// the next startObject() or startArray().
		m_strLastName = aValue;
	}
	


	@Override
	public void startObject(JsonPath aWholePath, JsonPath aPath) throws IOException
	{
		// The branch is chosen from the remembered name and the stack: no name and an empty stack
		// is the document root, a name with an open container is a map member, and no name with an
		// open container is a list element. A name with an empty stack matches no branch, and the
		// call does nothing.
		if(null == m_strLastName && m_objects.isEmpty())
		{
			// Top level
			final Map<String,Object> map = new HashMap<String,Object>();
			// The top-level map is both pushed, so later members land inside it, and installed as
			// the document root.
			m_objects.push(map);
			m_generic.setRoot(map);
			m_strLastName = null;

			return;
		}
		else if(null != m_strLastName && !m_objects.isEmpty())
		{
			// Nested
			final Map<String,Object> map = new HashMap<String,Object>();
			final Object current = m_objects.peek();
			if(!(current instanceof Map))
			{
				throw new IOException("Unexpected parent object type: " + current.getClass().getName() + " for a named (" + m_strLastName + ") nested MAP child object");
			}
			
			@SuppressWarnings("unchecked")
			final Map<String,Object> parent = (Map<String,Object>)current;
			// A repeated name replaces the earlier member, as in setObject().
			parent.put(m_strLastName,map);
			
			m_objects.push(map);
			m_strLastName = null;
		}
		else if(null == m_strLastName && !m_objects.isEmpty())
		{
			// Nested
			final Map<String,Object> map = new HashMap<String,Object>();
			final Object current = m_objects.peek();
			if(!(current instanceof List))
			{
				throw new IOException("Unexpected parent object type: " + current.getClass().getName() + " for an unnamed nested MAP child object");
			}
			
			@SuppressWarnings("unchecked")
			final List<Object> parent = (List<Object>)current;
			parent.add(map);
			
			m_objects.push(map);
			m_strLastName = null;
		}
	}

	@Override
	public void endObject(final JsonPath aWholePath, final JsonPath aMatchPath) throws IOException
	{
		try
		{
			// Popping returns to the parent container; more ends than starts empties the stack,
			// and the EmptyStackException is reported as an IOException.
			Object popped = m_objects.pop();
			if(null!=JsonPathHandler.getLogger() && JsonPathHandler.getLogger().isLoggableTrace()) JsonPathHandler.getLogger().logTrace("Generic JSON Parser: endObject(): popped:" + popped);
			// Clearing the name means the next container is placed by the stack alone unless
			// name() is called again.
			m_strLastName = null;
		}
		catch(final EmptyStackException e)
		{
			throw new IOException("Unexpected end of objects stack at end of object definition");
		}
	}

	@Override
	public void startArray(JsonPath aWholePath, JsonPath aPath) throws IOException
	{
		// Same three-way placement as startObject(), with an ArrayList as the new container.
		if(null == m_strLastName && m_objects.isEmpty())
		{
			// Top level
			final List<Object> list = new ArrayList<Object>();
			m_objects.push(list);
			m_generic.setRoot(list);
			m_strLastName = null;

			return;
		}
		else if(null != m_strLastName && !m_objects.isEmpty())
		{
			final List<Object> list = new ArrayList<Object>();
			final Object current = m_objects.peek();
			if(!(current instanceof Map))
			{
				throw new IOException("Unexpected parent object type: " + current.getClass().getName() + " for a named (" + m_strLastName + ") nested LIST child object");
			}
			
			@SuppressWarnings("unchecked")
			final Map<String,Object> parent = (Map<String,Object>)current;
			parent.put(m_strLastName,list);
			
			m_objects.push(list);
			m_strLastName = null;
		}
		else if(null == m_strLastName && !m_objects.isEmpty())
		{
			// Nested
			final List<Object> list = new ArrayList<Object>();

			final Object current = m_objects.peek();
			if(!(current instanceof List))
			{
				throw new IOException("Unexpected parent object type: " + current.getClass().getName() + " for an unnamed nested LIST child object");
			}
			
			@SuppressWarnings("unchecked")
			final List<Object> parent = (List<Object>)current;
			parent.add(list);
			
			m_objects.push(list);
			m_strLastName = null;
		}
	}

	@Override
	public void endArray(JsonPath aWholePath, JsonPath aMatchPath) throws IOException
	{
		try
		{
			// Pops the innermost container, normally the list opened by the matching startArray().
			Object popped = m_objects.pop();
			if(null!=JsonPathHandler.getLogger() && JsonPathHandler.getLogger().isLoggableTrace()) JsonPathHandler.getLogger().logTrace("Generic JSON Parser: endArray(): popped:" + popped);
			m_strLastName = null;
		}
		catch(final EmptyStackException e)
		{
			throw new IOException("Unexpected end of objects stack at end of array definition");
		}
	}

}
