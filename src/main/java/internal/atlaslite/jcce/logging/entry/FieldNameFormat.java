package internal.atlaslite.jcce.logging.entry;

import internal.atlaslite.jcce.logging.entry.metadata.FieldMetadata;
import internal.atlaslite.jcce.xml.XMLEnum;

/**
 * The ids double as the XML form, so renaming one breaks lookups in getById and fromXml.
 */
public enum FieldNameFormat implements XMLEnum<FieldNameFormat>{

	/** The ID of the field.  This may or may not have a compatible form for a given standard. */
	ID("id"),
	/** A human readable name for the field. */
	READABLE("readable"),
	/** An abbreviated human readable name for the field. */
	READABLE_ABBREVIATED("readableAbbreviated"),
	/**
	 * A name for the field in a parseable form.  Parseable names may contain group names as well as
	 * field names.
	 */
	PARSEABLE("parseable"),
	/** A name for the field in a form parseable by an XML parser. */
	XML("xml"),
	/** A name for the field suitable for use in a JSON object. */
	JSON("json"),
	/** The field name is omitted. */
	NONE("none");

	public static final FieldNameFormat DEFAULT_NAME_FORMAT = READABLE_ABBREVIATED;

	private String m_strId;

	FieldNameFormat(String id) {

		m_strId = id;
	}

	public String getId() {

		return m_strId;
	}

	/**
	 * Matching is exact and case-sensitive; a null or unknown id returns the fallback, which may
	 * itself be null.
	 */
	public static FieldNameFormat getById(String id, FieldNameFormat fallback) {

		for (FieldNameFormat format : FieldNameFormat.values()) {

			if (format.getId().equals(id)) {

				return format;
			}
		}

		return fallback;
	}

	public String getNameInFormat(IField field) {

		return field.getIdentifier(this);
	}

	public String getNameInFormat(FieldMetadata fieldMetadata) {

		return fieldMetadata.getIdentifier(this);
	}

	public String getNameInFormat(IFieldGroup fieldGroup) {

		return fieldGroup.getIdentifier(this);
	}

	/**
	 * Unlike getById, an unknown or null fragment always maps to READABLE_ABBREVIATED rather than
	 * a caller-chosen fallback.
	 */
	@Override
	public FieldNameFormat fromXml(String strXmlFragment) {

		if (null != strXmlFragment) {

			for (FieldNameFormat formatName : FieldNameFormat.values()) {

				if (formatName.toXml().equals(strXmlFragment)) {

					return formatName;
				}
			}
		}

		return DEFAULT_NAME_FORMAT;
	}

	@Override
	public String toXml() {
		return getId();
	}

	@Override
	public FieldNameFormat[] enumValues() {
		return FieldNameFormat.values();
	}
}
