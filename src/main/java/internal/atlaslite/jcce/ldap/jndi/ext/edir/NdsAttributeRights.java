package internal.atlaslite.jcce.ldap.jndi.ext.edir;

/**
 * Attribute-level rights for one attribute name, held as a bit mask. Bit 0x10 has no accessor
 * here, unlike the entry rights mask.
 */
public class NdsAttributeRights implements NdsRights
{
	public static final int COMPARE = 0x00000001;
	public static final int READ = 0x00000002;
	public static final int WRITE = 0x00000004;
	public static final int SELF = 0x00000008;
	public static final int SUPERVISOR = 0x00000020;
	/**
	 * Each has* accessor tests a single bit, so any combination of bits may be set at once.
	 */
	public static final int INHERIT_CTL = 0x00000040;

	private final int m_rights;
	private final String m_attrName;

	/**
	 * Constructs a new instance for the specified arguments.
	 * 
	 * @param strAttrName The attribute name.
	 * @param iRights The rights value.
	 */
	public NdsAttributeRights(String strAttrName, int iRights)
	{
		m_attrName = strAttrName;
		m_rights = iRights;
	}

	@Override
	public int getRights()
	{
		return m_rights;
	}

	/**
	 * @return The attribute name.
	 */
	public String getAttrName()
	{
		return m_attrName;
	}

	/**
	 * @return 'true' if the compare right is set (Rights value & COMPARE).
	 */
	public boolean hasCompare()
	{
		return (m_rights & COMPARE) != 0;
	}

	/**
	 * @return 'true' if the read right is set (Rights value & READ).
	 */
	public boolean hasRead()
	{
		return (m_rights & READ) != 0;
	}

	/**
	 * @return 'true' if the write right is set (Rights value & WRITE).
	 */
	public boolean hasWrite()
	{
		return (m_rights & WRITE) != 0;
	}

	/**
	 * @return 'true' if the self right is set (Rights value & SELF).
	 */
	public boolean hasSelf()
	{
		return (m_rights & SELF) != 0;
	}

	/**
	 * @return 'true' if the supervisor right is set (Rights value & SUPERVISOR).
	 */
	public boolean hasSupervisor()
	{
		return (m_rights & SUPERVISOR) != 0;
	}

	/**
	 * @return 'true' if the inherit control right is set (Rights value & INHERIT_CTL).
	 */
	public boolean hasInheritCtl()
	{
		return (m_rights & INHERIT_CTL) != 0;
	}

	/**
	 * Lists every flag as true or false in a fixed order. The attribute name and any undefined
	 * bits are left out.
	 */
	public String toString()
	{
		StringBuilder desc = new StringBuilder();

		desc.append("compare: ").append(hasCompare());
		desc.append(", read: ").append(hasRead());
		desc.append(", write: ").append(hasWrite());
		desc.append(", self: ").append(hasSelf());
		desc.append(", supervisor: ").append(hasSupervisor());
		desc.append(", inherit_ctl: ").append(hasInheritCtl());

		return desc.toString();
	}
}
