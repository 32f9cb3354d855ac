package internal.atlaslite.jcce.validation.items;

/**
 * Singleton wildcard value whose equals accepts any object, so it matches every value it is
 * compared against.
 */
public class ValidationValueAny extends ValidationValueString 
{
	// ***** Singleton implementation *****
	private static final ValidationValueAny INSTANCE = new ValidationValueAny();
	private ValidationValueAny()
	{
		// The stored string is never read for matching, since equals is overridden to return true.
		super("NeverUsed");
	}
	public static ValidationValueAny getInstance()
	{
		return INSTANCE;
	}
	// ***** Singleton implementation *****
	
	@Override
	public boolean equals(Object obj)
	{
		// anything is equal to this object
		return true;
	}
}
