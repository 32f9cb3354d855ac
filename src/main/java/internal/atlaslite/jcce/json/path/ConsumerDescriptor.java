/*
 * Keeps, as bits in one BitSet, which kinds of parser callbacks should be forwarded, and leaves it
 * to subclasses to resolve or create the consumer that receives them for a path. A new descriptor
 * forwards only setValue(). setForwardToPrimitives() and setForwardToAll() replace the whole set
 * rather than add to it. The isForwardTo... queries read single bits or test the set against exact
 * combinations. toString(int) uses those combination tests to print a one-line summary when one
 * fits, and otherwise prints one line per callback kind.
 */
package internal.atlaslite.jcce.json.path;

import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.util.BitSet;

public abstract class ConsumerDescriptor
{
	/**
	 * Bit indexes into m_forwardToEndPoints, one per callback kind; STRINGVALUE through ENDARRAY
	 * are contiguous (0 to 8) so a single range call can cover them, and SETVALUE sits alone at 9.
	 */
	private static final int	STRINGVALUE			= 0;
	private static final int	NUMBERVALUE			= 1;
	private static final int	BOOLEANVALUE		= 2;
	private static final int	NULLVALUE			= 3;
	private static final int	NAME				= 4;
	private static final int	STARTOBJECT			= 5;
	private static final int	ENDOBJECT			= 6;
	private static final int	STARTARRAY			= 7;
	private static final int	ENDARRAY			= 8;
	private static final int	SETVALUE			= 9;

	/**
	 * A set bit means calls of that kind are forwarded; 16 is only a sizing hint, since the
	 * highest index used is 9.
	 */
	private BitSet m_forwardToEndPoints = new BitSet(16);

	/**
	 * By default only setValue() calls are forwarded.
	 */
	public ConsumerDescriptor()
	{
		m_forwardToEndPoints.set(SETVALUE);
	}
	
	/** Resolves the consumer to which parser calls at the given path are forwarded.
	 * @param parser Parser
	 * @param aWholePath Full path from root
	 * @param aMatchPath Part of whole path to match
	 * @return Consumer that should be used to forward parser calls.
	 * @throws IOException IO issues.
	 */
	public abstract JsonPathConsumer resolveConsumer(final JsonPathConsumer parser, final JsonPath aWholePath,final JsonPath aMatchPath) throws IOException;
	
	/** Create a child consumer for the given path.
	 * @param aWholePath Full path from root
	 * @param aMatchPath Part of whole path to match
	 * @return Consumer that should be used to forward parser calls.
	 * @throws IOException IO issues.
	 */
	public abstract JsonPathConsumer getConsumer(final JsonPath aWholePath,final JsonPath aMatchPath) throws IOException;
	
	/** Forward all end points except setValue(). */
	public void setForwardToPrimitives()
	{
		// Clearing first makes this a replacement; BitSet.set(from, to) excludes 'to', so
		// ENDARRAY+1 = 9 sets bits 0 through 8 and leaves SETVALUE (bit 9) clear.
		m_forwardToEndPoints.clear();
		m_forwardToEndPoints.set(STRINGVALUE,ENDARRAY+1);
	}
	
	/** Forward all end points, including setValue(). */
	public void setForwardToAll()
	{
		m_forwardToEndPoints.clear();
		// SETVALUE+1 gives an exclusive upper bound of 10, so bits 0 through 9 are all set.
		m_forwardToEndPoints.set(STRINGVALUE, SETVALUE+1);
	}
	
	public boolean isForwardToStringValue()
	{
		return m_forwardToEndPoints.get(STRINGVALUE);
	}

	public boolean isForwardToNumberValue()
	{
		return m_forwardToEndPoints.get(NUMBERVALUE);
	}

	public boolean isForwardToBooleanValue()
	{
		return m_forwardToEndPoints.get(BOOLEANVALUE);
	}

	public boolean isForwardToNullValue()
	{
		return m_forwardToEndPoints.get(NULLVALUE);
	}

	public boolean isForwardToName()
	{
		return m_forwardToEndPoints.get(NAME);
	}
	
	public boolean isForwardToStartObject()
	{
		return m_forwardToEndPoints.get(STARTOBJECT);
	}
	
	public boolean isForwardToEndObject()
	{
		return m_forwardToEndPoints.get(ENDOBJECT);
	}
	
	public boolean isForwardToStartArray()
	{
		return m_forwardToEndPoints.get(STARTARRAY);
	}
	
	public boolean isForwardToEndArray()
	{
		return m_forwardToEndPoints.get(ENDARRAY);
	}

