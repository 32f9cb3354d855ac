package internal.atlaslite.jcce.logging.entry.metadata;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.logging.driver.shared.impl.OutputFormat;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.schema.FieldsUtil;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Metadata for string-to-string maps; emits a nested JSON object and one line per entry in
 * readable output.
 */
public class MapFieldMetadata extends FieldMetadata {

	public MapFieldMetadata(IField field, FieldIdentifiers identifiers) {

		super(field, identifiers);
	}

	@Override
	public Class<?> getType() {

		return Map.class;
	}

	/**
	 * Empty maps are omitted like null ones, so JSON never contains an empty object for this
	 * field.
	 */
	@Override
	public void toJSON(JSONHandler handler, Object value) throws IOException {

		// Don't print the Map if it is empty.
		if ((value != null) && !(((Map)value).isEmpty())) {

			super.toJSON(handler, value);
		}
	}

	@Override
	public void valueToJSON(JSONHandler handler, Object value) throws IOException {

		// Start a JSON object for our Map to render our keys and values.
		handler.startObject();
		// Keys and values are assumed to be strings; another element type fails with
		// ClassCastException while writing.
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String,String>)value;

		for (Map.Entry<String, String> entry :map.entrySet()) {

			// Print map key and value:
			handler.name(entry.getKey());
			handler.stringValue(entry.getValue());
		}

		// End the JSON object for our Map.
		handler.endObject();
	}

	@Override
	public Object castValue(Object value) throws ClassCastException {

		// Any Map passes without checking element types, so mismatched contents surface only when
		// formatted or written.
		if ((null == value) || (value instanceof java.util.Map)) {

			return value;
		}

		throw new ClassCastException(getClassCastMsg(value.getClass()));
	}

	/**
	 * A null value fails in readable output while the keys are traversed; callers must pass a map.
	 */
	@Override
	public String format(Object value, List<Object> options) {

		// Map containing the data that we will output.
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>)value;

		// Value formatting settings.
		FieldNameFormat nameFormat = CollectionUtil.findFirstOfClass(options, FieldNameFormat.class);
		if (null == nameFormat) nameFormat = FieldNameFormat.DEFAULT_NAME_FORMAT;

		OutputFormat outputFormat = CollectionUtil.findFirstOfClass(options, OutputFormat.class);
		if (null == outputFormat) outputFormat = OutputFormat.READABLE;

		// The output buffer.
		StringBuilder scribe = new StringBuilder();

		// Format according to user selection.
		switch (outputFormat) {

			case READABLE:
			case RAW:
				if (nameFormat != FieldNameFormat.NONE) {

					// The name gets its own line, with entries below it indented by one space,
					// e.g. " k: v".
					scribe.append(nameFormat.getNameInFormat(this)).append("\n");
				}

				// Traverse the map members.
				for (String key : map.keySet()) {

					String val = map.get(key);
					scribe.append(" ").append(key).append(": ").append(val).append("\n");
				}

				break;

			case PARSEABLE:
				FieldsUtil.appendParseable(scribe, FieldsUtil.buildParseableName(getField().getGroup(), getField(), nameFormat), map);
				break;

			case XML:
				FieldsUtil.appendXml(scribe, this, map, nameFormat);
				break;

			case JSON:
				// TODO: MapFieldMetadata::format(JSON)
				scribe.append("FieldMetadata does not yet support JSON formatting.\n");
				break;
		}

		// Done.
		return scribe.toString();
	}
}
