/*
 * Picks the FieldMetadata subclass that matches a field's Java type, building the identifiers
 * first when they arrive as six separate strings.
 */
package internal.atlaslite.jcce.logging.entry.metadata;

import internal.atlaslite.jcce.logging.LogAudience;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.xdas.XdasOutcome;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;

import java.util.Map;
import java.util.logging.Level;

public class FieldMetadataFactory {

	public static FieldMetadata create(
			IField field,
			String id,
			String readable,
			String readableAbbreviated,
			String parseable,
			String xml,
			String json,
			Class<?> type
	) {

		// The six strings map in order onto ID, READABLE, READABLE_ABBREVIATED, PARSEABLE, XML and
		// JSON.
		return create(
				field,
				new FieldIdentifiers(id, readable, readableAbbreviated, parseable, xml, json),
				type
		);
	}

	public static FieldMetadata create(
		IField field,
		FieldIdentifiers identifiers,
		Class<?> type
	) {
		FieldMetadata result = null;

		// Types are compared by exact Class identity, so the primitive int.class, long.class and
		// float.class match, but Integer.class or a Map implementation such as HashMap.class does
		// not. Any type not listed leaves result null, so create(field, ids, Integer.class)
		// returns null.
		if (type == String.class) {

			result = new StringFieldMetadata(field, identifiers);
		}
		else
		if (type == Level.class) {

			result = new LevelFieldMetadata(field, identifiers);
		}
		else
		if (type == LogAudience.class) {

			result = new AudienceFieldMetadata(field, identifiers);
		}
		else
		if (type == XdasTaxonomy.class) {

			result = new XdasTaxonomyFieldMetadata(field, identifiers);
		}
		else
		if (type == XdasOutcome.class) {

			result = new XdasOutcomeFieldMetadata(field, identifiers);
		}
		else
		if (type == int.class) {

			result = new IntFieldMetadata(field, identifiers);
		}
		else
		if (type == long.class) {

			result = new LongFieldMetadata(field, identifiers);
		}
		else
		if (type == float.class) {

			result = new FloatFieldMetadata(field, identifiers);
		}
		else
		if (type == Map.class) {

			result = new MapFieldMetadata(field, identifiers);
		}

		return result;
	}
}