	public boolean isForwardToSetValue()
	{
		return m_forwardToEndPoints.get(SETVALUE);
	}

	public boolean isForwardToSetValueOnly()
	{
		// True only when bit 9 alone is set, which is exactly the state the constructor leaves.
		return !isForwardToStringValue() && !isForwardToNumberValue() && !isForwardToBooleanValue() && !isForwardToNullValue() && !isForwardToName() && !isForwardToStartObject() && !isForwardToEndObject() && !isForwardToStartArray() && !isForwardToEndArray() && isForwardToSetValue();
	}

	public boolean isForwardToPrimitivesOnly()
	{
		// True only for the state setForwardToPrimitives() produces: bits 0 to 8 set and bit 9
		// clear.
		return isForwardToStringValue() && isForwardToNumberValue() && isForwardToBooleanValue() && isForwardToNullValue() && isForwardToName() && isForwardToStartObject() && isForwardToEndObject() && isForwardToStartArray() && isForwardToEndArray() && !isForwardToSetValue();
	}

	public boolean isForwardToAll()
	{
		// True only for the state setForwardToAll() produces, with all ten bits set.
		return isForwardToStringValue() && isForwardToNumberValue() && isForwardToBooleanValue() && isForwardToNullValue() && isForwardToName() && isForwardToStartObject() && isForwardToEndObject() && isForwardToStartArray() && isForwardToEndArray() && isForwardToSetValue();
	}

	public boolean isForwardToNone()
	{
		return !isForwardToStringValue() && !isForwardToNumberValue() && !isForwardToBooleanValue() && !isForwardToNullValue() && !isForwardToName() && !isForwardToStartObject() && !isForwardToEndObject() && !isForwardToStartArray() && !isForwardToEndArray() && !isForwardToSetValue();
	}
	
	public String toString(int anInset)
	{
		final StringBuilder sb = new StringBuilder();
		// The runtime class name is printed, so a subclass shows its own name, indented by
		// StringUtil.getSpaces(anInset).
		sb.append(StringUtil.getSpaces(anInset)).append(this.getClass().getName()).append("\n");
		// The four combination tests are mutually exclusive, so at most one summary line is
		// printed; a freshly constructed descriptor, for example, prints "Forward to setValue()
		// Only" one level deeper.
		if(isForwardToSetValueOnly()) { sb.append(StringUtil.getSpaces(anInset+1)).append("Forward to setValue() Only").append("\n"); }
		else if(isForwardToPrimitivesOnly()) { sb.append(StringUtil.getSpaces(anInset+1)).append("Forward to Primitives Only").append("\n"); }
		else if(isForwardToAll()) { sb.append(StringUtil.getSpaces(anInset+1)).append("Forward to All").append("\n"); }
		else if(isForwardToNone()) { sb.append(StringUtil.getSpaces(anInset+1)).append("Forward to None").append("\n"); }
		else
		{
			// Fallback for any bit combination that matches none of the summaries: each of the ten
			// flags is printed with its true/false value.
			sb.append(StringUtil.getSpaces(anInset+1)).append("Forward to stringValue: ").append(isForwardToStringValue()).append("\n");
			sb.append(StringUtil.getSpaces(anInset+1)).append("Forward to numberValue: ").append(isForwardToNumberValue()).append("\n");
			sb.append(StringUtil.getSpaces(anInset+1)).append("Forward to booleanValue: ").append(isForwardToBooleanValue()).append("\n");
			sb.append(StringUtil.getSpaces(anInset+1)).append("Forward to nullValue: ").append(isForwardToNullValue()).append("\n");
			sb.append(StringUtil.getSpaces(anInset+1)).append("Forward to name: ").append(isForwardToName()).append("\n");
			sb.append(StringUtil.getSpaces(anInset+1)).append("Forward to startObject: ").append(isForwardToStartObject()).append("\n");
			sb.append(StringUtil.getSpaces(anInset+1)).append("Forward to endObject: ").append(isForwardToEndObject()).append("\n");
			sb.append(StringUtil.getSpaces(anInset+1)).append("Forward to startArray: ").append(isForwardToStartArray()).append("\n");
			sb.append(StringUtil.getSpaces(anInset+1)).append("Forward to endArray: ").append(isForwardToEndArray()).append("\n");
			sb.append(StringUtil.getSpaces(anInset+1)).append("Forward to setValue: ").append(isForwardToSetValue()).append("\n");
		}
		return sb.toString();
	}
}
