/*
 * Declares two priority fields of a log entry, a java.util.logging Level and a LogAudience,
 * together with the singleton group that holds them. Each constant resolves its metadata at
 * construction. The group is allocated on first use and gathers every constant. It formats an
 * entry's level and audience as readable, parseable or XML text, taking the style from an
 * OutputFormat and the labels from a FieldNameFormat, both found in the caller's variable
 * parameters.
 */
package internal.atlaslite.jcce.logging.entry.schema;

import internal.atlaslite.jcce.logging.LogAudience;
import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.driver.shared.impl.OutputFormat;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.IFieldGroup;
import internal.atlaslite.jcce.logging.entry.IFormattableFieldGroup;
import internal.atlaslite.jcce.logging.entry.metadata.FieldMetadata;
import internal.atlaslite.jcce.logging.entry.metadata.FieldMetadataFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.LazyAllocator;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

public enum LevelFields implements IField {
	FIELD_LEVEL(FieldConstants.LEVEL_LEVEL, Level.class),

	FIELD_AUDIENCE(FieldConstants.LEVEL_AUDIENCE, LogAudience.class),;

	private FieldMetadata m_metadata;

	/**
	 * A null metadata result aborts enum initialization, so an unsupported type fails as soon as
	 * the enum loads.
	 */
	private LevelFields(FieldIdentifiers fieldName, Class<?> type) {
		m_metadata = FieldMetadataFactory.create(this, fieldName, type);
		if (null == m_metadata) {
			throw new IllegalArgumentException(
					"Invalid type specifier in constructor: " + type.getName());
		}
	}

	@Override
	public String getIdentifier(FieldNameFormat fieldNameFormat) {
		return m_metadata.getIdentifier(fieldNameFormat);
	}

	@Override
	public IFieldGroup getGroup() {
		return LevelFieldsGroup.getInstance();
	}

	@Override
	public Class<?> getType() {
		return m_metadata.getType();
	}

	@Override
	public FieldMetadata getMetadata() {
		return m_metadata;
	}

	public static class LevelFieldsGroup implements IFieldGroup,
			IFormattableFieldGroup {
		private static final String GROUP_ID = "JCCE."
				+ LevelFieldsGroup.class.getSimpleName();
		private static final String READABLE_NAME = "Log Level (Priority) Identifiers";
		private static final String PARSEABLE_NAME = GROUP_ID;
		private static final String XML_NAME = "logLevel";
		private static final String JSON_NAME = "loglevel";

		/**
		 * The group is built on the first getInstance call, not at class load.
		 */
		private static final LazyAllocator<LevelFieldsGroup> SINGLETON = new LazyAllocator<>(
				new LazyAllocator.HasAllocate<LevelFieldsGroup>() {
					@Override
					public LevelFieldsGroup allocate() {
						return new LevelFieldsGroup();
					}
				});

		private final FieldIdentifiers m_identifiers;
		private final Collection<? extends IField> m_members;

		public static LevelFieldsGroup getInstance() {
			return SINGLETON.get();
		}

		private LevelFieldsGroup() {
			m_identifiers = new FieldIdentifiers(GROUP_ID, READABLE_NAME, READABLE_NAME, PARSEABLE_NAME, XML_NAME, JSON_NAME);
			m_members = CollectionUtil.finalHashSet(LevelFields.values());
		}

		@Override
		public String getIdentifier(FieldNameFormat fieldNameFormat) {
			return m_identifiers.get(fieldNameFormat);
		}

		@Override
		public Collection<? extends IField> getGroupMembers() {
			return m_members;
		}

		@Override
		public String format(LogEntry data, List<Object> variableParameters) {

			StringBuilder result = new StringBuilder();

			// An entry lacking this group's fields yields an empty string.
			if (data.hasFields(getGroupMembers())) {

				FieldNameFormat fLevelNameFormat = null;
				OutputFormat formatSpecifier = null;

				fLevelNameFormat = CollectionUtil.findFirstOfClass(variableParameters, FieldNameFormat.class);

				// Default to DEFAULT fLevelNameFormat if none was supplied
				if (null == fLevelNameFormat) {
					fLevelNameFormat = FieldNameFormat.DEFAULT_NAME_FORMAT;
				}

				formatSpecifier = CollectionUtil.findFirstOfClass(variableParameters, OutputFormat.class);

				// Default to READABLE formatSpecifier if none was supplied
				if (null == formatSpecifier) {
					formatSpecifier = OutputFormat.READABLE;
				}

				// Both values are fetched once before the switch. A stored value of another type
				// would make these casts throw ClassCastException.
				Level level = (Level) data.get(LevelFields.FIELD_LEVEL);
				LogAudience audience = (LogAudience) data.get(LevelFields.FIELD_AUDIENCE);

				switch (formatSpecifier) {

				case READABLE:
				case RAW:
					if (null != level) {
						// Labels come from each field's own metadata, unlike the Java group, which
						// labels its whole line once with the group name.
						if (fLevelNameFormat != FieldNameFormat.NONE) {
							result.append(
									fLevelNameFormat.getNameInFormat(LevelFields.FIELD_LEVEL.getMetadata()))
									.append(": ");
						}
						result.append(level.getName());
					}

					// The comma appears only when both parts are present. Level INFO with audience
					// A gives INFO, A (plus any labels), a level alone gives INFO, and when both
					// are null only the newline is written.
					if (null != level && null != audience) {
						result.append(", ");
					}

					if (null != audience) {
						if (fLevelNameFormat != FieldNameFormat.NONE) {
							result.append(
									fLevelNameFormat.getNameInFormat(LevelFields.FIELD_AUDIENCE.getMetadata()))
									.append(": ");
						}
						result.append(audience.toString());
					}

					result.append('\n');
					break;

				case PARSEABLE:
					// Parseable output skips a null value entirely rather than writing an empty
					// pair.
					if (null != level) {
						FieldsUtil.appendParseable(result, FieldsUtil.buildParseableName(this, LevelFields.FIELD_LEVEL, fLevelNameFormat), level.getName());
					}
					if (null != audience) {
						FieldsUtil.appendParseable(result, FieldsUtil.buildParseableName(this, LevelFields.FIELD_AUDIENCE, fLevelNameFormat), audience.toString());
					}
					break;

				case XML:
					// XML is delegated, using the group's XML identifier as the enclosing name for
					// all members.
					FieldsUtil.appendXml(result, getIdentifier(FieldNameFormat.XML), getGroupMembers(), data, fLevelNameFormat);
					break;

				case JSON:
					// JSON produces a fixed notice line, not field values.
					result.append("LevelFieldsGroup does not yet support JSON formatting.\n");
					break;

				// Any other format leaves the result empty.
				default:
				}
			}

			return result.toString();
		}

	}
}
