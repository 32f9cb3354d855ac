/*
 * Metadata for primitive float fields; Float values are accepted as they are, and any other value
 * is parsed from its text form.
 */
package internal.atlaslite.jcce.logging.entry.metadata;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.IField;

import java.io.IOException;

public class FloatFieldMetadata extends FieldMetadata {

	public FloatFieldMetadata(IField field, FieldIdentifiers identifiers) {

		super(field, identifiers);
	}

	@Override
	public Class<?> getType() {

		return Float.TYPE;
	}

	@Override
	public void valueToJSON(JSONHandler handler, Object value) throws IOException {

		handler.numberValue(((Float)value).toString());
	}

	@Override
	public Object castValue(Object value) throws ClassCastException {

		// Success if value is Float or null.
		if ((value instanceof Float) || (null == value)) {

			return value;
		}

		try {

			// Any object is tried through its toString, so Integer 3 becomes 3.0f and Double 2.5
			// becomes 2.5f; unparseable text such as abc becomes a ClassCastException.
			return Float.parseFloat(value.toString());
		}
		catch (NumberFormatException ex) {

			throw new ClassCastException(getClassCastMsg(value.getClass()));
		}
	}
}
