/*
 * Base for per-type field metadata: each subclass names its Java type, converts incoming values
 * with castValue and writes a value as JSON, while this class holds the field and its identifiers
 * and supplies the shared JSON and text output. toJSON writes the JSON-format identifier as the
 * name, then hands the value to the subclass's valueToJSON, and writes nothing at all for a null
 * value.
 */
package internal.atlaslite.jcce.logging.entry.metadata;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.logging.LogDataStorage;
import internal.atlaslite.jcce.logging.driver.shared.impl.OutputFormat;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.schema.FieldsUtil;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

public abstract class FieldMetadata {

	/**
	 * Filled by getClassCastMsg with the actual class name and then the target type name; float
	 * metadata given a String reads "Cannot convert value of type java.lang.String to float."
	 */
	private static String TEMPLATE_CLASS_CAST = "Cannot convert value of type {0} to {1}.";

	private final IField m_field;
	private final FieldIdentifiers m_identifiers;

	protected FieldMetadata(IField field, FieldIdentifiers identifiers) {

		m_field = field;
		m_identifiers = identifiers;
	}

	public abstract Class<?> getType();

	public abstract void valueToJSON(JSONHandler handler, Object value) throws IOException;

	public abstract Object castValue(Object value) throws ClassCastException;

	public String getClassCastMsg(Class<?> classActual) {

		return MessageFormat.format(
				TEMPLATE_CLASS_CAST,
				classActual.getName(),
				getType().getName()
		);
	}

	public void toJSON(JSONHandler handler, LogDataStorage dataStorage, IField field) throws IOException {

		toJSON(handler, dataStorage.getValues().get(field));
	}

	public void toJSON(JSONHandler handler, Object value) throws IOException {

		if (value != null) {

			handler.name(getIdentifier(FieldNameFormat.JSON));
			valueToJSON(handler, value);
		}
	}

	public String getIdentifier(FieldNameFormat format) {

		return m_identifiers.get(format);
	}

	public IField getField() {

		return m_field;
	}

	public String format(Object value, List<Object> options) {

		// The output buffer.
		StringBuilder scribe = new StringBuilder();

		// Value formatting settings.
		FieldNameFormat nameFormat = CollectionUtil.findFirstOfClass(options, FieldNameFormat.class);
		// Options are searched by class, so the first FieldNameFormat and the first OutputFormat
		// found win. Without them the output is READABLE with abbreviated names, so name Lvl and
		// value INFO give "Lvl: INFO" plus a newline.
		if (null == nameFormat) nameFormat = FieldNameFormat.READABLE_ABBREVIATED;

		OutputFormat outputFormat = CollectionUtil.findFirstOfClass(options, OutputFormat.class);
		if (null == outputFormat) outputFormat = OutputFormat.READABLE;

		// Format according to user selection.
		switch (outputFormat) {

			case READABLE:
			case RAW:
				// NONE drops the name and its separator, leaving only the value line.
				if (nameFormat != FieldNameFormat.NONE) {

					scribe.append(nameFormat.getNameInFormat(this)).append(": ");
				}

				scribe.append(value).append("\n");
				break;

			case PARSEABLE:
				FieldsUtil.appendParseable(scribe, FieldsUtil.buildParseableName(getField().getGroup(), getField(), nameFormat), "" + value);
				break;

			case XML:
				scribe.append("<").append(nameFormat.getNameInFormat(this)).append(">");
				scribe.append(value);
				scribe.append("</").append(nameFormat.getNameInFormat(this)).append(">\n");
				break;

			case JSON:
				// TODO: FieldMetadata::format(JSON)
				scribe.append("FieldMetadata does not yet support JSON formatting.\n");
				break;
		}

		// Done.
		return scribe.toString();
	}
}
