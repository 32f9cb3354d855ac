/*
 * Metadata for java.util.logging.Level fields; values of other types are turned into a Level by
 * parsing their text.
 */
package internal.atlaslite.jcce.logging.entry.metadata;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.IField;

import java.io.IOException;
import java.util.logging.Level;

public class LevelFieldMetadata extends FieldMetadata {

	public LevelFieldMetadata(IField field, FieldIdentifiers identifiers) {

		super(field, identifiers);
	}

	@Override
	public Class<?> getType() {

		return Level.class;
	}

	@Override
	public void valueToJSON(JSONHandler handler, Object value) throws IOException {

		handler.stringValue(((Level)value).toString());
	}

	@Override
	public Object castValue(Object value) throws ClassCastException {

		if ((value instanceof Level) || (null == value)) {

			return value;
		}

		// Try to parse string.
		Level newLevel = Level.parse(value.toString());

		// Reject values that parse to Level.FINER without naming it.
		if ((Level.FINER == newLevel) && !(Level.FINER.toString().equals(value.toString()))) {

			throw new ClassCastException(getClassCastMsg(value.getClass()));
		}

		// Give back the new level.
		return newLevel;
	}
}
