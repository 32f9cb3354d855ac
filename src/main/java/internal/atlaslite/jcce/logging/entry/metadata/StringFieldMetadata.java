/*
 * Metadata for String fields; castValue accepts any non-null value by taking its toString, so it
 * never throws, and Integer 7 becomes "7" while null stays null.
 */
package internal.atlaslite.jcce.logging.entry.metadata;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.IField;

import java.io.IOException;

public class StringFieldMetadata extends FieldMetadata {

	public StringFieldMetadata(IField field, FieldIdentifiers identifiers) {

		super(field, identifiers);
	}

	@Override
	public Class<?> getType() {

		return String.class;
	}

	@Override
	public void valueToJSON(JSONHandler handler, Object value) throws IOException {

		// Relies on castValue having run first, since any type other than String fails this cast.
		handler.stringValue((String)value);
	}

	@Override
	public Object castValue(Object value) throws ClassCastException {

		return (value != null) ? value.toString() : null;
	}
}
