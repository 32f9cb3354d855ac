package internal.atlaslite.jcce.logging.entry;

import internal.atlaslite.jcce.logging.entry.metadata.FieldMetadata;

/**
 * Represents a field in a {@link LogEntry}.  Expresses data about the structural aspects of the field,
 * but does not contain log values.  This makes it possible to reuse a single copy of the field and its
 * metadata across multiple {@link LogEntry} objects.
 */
public interface IField {

	/**
	 * Gets the name of this field in the format specified.
	 * @return returns the name of this field in the format specified
	 */
	String getIdentifier(FieldNameFormat nameFormat);

	/**
	 * Gets the field group in which this field is a member, if any.
	 * @return the field group in which this field is a group member, otherwise, null for independent fields.
	 */
	IFieldGroup getGroup();

	/**
	 * Gets the data type of the field.
	 * @return returns the data type of the field.
	 */
	Class<?> getType();

	/**
	 * Gets the field metadata object.
	 * @return the field metadata
	 */
	FieldMetadata getMetadata();
}
