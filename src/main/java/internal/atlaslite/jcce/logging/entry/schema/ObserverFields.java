/*
 * Declares the String-typed fields that identify who observed or raised a log entry, along with a
 * singleton group that owns them. The fields cover device, identity, name and domain, plus system,
 * address, MAC, service, component and tenant details. Each constant resolves its metadata in its
 * constructor. The group is created lazily on the first getInstance call and exposes only its
 * identifiers and the set of all constants. Unlike the level and Java groups, it has no format
 * method of its own.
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

import java.util.Collection;

public enum ObserverFields implements IField {

	FIELD_OBSERVERDEVICEID(FieldConstants.OBSERVER_DEVICEID, String.class),
	FIELD_OBSERVERID(FieldConstants.OBSERVER_ID, String.class),
	FIELD_OBSERVERNAME(FieldConstants.OBSERVER_NAME, String.class),
	FIELD_OBSERVERDOMAIN(FieldConstants.OBSERVER_DOMAIN, String.class),

	// Information about the system, service, or process raising the log entry
	FIELD_OBSERVERSYSNAME(FieldConstants.OBSERVER_SYSNAME, String.class),
	FIELD_OBSERVERSYSADDR(FieldConstants.OBSERVER_SYSADDR, String.class),
	FIELD_OBSERVERSYSMAC(FieldConstants.OBSERVER_SYSMAC, String.class),
	FIELD_OBSERVERSVCNAME(FieldConstants.OBSERVER_SVCNAME, String.class),
	FIELD_OBSERVERSVCCOMP(FieldConstants.OBSERVER_SVCCOMPONENT, String.class),
	FIELD_OBSERVERTENANTNAME(FieldConstants.OBSERVER_TENANTNAME, String.class);

	private FieldMetadata m_metadata;

	/**
	 * Construction fails with IllegalArgumentException when the factory returns no metadata, which
	 * breaks initialization of the whole enum.
	 */
	private ObserverFields(FieldIdentifiers fieldName, Class<?> type) {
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
		// Every constant returns the same group instance, which is created on the first request.
		return ObserverFieldsGroup.getInstance();
	}

	@Override
	public Class<?> getType() {
		return m_metadata.getType();
	}

	@Override
	public FieldMetadata getMetadata() {
		return m_metadata;
	}

	public static class ObserverFieldsGroup implements IFieldGroup {
		private static final String GROUP_ID = "JCCE."
				+ ObserverFieldsGroup.class.getSimpleName();
		private static final String READABLE_NAME = "Observer Identifiers";
		private static final String PARSEABLE_NAME = GROUP_ID;
		private static final String XML_NAME = "observer";
		private static final String JSON_NAME = "observer";

		/**
		 * The group is built on the first getInstance call rather than when the class loads.
		 */
		private static final LazyAllocator<ObserverFieldsGroup> SINGLETON = new LazyAllocator<>(
				new LazyAllocator.HasAllocate<ObserverFieldsGroup>() {
					@Override
					public ObserverFieldsGroup allocate() {
						return new ObserverFieldsGroup();
					}
				});

		private final FieldIdentifiers m_identifiers;
		private final Collection<? extends IField> m_members;

		public static ObserverFieldsGroup getInstance() {
			return SINGLETON.get();
		}

		private ObserverFieldsGroup() {
			// READABLE_NAME fills two identifier positions, and the parseable name equals the
			// group ID.
			m_identifiers = new FieldIdentifiers(GROUP_ID, READABLE_NAME, READABLE_NAME, PARSEABLE_NAME, XML_NAME, JSON_NAME);
			// Taking values() makes every constant a member, so a new constant joins the group
			// without further edits.
			m_members = CollectionUtil.finalHashSet(ObserverFields.values());
		}

		@Override
		public String getIdentifier(FieldNameFormat fieldNameFormat) { return m_identifiers.get(fieldNameFormat); }

		@Override
		public Collection<? extends IField> getGroupMembers() { return m_members; }
	}
}
