/*
 * Adapts generic LDAP access over JNDI to a specific directory server: subclasses supply attribute
 * names and object class names, and may override hooks for connection setup, login policy,
 * effective rights and DN handling, while the base class gives neutral defaults. It also reads the
 * server's attribute schema through a JNDIConnection, tags each attribute with an identity
 * classifier taken from a fixed table of standard attributes, and caches the result as an
 * IdentitySchema. getSchema builds that cache once under a read/write lock; the cached schema then
 * answers value-type, converter and classifier queries using the overridable syntax sets of the
 * enclosing plugin.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.expressions.select.eval.EvaluationSchema;
import internal.atlaslite.jcce.expressions.select.eval.ValueConverter;
import internal.atlaslite.jcce.expressions.select.eval.convert.NumberConverter;
import internal.atlaslite.jcce.identity.IdentityDataClassifier;
import internal.atlaslite.jcce.identity.IdentityDataSubtype;
import internal.atlaslite.jcce.identity.IdentityDataType;
import internal.atlaslite.jcce.identity.IdentitySchema;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.ldap.jndi.util.LDAPTime;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.StringUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.naming.AuthenticationException;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;

public abstract class LDAPStorePlugin
{
	/**
	 * Syntax OIDs whose attributes are treated as date-time values; getDateTimeAttributeSyntaxes
	 * returns this set, so a subclass can widen or replace it without touching the schema logic.
	 */
	protected static final Collection<? extends String> DATE_TIME_SYNTAXES = CollectionUtil.finalHashSet(new String[]
	{
		"1.3.6.1.4.1.1466.115.121.1.24"
	});

	/**
	 * Syntax OIDs whose attributes are treated as plain numbers; returned by
	 * getNumericAttributeSyntaxes and consulted by DirIdentitySchema before the date-time set.
	 */
	protected static final Collection<? extends String> NUMERIC_SYNTAXES = CollectionUtil.finalHashSet(new String[]
	{
		"1.3.6.1.4.1.1466.115.121.1.27"
	});

	public enum LoginPolicyResult
	{
		NO_POLICY,
		DENIED_ACCOUNT_EXPIRED,
		DENIED_ACCOUNT_DISABLED,
		DENIED_ACCOUNT_LOCKED,
		DENIED_PASSWORD_EXPIRED,
		DENIED,
		ALLOWED
	};

	/**
	 * Fixed table mapping standard attribute names and OIDs to identity classifiers. Entries
	 * without an explicit priority get Integer.MAX_VALUE, while related attributes carry ranks
	 * such as mobile 1, telephoneNumber 2 and homePhone 3, used later when DirIdentitySchema
	 * orders attributes that share a classifier.
	 */
	public static final Collection<? extends IdentityAttrId> IDENTITY_ATTRS = CollectionUtil.finalCollection(new IdentityAttrId[]
	{
		// classifiers for NAME
		new IdentityAttrId("sn", "2.5.4.4", IdentityDataType.NAME, IdentityDataSubtype.FAMILY_NAME),
		new IdentityAttrId("givenName", "2.5.4.42", IdentityDataType.NAME, IdentityDataSubtype.GIVEN_NAME),
		new IdentityAttrId("initials", "2.5.4.43", IdentityDataType.NAME, IdentityDataSubtype.MIDDLE_NAME),
		new IdentityAttrId("generationQualifier", "2.5.4.44", IdentityDataType.NAME, IdentityDataSubtype.GENERATIONAL_QUALIFIER),
		// classifiers for CONTACT
		new IdentityAttrId("mobile", "0.9.2342.19200300.100.1.41", IdentityDataType.CONTACT, IdentityDataSubtype.TELEPHONE, 1),
		new IdentityAttrId("telephoneNumber", "2.5.4.20", IdentityDataType.CONTACT, IdentityDataSubtype.TELEPHONE, 2),
		new IdentityAttrId("homePhone", "0.9.2342.19200300.100.1.20", IdentityDataType.CONTACT, IdentityDataSubtype.TELEPHONE, 3),
		new IdentityAttrId("mail", "0.9.2342.19200300.100.1.3", IdentityDataType.CONTACT, IdentityDataSubtype.EMAIL),
		// classifiers for LOCATION
		new IdentityAttrId("c", "2.5.4.6", IdentityDataType.LOCATION, IdentityDataSubtype.COUNTRY, 1),
		new IdentityAttrId("co", "0.9.2342.19200300.100.1.43", IdentityDataType.LOCATION, IdentityDataSubtype.COUNTRY, 2),
		new IdentityAttrId("l", "2.5.4.7", IdentityDataType.LOCATION, IdentityDataSubtype.LOCALITY),
		new IdentityAttrId("st", "2.5.4.8", IdentityDataType.LOCATION, IdentityDataSubtype.REGION),
		new IdentityAttrId("street", "2.5.4.9", IdentityDataType.LOCATION, IdentityDataSubtype.STREET_ADDRESS),
		new IdentityAttrId("postalAddress", "2.5.4.16", IdentityDataType.LOCATION, IdentityDataSubtype.MAILING_ADDRESS, 1),
		new IdentityAttrId("homePostalAddress", "0.9.2342.19200300.100.1.39", IdentityDataType.LOCATION, IdentityDataSubtype.MAILING_ADDRESS, 2),
		new IdentityAttrId("registeredAddress", "2.5.4.26", IdentityDataType.LOCATION, IdentityDataSubtype.MAILING_ADDRESS, 3),
		new IdentityAttrId("postalCode", "2.5.4.17", IdentityDataType.LOCATION, IdentityDataSubtype.POSTAL_CODE),
		new IdentityAttrId("postOfficeBox", "2.5.4.18", IdentityDataType.LOCATION, IdentityDataSubtype.BUILDING_SUB_IDENTIFIER),
		new IdentityAttrId("physicalDeliveryOfficeName", "2.5.4.19", IdentityDataType.LOCATION, IdentityDataSubtype.SUB_LOCALITY),
		new IdentityAttrId("houseIdentifier", "2.5.4.51", IdentityDataType.LOCATION, IdentityDataSubtype.BUILDING_IDENTIFIER),
		// classifiers for SYSTEM
		new IdentityAttrId("uid", "0.9.2342.19200300.100.1.1", IdentityDataType.SYSTEM, IdentityDataSubtype.USER_ID),
		new IdentityAttrId("cn", "2.5.4.3", IdentityDataType.SYSTEM, IdentityDataSubtype.PREFERRED_NAME, 10),
	});

	/**
	 * Built in the static block below from IDENTITY_ATTRS; lookups are exact-case HashMap gets, so
	 * "SN" does not find the "sn" entry.
	 */
	protected static final Map<? extends String, ? extends IdentityAttrId> IDENTITY_ATTRS_BY_NAME;
	static
	{
		// Capacity is sized so the 22 table entries fit without rehashing: 22*100/75 = 29, which
		// HashMap rounds up to 32 with a threshold of 24. A later entry with the same name or OID
		// would replace an earlier one.
		Map<String, IdentityAttrId> byName = new HashMap<>(IDENTITY_ATTRS.size() * 100 / 75);
		Map<String, IdentityAttrId> byOid = new HashMap<>(IDENTITY_ATTRS.size() * 100 / 75);
		for(IdentityAttrId attrId: IDENTITY_ATTRS)
		{
			byName.put(attrId.getName(), attrId);
			byOid.put(attrId.getOid(), attrId);
		}
		IDENTITY_ATTRS_BY_NAME = Collections.unmodifiableMap(byName);
		IDENTITY_ATTRS_BY_OID = Collections.unmodifiableMap(byOid);
	}
	/**
	 * Assigned in the static block above, which is legal because the block only writes to it; both
	 * maps are unmodifiable views.
	 */
	protected static final Map<? extends String, ? extends IdentityAttrId> IDENTITY_ATTRS_BY_OID;

	/**
	 * Guards m_schema so the schema is built by only one thread; getSchema takes the read lock for
	 * the fast path and the write lock to build.
	 */
	private final ReadWriteLock m_schemaLock = new ReadWriteLock();
	protected ReadWriteLock getSchemaLock()
	{	return m_schemaLock;
	}
	/**
	 * Lazily built schema cache; stays null until the first successful getSchema call and is then
	 * kept for the life of the plugin.
	 */
	private volatile IdentitySchema m_schema;

	/**
	 * Directory-specific names and attribute sets that each concrete plugin must supply; the base
	 * class makes no assumptions about them.
	 */
	public abstract String getDirectoryName();
	public abstract Collection<? extends String> getBinaryAttributeNames();
	public abstract String getGUIDAttributeName();
	public abstract String getEMailAttributeName();
	public abstract String getMemberAttributeName();
	public abstract String getGroupsAttributeName();
	public abstract String getFailedLoginCountAttributeName();
	public abstract String getUserClassName();
	public abstract Collection<? extends String> getSearchUserAttrNames();
	public abstract Collection<? extends String> getCreateUserNamingAttrNames();

	/**
	 * Hook called with the JNDI environment table before a connection is made, so a subclass can
	 * add or change properties; the default leaves it untouched.
	 */
	public void onCreateConnection( Hashtable<String, Object> ht)
	{
	}

	/**
	 * Lets a subclass compute extra attributes for a new user account from the requested user,
	 * password, container and the attributes already given.
	 */
	public abstract Map<? extends String, ? extends Collection<? extends Object>>
		preUserAccountCreation( String user, String password, String container, Collection<? extends Entry<? extends String, ? extends Collection<? extends Object>>> attrs);

	/**
	 * @return
	 * 		Return null to use default
	 */
	public Map<? extends String, ? extends Collection<? extends Object>>
		postUserAccountCreation( String user, String password, String container)
	{	return null;
	}

	/**
	 * Finds the first entry whose key matches attrName case-insensitively and answers only from
	 * it; a value whose string form is "*" counts as present whenever that attribute name exists.
	 * For example, "mail" with "*" against an entry "MAIL" holding no values returns true. Blank
	 * names, null values or empty attrs give false.
	 */
	protected boolean alreadyHaveAttrValue( String attrName, Object value, Collection<? extends Entry<? extends String, ? extends Collection<? extends Object>>> attrs)
	{	if ( StringUtil.isDefined(attrName) && (value != null) && !CollectionUtil.isEmpty(attrs))
		{	for( Entry<? extends String, ? extends Collection<? extends Object>> attr: attrs)
			{	if ( attrName.equalsIgnoreCase(attr.getKey()))
					return "*".equals(value.toString()) || attr.getValue().contains(value);
			}
		}
		return false;
	}

	/**
	 * Convenience form that discards logging by passing the null log builder at nesting 0; the
	 * builder is closed when the call returns.
	 */
	public LoginPolicyResult checkLoginPolicy( String user, JNDIConnection conn) throws JNDIException
	{	try( LogMessageBuilder lbc = LogMessageBuilder.NULL_INSTANCE)
		{	return checkLoginPolicy( user, conn, lbc, 0);
		}
	}

	/**
	 * Default reports that the directory enforces no login policy; subclasses override this to map
	 * account state to a LoginPolicyResult.
	 */
	public LoginPolicyResult checkLoginPolicy( String user, JNDIConnection conn, LogMessageBuilder lbc, int nesting)
		throws JNDIException
	{	return LoginPolicyResult.NO_POLICY;
	}

	/**
	 * No-op hooks that let a subclass inspect or rethrow connection failures as JNDIException; by
	 * default the failures are ignored here.
	 */
	public void onCreateConnectionException( AuthenticationException e) throws JNDIException
	{
	}

	public void onCreateConnectionException( OperationNotSupportedException e) throws JNDIException
	{
	}

	/**
	 * Base plugins report no effective-rights support; the request builders below return null and
	 * the decoders return 0, so every has*Rights check answers false.
	 */
	public boolean supportsEffectiveRightsRetrieval()
	{	return false;
	}

	/**
	 * @return
	 * 		The request to retrieve effective rights for a user, or null
	 * 		if the DSA does not support this operation.
	 */
	public ExtendedRequest getEntryEffectiveRightsExtendedRequest( String dn, String userId)
	{	return null;
	}

	/**
	 * @return
	 * 		The request to retrieve effective rights for a user with respect to an attribute,
	 * 		or null if the DSA does not support this operation.
	 */
	public ExtendedRequest getAttributeEffectiveRightsExtendedRequest( String dn, String attrName)
	{	return null;
	}

	public int getEntryEffectiveRights( ExtendedResponse response)
	{	return 0;
	}

	public int getAttributeEffectiveRights( ExtendedResponse response)
	{	return 0;
	}

	public boolean hasEntrySupervisorRights( int entryRights)
	{	return false;
	}

	public boolean hasEntryBrowseRights( int entryRights)
	{	return false;
	}

	public boolean hasEntryRenameRights( int entryRights)
	{	return false;
	}

	public boolean hasEntryDeleteRights( int entryRights)
	{	return false;
	}

	public boolean hasEntryAddRights( int entryRights)
	{	return false;
	}

	public boolean hasAttributeCompareRights( int attributeEntryRights)
	{	return false;
	}

	public boolean hasAttributeReadRights( int attributeEntryRights)
	{	return false;
	}

	public boolean hasAttributeWriteRights( int attributeEntryRights)
	{	return false;
	}

	public boolean hasAttributeSelfRights( int attributeEntryRights)
	{	return false;
	}

	public boolean hasAttributeSupervisorRights( int attributeEntryRights)
	{	return false;
	}

	public boolean hasObjectSearchRights( int rights, int nbrLevelSearch)
	{	return false;
	}

	/**
	 * Default returns the DN unchanged; subclasses can rewrite it using the live connection.
	 */
	public String processDN( String dn, JNDIConnection conn) throws JNDIException
	{	return dn;
	}

	public String getDefaultOidpTrustStoreAttributeName()
	{	return null;
	}

	public Collection<? extends String> getNumericAttributeSyntaxes()
	{	return NUMERIC_SYNTAXES;
	}

	public Collection<? extends String> getDateTimeAttributeSyntaxes()
	{	return DATE_TIME_SYNTAXES;
	}

	/**
	 * Reads only the first value of the attribute; a missing attribute, a null value or any
	 * failure, including a parse error, yields null instead of throwing.
	 */
	protected static Date fromLdapTime( Attribute attr)
	{	try
		{	Object value;
			if( (attr == null) || ((value = attr.get()) == null))
				return null;
			return LDAPTime.getTime( value.toString()).getTime();
		}
		catch( Throwable t)
		{	return null;
		}
	}

	/**
	 * Parses the first value as a decimal int, e.g. "42" gives 42 while "abc" or a missing
	 * attribute gives nDef; every failure falls back to nDef.
	 */
	protected static int fromLdapInt( Attribute attr, int nDef)
	{	try
		{	Object value;
			if( (attr == null) || ((value = attr.get()) == null))
				return nDef;
			return Integer.parseInt( value.toString());
		}
		catch( Throwable t)
		{	return nDef;
		}
	}

	/**
	 * Same rules as fromLdapInt but for long values, so counters beyond int range parse correctly.
	 */
	protected static long fromLdapLong( Attribute attr, long nDef)
	{	try
		{	Object value;
			if( (attr == null) || ((value = attr.get()) == null))
				return nDef;
			return Long.parseLong( value.toString());
		}
		catch( Throwable t)
		{	return nDef;
		}
	}

	/**
	 * Double-checked lazy build: the read lock covers the common cached case, and the value is
	 * read again under the write lock because another thread may have built it after the read lock
	 * was released. If getAttributeSchema throws, m_schema stays null and the next call retries.
	 */
	public IdentitySchema getSchema( JNDIConnection conn) throws JNDIException
	{	IdentitySchema result;
		try( ReadWriteLock.LockState s = getSchemaLock().lockForRead())
		{	result = m_schema;
		}
		if ( result == null)
		{	try( ReadWriteLock.LockState s = getSchemaLock().lockForWrite())
			{	result = m_schema;
				if ( result == null)
					result = m_schema = new DirIdentitySchema( getAttributeSchema( conn));
			}
		}
		return result;
	}

	/**
	 * Adapter that routes classifier lookups through the overridable getIdentityIdByName and
	 * getIdentityIdByOid, so a subclass that replaces those tables also changes how
	 * AttributeDefinition classifies attributes.
	 */
	protected final HasGetClassifier getClassifierInfo()
	{	return new HasGetClassifier()
		{
			@Override
			public IdentityDataClassifier getClassifierByName( String attrName)
			{	return getClassifier( getIdentityIdByName( attrName));
			}

			@Override
			public IdentityDataClassifier getClassifierByOid( String oid)
			{	return getClassifier( getIdentityIdByOid( oid));
			}

			protected IdentityDataClassifier getClassifier( IdentityAttrId id)
			{	return (id != null) ? id.getClassifier() : null;
			}
		};
	}

	protected IdentityAttrId getIdentityIdByName( final String attrName)
	{	return IDENTITY_ATTRS_BY_NAME.get( attrName);
	}

	protected IdentityAttrId getIdentityIdByOid( final String attrOid)
	{	return IDENTITY_ATTRS_BY_OID.get( attrOid);
	}

	public abstract String getStoreIdentifier( JNDIConnection conn) throws JNDIException;

	/**
	 * Lists every entry under the schema root's "AttributeDefinition" context and reads each
	 * definition's attributes. The result is keyed by definition name with a case-insensitive
	 * comparator, so a later definition whose name differs only in case replaces the earlier one.
	 * Any NamingException is wrapped in JNDIException.
	 */
	public Map<? extends String, ? extends AttributeDefinition> getAttributeSchema( JNDIConnection conn)
		throws JNDIException
	{	try
		{	Map<String, AttributeDefinition> result = new TreeMap<>( StringUtil.CASE_IGNORE_COMPARATOR);
			DirContext schema = conn.getDirContext().getSchema( "");
			NamingEnumeration<NameClassPair> attrDefs = schema.list( "AttributeDefinition");
			while( attrDefs.hasMoreElements())
			{	NameClassPair nextPair = attrDefs.nextElement();
				Attributes attrs = schema.getAttributes( "AttributeDefinition/" + nextPair.getName());
				AttributeDefinition attrDef = new AttributeDefinition( attrs, getClassifierInfo());
				result.put( attrDef.getName(), attrDef);
			}
			return result;
		}
		catch( NamingException nx)
		{	throw new JNDIException( nx);
		}
	}

	/**
	 * IdentitySchema view over the attribute definitions, precomputing for each classifier the
	 * list of attribute names that carry it.
	 */
	protected class DirIdentitySchema implements IdentitySchema
	{
		private final Map<? extends String, ? extends AttributeDefinition> m_attrs;
		private final Map<? extends IdentityDataClassifier, ? extends Collection<? extends String>> m_byClassifier;

		/**
		 * Attributes whose classifiers TYPE_COMPARATOR treats as equal share one list, which is
		 * then ordered with PRIORITY_COMPARATOR on each attribute's own classifier. Lists of one
		 * become immutable singleton lists of names; longer ones become ArrayLists of names in
		 * sorted order. Unclassified attributes are left out.
		 */
		protected DirIdentitySchema( Map<? extends String, ? extends AttributeDefinition> attrs)
		{	m_attrs = attrs;
			Map<IdentityDataClassifier, List<AttributeDefinition>> byClassifier =
				new TreeMap<>( IdentityDataClassifier.TYPE_COMPARATOR);
			for( AttributeDefinition nextAttr: getAttrs().values())
			{	if ( nextAttr.getClassifier() != null)
				{	List<AttributeDefinition> attrs2 = byClassifier.get( nextAttr.getClassifier());
					if ( attrs2 == null)
					{	attrs2 = new ArrayList<>();
						byClassifier.put( nextAttr.getClassifier(), attrs2);
					}
					attrs2.add( nextAttr);				
				}
			}
			for( List<AttributeDefinition> nextList: byClassifier.values())
			{	nextList.sort( ( attrDef1, attrDef2) ->
				{	return IdentityDataClassifier.PRIORITY_COMPARATOR.compare( attrDef1.getClassifier(), attrDef2.getClassifier());
				});
			}
			Map<IdentityDataClassifier, Collection<? extends String>> byClassifier2 =
				new TreeMap<>( IdentityDataClassifier.TYPE_COMPARATOR);
			for( Entry<IdentityDataClassifier, List<AttributeDefinition>> nextEntry: byClassifier.entrySet())
			{	Collection<? extends String> attrNames;
				if ( nextEntry.getValue().size() == 1)
				{	attrNames = Collections.<String>singletonList(
						CollectionUtil.getFirst(nextEntry.getValue()).getName());
				}
				else
				{	List<String> attrNames2 = new ArrayList<>( nextEntry.getValue().size());
					for( AttributeDefinition nextAttrDef: nextEntry.getValue())
					{	attrNames2.add( nextAttrDef.getName());
					}
					attrNames = attrNames2;
				}

				byClassifier2.put( nextEntry.getKey(), attrNames);
			}
			m_byClassifier = Collections.unmodifiableMap( byClassifier2);
		}

		protected Map<? extends String, ? extends AttributeDefinition> getAttrs()
		{	return m_attrs;
		}

		/**
		 * Both numeric and date-time syntaxes report NUMBER, matching getNumberConverter, which
		 * supplies a converter for each. Unknown attributes and all other syntaxes are STRING.
		 * Name lookup is case-insensitive when the map came from getAttributeSchema.
		 */
		@Override
		public EvaluationSchema.ValueType getValueType( String attrName)
		{	AttributeDefinition attrDef = getAttrs().get( attrName);
			if ( attrDef != null)
			{	if ( getNumericAttributeSyntaxes().contains( attrDef.getSyntax()))
					return EvaluationSchema.ValueType.NUMBER;
				if ( getDateTimeAttributeSyntaxes().contains( attrDef.getSyntax()))
					return EvaluationSchema.ValueType.NUMBER;
			}
			return EvaluationSchema.ValueType.STRING;
		}

		/**
		 * Numeric syntaxes are checked first and get the plain number converter; date-time
		 * syntaxes get the LDAP date-time converter; anything else returns null, meaning no
		 * numeric conversion.
		 */
		@Override
		public ValueConverter<Long> getNumberConverter( String attrName)
		{	AttributeDefinition attrDef = getAttrs().get( attrName);
			if ( attrDef != null)
			{	if ( getNumericAttributeSyntaxes().contains( attrDef.getSyntax()))
					return NumberConverter.CONVERTER;
				if ( getDateTimeAttributeSyntaxes().contains( attrDef.getSyntax()))
					return LdapDateTimeToNumber.LDAP_DATE_TIME_TO_NUMBER;
			}
			return null;
		}

		@Override
		public ValueConverter<BigInteger> getBigIntegerConverter( String attrName)
		{	return null;
		}

		@Override
		public IdentityDataClassifier getClassifier(String attrName)
		{	AttributeDefinition attrDef = getAttrs().get( attrName);
			return (attrDef != null) ? attrDef.getClassifier() : null;
		}

		/**
		 * Returns an empty list rather than null for a classifier that no attribute carries, so
		 * callers can iterate without a null check.
		 */
		@Override
		public Collection<? extends String> getAttributes(IdentityDataClassifier classifier)
		{	Collection<? extends String> result = m_byClassifier.get( classifier);
			if ( result == null)
				result = Collections.emptyList();
			return result;
		}
	};

	/**
	 * One attribute type from the directory schema: numeric OID, name, syntax OID, optional length
	 * limit and identity classifier.
	 */
	public static class AttributeDefinition implements HasId, HasBuildString
	{
		protected static final String NAME_NUMERICOID = "NUMERICOID";
		protected static final String NAME_NAME = "NAME";
		protected static final String NAME_SYNTAX = "SYNTAX";

		private final String m_numericOid;
		private final String m_name;
		private final String m_syntax;
		private final long m_limit;
		private final IdentityDataClassifier m_classifier;

		/**
		 * Takes the first value of NUMERICOID, NAME and SYNTAX; the name falls back to the OID
		 * when NAME is absent.
		 */
		protected AttributeDefinition( Attributes attrs, HasGetClassifier classifierInfo)
			throws NamingException
		{	String numericOid = null;
			String name = null;
			String syntax = null;
			Attribute attr = attrs.get(NAME_NUMERICOID);
			if ( (attr != null) && (attr.get() != null))
				numericOid = attr.get().toString();
			attr = attrs.get( NAME_NAME);
			if ( (attr != null) && (attr.get() != null))
				name = attr.get().toString();
			attr = attrs.get( NAME_SYNTAX);
			if ( (attr != null) && (attr.get() != null))
				syntax = attr.get().toString();
			m_numericOid = numericOid;
			m_name = (name != null) ? name : numericOid;
			// Long.MAX_VALUE means no limit; buildString omits it in that case.
			long limit = Long.MAX_VALUE;
			// a syntax may carry a length limit, e.g. "oid{limit}"
			if ( syntax != null)
			{	int braceIndex = syntax.indexOf('{');
				if ( braceIndex >= 0)
				{	String limitStr = syntax.substring( braceIndex + 1, syntax.length() - 1);
					syntax = syntax.substring( 0, braceIndex);
					try
					{	limit = Long.parseLong(limitStr);
					}
					catch( NumberFormatException nfx) {}
				}
			}
			m_syntax = syntax;
			m_limit = limit;
			// Classification by OID is tried first, and by name only when the OID is blank or
			// unknown, so a nonstandard name with a known OID is still classified.
			IdentityDataClassifier idInfo = null;
			if ( StringUtil.isDefined( getNumericOid()))
				idInfo = classifierInfo.getClassifierByOid( getNumericOid());
			if ( (idInfo == null) && StringUtil.isDefined( getName()))
				idInfo = classifierInfo.getClassifierByName( getName());
			m_classifier = idInfo;
		}

		public String getNumericOid()
		{	return m_numericOid;
		}

		public String getName()
		{	return m_name;
		}

		public String getSyntax()
		{	return m_syntax;
		}

		public long getLimit()
		{	return m_limit;
		}

		public IdentityDataClassifier getClassifier()
		{	return m_classifier;
		}

		/**
		 * The numeric OID serves as the identifier, which may be null if the definition lacked
		 * NUMERICOID.
		 */
		@Override
		public String getId()
		{	return getNumericOid();
		}

		@Override
		public StringBuilder buildString( StringBuilder sb, int nestLevel)
		{	StringUtil.toString( sb, "Name", getName(), nestLevel);
			StringUtil.toString( sb, "Syntax", getSyntax(), nestLevel);
			StringUtil.toString( sb, "OID", getNumericOid(), nestLevel);
			if ( getLimit() != Long.MAX_VALUE)
				StringUtil.toString( sb, "Limit", Long.valueOf( getLimit()), nestLevel);
			return sb;
		}

		@Override
		public final String toString()
		{	return buildString( new StringBuilder(), 0).toString();
		}
	};

	/**
	 * Classifier lookup used while building AttributeDefinition; either method may return null
	 * when the attribute is not in the identity table.
	 */
	protected interface HasGetClassifier
	{
		IdentityDataClassifier getClassifierByName( String attrName);
		IdentityDataClassifier getClassifierByOid( String attrOid);
	}

	/**
	 * Name/OID pair for an attribute; either may be null but not both, which the constructor
	 * enforces with IllegalArgumentException.
	 */
	protected static class AttrId implements HasBuildString
	{
		private final String m_name;
		private final String m_oid;

		public AttrId( String name, String oid)
		{	if ( (name == null) && (oid == null))
				throw new IllegalArgumentException("At least one of name or OID must be specified.");
			m_name = name;
			m_oid = oid;
		}

		public String getName()
		{	return m_name;
		}

		public String getOid()
		{	return m_oid;
		}

		/**
		 * Prints the indent, then the name followed by the OID in parentheses, or the OID alone
		 * when there is no name.
		 */
		@Override
		public StringBuilder buildString( StringBuilder sb, int nestLevel)
		{	sb.append( StringUtil.getSpaces(nestLevel));
			if ( getName() != null)
			{	sb.append( getName());
				if ( getOid() != null)
					sb.append( '(').append( getOid()).append(')');
			}
			else if ( getOid() != null)
			{	sb.append( getOid());
			}
			return sb;
		}

		@Override
		public final String toString()
		{	return buildString( new StringBuilder(), 0).toString();
		}
	};

	/**
	 * AttrId carrying the identity classifier built from its data type, subtype and priority.
	 */
	public static class IdentityAttrId extends AttrId
	{
		private final IdentityDataClassifier m_classifier;

		/**
		 * Omitting the priority gives Integer.MAX_VALUE, ranking the attribute after any
		 * explicitly ranked attribute in the same comparator ordering.
		 */
		public IdentityAttrId
		(	String name,
			String oid,
			IdentityDataType dataType,
			IdentityDataSubtype subtype)
		{	this( name, oid, dataType, subtype, Integer.MAX_VALUE);			
		}

		public IdentityAttrId
		(	String name,
			String oid,
			IdentityDataType dataType,
			IdentityDataSubtype subtype,
			int priority)
		{	super( name, oid);
			m_classifier = new IdentityDataClassifier( dataType, subtype, priority);
		}

		public IdentityDataClassifier getClassifier()
		{	return m_classifier;		
		}

		/**
		 * Appends the classifier in square brackets after the name/OID text from AttrId.
		 */
		@Override
		public StringBuilder buildString( StringBuilder sb, int nestLevel)
		{	return super.buildString( sb, nestLevel)
				.append( '[').append( getClassifier()).append( ']');
		}
	}
}
