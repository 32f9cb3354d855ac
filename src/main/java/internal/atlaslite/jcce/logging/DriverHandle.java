/*
 * Identifies a driver instance by an ID from RandomUtil.generateTimeBasedId and counts how many
 * users hold it, with fixed flags for sharing and for being temporary. Equality and hashing use
 * only the ID, so two handles with the same ID are equal whatever their use counts or flags. The
 * count changes only through the package-private inc and dec methods, which are atomic so several
 * threads can adjust it.
 */
package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.RandomUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class DriverHandle
	implements
		HasBuildString,
		HasId
{
	private final String m_strId;
	/**
	 * Starts at 1 to count the creator; for example, one inc and then two decs go 1, 2, 1, 0.
	 */
	private final AtomicInteger m_useCount = new AtomicInteger(1);
	private final boolean m_allowSharing;
	private final boolean m_bTemporary;

	/**
	 * Shorthand for a handle that is not temporary.
	 */
	DriverHandle( boolean allowSharing )
	{
		this(allowSharing,false);
	}

	DriverHandle( boolean allowSharing, boolean bTemporary )
	{
		super();
		m_strId = RandomUtil.generateTimeBasedId(false);
		m_allowSharing = allowSharing;
		m_bTemporary = bTemporary;
	}

	int incUsageCount( )
	{
		return m_useCount.incrementAndGet();
	}

	int decUsageCount( )
	{
		return m_useCount.decrementAndGet();
	}

	public int getUsageCount( )
	{
		return m_useCount.get();
	}

	@Override
	public String getId()
	{
		return m_strId;
	}

	public boolean isAllowSharing( )
	{
		return m_allowSharing;
	}

	public boolean isTemporary( )
	{
		return m_bTemporary;
	}

	@Override
	public int hashCode( )
	{
		return HashCodeUtil.hash(
			0,
			this.getId()
		);
	}

	@Override
	public boolean equals( Object oObject )
	{
		if ( this == oObject )
		{
			return true;
		}

		if ( oObject instanceof DriverHandle )
		{
			DriverHandle them = (DriverHandle) oObject;

			/* Rely on the IDs being unique. */
			return StringUtil.areReferencesEqual(
				this.getId(),
				them.getId()
			);
		}
		return false;
	}

	@Override
	public StringBuilder buildString(
		StringBuilder stringbuilder,
		int iLevel
	)
	{
		StringUtil.toStringSimpleClass(
			stringbuilder,
			this,
			iLevel
		);
		StringUtil.toString(
			stringbuilder,
			"Use count",
			this.getUsageCount(),
			iLevel+1
		);
		StringUtil.toString(
			stringbuilder,
			"Allow sharing",
			this.isAllowSharing(),
			iLevel+1
		);
		StringUtil.toString(
			stringbuilder,
			"Temporary",
			this.isTemporary(),
			iLevel+1
		);

		return stringbuilder;
	}

	/**
	 * Final, so subclasses change the text through buildString instead.
	 */
	@Override
	final public String toString( )
	{
		return this.buildString(
			new StringBuilder(),
			0
		).toString();
	}
}
