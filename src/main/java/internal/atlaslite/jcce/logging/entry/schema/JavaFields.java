/*
 * Defines four String-typed log-entry fields for thread name, class, method and line number, plus
 * the singleton group that bundles them. Each constant resolves its metadata once in its
 * constructor. The group is allocated on the first getInstance call and collects every constant
 * into its member set. It renders an entry's values as readable, parseable or XML text, choosing
 * the style from an OutputFormat found among the caller's variable parameters.
 */
package internal.atlaslite.jcce.logging.entry.schema;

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
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.List;

public enum JavaFields implements IField {

	FIELD_THREADNAME(FieldConstants.JAVA_THREADNAME, String.class),

	FIELD_JAVACLASS(FieldConstants.JAVA_CLASS, String.class),

	FIELD_JAVAMETHOD(FieldConstants.JAVA_METHOD, String.class),

	FIELD_LINENUMBER(FieldConstants.JAVA_LINENUMBER, String.class),;

	private FieldMetadata m_metadata;

	/**
	 * Metadata is resolved from the identifiers and type, and a null result aborts construction.
	 * Because this runs while the enum class initializes, the error surfaces when the enum is
	 * first loaded.
	 */
	private JavaFields(FieldIdentifiers fieldName, Class<?> type) {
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
		return JavaFieldsGroup.getInstance();
	}

	@Override
	public Class<?> getType() {
		return m_metadata.getType();
	}

	@Override
	public FieldMetadata getMetadata() {
		return m_metadata;
	}

	public static class JavaFieldsGroup implements IFieldGroup,
			IFormattableFieldGroup {
		private static final String GROUP_ID = "JCCE."
				+ JavaFieldsGroup.class.getSimpleName();

		private static final String READABLE_NAME = "Java";
		private static final String PARSEABLE_NAME = GROUP_ID;

		private static final String XML_NAME = "java";
		private static final String JSON_NAME = "java";

		/**
		 * Holds the one group instance, which is created on the first getInstance call rather than
		 * when the class loads.
		 */
		private static final LazyAllocator<JavaFieldsGroup> SINGLETON = new LazyAllocator<>(
				new LazyAllocator.HasAllocate<JavaFieldsGroup>() {
					@Override
					public JavaFieldsGroup allocate() {
						return new JavaFieldsGroup();
					}
				});

		private final FieldIdentifiers m_identifiers;
		private final Collection<? extends IField> m_members;

		public static JavaFieldsGroup getInstance() {
			return SINGLETON.get();
		}

		private JavaFieldsGroup() {
			// READABLE_NAME fills two of the six identifier positions, and the parseable name is
			// the same string as the group ID.
			m_identifiers = new FieldIdentifiers(GROUP_ID, READABLE_NAME, READABLE_NAME, PARSEABLE_NAME, XML_NAME, JSON_NAME);
			// Membership is built from values(), so a new constant joins the group without further
			// edits.
			m_members = CollectionUtil.finalHashSet(JavaFields.values());
		}

		@Override
		public String getIdentifier(FieldNameFormat fieldNameFormat) { return m_identifiers.get(fieldNameFormat); }

		@Override
		public Collection<? extends IField> getGroupMembers() { return m_members; }

		@Override
		public String format(LogEntry data, List<Object> variableParameters) {

			StringBuilder result = new StringBuilder();

			// Nothing is written unless the entry reports holding this group's fields; otherwise
			// an empty string is returned.
			if (data.hasFields(getGroupMembers())) {

				FieldNameFormat fieldNameFormat = null;
				OutputFormat formatSpecifier = null;

				// Both formats are looked up by type in the parameter list, and either may be
				// absent, which the defaults below cover.
				fieldNameFormat = CollectionUtil.findFirstOfClass(variableParameters, FieldNameFormat.class);

				// Default to DEFAULT fieldNameFormat if none was supplied
				if (null == fieldNameFormat) {
					fieldNameFormat = FieldNameFormat.DEFAULT_NAME_FORMAT;
				}

				formatSpecifier = CollectionUtil.findFirstOfClass(variableParameters, OutputFormat.class);

				// Default to READABLE formatSpecifier if none was supplied
				if (null == formatSpecifier) {
					formatSpecifier = OutputFormat.READABLE;
				}

				switch (formatSpecifier) {
				case READABLE:
				case RAW:
					// Counts how many of class, method and line were written, so the thread part
					// knows whether it needs a separating space.
					int nCount = 0;

					String javaClass = (String) data.get(FIELD_JAVACLASS);
					String javaMethod = (String) data.get(FIELD_JAVAMETHOD);
					String javaLineNumber = (String) data.get(FIELD_LINENUMBER);
					String threadName = (String) data.get(FIELD_THREADNAME);

					// With any name format but NONE, the prefix is the group's own name rather
					// than a field's, so one label covers all four values.
					if (fieldNameFormat != FieldNameFormat.NONE) {
						result.append(fieldNameFormat.getNameInFormat(this))
								.append(": ");
					}

					if (StringUtil.isDefined(javaClass)) {
						result.append(javaClass);
						nCount++;
					}

					if (StringUtil.isDefined(javaMethod)) {
						result.append('.').append(javaMethod).append("()");
						nCount++;
					}

					if (StringUtil.isDefined(javaLineNumber)) {
						result.append(" [").append(javaLineNumber).append(']');
						nCount++;
					}

					if (StringUtil.isDefined(threadName)) {

						// Don't begin thread name information with a space
						if (nCount != 0) {
							result.append(' ');
						}

						result.append("thread=").append(threadName);
					}

					result.append('\n');

					break;

				case PARSEABLE:
					// Parseable output reads values through the entry's dedicated getters and
					// writes one name/value pair per field, with each name built from this group,
					// the field and the name format.
					FieldsUtil.appendParseable(result, FieldsUtil.buildParseableName(this, FIELD_JAVACLASS, fieldNameFormat), data.getJavaClass());
					FieldsUtil.appendParseable(result, FieldsUtil.buildParseableName(this, FIELD_JAVAMETHOD, fieldNameFormat), data.getJavaMethod());
					FieldsUtil.appendParseable(result, FieldsUtil.buildParseableName(this, FIELD_LINENUMBER, fieldNameFormat), data.getJavaLineNumber());
					FieldsUtil.appendParseable(result, FieldsUtil.buildParseableName(this, FIELD_THREADNAME, fieldNameFormat), data.getThreadName());
					break;

				case XML:
					// XML output is delegated, placing every group member under the group's XML
					// identifier.
					FieldsUtil.appendXml(result, getIdentifier(FieldNameFormat.XML), getGroupMembers(), data, fieldNameFormat);
					break;

				case JSON:
					// JSON yields a fixed notice line instead of field values.
					result.append("JavaFieldsGroup does not yet support JSON formatting yet.\n");
					break;
				}
			}

			return result.toString();
		}

	}

}
