package internal.atlaslite.jcce.ldap.jndi.ext.edir;

/**
 * Entry-level rights as a bit mask. SUPERVISOR is 0x10 here, whereas it is 0x20 for attribute
 * rights, so the masks of the two classes are not interchangeable.
 */
public class NdsEntryRights implements NdsRights
{
	public static final int BROWSE = 0x00000001;
	public static final int ADD = 0x00000002;
	public static final int DELETE = 0x00000004;
	public static final int RENAME = 0x00000008;
	public static final int SUPERVISOR = 0x00000010;
	/**
	 * Bit 0x20 has no named meaning in this class, and no accessor reports it.
	 */
	public static final int INHERIT_CTL = 0x00000040;

	private final int rights;

	/**
	 * Constructs a new instance.
	 * 
	 * @param rights The rights value.
	 */
	public NdsEntryRights(int rights)
	{
		this.rights = rights;
	}

	@Override
	public int getRights()
	{
		return rights;
	}

	/**
	 * @return 'true' if the browse right is set (Rights value & BROWSE).
	 */
	public boolean hasBrowse()
	{
		return (rights & BROWSE) != 0;
	}

	/**
	 * @return 'true' if the add right is set (Rights value & ADD).
	 */
	public boolean hasAdd()
	{
		return (rights & ADD) != 0;
	}

	/**
	 * @return 'true' if the delete right is set (Rights value & DELETE).
	 */
	public boolean hasDelete()
	{
		return (rights & DELETE) != 0;
	}

	/**
	 * @return 'true' if the rename right is set (Rights value & RENAME).
	 */
	public boolean hasRename()
	{
		return (rights & RENAME) != 0;
	}

	/**
	 * @return 'true' if the supervisor right is set (Rights value & SUPERVISOR).
	 */
	public boolean hasSupervisor()
	{
		return (rights & SUPERVISOR) != 0;
	}

	/**
	 * @return 'true' if the inherit control right is set (Rights value & INHERIT_CTL).
	 */
	public boolean hasInheritCtl()
	{
		return (rights & INHERIT_CTL) != 0;
	}

	/**
	 * Reports only the six named bits, so any other bits set in the mask do not appear.
	 */
	public String toString()
	{
		StringBuilder desc = new StringBuilder();

		desc.append("browse: ").append(hasBrowse());
		desc.append(", add: ").append(hasAdd());
		desc.append(", delete: ").append(hasDelete());
		desc.append(", rename: ").append(hasRename());
		desc.append(", supervisor: ").append(hasSupervisor());
		desc.append(", inherit_ctl: ").append(hasInheritCtl());

		return desc.toString();
	}
}
