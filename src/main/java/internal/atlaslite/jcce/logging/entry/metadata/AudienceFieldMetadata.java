package internal.atlaslite.jcce.logging.entry.metadata;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.logging.LogAudience;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.IField;

import java.io.IOException;

/**
 * Metadata for LogAudience values, written to JSON as the enum's string form.
 */
public class AudienceFieldMetadata extends FieldMetadata {

	public AudienceFieldMetadata(IField field, FieldIdentifiers identifiers) {

		super(field, identifiers);
	}

	@Override
	public Class<?> getType() {

		return LogAudience.class;
	}

	@Override
	public void valueToJSON(JSONHandler handler, Object value) throws IOException {

		handler.stringValue(((LogAudience)value).toString());
	}

	/**
	 * Accepts a LogAudience, null, or a string naming a constant exactly as valueOf expects;
	 * anything else throws ClassCastException.
	 */
	@Override
	public Object castValue(Object value) throws ClassCastException {

		// Validate the object.
		if ((value instanceof LogAudience) || (null == value)) {

			// No need to do anything further.  The value is a verified LogAudience or null.
			return value;
		}

		// If the value is a string...
		if (value instanceof String) {

			try {
				// ... convert to LogAudience if possible...
				return LogAudience.valueOf((String)value);
			}
			catch (Exception ex) {
				// ... fall to throw exception below.
			}
		}

		// Reached for strings that name no constant as well as for other types; value is never
		// null here.
		throw new ClassCastException(getClassCastMsg(value.getClass()));
	}
}
