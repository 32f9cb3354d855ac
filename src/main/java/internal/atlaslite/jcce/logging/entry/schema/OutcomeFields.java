/*
 * Declares a single log-entry field holding an XdasOutcome, together with the singleton group that
 * owns it. The constant resolves its metadata when the enum initializes. The group is created on
 * its first getInstance call and holds only identifiers and a member set made of that one
 * constant; it provides no formatting.
 */
package internal.atlaslite.jcce.logging.entry.schema;

import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.IFieldGroup;
import internal.atlaslite.jcce.logging.entry.metadata.FieldMetadata;
import internal.atlaslite.jcce.logging.entry.metadata.FieldMetadataFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.xdas.XdasOutcome;

import java.util.Collection;

public enum OutcomeFields implements IField {

	FIELD_XDAS_OUTCOME(FieldConstants.OUTCOME_OUTCOME, XdasOutcome.class),;

	private FieldMetadata m_metadata;

	/**
	 * A null from the metadata factory aborts construction, so an unsupported type stops the enum
	 * from loading.
	 */
	private OutcomeFields(FieldIdentifiers fieldName, Class<?> type) {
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
		// Returns the shared group, creating it on the first request.
		return OutcomeFieldsGroup.getInstance();
	}

	@Override
	public Class<?> getType() {
		return m_metadata.getType();
	}

	@Override
	public FieldMetadata getMetadata() {
		return m_metadata;
	}

	public static class OutcomeFieldsGroup implements IFieldGroup {
		private static final String GROUP_ID = "JCCE."
				+ OutcomeFieldsGroup.class.getSimpleName();
		private static final String READABLE_NAME = "Outcome Status";
		private static final String PARSEABLE_NAME = GROUP_ID;
		private static final String XML_NAME = "outcome";
		private static final String JSON_NAME = "outcome";

		private static final LazyAllocator<OutcomeFieldsGroup> SINGLETON = new LazyAllocator<>(
				new LazyAllocator.HasAllocate<OutcomeFieldsGroup>() {
					@Override
					public OutcomeFieldsGroup allocate() {
						return new OutcomeFieldsGroup();
					}
				});

		private final FieldIdentifiers m_identifiers;
		private final Collection<? extends IField> m_members;

		public static OutcomeFieldsGroup getInstance() {
			return SINGLETON.get();
		}

		private OutcomeFieldsGroup() {
			// The readable name fills two identifier positions, and the parseable name equals the
			// group ID.
			m_identifiers = new FieldIdentifiers(GROUP_ID, READABLE_NAME, READABLE_NAME, PARSEABLE_NAME, XML_NAME, JSON_NAME);
			// The member set has exactly one element, FIELD_XDAS_OUTCOME.
			m_members = CollectionUtil.finalHashSet(OutcomeFields.values());
		}

		@Override
		public String getIdentifier(FieldNameFormat fieldNameFormat) {
			return m_identifiers.get(fieldNameFormat);
		}

		@Override
		public Collection<? extends IField> getGroupMembers() {
			return m_members;
		}
	}
}
