/*
 * Metadata for primitive int fields; values that are not Integer are converted by parsing their
 * text form.
 */
package internal.atlaslite.jcce.logging.entry.metadata;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.IField;

import java.io.IOException;

public class IntFieldMetadata extends FieldMetadata {

	public IntFieldMetadata(IField field, FieldIdentifiers identifiers) {

		super(field, identifiers);
	}

	@Override
	public Class<?> getType() {

		return Integer.TYPE;
	}

	@Override
	public void valueToJSON(JSONHandler handler, Object value) throws IOException {

		// Expects a value that has already passed through castValue, since anything but an Integer
		// fails this cast.
		handler.numberValue(((Integer)value).toString());
	}

	@Override
	public Object castValue(Object value) throws ClassCastException {

		// Success if value is Integer or null.
		if ((value instanceof Integer) || (null == value)) {

			return value;
		}

		try {

			// Only whole-number text within int range parses: Long 5 gives 5, while 3.0 or
			// 3000000000 end in a ClassCastException.
			return Integer.parseInt(value.toString());
		}
		catch (NumberFormatException ex) {

			throw new ClassCastException(getClassCastMsg(value.getClass()));
		}
	}
}
