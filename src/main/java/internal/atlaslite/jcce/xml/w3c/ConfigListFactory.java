/*
 * Factory for config lists that also gives the name and value of their type attribute.
 */
package internal.atlaslite.jcce.xml.w3c;

public interface ConfigListFactory<E extends ConfigListEntry, T extends ConfigList<E>>
extends XMLBaseFactory<T>
{
	public String getTypeAttributeName();
	public String getTypeAttributeValue();
}
