/*
 * Metadata for primitive long fields; Long values are kept as they are, Integer values are
 * widened, and other values are parsed from text.
 */
package internal.atlaslite.jcce.logging.entry.metadata;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.IField;

import java.io.IOException;

public class LongFieldMetadata extends FieldMetadata {

	public LongFieldMetadata(IField field, FieldIdentifiers identifiers) {

		super(field, identifiers);
	}

	@Override
	public Class<?> getType() {

		return Long.TYPE;
	}

	@Override
	public void valueToJSON(JSONHandler handler, Object value) throws IOException {

		handler.numberValue(((Long)value).toString());
	}

	@Override
	public Object castValue(Object value) throws ClassCastException {

		// Success if value is null or Long.
		if ((value instanceof Long) || (null == value)) {

			return value;
		}

		// As a convenience, allow Integer to pass.
		if (value instanceof Integer) {

			// Unboxes and then widens, so Integer 7 becomes Long 7 without going through text.
			return (long)((Integer)value);
		}

		// Convert String to Long if possible.
		try {

			// Text must be a whole number within long range: 42 gives 42L, while 1.5 or abc end in
			// a ClassCastException.
			return Long.parseLong(value.toString());
		}
		catch (NumberFormatException ex) {

			throw new ClassCastException(getClassCastMsg(value.getClass()));
		}
	}
}
