package internal.atlaslite.jcce.logging.entry;

import java.util.Collection;

/**
 * A field group; identifiers may be null for unnamed groups, so callers must not assume a string.
 */
public interface IFieldGroup {

	/**
	 * Gets a user readable string identifier for the field grouping.  Groups may be unnamed.
	 * @return a user readable string identifier for the field group, or null for unnamed groups.
	 */
	String getIdentifier(FieldNameFormat format);

	/**
	 * Gets the collection of {@link IField IFields} represented by this object.  A group may be empty of fields.
	 * @return the collection of {@link IField IFields} represented by this object
	 */
	Collection<? extends IField> getGroupMembers();
}
