package internal.atlaslite.jcce.logging.driver.configuration;

/**
 * Interface to support obtaining the settings of an enumerated data field filter entry.
 */
public interface FieldFilterEntry
{
	/**
	 * The string that represents any id.
	 */
	public static final String WILDCARD = "*";

	/**
	 * @return the enumerated data field id. May contain {@link FieldFilterEntry#WILDCARD WILDCARD}.
	 */
	String getId();

	/**
	 * @return the enumerated data field value. May contain {@link FieldFilterEntry#WILDCARD WILDCARD}.
	 */
	Object getValue();
}
