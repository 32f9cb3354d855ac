/*
 * Defines the fixed naming table for log entry fields. For each field it declares six spellings:
 * an internal id, a full readable label, a short readable label, a parseable key, an XML name and
 * a JSON name. It then bundles those six strings into one FieldIdentifiers constant that other
 * code can pass around as a single value. The fields are grouped under section comments, and
 * constant names follow GROUP_FIELD_FORM. The class has no methods and no instance state, so its
 * FieldIdentifiers objects are created once during class initialization. The six custom slots keep
 * their strings private and expose only the bundled FieldIdentifiers, each paired with a label
 * entry.
 */
package internal.atlaslite.jcce.logging.entry.schema;

import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;

/**
 * Every public String here is a static final field initialised with a literal, which makes it a
 * compile-time constant. The Java compiler copies such values into any class that references them,
 * so editing a spelling needs those classes recompiled too, or they keep the old text. The
 * FieldIdentifiers fields are ordinary objects, read at run time through this class. The bundles
 * are independent of one another, so their declaration order carries no meaning.
 */
public class FieldConstants {

	// CORRELATION

	public static final String CORRELATION_CORRELATIONID_ID = "CorrelationId";
	/**
	 * The readable form is a spaced, human-facing label, while the id, parseable, XML and JSON
	 * forms here are all the single token CorrelationId.
	 */
	public static final String CORRELATION_CORRELATIONID_READABLE = "Correlation Id";
	/**
	 * The abbreviated readable form is a short label for narrow output. Within this class
	 * abbreviations are unique strings, unlike several parseable keys further down.
	 */
	public static final String CORRELATION_CORRELATIONID_READABLE_ABBREVIATED = "CorId";
	public static final String CORRELATION_CORRELATIONID_PARSEABLE = "CorrelationId";
	public static final String CORRELATION_CORRELATIONID_XML = "CorrelationId";
	/**
	 * In this group the JSON form keeps the same mixed capitalisation as the id. Most groups below
	 * this one spell their JSON names in all lowercase.
	 */
	public static final String CORRELATION_CORRELATIONID_JSON = "CorrelationId";
	/**
	 * The FieldIdentifiers constructor takes its six strings by position in the order id,
	 * readable, abbreviated, parseable, XML, JSON. Every bundle in this class passes them in that
	 * order. All six are Strings, so a swapped pair still compiles and quietly mislabels one form.
	 */
	public static final FieldIdentifiers CORRELATION_CORRELATIONID = new FieldIdentifiers(CORRELATION_CORRELATIONID_ID, CORRELATION_CORRELATIONID_READABLE, CORRELATION_CORRELATIONID_READABLE_ABBREVIATED, CORRELATION_CORRELATIONID_PARSEABLE, CORRELATION_CORRELATIONID_XML, CORRELATION_CORRELATIONID_JSON);

	/**
	 * Correlation data follows the same pattern as the correlation id: one token, CorrelationData,
	 * for every machine-facing form, and a spaced label for people.
	 */
	public static final String CORRELATION_CORRELATIONDATA_ID = "CorrelationData";
	public static final String CORRELATION_CORRELATIONDATA_READABLE = "Correlation Data";
	public static final String CORRELATION_CORRELATIONDATA_READABLE_ABBREVIATED = "CorData";
	public static final String CORRELATION_CORRELATIONDATA_PARSEABLE = "CorrelationData";
	public static final String CORRELATION_CORRELATIONDATA_XML = "CorrelationData";
	public static final String CORRELATION_CORRELATIONDATA_JSON = "CorrelationData";
	/**
	 * Built in the same positional order as CORRELATION_CORRELATIONID. Swapping the XML and JSON
	 * arguments would go unnoticed here because both hold the same string.
	 */
	public static final FieldIdentifiers CORRELATION_CORRELATIONDATA = new FieldIdentifiers(CORRELATION_CORRELATIONDATA_ID, CORRELATION_CORRELATIONDATA_READABLE, CORRELATION_CORRELATIONDATA_READABLE_ABBREVIATED, CORRELATION_CORRELATIONDATA_PARSEABLE, CORRELATION_CORRELATIONDATA_XML, CORRELATION_CORRELATIONDATA_JSON);

	/**
	 * The id ends in a capital D (TransactionID) while the parseable, XML and JSON forms end in
	 * Id. An exact, case-sensitive string comparison treats the two as different keys, so code
	 * matching on this field must use the form it was written with.
	 */
	public static final String CORRELATION_TRANSACTIONID_ID = "TransactionID";
	public static final String CORRELATION_TRANSACTIONID_READABLE = "Transaction Id";
	public static final String CORRELATION_TRANSACTIONID_READABLE_ABBREVIATED = "TransId";
	/**
	 * TransactionId is shared by the parseable, XML and JSON forms. Only the id differs, and only
	 * in the case of its final letter.
	 */
	public static final String CORRELATION_TRANSACTIONID_PARSEABLE = "TransactionId";
	public static final String CORRELATION_TRANSACTIONID_XML = "TransactionId";
	public static final String CORRELATION_TRANSACTIONID_JSON = "TransactionId";
	public static final FieldIdentifiers CORRELATION_TRANSACTIONID = new FieldIdentifiers(CORRELATION_TRANSACTIONID_ID, CORRELATION_TRANSACTIONID_READABLE, CORRELATION_TRANSACTIONID_READABLE_ABBREVIATED, CORRELATION_TRANSACTIONID_PARSEABLE, CORRELATION_TRANSACTIONID_XML, CORRELATION_TRANSACTIONID_JSON);

	// EVENT

	public static final String EVENT_XDASTAXONOMY_ID = "XDASTaxonomyName";
	/**
	 * The readable form spells out the taxonomy name with spaces. XDAS is kept exactly as written
	 * in every form.
	 */
	public static final String EVENT_XDASTAXONOMY_READABLE = "XDAS Taxonomy Name";
	public static final String EVENT_XDASTAXONOMY_READABLE_ABBREVIATED = "XTax";
	public static final String EVENT_XDASTAXONOMY_PARSEABLE = "XDASTaxonomyName";
	public static final String EVENT_XDASTAXONOMY_XML = "XDASTaxonomyName";
	/**
	 * Unlike most non-correlation fields, the JSON form here keeps its mixed capitalisation and
	 * matches the id, parseable and XML forms exactly.
	 */
	public static final String EVENT_XDASTAXONOMY_JSON = "XDASTaxonomyName";
	public static final FieldIdentifiers EVENT_XDASTAXONOMY = new FieldIdentifiers(EVENT_XDASTAXONOMY_ID, EVENT_XDASTAXONOMY_READABLE, EVENT_XDASTAXONOMY_READABLE_ABBREVIATED, EVENT_XDASTAXONOMY_PARSEABLE, EVENT_XDASTAXONOMY_XML, EVENT_XDASTAXONOMY_JSON);

	/**
	 * The id of the event description is the word Message, not a form of Description. The same
	 * string is also the parseable key of EXCEPTION_MESSAGE, so the text Message alone fits two
	 * roles: the description's id and the exception message's parseable key.
	 */
	public static final String EVENT_DESCRIPTION_ID = "Message";
	public static final String EVENT_DESCRIPTION_READABLE = "Event Description";
	public static final String EVENT_DESCRIPTION_READABLE_ABBREVIATED = "EvDesc";
	/**
	 * Parseable keys in the event group drop the Event prefix (Description, GUID, Data, Name,
	 * LogData). They therefore read as names relative to the group rather than as global names.
	 */
	public static final String EVENT_DESCRIPTION_PARSEABLE = "Description";
	/**
	 * XML names in this group are lower camel case with the event prefix restored, for example
	 * eventDescription.
	 */
	public static final String EVENT_DESCRIPTION_XML = "eventDescription";
	/**
	 * The JSON form is the XML form folded to lowercase: eventDescription becomes
	 * eventdescription. Most fields from here on follow that rule, with exceptions noted where
	 * they occur.
	 */
	public static final String EVENT_DESCRIPTION_JSON = "eventdescription";
	public static final FieldIdentifiers EVENT_DESCRIPTION = new FieldIdentifiers(EVENT_DESCRIPTION_ID, EVENT_DESCRIPTION_READABLE, EVENT_DESCRIPTION_READABLE_ABBREVIATED, EVENT_DESCRIPTION_PARSEABLE, EVENT_DESCRIPTION_XML, EVENT_DESCRIPTION_JSON);

	/**
	 * Id, XML and JSON all carry the event prefix (EventGUID, eventGUID, eventguid), while the
	 * parseable key is the bare GUID.
	 */
	public static final String EVENT_GUID_ID = "EventGUID";
	public static final String EVENT_GUID_READABLE = "Event GUID";
	public static final String EVENT_GUID_READABLE_ABBREVIATED = "EvGUID";
	/**
	 * The bare GUID key appears only on this field in the class, so it is unique among parseable
	 * keys.
	 */
	public static final String EVENT_GUID_PARSEABLE = "GUID";
	public static final String EVENT_GUID_XML = "eventGUID";
	public static final String EVENT_GUID_JSON = "eventguid";
	public static final FieldIdentifiers EVENT_GUID = new FieldIdentifiers(EVENT_GUID_ID, EVENT_GUID_READABLE, EVENT_GUID_READABLE_ABBREVIATED, EVENT_GUID_PARSEABLE, EVENT_GUID_XML, EVENT_GUID_JSON);

	/**
	 * The event data id is ExtendedInformation, a name unrelated to the other five forms. Matching
	 * on the id therefore needs that exact text, not Data or EventData.
	 */
	public static final String EVENT_DATA_ID = "ExtendedInformation";
	public static final String EVENT_DATA_READABLE = "Event Data";
	public static final String EVENT_DATA_READABLE_ABBREVIATED = "EvDta";
	/**
	 * The parseable key Data is also TARGET_DATA_PARSEABLE. Any table keyed only by parseable
	 * names would map both fields to the same key, and one entry would replace the other.
	 */
	public static final String EVENT_DATA_PARSEABLE = "Data";
	public static final String EVENT_DATA_XML = "eventData";
	public static final String EVENT_DATA_JSON = "eventdata";
	/**
	 * Bundled in the standard order; the id slot receives ExtendedInformation while the XML and
	 * JSON slots receive eventData and eventdata.
	 */
	public static final FieldIdentifiers EVENT_DATA = new FieldIdentifiers(EVENT_DATA_ID, EVENT_DATA_READABLE, EVENT_DATA_READABLE_ABBREVIATED, EVENT_DATA_PARSEABLE, EVENT_DATA_XML, EVENT_DATA_JSON);

	/**
	 * The event name id starts with an underscore (_EventName). The plain string EventName is the
	 * id of EVENT_LOGDATA below, so the two must not be confused when matching by id.
	 */
	public static final String EVENT_NAME_ID = "_EventName";
	public static final String EVENT_NAME_READABLE = "Event Name";
	public static final String EVENT_NAME_READABLE_ABBREVIATED = "EvName";
	/**
	 * The parseable key Name is also OBSERVER_NAME_PARSEABLE, so this key on its own does not tell
	 * the event name from the observer name.
	 */
	public static final String EVENT_NAME_PARSEABLE = "Name";
	public static final String EVENT_NAME_XML = "eventName";
	public static final String EVENT_NAME_JSON = "eventname";
	/**
	 * Bundled in the standard order; only the id slot carries the leading underscore, and the
	 * readable, XML and JSON forms use no underscore.
	 */
	public static final FieldIdentifiers EVENT_NAME = new FieldIdentifiers(EVENT_NAME_ID, EVENT_NAME_READABLE, EVENT_NAME_READABLE_ABBREVIATED, EVENT_NAME_PARSEABLE, EVENT_NAME_XML, EVENT_NAME_JSON);

	/**
	 * This entry's id is EventName, while its readable, parseable, XML and JSON forms all name log
	 * data. Looking a field up by the id EventName yields this entry, not EVENT_NAME.
	 */
	public static final String EVENT_LOGDATA_ID = "EventName";
	public static final String EVENT_LOGDATA_READABLE = "Log Data";
	public static final String EVENT_LOGDATA_READABLE_ABBREVIATED = "LogDta";
	/**
	 * LogData is the parseable key, matching the capitalised readable wording without its space.
	 */
	public static final String EVENT_LOGDATA_PARSEABLE = "LogData";
	public static final String EVENT_LOGDATA_XML = "logData";
	public static final String EVENT_LOGDATA_JSON = "logdata";
	/**
	 * Bundled in the standard order, so the id slot receives EventName and the remaining slots the
	 * log data spellings.
	 */
	public static final FieldIdentifiers EVENT_LOGDATA = new FieldIdentifiers(EVENT_LOGDATA_ID, EVENT_LOGDATA_READABLE, EVENT_LOGDATA_READABLE_ABBREVIATED, EVENT_LOGDATA_PARSEABLE, EVENT_LOGDATA_XML, EVENT_LOGDATA_JSON);

	// EXCEPTION

	public static final String EXCEPTION_TYPE_ID = "exceptionType";
	/**
	 * In the exception group the id and the XML form are the same lower camel case string, for
	 * example exceptionType. The JSON form is that string in lowercase.
	 */
	public static final String EXCEPTION_TYPE_READABLE = "Exception Type";
	public static final String EXCEPTION_TYPE_READABLE_ABBREVIATED = "ExTy";
	/**
	 * Parseable keys for the direct exception fields drop the exception prefix: Type, Message and
	 * Location.
	 */
	public static final String EXCEPTION_TYPE_PARSEABLE = "Type";
	public static final String EXCEPTION_TYPE_XML = "exceptionType";
	public static final String EXCEPTION_TYPE_JSON = "exceptiontype";
	/**
	 * Bundled in the standard order; id and XML slots both receive exceptionType.
	 */
	public static final FieldIdentifiers EXCEPTION_TYPE = new FieldIdentifiers(EXCEPTION_TYPE_ID, EXCEPTION_TYPE_READABLE, EXCEPTION_TYPE_READABLE_ABBREVIATED, EXCEPTION_TYPE_PARSEABLE, EXCEPTION_TYPE_XML, EXCEPTION_TYPE_JSON);

	/**
	 * The id exceptionMessage differs from EVENT_DESCRIPTION_ID (Message), even though this
	 * entry's parseable key is that same word.
	 */
	public static final String EXCEPTION_MESSAGE_ID = "exceptionMessage";
	public static final String EXCEPTION_MESSAGE_READABLE = "Exception Message";
	public static final String EXCEPTION_MESSAGE_READABLE_ABBREVIATED = "ExMsg";
	/**
	 * Message is both this parseable key and the id of EVENT_DESCRIPTION. A mixed lookup over ids
	 * and parseable keys together would find two fields for it.
	 */
	public static final String EXCEPTION_MESSAGE_PARSEABLE = "Message";
	public static final String EXCEPTION_MESSAGE_XML = "exceptionMessage";
	public static final String EXCEPTION_MESSAGE_JSON = "exceptionmessage";
	public static final FieldIdentifiers EXCEPTION_MESSAGE = new FieldIdentifiers(EXCEPTION_MESSAGE_ID, EXCEPTION_MESSAGE_READABLE, EXCEPTION_MESSAGE_READABLE_ABBREVIATED, EXCEPTION_MESSAGE_PARSEABLE, EXCEPTION_MESSAGE_XML, EXCEPTION_MESSAGE_JSON);

	/**
	 * Same pattern as type and message: id and XML exceptionLocation, JSON exceptionlocation,
	 * parseable Location.
	 */
	public static final String EXCEPTION_LOCATION_ID = "exceptionLocation";
	public static final String EXCEPTION_LOCATION_READABLE = "Exception Location";
	public static final String EXCEPTION_LOCATION_READABLE_ABBREVIATED = "ExLoc";
	public static final String EXCEPTION_LOCATION_PARSEABLE = "Location";
	public static final String EXCEPTION_LOCATION_XML = "exceptionLocation";
	public static final String EXCEPTION_LOCATION_JSON = "exceptionlocation";
	/**
	 * Bundled in the standard order, completing the three direct exception fields.
	 */
	public static final FieldIdentifiers EXCEPTION_LOCATION = new FieldIdentifiers(EXCEPTION_LOCATION_ID, EXCEPTION_LOCATION_READABLE, EXCEPTION_LOCATION_READABLE_ABBREVIATED, EXCEPTION_LOCATION_PARSEABLE, EXCEPTION_LOCATION_XML, EXCEPTION_LOCATION_JSON);

	/**
	 * The root exception fields repeat the exception pattern with a root prefix in the id, XML and
	 * JSON forms.
	 */
	public static final String EXCEPTION_ROOTTYPE_ID = "rootExceptionType";
	public static final String EXCEPTION_ROOTTYPE_READABLE = "Root Exception Type";
	public static final String EXCEPTION_ROOTTYPE_READABLE_ABBREVIATED = "RExTy";
	/**
	 * The parseable key is RootType, which keeps the root prefix but drops Exception. Contrast
	 * this with the message and location keys below, which keep both words.
	 */
	public static final String EXCEPTION_ROOTTYPE_PARSEABLE = "RootType";
	public static final String EXCEPTION_ROOTTYPE_XML = "rootExceptionType";
	public static final String EXCEPTION_ROOTTYPE_JSON = "rootexceptiontype";
	/**
	 * Bundled in the standard order; id and XML both receive rootExceptionType.
	 */
	public static final FieldIdentifiers EXCEPTION_ROOTTYPE = new FieldIdentifiers(EXCEPTION_ROOTTYPE_ID, EXCEPTION_ROOTTYPE_READABLE, EXCEPTION_ROOTTYPE_READABLE_ABBREVIATED, EXCEPTION_ROOTTYPE_PARSEABLE, EXCEPTION_ROOTTYPE_XML, EXCEPTION_ROOTTYPE_JSON);

	public static final String EXCEPTION_ROOTMESSAGE_ID = "rootExceptionMessage";
	public static final String EXCEPTION_ROOTMESSAGE_READABLE = "Root Exception Message";
	public static final String EXCEPTION_ROOTMESSAGE_READABLE_ABBREVIATED = "RExMsg";
	/**
	 * The parseable key RootExceptionMessage keeps both the Root and Exception words. So the three
	 * root parseable keys do not share one naming rule, and code building keys from a pattern
	 * would not reproduce them.
	 */
	public static final String EXCEPTION_ROOTMESSAGE_PARSEABLE = "RootExceptionMessage";
	public static final String EXCEPTION_ROOTMESSAGE_XML = "rootExceptionMessage";
	public static final String EXCEPTION_ROOTMESSAGE_JSON = "rootexceptionmessage";
	/**
	 * Bundled in the standard order; the JSON slot gets the lowercase rootexceptionmessage.
	 */
	public static final FieldIdentifiers EXCEPTION_ROOTMESSAGE = new FieldIdentifiers(EXCEPTION_ROOTMESSAGE_ID, EXCEPTION_ROOTMESSAGE_READABLE, EXCEPTION_ROOTMESSAGE_READABLE_ABBREVIATED, EXCEPTION_ROOTMESSAGE_PARSEABLE, EXCEPTION_ROOTMESSAGE_XML, EXCEPTION_ROOTMESSAGE_JSON);

	public static final String EXCEPTION_ROOTLOCATION_ID = "rootExceptionLocation";
	public static final String EXCEPTION_ROOTLOCATION_READABLE = "Root Exception Location";
	public static final String EXCEPTION_ROOTLOCATION_READABLE_ABBREVIATED = "RExLoc";
	/**
	 * The parseable key RootExceptionLocation is capitalised like RootExceptionMessage rather than
	 * shortened like RootType.
	 */
	public static final String EXCEPTION_ROOTLOCATION_PARSEABLE = "RootExceptionLocation";
	public static final String EXCEPTION_ROOTLOCATION_XML = "rootExceptionLocation";
	public static final String EXCEPTION_ROOTLOCATION_JSON = "rootexceptionlocation";
	/**
	 * Bundled in the standard order, completing the root exception fields.
	 */
	public static final FieldIdentifiers EXCEPTION_ROOTLOCATION = new FieldIdentifiers(EXCEPTION_ROOTLOCATION_ID, EXCEPTION_ROOTLOCATION_READABLE, EXCEPTION_ROOTLOCATION_READABLE_ABBREVIATED, EXCEPTION_ROOTLOCATION_PARSEABLE, EXCEPTION_ROOTLOCATION_XML, EXCEPTION_ROOTLOCATION_JSON);

	// FILTER

	public static final String FILTER_FILTER_ID = "FilterID";
	/**
	 * The filter group has one field. Its id FilterID ends in a capital D, while XML filterId and
	 * JSON filterid end in lowercase.
	 */
	public static final String FILTER_FILTER_READABLE = "Filter Id";
	public static final String FILTER_FILTER_READABLE_ABBREVIATED = "FltrId";
	/**
	 * The parseable key Id is also OBSERVER_ID_PARSEABLE, so a table keyed only by parseable names
	 * would hold one entry for both fields.
	 */
	public static final String FILTER_FILTER_PARSEABLE = "Id";
	public static final String FILTER_FILTER_XML = "filterId";
	public static final String FILTER_FILTER_JSON = "filterid";
	/**
	 * Bundled in the standard order; the constant name repeats the group word because group and
	 * field are both named filter.
	 */
	public static final FieldIdentifiers FILTER_FILTER = new FieldIdentifiers(FILTER_FILTER_ID, FILTER_FILTER_READABLE, FILTER_FILTER_READABLE_ABBREVIATED, FILTER_FILTER_PARSEABLE, FILTER_FILTER_XML, FILTER_FILTER_JSON);

	// INITIATOR

	public static final String INITIATOR_DEVICEID_ID = "InitiatorDeviceID";
	/**
	 * Initiator parseable keys keep the Initiator prefix (InitiatorDeviceId). Observer and target
	 * parseable keys below drop their prefix, which leaves those keys free of collisions with the
	 * initiator ones.
	 */
	public static final String INITIATOR_DEVICEID_READABLE = "Initiator Device Id";
	public static final String INITIATOR_DEVICEID_READABLE_ABBREVIATED = "IniDevId";
	/**
	 * Parseable InitiatorDeviceId ends in Id, while the id InitiatorDeviceID ends in ID, so the
	 * two differ only in case.
	 */
	public static final String INITIATOR_DEVICEID_PARSEABLE = "InitiatorDeviceId";
	public static final String INITIATOR_DEVICEID_XML = "initiatorDeviceId";
	public static final String INITIATOR_DEVICEID_JSON = "initiatordeviceid";
	/**
	 * Bundled in the standard order; the XML form initiatorDeviceId folds to initiatordeviceid for
	 * JSON.
	 */
	public static final FieldIdentifiers INITIATOR_DEVICEID = new FieldIdentifiers(INITIATOR_DEVICEID_ID, INITIATOR_DEVICEID_READABLE, INITIATOR_DEVICEID_READABLE_ABBREVIATED, INITIATOR_DEVICEID_PARSEABLE, INITIATOR_DEVICEID_XML, INITIATOR_DEVICEID_JSON);

	/**
	 * The user id field has the same ID-versus-Id case split between its id and its parseable key
	 * as the device id above.
	 */
	public static final String INITIATOR_USERID_ID = "InitiatorUserID";
	public static final String INITIATOR_USERID_READABLE = "Initiator User Id";
	public static final String INITIATOR_USERID_READABLE_ABBREVIATED = "IniUsrId";
	public static final String INITIATOR_USERID_PARSEABLE = "InitiatorUserId";
	public static final String INITIATOR_USERID_XML = "initiatorUserId";
	public static final String INITIATOR_USERID_JSON = "initiatoruserid";
	/**
	 * Bundled in the standard order for the initiator user id.
	 */
	public static final FieldIdentifiers INITIATOR_USERID = new FieldIdentifiers(INITIATOR_USERID_ID, INITIATOR_USERID_READABLE, INITIATOR_USERID_READABLE_ABBREVIATED, INITIATOR_USERID_PARSEABLE, INITIATOR_USERID_XML, INITIATOR_USERID_JSON);

	/**
	 * Id and parseable key are the identical string InitiatorUserName here. This differs from the
	 * ID/Id fields around it.
	 */
	public static final String INITIATOR_NAME_ID = "InitiatorUserName";
	public static final String INITIATOR_NAME_READABLE = "Initiator User Name";
	public static final String INITIATOR_NAME_READABLE_ABBREVIATED = "IniUsrNm";
	public static final String INITIATOR_NAME_PARSEABLE = "InitiatorUserName";
	public static final String INITIATOR_NAME_XML = "initiatorUserName";
	public static final String INITIATOR_NAME_JSON = "initiatorusername";
	/**
	 * Bundled in the standard order for the initiator user name.
	 */
	public static final FieldIdentifiers INITIATOR_NAME = new FieldIdentifiers(INITIATOR_NAME_ID, INITIATOR_NAME_READABLE, INITIATOR_NAME_READABLE_ABBREVIATED, INITIATOR_NAME_PARSEABLE, INITIATOR_NAME_XML, INITIATOR_NAME_JSON);

	/**
	 * The host fields of the initiator use ids that start with Source and carry no Initiator
	 * prefix (SourceHostDomain). The Initiator prefix reappears in the readable, parseable, XML
	 * and JSON forms.
	 */
	public static final String INITIATOR_DOMAIN_ID = "SourceHostDomain";
	public static final String INITIATOR_DOMAIN_READABLE = "Initiator Source Host Domain";
	public static final String INITIATOR_DOMAIN_READABLE_ABBREVIATED = "IniSrcHstDom";
	/**
	 * Parseable keys for the source host fields combine both prefixes: InitiatorSourceHostDomain.
	 */
	public static final String INITIATOR_DOMAIN_PARSEABLE = "InitiatorSourceHostDomain";
	public static final String INITIATOR_DOMAIN_XML = "initiatorSourceHostDomain";
	public static final String INITIATOR_DOMAIN_JSON = "initiatorsourcehostdomain";
	/**
	 * Bundled in the standard order for the initiator source host domain.
	 */
	public static final FieldIdentifiers INITIATOR_DOMAIN = new FieldIdentifiers(INITIATOR_DOMAIN_ID, INITIATOR_DOMAIN_READABLE, INITIATOR_DOMAIN_READABLE_ABBREVIATED, INITIATOR_DOMAIN_PARSEABLE, INITIATOR_DOMAIN_XML, INITIATOR_DOMAIN_JSON);

	/**
	 * Id SourceHostName, again without the Initiator prefix that every other form of this field
	 * carries.
	 */
	public static final String INITIATOR_HOST_ID = "SourceHostName";
	public static final String INITIATOR_HOST_READABLE = "Initiator Source Host Name";
	public static final String INITIATOR_HOST_READABLE_ABBREVIATED = "IniSrcHstNm";
	public static final String INITIATOR_HOST_PARSEABLE = "InitiatorSourceHostName";
	public static final String INITIATOR_HOST_XML = "initiatorSourceHostName";
	public static final String INITIATOR_HOST_JSON = "initiatorsourcehostname";
	/**
	 * Bundled in the standard order for the initiator source host name.
	 */
	public static final FieldIdentifiers INITIATOR_HOST = new FieldIdentifiers(INITIATOR_HOST_ID, INITIATOR_HOST_READABLE, INITIATOR_HOST_READABLE_ABBREVIATED, INITIATOR_HOST_PARSEABLE, INITIATOR_HOST_XML, INITIATOR_HOST_JSON);

	/**
	 * Id SourceIP; the readable form spells out IP Address, while the parseable, XML and JSON
	 * forms keep just IP.
	 */
	public static final String INITIATOR_SYSADDR_ID = "SourceIP";
	public static final String INITIATOR_SYSADDR_READABLE = "Initiator Source IP Address";
	public static final String INITIATOR_SYSADDR_READABLE_ABBREVIATED = "IniSrcIP";
	public static final String INITIATOR_SYSADDR_PARSEABLE = "InitiatorSourceIP";
	public static final String INITIATOR_SYSADDR_XML = "initiatorSourceIP";
	public static final String INITIATOR_SYSADDR_JSON = "initiatorsourceip";
	/**
	 * Bundled in the standard order for the initiator source IP.
	 */
	public static final FieldIdentifiers INITIATOR_SYSADDR = new FieldIdentifiers(INITIATOR_SYSADDR_ID, INITIATOR_SYSADDR_READABLE, INITIATOR_SYSADDR_READABLE_ABBREVIATED, INITIATOR_SYSADDR_PARSEABLE, INITIATOR_SYSADDR_XML, INITIATOR_SYSADDR_JSON);

	/**
	 * Id SourceMAC follows the same Source-prefix pattern; the readable form expands it to MAC
	 * Address.
	 */
	public static final String INITIATOR_SYSMAC_ID = "SourceMAC";
	public static final String INITIATOR_SYSMAC_READABLE = "Initiator Source MAC Address";
	public static final String INITIATOR_SYSMAC_READABLE_ABBREVIATED = "IniSrcMAC";
	public static final String INITIATOR_SYSMAC_PARSEABLE = "InitiatorSourceMAC";
	public static final String INITIATOR_SYSMAC_XML = "initiatorSourceMAC";
	public static final String INITIATOR_SYSMAC_JSON = "initiatorsourcemac";
	/**
	 * Bundled in the standard order for the initiator source MAC.
	 */
	public static final FieldIdentifiers INITIATOR_SYSMAC = new FieldIdentifiers(INITIATOR_SYSMAC_ID, INITIATOR_SYSMAC_READABLE, INITIATOR_SYSMAC_READABLE_ABBREVIATED, INITIATOR_SYSMAC_PARSEABLE, INITIATOR_SYSMAC_XML, INITIATOR_SYSMAC_JSON);

	/**
	 * Id SourcePort follows the Source-prefix pattern; the other forms insert Initiator before
	 * Source.
	 */
	public static final String INITIATOR_PORT_ID = "SourcePort";
	public static final String INITIATOR_PORT_READABLE = "Initiator Source Port";
	public static final String INITIATOR_PORT_READABLE_ABBREVIATED = "IniSrcPt";
	public static final String INITIATOR_PORT_PARSEABLE = "InitiatorSourcePort";
	public static final String INITIATOR_PORT_XML = "initiatorSourcePort";
	public static final String INITIATOR_PORT_JSON = "initiatorsourceport";
	/**
	 * Bundled in the standard order for the initiator source port.
	 */
	public static final FieldIdentifiers INITIATOR_PORT = new FieldIdentifiers(INITIATOR_PORT_ID, INITIATOR_PORT_READABLE, INITIATOR_PORT_READABLE_ABBREVIATED, INITIATOR_PORT_PARSEABLE, INITIATOR_PORT_XML, INITIATOR_PORT_JSON);

	/**
	 * From here the initiator ids carry the Initiator prefix again, and id and parseable key are
	 * the same string (InitiatorServiceName).
	 */
	public static final String INITIATOR_SVCNAME_ID = "InitiatorServiceName";
	public static final String INITIATOR_SVCNAME_READABLE = "Initiator Service Name";
	public static final String INITIATOR_SVCNAME_READABLE_ABBREVIATED = "IniSvcNm";
	public static final String INITIATOR_SVCNAME_PARSEABLE = "InitiatorServiceName";
	public static final String INITIATOR_SVCNAME_XML = "initiatorServiceName";
	public static final String INITIATOR_SVCNAME_JSON = "initiatorservicename";
	/**
	 * Bundled in the standard order for the initiator service name.
	 */
	public static final FieldIdentifiers INITIATOR_SVCNAME = new FieldIdentifiers(INITIATOR_SVCNAME_ID, INITIATOR_SVCNAME_READABLE, INITIATOR_SVCNAME_READABLE_ABBREVIATED, INITIATOR_SVCNAME_PARSEABLE, INITIATOR_SVCNAME_XML, INITIATOR_SVCNAME_JSON);

	/**
	 * Same id/parseable equality as the service name, with the Component suffix.
	 */
	public static final String INITIATOR_SVCCOMPONENT_ID = "InitiatorServiceComponent";
	public static final String INITIATOR_SVCCOMPONENT_READABLE = "Initiator Service Component";
	public static final String INITIATOR_SVCCOMPONENT_READABLE_ABBREVIATED = "IniSvcCmp";
	public static final String INITIATOR_SVCCOMPONENT_PARSEABLE = "InitiatorServiceComponent";
	public static final String INITIATOR_SVCCOMPONENT_XML = "initiatorServiceComponent";
	public static final String INITIATOR_SVCCOMPONENT_JSON = "initiatorservicecomponent";
	/**
	 * Bundled in the standard order for the initiator service component.
	 */
	public static final FieldIdentifiers INITIATOR_SVCCOMPONENT = new FieldIdentifiers(INITIATOR_SVCCOMPONENT_ID, INITIATOR_SVCCOMPONENT_READABLE, INITIATOR_SVCCOMPONENT_READABLE_ABBREVIATED, INITIATOR_SVCCOMPONENT_PARSEABLE, INITIATOR_SVCCOMPONENT_XML, INITIATOR_SVCCOMPONENT_JSON);

	/**
	 * Tenant name follows the same pattern: id and parseable InitiatorTenantName, XML
	 * initiatorTenantName, JSON all lowercase.
	 */
	public static final String INITIATOR_TENANTNAME_ID = "InitiatorTenantName";
	public static final String INITIATOR_TENANTNAME_READABLE = "Initiator Tenant Name";
	public static final String INITIATOR_TENANTNAME_READABLE_ABBREVIATED = "IniTenNm";
	public static final String INITIATOR_TENANTNAME_PARSEABLE = "InitiatorTenantName";
	public static final String INITIATOR_TENANTNAME_XML = "initiatorTenantName";
	public static final String INITIATOR_TENANTNAME_JSON = "initiatortenantname";
	/**
	 * Bundled in the standard order for the initiator tenant name.
	 */
	public static final FieldIdentifiers INITIATOR_TENANTNAME = new FieldIdentifiers(INITIATOR_TENANTNAME_ID, INITIATOR_TENANTNAME_READABLE, INITIATOR_TENANTNAME_READABLE_ABBREVIATED, INITIATOR_TENANTNAME_PARSEABLE, INITIATOR_TENANTNAME_XML, INITIATOR_TENANTNAME_JSON);

	/**
	 * The assertions field uses the plural in every form, including the readable label Initiator
	 * Assertions.
	 */
	public static final String INITIATOR_ASSERTION_ID = "InitiatorAssertions";
	public static final String INITIATOR_ASSERTION_READABLE = "Initiator Assertions";
	public static final String INITIATOR_ASSERTION_READABLE_ABBREVIATED = "IniAssr";
	public static final String INITIATOR_ASSERTION_PARSEABLE = "InitiatorAssertions";
	public static final String INITIATOR_ASSERTION_XML = "initiatorAssertions";
	public static final String INITIATOR_ASSERTION_JSON = "initiatorassertions";
	/**
	 * Bundled in the standard order for the initiator assertions.
	 */
	public static final FieldIdentifiers INITIATOR_ASSERTION = new FieldIdentifiers(INITIATOR_ASSERTION_ID, INITIATOR_ASSERTION_READABLE, INITIATOR_ASSERTION_READABLE_ABBREVIATED, INITIATOR_ASSERTION_PARSEABLE, INITIATOR_ASSERTION_XML, INITIATOR_ASSERTION_JSON);

	/**
	 * Id and parseable key are both InitiatorUserAuthID, with ID in capitals.
	 */
	public static final String INITIATOR_USER_AUTH_ID_ID = "InitiatorUserAuthID";
	public static final String INITIATOR_USER_AUTH_ID_READABLE = "Initiator User Authentication Identifier";
	public static final String INITIATOR_USER_AUTH_ID_READABLE_ABBREVIATED = "IniAuthID";
	public static final String INITIATOR_USER_AUTH_ID_PARSEABLE = "InitiatorUserAuthID";
	public static final String INITIATOR_USER_AUTH_ID_XML = "initiatorUserAuthID";
	/**
	 * The JSON form equals the XML form, mixed case included (initiatorUserAuthID). It is not
	 * lowercased like the other initiator JSON names.
	 */
	public static final String INITIATOR_USER_AUTH_ID_JSON = "initiatorUserAuthID";
	/**
	 * Bundled in the standard order; the XML and JSON slots receive identical strings.
	 */
	public static final FieldIdentifiers INITIATOR_USER_AUTH_ID = new FieldIdentifiers(INITIATOR_USER_AUTH_ID_ID, INITIATOR_USER_AUTH_ID_READABLE, INITIATOR_USER_AUTH_ID_READABLE_ABBREVIATED, INITIATOR_USER_AUTH_ID_PARSEABLE, INITIATOR_USER_AUTH_ID_XML, INITIATOR_USER_AUTH_ID_JSON);

	// TARGETUSERAUTHN

	public static final String TARGET_USER_AUTH_ID_ID = "TargetUserAuthID";
	/**
	 * This target field sits in its own section apart from the TARGET group below. It mirrors
	 * INITIATOR_USER_AUTH_ID string for string, with Target in place of Initiator.
	 */
	public static final String TARGET_USER_AUTH_ID_READABLE = "Target User Authentication Identifier";
	public static final String TARGET_USER_AUTH_ID_READABLE_ABBREVIATED = "TarAuthID";
	public static final String TARGET_USER_AUTH_ID_PARSEABLE = "TargetUserAuthID";
	public static final String TARGET_USER_AUTH_ID_XML = "targetUserAuthID";
	/**
	 * As with the initiator counterpart, the JSON form repeats the mixed-case XML form
	 * targetUserAuthID.
	 */
	public static final String TARGET_USER_AUTH_ID_JSON = "targetUserAuthID";
	/**
	 * Bundled in the standard order for the target user authentication id.
	 */
	public static final FieldIdentifiers TARGET_USER_AUTH_ID = new FieldIdentifiers(TARGET_USER_AUTH_ID_ID, TARGET_USER_AUTH_ID_READABLE, TARGET_USER_AUTH_ID_READABLE_ABBREVIATED, TARGET_USER_AUTH_ID_PARSEABLE, TARGET_USER_AUTH_ID_XML, TARGET_USER_AUTH_ID_JSON);

	// JAVA

	public static final String JAVA_THREADNAME_ID = "threadName";
	/**
	 * Thread name: id threadName, readable Thread Name, abbreviated Thr.
	 */
	public static final String JAVA_THREADNAME_READABLE = "Thread Name";
	public static final String JAVA_THREADNAME_READABLE_ABBREVIATED = "Thr";
	public static final String JAVA_THREADNAME_PARSEABLE = "Thread";
	/**
	 * XML and JSON are both the shorter word thread, without the Name suffix the id carries.
	 */
	public static final String JAVA_THREADNAME_XML = "thread";
	public static final String JAVA_THREADNAME_JSON = "thread";
	/**
	 * Bundled in the standard order; two identical strings fill the XML and JSON slots.
	 */
	public static final FieldIdentifiers JAVA_THREADNAME = new FieldIdentifiers(JAVA_THREADNAME_ID, JAVA_THREADNAME_READABLE, JAVA_THREADNAME_READABLE_ABBREVIATED, JAVA_THREADNAME_PARSEABLE, JAVA_THREADNAME_XML, JAVA_THREADNAME_JSON);

	/**
	 * The Java group follows the exception pattern: the id and the XML form are one lower camel
	 * case string (javaClass), and JSON is its lowercase.
	 */
	public static final String JAVA_CLASS_ID = "javaClass";
	public static final String JAVA_CLASS_READABLE = "Java Class";
	public static final String JAVA_CLASS_READABLE_ABBREVIATED = "JvCls";
	/**
	 * Parseable keys in the Java group drop the java prefix: Class, Method, LineNumber.
	 */
	public static final String JAVA_CLASS_PARSEABLE = "Class";
	public static final String JAVA_CLASS_XML = "javaClass";
	public static final String JAVA_CLASS_JSON = "javaclass";
	/**
	 * Bundled in the standard order for the Java class field.
	 */
	public static final FieldIdentifiers JAVA_CLASS = new FieldIdentifiers(JAVA_CLASS_ID, JAVA_CLASS_READABLE, JAVA_CLASS_READABLE_ABBREVIATED, JAVA_CLASS_PARSEABLE, JAVA_CLASS_XML, JAVA_CLASS_JSON);

	/**
	 * Method field, same pattern as class: javaMethod for id and XML, javamethod for JSON.
	 */
	public static final String JAVA_METHOD_ID = "javaMethod";
	public static final String JAVA_METHOD_READABLE = "Java Method";
	public static final String JAVA_METHOD_READABLE_ABBREVIATED = "JvMth";
	public static final String JAVA_METHOD_PARSEABLE = "Method";
	public static final String JAVA_METHOD_XML = "javaMethod";
	public static final String JAVA_METHOD_JSON = "javamethod";
	/**
	 * Bundled in the standard order for the Java method field.
	 */
	public static final FieldIdentifiers JAVA_METHOD = new FieldIdentifiers(JAVA_METHOD_ID, JAVA_METHOD_READABLE, JAVA_METHOD_READABLE_ABBREVIATED, JAVA_METHOD_PARSEABLE, JAVA_METHOD_XML, JAVA_METHOD_JSON);

	/**
	 * Line number field, same pattern: javaLineNumber for id and XML, javalinenumber for JSON.
	 */
	public static final String JAVA_LINENUMBER_ID = "javaLineNumber";
	public static final String JAVA_LINENUMBER_READABLE = "Java Line Number";
	public static final String JAVA_LINENUMBER_READABLE_ABBREVIATED = "JvLnNb";
	public static final String JAVA_LINENUMBER_PARSEABLE = "LineNumber";
	public static final String JAVA_LINENUMBER_XML = "javaLineNumber";
	public static final String JAVA_LINENUMBER_JSON = "javalinenumber";
	/**
	 * Bundled in the standard order for the Java line number field.
	 */
	public static final FieldIdentifiers JAVA_LINENUMBER = new FieldIdentifiers(JAVA_LINENUMBER_ID, JAVA_LINENUMBER_READABLE, JAVA_LINENUMBER_READABLE_ABBREVIATED, JAVA_LINENUMBER_PARSEABLE, JAVA_LINENUMBER_XML, JAVA_LINENUMBER_JSON);

	// LEVEL

	public static final String LEVEL_LEVEL_ID = "Level";
	/**
	 * The readable label Priority Level is the only form here that adds a word; id and parseable
	 * are Level, and XML and JSON are level.
	 */
	public static final String LEVEL_LEVEL_READABLE = "Priority Level";
	public static final String LEVEL_LEVEL_READABLE_ABBREVIATED = "Lvl";
	public static final String LEVEL_LEVEL_PARSEABLE = "Level";
	public static final String LEVEL_LEVEL_XML = "level";
	public static final String LEVEL_LEVEL_JSON = "level";
	/**
	 * Bundled in the standard order for the level field.
	 */
	public static final FieldIdentifiers LEVEL_LEVEL = new FieldIdentifiers(LEVEL_LEVEL_ID, LEVEL_LEVEL_READABLE, LEVEL_LEVEL_READABLE_ABBREVIATED, LEVEL_LEVEL_PARSEABLE, LEVEL_LEVEL_XML, LEVEL_LEVEL_JSON);

	public static final String LEVEL_AUDIENCE_ID = "Audience";
	/**
	 * Audience keeps the same word in every form, capitalised in id, readable and parseable and
	 * lowercase in XML and JSON.
	 */
	public static final String LEVEL_AUDIENCE_READABLE = "Audience";
	public static final String LEVEL_AUDIENCE_READABLE_ABBREVIATED = "Aud";
	public static final String LEVEL_AUDIENCE_PARSEABLE = "Audience";
	public static final String LEVEL_AUDIENCE_XML = "audience";
	public static final String LEVEL_AUDIENCE_JSON = "audience";
	/**
	 * Bundled in the standard order for the audience field.
	 */
	public static final FieldIdentifiers LEVEL_AUDIENCE = new FieldIdentifiers(LEVEL_AUDIENCE_ID, LEVEL_AUDIENCE_READABLE, LEVEL_AUDIENCE_READABLE_ABBREVIATED, LEVEL_AUDIENCE_PARSEABLE, LEVEL_AUDIENCE_XML, LEVEL_AUDIENCE_JSON);

	// OBSERVER

	public static final String OBSERVER_DEVICEID_ID = "ObserverDeviceID";
	/**
	 * Observer parseable keys drop the Observer prefix (DeviceId, Id, Name, HostDomain, HostName,
	 * IP, MAC, ServiceName, ServiceComponent, TenantName). Several of these recur among the target
	 * parseable keys.
	 */
	public static final String OBSERVER_DEVICEID_READABLE = "Observer Device Id";
	public static final String OBSERVER_DEVICEID_READABLE_ABBREVIATED = "ObsDevId";
	/**
	 * DeviceId here ends in Id while TARGET_DEVICEID_PARSEABLE is DeviceID. The two keys differ
	 * only in case, so case-sensitive matching keeps them apart.
	 */
	public static final String OBSERVER_DEVICEID_PARSEABLE = "DeviceId";
	public static final String OBSERVER_DEVICEID_XML = "observerDeviceId";
	public static final String OBSERVER_DEVICEID_JSON = "observerdeviceid";
	/**
	 * Bundled in the standard order for the observer device id.
	 */
	public static final FieldIdentifiers OBSERVER_DEVICEID = new FieldIdentifiers(OBSERVER_DEVICEID_ID, OBSERVER_DEVICEID_READABLE, OBSERVER_DEVICEID_READABLE_ABBREVIATED, OBSERVER_DEVICEID_PARSEABLE, OBSERVER_DEVICEID_XML, OBSERVER_DEVICEID_JSON);

	/**
	 * Id ObserverID has a capital D; the XML form observerId and the JSON form observerid do not.
	 */
	public static final String OBSERVER_ID_ID = "ObserverID";
	public static final String OBSERVER_ID_READABLE = "Observer Id";
	public static final String OBSERVER_ID_READABLE_ABBREVIATED = "ObsId";
	/**
	 * The parseable key Id is also FILTER_FILTER_PARSEABLE.
	 */
	public static final String OBSERVER_ID_PARSEABLE = "Id";
	public static final String OBSERVER_ID_XML = "observerId";
	public static final String OBSERVER_ID_JSON = "observerid";
	/**
	 * Bundled in the standard order for the observer id.
	 */
	public static final FieldIdentifiers OBSERVER_ID = new FieldIdentifiers(OBSERVER_ID_ID, OBSERVER_ID_READABLE, OBSERVER_ID_READABLE_ABBREVIATED, OBSERVER_ID_PARSEABLE, OBSERVER_ID_XML, OBSERVER_ID_JSON);

	/**
	 * Observer name: parseable Name, which it shares with EVENT_NAME_PARSEABLE.
	 */
	public static final String OBSERVER_NAME_ID = "ObserverName";
	public static final String OBSERVER_NAME_READABLE = "Observer Name";
	public static final String OBSERVER_NAME_READABLE_ABBREVIATED = "ObsNm";
	public static final String OBSERVER_NAME_PARSEABLE = "Name";
	public static final String OBSERVER_NAME_XML = "observerName";
	public static final String OBSERVER_NAME_JSON = "observername";
	/**
	 * Bundled in the standard order for the observer name.
	 */
	public static final FieldIdentifiers OBSERVER_NAME = new FieldIdentifiers(OBSERVER_NAME_ID, OBSERVER_NAME_READABLE, OBSERVER_NAME_READABLE_ABBREVIATED, OBSERVER_NAME_PARSEABLE, OBSERVER_NAME_XML, OBSERVER_NAME_JSON);

	/**
	 * Observer host domain: parseable HostDomain, also used by TARGET_DOMAIN_PARSEABLE.
	 */
	public static final String OBSERVER_DOMAIN_ID = "ObserverHostDomain";
	public static final String OBSERVER_DOMAIN_READABLE = "Observer Host Domain";
	public static final String OBSERVER_DOMAIN_READABLE_ABBREVIATED = "ObsHstDom";
	public static final String OBSERVER_DOMAIN_PARSEABLE = "HostDomain";
	public static final String OBSERVER_DOMAIN_XML = "observerHostDomain";
	public static final String OBSERVER_DOMAIN_JSON = "observerhostdomain";
	/**
	 * Bundled in the standard order for the observer host domain.
	 */
	public static final FieldIdentifiers OBSERVER_DOMAIN = new FieldIdentifiers(OBSERVER_DOMAIN_ID, OBSERVER_DOMAIN_READABLE, OBSERVER_DOMAIN_READABLE_ABBREVIATED, OBSERVER_DOMAIN_PARSEABLE, OBSERVER_DOMAIN_XML, OBSERVER_DOMAIN_JSON);

	/**
	 * Observer host name: parseable HostName, also used by TARGET_SYSNAME_PARSEABLE.
	 */
	public static final String OBSERVER_SYSNAME_ID = "ObserverHostName";
	public static final String OBSERVER_SYSNAME_READABLE = "Observer Host Name";
	public static final String OBSERVER_SYSNAME_READABLE_ABBREVIATED = "ObsHstNm";
	public static final String OBSERVER_SYSNAME_PARSEABLE = "HostName";
	public static final String OBSERVER_SYSNAME_XML = "observerHostName";
	public static final String OBSERVER_SYSNAME_JSON = "observerhostname";
	/**
	 * Bundled in the standard order for the observer host name.
	 */
	public static final FieldIdentifiers OBSERVER_SYSNAME = new FieldIdentifiers(OBSERVER_SYSNAME_ID, OBSERVER_SYSNAME_READABLE, OBSERVER_SYSNAME_READABLE_ABBREVIATED, OBSERVER_SYSNAME_PARSEABLE, OBSERVER_SYSNAME_XML, OBSERVER_SYSNAME_JSON);

	/**
	 * Observer IP: parseable IP, also used by TARGET_SYSADDR_PARSEABLE; the readable form expands
	 * it to IP Address.
	 */
	public static final String OBSERVER_SYSADDR_ID = "ObserverIP";
	public static final String OBSERVER_SYSADDR_READABLE = "Observer IP Address";
	public static final String OBSERVER_SYSADDR_READABLE_ABBREVIATED = "ObsIP";
	public static final String OBSERVER_SYSADDR_PARSEABLE = "IP";
	public static final String OBSERVER_SYSADDR_XML = "observerIP";
	public static final String OBSERVER_SYSADDR_JSON = "observerip";
	/**
	 * Bundled in the standard order for the observer IP.
	 */
	public static final FieldIdentifiers OBSERVER_SYSADDR = new FieldIdentifiers(OBSERVER_SYSADDR_ID, OBSERVER_SYSADDR_READABLE, OBSERVER_SYSADDR_READABLE_ABBREVIATED, OBSERVER_SYSADDR_PARSEABLE, OBSERVER_SYSADDR_XML, OBSERVER_SYSADDR_JSON);

	/**
	 * Observer MAC: parseable MAC, also used by TARGET_SYSMAC_PARSEABLE.
	 */
	public static final String OBSERVER_SYSMAC_ID = "ObserverMAC";
	public static final String OBSERVER_SYSMAC_READABLE = "Observer MAC Address";
	public static final String OBSERVER_SYSMAC_READABLE_ABBREVIATED = "ObsMAC";
	public static final String OBSERVER_SYSMAC_PARSEABLE = "MAC";
	public static final String OBSERVER_SYSMAC_XML = "observerMAC";
	public static final String OBSERVER_SYSMAC_JSON = "observermac";
	/**
	 * Bundled in the standard order for the observer MAC.
	 */
	public static final FieldIdentifiers OBSERVER_SYSMAC = new FieldIdentifiers(OBSERVER_SYSMAC_ID, OBSERVER_SYSMAC_READABLE, OBSERVER_SYSMAC_READABLE_ABBREVIATED, OBSERVER_SYSMAC_PARSEABLE, OBSERVER_SYSMAC_XML, OBSERVER_SYSMAC_JSON);

	/**
	 * Observer service name: parseable ServiceName, also used by TARGET_SVCNAME_PARSEABLE.
	 */
	public static final String OBSERVER_SVCNAME_ID = "ObserverServiceName";
	public static final String OBSERVER_SVCNAME_READABLE = "Observer Service Name";
	public static final String OBSERVER_SVCNAME_READABLE_ABBREVIATED = "ObSvcNm";
	public static final String OBSERVER_SVCNAME_PARSEABLE = "ServiceName";
	public static final String OBSERVER_SVCNAME_XML = "observerServiceName";
	public static final String OBSERVER_SVCNAME_JSON = "observerservicename";
	/**
	 * Bundled in the standard order for the observer service name.
	 */
	public static final FieldIdentifiers OBSERVER_SVCNAME = new FieldIdentifiers(OBSERVER_SVCNAME_ID, OBSERVER_SVCNAME_READABLE, OBSERVER_SVCNAME_READABLE_ABBREVIATED, OBSERVER_SVCNAME_PARSEABLE, OBSERVER_SVCNAME_XML, OBSERVER_SVCNAME_JSON);

	/**
	 * Observer service component: parseable ServiceComponent, also used by
	 * TARGET_SVCCOMPONENT_PARSEABLE.
	 */
	public static final String OBSERVER_SVCCOMPONENT_ID = "ObserverServiceComponent";
	public static final String OBSERVER_SVCCOMPONENT_READABLE = "Observer Service Component";
	public static final String OBSERVER_SVCCOMPONENT_READABLE_ABBREVIATED = "ObsSvcCmp";
	public static final String OBSERVER_SVCCOMPONENT_PARSEABLE = "ServiceComponent";
	public static final String OBSERVER_SVCCOMPONENT_XML = "observerServiceComponent";
	public static final String OBSERVER_SVCCOMPONENT_JSON = "observerservicecomponent";
	/**
	 * Bundled in the standard order for the observer service component.
	 */
	public static final FieldIdentifiers OBSERVER_SVCCOMPONENT = new FieldIdentifiers(OBSERVER_SVCCOMPONENT_ID, OBSERVER_SVCCOMPONENT_READABLE, OBSERVER_SVCCOMPONENT_READABLE_ABBREVIATED, OBSERVER_SVCCOMPONENT_PARSEABLE, OBSERVER_SVCCOMPONENT_XML, OBSERVER_SVCCOMPONENT_JSON);

	/**
	 * Observer tenant name: parseable TenantName, also used by TARGET_TENANTNAME_PARSEABLE.
	 */
	public static final String OBSERVER_TENANTNAME_ID = "ObserverTenantName";
	public static final String OBSERVER_TENANTNAME_READABLE = "Observer Tenant Name";
	public static final String OBSERVER_TENANTNAME_READABLE_ABBREVIATED = "ObsTenNm";
	public static final String OBSERVER_TENANTNAME_PARSEABLE = "TenantName";
	public static final String OBSERVER_TENANTNAME_XML = "observerTenantName";
	public static final String OBSERVER_TENANTNAME_JSON = "observertenantname";
	/**
	 * Bundled in the standard order for the observer tenant name.
	 */
	public static final FieldIdentifiers OBSERVER_TENANTNAME = new FieldIdentifiers(OBSERVER_TENANTNAME_ID, OBSERVER_TENANTNAME_READABLE, OBSERVER_TENANTNAME_READABLE_ABBREVIATED, OBSERVER_TENANTNAME_PARSEABLE, OBSERVER_TENANTNAME_XML, OBSERVER_TENANTNAME_JSON);

	// OUTCOME

	public static final String OUTCOME_OUTCOME_ID = "XDASOutcomeName";
	/**
	 * The outcome group has a single field whose id, parseable key and XML form all keep the
	 * capitalised XDAS prefix.
	 */
	public static final String OUTCOME_OUTCOME_READABLE = "XDAS Outcome Name";
	public static final String OUTCOME_OUTCOME_READABLE_ABBREVIATED = "XOut";
	public static final String OUTCOME_OUTCOME_PARSEABLE = "XDASOutcomeName";
	public static final String OUTCOME_OUTCOME_XML = "XDASOutcomeName";
	/**
	 * The JSON form is fully lowercase (xdasoutcomename). EVENT_XDASTAXONOMY_JSON kept its mixed
	 * case, so the two XDAS fields differ in JSON casing.
	 */
	public static final String OUTCOME_OUTCOME_JSON = "xdasoutcomename";
	/**
	 * Bundled in the standard order; the group and field words coincide, as with the filter group.
	 */
	public static final FieldIdentifiers OUTCOME_OUTCOME = new FieldIdentifiers(OUTCOME_OUTCOME_ID, OUTCOME_OUTCOME_READABLE, OUTCOME_OUTCOME_READABLE_ABBREVIATED, OUTCOME_OUTCOME_PARSEABLE, OUTCOME_OUTCOME_XML, OUTCOME_OUTCOME_JSON);

	// PREAMBLE

	public static final String PREAMBLE_PREAMBLE_ID = "Preamble";
	/**
	 * The preamble field repeats its own name in every form, lowercased for XML and JSON.
	 */
	public static final String PREAMBLE_PREAMBLE_READABLE = "Preamble";
	public static final String PREAMBLE_PREAMBLE_READABLE_ABBREVIATED = "Pre";
	public static final String PREAMBLE_PREAMBLE_PARSEABLE = "Preamble";
	public static final String PREAMBLE_PREAMBLE_XML = "preamble";
	public static final String PREAMBLE_PREAMBLE_JSON = "preamble";
	/**
	 * Bundled in the standard order for the preamble field.
	 */
	public static final FieldIdentifiers PREAMBLE_PREAMBLE = new FieldIdentifiers(PREAMBLE_PREAMBLE_ID, PREAMBLE_PREAMBLE_READABLE, PREAMBLE_PREAMBLE_READABLE_ABBREVIATED, PREAMBLE_PREAMBLE_PARSEABLE, PREAMBLE_PREAMBLE_XML, PREAMBLE_PREAMBLE_JSON);

	/**
	 * Every form of this field is the token Txn, lowercased to txn for XML and JSON. The readable
	 * and abbreviated labels are therefore no longer than the id.
	 */
	public static final String PREAMBLE_AUTH_TRACKING_ID = "Txn";
	public static final String PREAMBLE_AUTH_TRACKING_READABLE = "Txn";
	public static final String PREAMBLE_AUTH_TRACKING_READABLE_ABBREVIATED = "Txn";
	public static final String PREAMBLE_AUTH_TRACKING_PARSEABLE = "Txn";
	public static final String PREAMBLE_AUTH_TRACKING_XML = "txn";
	public static final String PREAMBLE_AUTH_TRACKING_JSON = "txn";
	/**
	 * Bundled in the standard order; four of the six slots hold the same string Txn.
	 */
	public static final FieldIdentifiers PREAMBLE_AUTH_TRACKING = new FieldIdentifiers(PREAMBLE_AUTH_TRACKING_ID, PREAMBLE_AUTH_TRACKING_READABLE, PREAMBLE_AUTH_TRACKING_READABLE_ABBREVIATED, PREAMBLE_AUTH_TRACKING_PARSEABLE, PREAMBLE_AUTH_TRACKING_XML, PREAMBLE_AUTH_TRACKING_JSON);

	public static final String PREAMBLE_VERSION_ID = "Version";
	/**
	 * The readable form Log Entry Version and the XML form logEntryVersion name the log entry,
	 * while the id and parseable key are the bare word Version.
	 */
	public static final String PREAMBLE_VERSION_READABLE = "Log Entry Version";
	public static final String PREAMBLE_VERSION_READABLE_ABBREVIATED = "LEVer";
	/**
	 * The parseable key Version is also PROTOCOL_VERSION_PARSEABLE.
	 */
	public static final String PREAMBLE_VERSION_PARSEABLE = "Version";
	public static final String PREAMBLE_VERSION_XML = "logEntryVersion";
	public static final String PREAMBLE_VERSION_JSON = "logentryversion";
	/**
	 * Bundled in the standard order for the log entry version.
	 */
	public static final FieldIdentifiers PREAMBLE_VERSION = new FieldIdentifiers(PREAMBLE_VERSION_ID, PREAMBLE_VERSION_READABLE, PREAMBLE_VERSION_READABLE_ABBREVIATED, PREAMBLE_VERSION_PARSEABLE, PREAMBLE_VERSION_XML, PREAMBLE_VERSION_JSON);

	// PROTOCOL

	public static final String PROTOCOL_NAME_ID = "protocolName";
	/**
	 * Protocol fields use a lower camel case id that equals the XML form, such as protocolName.
	 */
	public static final String PROTOCOL_NAME_READABLE = "Protocol Name";
	public static final String PROTOCOL_NAME_READABLE_ABBREVIATED = "Prtcl";
	/**
	 * Unlike its siblings Version and Assertions, the parseable key here keeps the protocol prefix
	 * in lower camel case (protocolName).
	 */
	public static final String PROTOCOL_NAME_PARSEABLE = "protocolName";
	public static final String PROTOCOL_NAME_XML = "protocolName";
	public static final String PROTOCOL_NAME_JSON = "protocolname";
	/**
	 * Bundled in the standard order for the protocol name.
	 */
	public static final FieldIdentifiers PROTOCOL_NAME = new FieldIdentifiers(PROTOCOL_NAME_ID, PROTOCOL_NAME_READABLE, PROTOCOL_NAME_READABLE_ABBREVIATED, PROTOCOL_NAME_PARSEABLE, PROTOCOL_NAME_XML, PROTOCOL_NAME_JSON);

	public static final String PROTOCOL_VERSION_ID = "protocolVersion";
	public static final String PROTOCOL_VERSION_READABLE = "Protocol Version";
	public static final String PROTOCOL_VERSION_READABLE_ABBREVIATED = "PrtclVer";
	/**
	 * Version, the second parseable key with this spelling in the class.
	 */
	public static final String PROTOCOL_VERSION_PARSEABLE = "Version";
	public static final String PROTOCOL_VERSION_XML = "protocolVersion";
	public static final String PROTOCOL_VERSION_JSON = "protocolversion";
	/**
	 * Bundled in the standard order for the protocol version.
	 */
	public static final FieldIdentifiers PROTOCOL_VERSION = new FieldIdentifiers(PROTOCOL_VERSION_ID, PROTOCOL_VERSION_READABLE, PROTOCOL_VERSION_READABLE_ABBREVIATED, PROTOCOL_VERSION_PARSEABLE, PROTOCOL_VERSION_XML, PROTOCOL_VERSION_JSON);

	public static final String PROTOCOL_ASSERTIONS_ID = "protocolAssertions";
	public static final String PROTOCOL_ASSERTIONS_READABLE = "Protocol Assertions";
	public static final String PROTOCOL_ASSERTIONS_READABLE_ABBREVIATED = "PrtclAss";
	/**
	 * Parseable Assertions, without the protocol prefix.
	 */
	public static final String PROTOCOL_ASSERTIONS_PARSEABLE = "Assertions";
	public static final String PROTOCOL_ASSERTIONS_XML = "protocolAssertions";
	public static final String PROTOCOL_ASSERTIONS_JSON = "protocolassertions";
	/**
	 * Bundled in the standard order for the protocol assertions.
	 */
	public static final FieldIdentifiers PROTOCOL_ASSERTIONS = new FieldIdentifiers(PROTOCOL_ASSERTIONS_ID, PROTOCOL_ASSERTIONS_READABLE, PROTOCOL_ASSERTIONS_READABLE_ABBREVIATED, PROTOCOL_ASSERTIONS_PARSEABLE, PROTOCOL_ASSERTIONS_XML, PROTOCOL_ASSERTIONS_JSON);

	// TARGET

	public static final String TARGET_DEVICEID_ID = "TargetDeviceID";
	/**
	 * Target ids and XML forms end in ID with capitals (TargetDeviceID, targetDeviceID), while
	 * observer XML forms end in Id.
	 */
	public static final String TARGET_DEVICEID_READABLE = "Target Device Id";
	public static final String TARGET_DEVICEID_READABLE_ABBREVIATED = "TgtDevId";
	/**
	 * Parseable keys in the target group drop the Target prefix. Their ID endings keep DeviceID
	 * and UserID distinct by case from observer DeviceId.
	 */
	public static final String TARGET_DEVICEID_PARSEABLE = "DeviceID";
	public static final String TARGET_DEVICEID_XML = "targetDeviceID";
	public static final String TARGET_DEVICEID_JSON = "targetdeviceid";
	/**
	 * Bundled in the standard order; the JSON slot gets the lowercase targetdeviceid.
	 */
	public static final FieldIdentifiers TARGET_DEVICEID = new FieldIdentifiers(TARGET_DEVICEID_ID, TARGET_DEVICEID_READABLE, TARGET_DEVICEID_READABLE_ABBREVIATED, TARGET_DEVICEID_PARSEABLE, TARGET_DEVICEID_XML, TARGET_DEVICEID_JSON);

	/**
	 * Target user id: parseable UserID, XML targetUserID, JSON targetuserid.
	 */
	public static final String TARGET_USERID_ID = "TargetUserID";
	public static final String TARGET_USERID_READABLE = "Target User Id";
	public static final String TARGET_USERID_READABLE_ABBREVIATED = "TgtUsrId";
	public static final String TARGET_USERID_PARSEABLE = "UserID";
	public static final String TARGET_USERID_XML = "targetUserID";
	public static final String TARGET_USERID_JSON = "targetuserid";
	/**
	 * Bundled in the standard order for the target user id.
	 */
	public static final FieldIdentifiers TARGET_USERID = new FieldIdentifiers(TARGET_USERID_ID, TARGET_USERID_READABLE, TARGET_USERID_READABLE_ABBREVIATED, TARGET_USERID_PARSEABLE, TARGET_USERID_XML, TARGET_USERID_JSON);

	/**
	 * Target user name: parseable UserName drops the prefix like the other target keys.
	 */
	public static final String TARGET_USERNAME_ID = "TargetUserName";
	public static final String TARGET_USERNAME_READABLE = "Target User Name";
	public static final String TARGET_USERNAME_READABLE_ABBREVIATED = "TgtUsrNm";
	public static final String TARGET_USERNAME_PARSEABLE = "UserName";
	public static final String TARGET_USERNAME_XML = "targetUserName";
	public static final String TARGET_USERNAME_JSON = "targetusername";
	/**
	 * Bundled in the standard order for the target user name.
	 */
	public static final FieldIdentifiers TARGET_USERNAME = new FieldIdentifiers(TARGET_USERNAME_ID, TARGET_USERNAME_READABLE, TARGET_USERNAME_READABLE_ABBREVIATED, TARGET_USERNAME_PARSEABLE, TARGET_USERNAME_XML, TARGET_USERNAME_JSON);

	public static final String TARGET_DOMAIN_ID = "TargetHostDomain";
	public static final String TARGET_DOMAIN_READABLE = "Target Host Domain";
	public static final String TARGET_DOMAIN_READABLE_ABBREVIATED = "TgtHstDom";
	/**
	 * HostDomain matches OBSERVER_DOMAIN_PARSEABLE exactly.
	 */
	public static final String TARGET_DOMAIN_PARSEABLE = "HostDomain";
	public static final String TARGET_DOMAIN_XML = "targetHostDomain";
	public static final String TARGET_DOMAIN_JSON = "targethostdomain";
	/**
	 * Bundled in the standard order for the target host domain.
	 */
	public static final FieldIdentifiers TARGET_DOMAIN = new FieldIdentifiers(TARGET_DOMAIN_ID, TARGET_DOMAIN_READABLE, TARGET_DOMAIN_READABLE_ABBREVIATED, TARGET_DOMAIN_PARSEABLE, TARGET_DOMAIN_XML, TARGET_DOMAIN_JSON);

	public static final String TARGET_SYSNAME_ID = "TargetHostName";
	public static final String TARGET_SYSNAME_READABLE = "Target Host Name";
	public static final String TARGET_SYSNAME_READABLE_ABBREVIATED = "TgtHstNm";
	/**
	 * HostName matches OBSERVER_SYSNAME_PARSEABLE exactly.
	 */
	public static final String TARGET_SYSNAME_PARSEABLE = "HostName";
	public static final String TARGET_SYSNAME_XML = "targetHostName";
	public static final String TARGET_SYSNAME_JSON = "targethostname";
	/**
	 * Bundled in the standard order for the target host name.
	 */
	public static final FieldIdentifiers TARGET_SYSNAME = new FieldIdentifiers(TARGET_SYSNAME_ID, TARGET_SYSNAME_READABLE, TARGET_SYSNAME_READABLE_ABBREVIATED, TARGET_SYSNAME_PARSEABLE, TARGET_SYSNAME_XML, TARGET_SYSNAME_JSON);

	public static final String TARGET_SYSADDR_ID = "TargetIP";
	public static final String TARGET_SYSADDR_READABLE = "Target IP Address";
	public static final String TARGET_SYSADDR_READABLE_ABBREVIATED = "TgtIP";
	/**
	 * IP matches OBSERVER_SYSADDR_PARSEABLE exactly.
	 */
	public static final String TARGET_SYSADDR_PARSEABLE = "IP";
	public static final String TARGET_SYSADDR_XML = "targetIP";
	public static final String TARGET_SYSADDR_JSON = "targetip";
	/**
	 * Bundled in the standard order for the target IP.
	 */
	public static final FieldIdentifiers TARGET_SYSADDR = new FieldIdentifiers(TARGET_SYSADDR_ID, TARGET_SYSADDR_READABLE, TARGET_SYSADDR_READABLE_ABBREVIATED, TARGET_SYSADDR_PARSEABLE, TARGET_SYSADDR_XML, TARGET_SYSADDR_JSON);

	public static final String TARGET_SYSMAC_ID = "TargetMAC";
	public static final String TARGET_SYSMAC_READABLE = "Target MAC Address";
	public static final String TARGET_SYSMAC_READABLE_ABBREVIATED = "TgtMAC";
	/**
	 * MAC matches OBSERVER_SYSMAC_PARSEABLE exactly.
	 */
	public static final String TARGET_SYSMAC_PARSEABLE = "MAC";
	public static final String TARGET_SYSMAC_XML = "targetMAC";
	public static final String TARGET_SYSMAC_JSON = "targetmac";
	/**
	 * Bundled in the standard order for the target MAC.
	 */
	public static final FieldIdentifiers TARGET_SYSMAC = new FieldIdentifiers(TARGET_SYSMAC_ID, TARGET_SYSMAC_READABLE, TARGET_SYSMAC_READABLE_ABBREVIATED, TARGET_SYSMAC_PARSEABLE, TARGET_SYSMAC_XML, TARGET_SYSMAC_JSON);

	/**
	 * Target port has no observer counterpart in this class, so its parseable key Port is unique
	 * here.
	 */
	public static final String TARGET_PORT_ID = "TargetPort";
	public static final String TARGET_PORT_READABLE = "Target Port";
	public static final String TARGET_PORT_READABLE_ABBREVIATED = "TgtPt";
	public static final String TARGET_PORT_PARSEABLE = "Port";
	public static final String TARGET_PORT_XML = "targetPort";
	public static final String TARGET_PORT_JSON = "targetport";
	/**
	 * Bundled in the standard order for the target port.
	 */
	public static final FieldIdentifiers TARGET_PORT = new FieldIdentifiers(TARGET_PORT_ID, TARGET_PORT_READABLE, TARGET_PORT_READABLE_ABBREVIATED, TARGET_PORT_PARSEABLE, TARGET_PORT_XML, TARGET_PORT_JSON);

	public static final String TARGET_SVCNAME_ID = "TargetServiceName";
	public static final String TARGET_SVCNAME_READABLE = "Target Service Name";
	public static final String TARGET_SVCNAME_READABLE_ABBREVIATED = "TgtSvcNm";
	/**
	 * ServiceName matches OBSERVER_SVCNAME_PARSEABLE exactly.
	 */
	public static final String TARGET_SVCNAME_PARSEABLE = "ServiceName";
	public static final String TARGET_SVCNAME_XML = "targetServiceName";
	public static final String TARGET_SVCNAME_JSON = "targetservicename";
	/**
	 * Bundled in the standard order for the target service name.
	 */
	public static final FieldIdentifiers TARGET_SVCNAME = new FieldIdentifiers(TARGET_SVCNAME_ID, TARGET_SVCNAME_READABLE, TARGET_SVCNAME_READABLE_ABBREVIATED, TARGET_SVCNAME_PARSEABLE, TARGET_SVCNAME_XML, TARGET_SVCNAME_JSON);

	public static final String TARGET_SVCCOMPONENT_ID = "TargetServiceComponent";
	public static final String TARGET_SVCCOMPONENT_READABLE = "Target Service Component";
	public static final String TARGET_SVCCOMPONENT_READABLE_ABBREVIATED = "TgtSvcCmp";
	/**
	 * ServiceComponent matches OBSERVER_SVCCOMPONENT_PARSEABLE exactly.
	 */
	public static final String TARGET_SVCCOMPONENT_PARSEABLE = "ServiceComponent";
	public static final String TARGET_SVCCOMPONENT_XML = "targetServiceComponent";
	public static final String TARGET_SVCCOMPONENT_JSON = "targetservicecomponent";
	/**
	 * Bundled in the standard order for the target service component.
	 */
	public static final FieldIdentifiers TARGET_SVCCOMPONENT = new FieldIdentifiers(TARGET_SVCCOMPONENT_ID, TARGET_SVCCOMPONENT_READABLE, TARGET_SVCCOMPONENT_READABLE_ABBREVIATED, TARGET_SVCCOMPONENT_PARSEABLE, TARGET_SVCCOMPONENT_XML, TARGET_SVCCOMPONENT_JSON);

	public static final String TARGET_TENANTNAME_ID = "TargetTenantName";
	public static final String TARGET_TENANTNAME_READABLE = "Target Tenant Name";
	public static final String TARGET_TENANTNAME_READABLE_ABBREVIATED = "TgtTenNm";
	/**
	 * TenantName matches OBSERVER_TENANTNAME_PARSEABLE exactly.
	 */
	public static final String TARGET_TENANTNAME_PARSEABLE = "TenantName";
	public static final String TARGET_TENANTNAME_XML = "targetTenantName";
	public static final String TARGET_TENANTNAME_JSON = "targettenantname";
	/**
	 * Bundled in the standard order for the target tenant name.
	 */
	public static final FieldIdentifiers TARGET_TENANTNAME = new FieldIdentifiers(TARGET_TENANTNAME_ID, TARGET_TENANTNAME_READABLE, TARGET_TENANTNAME_READABLE_ABBREVIATED, TARGET_TENANTNAME_PARSEABLE, TARGET_TENANTNAME_XML, TARGET_TENANTNAME_JSON);

	public static final String TARGET_DATA_ID = "TargetData";
	public static final String TARGET_DATA_READABLE = "Target Data";
	public static final String TARGET_DATA_READABLE_ABBREVIATED = "TgtDta";
	/**
	 * Data is also EVENT_DATA_PARSEABLE, whose id is ExtendedInformation. The two fields share
	 * only this parseable key.
	 */
	public static final String TARGET_DATA_PARSEABLE = "Data";
	public static final String TARGET_DATA_XML = "targetData";
	public static final String TARGET_DATA_JSON = "targetdata";
	/**
	 * Bundled in the standard order for the target data field.
	 */
	public static final FieldIdentifiers TARGET_DATA = new FieldIdentifiers(TARGET_DATA_ID, TARGET_DATA_READABLE, TARGET_DATA_READABLE_ABBREVIATED, TARGET_DATA_PARSEABLE, TARGET_DATA_XML, TARGET_DATA_JSON);

	/**
	 * The attribute fields keep Attribute in every form, and their parseable keys (AttributeName,
	 * AttributeValue, AttributeOriginalValue) are unique in the class.
	 */
	public static final String TARGET_ATTRIBUTENAME_ID = "TargetAttributeName";
	public static final String TARGET_ATTRIBUTENAME_READABLE = "Target Attribute Name";
	public static final String TARGET_ATTRIBUTENAME_READABLE_ABBREVIATED = "TgtAttrNm";
	public static final String TARGET_ATTRIBUTENAME_PARSEABLE = "AttributeName";
	public static final String TARGET_ATTRIBUTENAME_XML = "targetAttributeName";
	public static final String TARGET_ATTRIBUTENAME_JSON = "targetattributename";
	/**
	 * Bundled in the standard order for the target attribute name.
	 */
	public static final FieldIdentifiers TARGET_ATTRIBUTENAME = new FieldIdentifiers(TARGET_ATTRIBUTENAME_ID, TARGET_ATTRIBUTENAME_READABLE, TARGET_ATTRIBUTENAME_READABLE_ABBREVIATED, TARGET_ATTRIBUTENAME_PARSEABLE, TARGET_ATTRIBUTENAME_XML, TARGET_ATTRIBUTENAME_JSON);

	public static final String TARGET_ATTRIBUTEVALUE_ID = "TargetAttributeValue";
	public static final String TARGET_ATTRIBUTEVALUE_READABLE = "Target Attribute Value";
	public static final String TARGET_ATTRIBUTEVALUE_READABLE_ABBREVIATED = "TgtAttrVal";
	public static final String TARGET_ATTRIBUTEVALUE_PARSEABLE = "AttributeValue";
	public static final String TARGET_ATTRIBUTEVALUE_XML = "targetAttributeValue";
	public static final String TARGET_ATTRIBUTEVALUE_JSON = "targetattributevalue";
	/**
	 * Bundled in the standard order for the target attribute value.
	 */
	public static final FieldIdentifiers TARGET_ATTRIBUTEVALUE = new FieldIdentifiers(TARGET_ATTRIBUTEVALUE_ID, TARGET_ATTRIBUTEVALUE_READABLE, TARGET_ATTRIBUTEVALUE_READABLE_ABBREVIATED, TARGET_ATTRIBUTEVALUE_PARSEABLE, TARGET_ATTRIBUTEVALUE_XML, TARGET_ATTRIBUTEVALUE_JSON);

	public static final String TARGET_ATTRIBUTEORIGINALVALUE_ID = "TargetAttributeOriginalValue";
	public static final String TARGET_ATTRIBUTEORIGINALVALUE_READABLE = "Target Attribute Original Value";
	/**
	 * The abbreviation TgtAttrOriVal is the longest short label in the target group.
	 */
	public static final String TARGET_ATTRIBUTEORIGINALVALUE_READABLE_ABBREVIATED = "TgtAttrOriVal";
	public static final String TARGET_ATTRIBUTEORIGINALVALUE_PARSEABLE = "AttributeOriginalValue";
	public static final String TARGET_ATTRIBUTEORIGINALVALUE_XML = "targetAttributeOriginalValue";
	public static final String TARGET_ATTRIBUTEORIGINALVALUE_JSON = "targetattributeoriginalvalue";
	/**
	 * Bundled in the standard order for the target attribute original value.
	 */
	public static final FieldIdentifiers TARGET_ATTRIBUTEORIGINALVALUE = new FieldIdentifiers(TARGET_ATTRIBUTEORIGINALVALUE_ID, TARGET_ATTRIBUTEORIGINALVALUE_READABLE, TARGET_ATTRIBUTEORIGINALVALUE_READABLE_ABBREVIATED, TARGET_ATTRIBUTEORIGINALVALUE_PARSEABLE, TARGET_ATTRIBUTEORIGINALVALUE_XML, TARGET_ATTRIBUTEORIGINALVALUE_JSON);

	/**
	 * The data namespace, container and name fields share a Data prefix in their parseable keys,
	 * and these keys are unique in the class.
	 */
	public static final String TARGET_DATANAMESPACE_ID = "TargetDataNamespace";
	public static final String TARGET_DATANAMESPACE_READABLE = "Target Data Namespace";
	public static final String TARGET_DATANAMESPACE_READABLE_ABBREVIATED = "TgtDtaNmsp";
	public static final String TARGET_DATANAMESPACE_PARSEABLE = "DataNamespace";
	public static final String TARGET_DATANAMESPACE_XML = "targetDataNamespace";
	public static final String TARGET_DATANAMESPACE_JSON = "targetdatanamespace";
	/**
	 * Bundled in the standard order for the target data namespace.
	 */
	public static final FieldIdentifiers TARGET_DATANAMESPACE = new FieldIdentifiers(TARGET_DATANAMESPACE_ID, TARGET_DATANAMESPACE_READABLE, TARGET_DATANAMESPACE_READABLE_ABBREVIATED, TARGET_DATANAMESPACE_PARSEABLE, TARGET_DATANAMESPACE_XML, TARGET_DATANAMESPACE_JSON);

	public static final String TARGET_DATACONTAINER_ID = "TargetDataContainer";
	public static final String TARGET_DATACONTAINER_READABLE = "Target Data Container";
	public static final String TARGET_DATACONTAINER_READABLE_ABBREVIATED = "TgtDtaCtr";
	public static final String TARGET_DATACONTAINER_PARSEABLE = "DataContainer";
	public static final String TARGET_DATACONTAINER_XML = "targetDataContainer";
	public static final String TARGET_DATACONTAINER_JSON = "targetdatacontainer";
	/**
	 * Bundled in the standard order for the target data container.
	 */
	public static final FieldIdentifiers TARGET_DATACONTAINER = new FieldIdentifiers(TARGET_DATACONTAINER_ID, TARGET_DATACONTAINER_READABLE, TARGET_DATACONTAINER_READABLE_ABBREVIATED, TARGET_DATACONTAINER_PARSEABLE, TARGET_DATACONTAINER_XML, TARGET_DATACONTAINER_JSON);

	public static final String TARGET_DATANAME_ID = "TargetDataName";
	public static final String TARGET_DATANAME_READABLE = "Target Data Name";
	public static final String TARGET_DATANAME_READABLE_ABBREVIATED = "TgtDtaNm";
	public static final String TARGET_DATANAME_PARSEABLE = "DataName";
	public static final String TARGET_DATANAME_XML = "targetDataName";
	public static final String TARGET_DATANAME_JSON = "targetdataname";
	/**
	 * Bundled in the standard order for the target data name.
	 */
	public static final FieldIdentifiers TARGET_DATANAME = new FieldIdentifiers(TARGET_DATANAME_ID, TARGET_DATANAME_READABLE, TARGET_DATANAME_READABLE_ABBREVIATED, TARGET_DATANAME_PARSEABLE, TARGET_DATANAME_XML, TARGET_DATANAME_JSON);

	/**
	 * Trust name: parseable TrustName, abbreviated TgtTrNm.
	 */
	public static final String TARGET_TRUSTNAME_ID = "TargetTrustName";
	public static final String TARGET_TRUSTNAME_READABLE = "Target Trust Name";
	public static final String TARGET_TRUSTNAME_READABLE_ABBREVIATED = "TgtTrNm";
	public static final String TARGET_TRUSTNAME_PARSEABLE = "TrustName";
	public static final String TARGET_TRUSTNAME_XML = "targetTrustName";
	public static final String TARGET_TRUSTNAME_JSON = "targettrustname";
	/**
	 * Bundled in the standard order; this is the last target field.
	 */
	public static final FieldIdentifiers TARGET_TRUSTNAME = new FieldIdentifiers(TARGET_TRUSTNAME_ID, TARGET_TRUSTNAME_READABLE, TARGET_TRUSTNAME_READABLE_ABBREVIATED, TARGET_TRUSTNAME_PARSEABLE, TARGET_TRUSTNAME_XML, TARGET_TRUSTNAME_JSON);

	// TIME

	public static final String TIME_TIME_ID = "Time";
	/**
	 * Every form of the time field is the word Time, lowercased to time for XML and JSON, so even
	 * the abbreviated label equals the full one.
	 */
	public static final String TIME_TIME_READABLE = "Time";
	public static final String TIME_TIME_READABLE_ABBREVIATED = "Time";
	public static final String TIME_TIME_PARSEABLE = "Time";
	public static final String TIME_TIME_XML = "time";
	public static final String TIME_TIME_JSON = "time";
	/**
	 * Bundled in the standard order for the time field.
	 */
	public static final FieldIdentifiers TIME_TIME = new FieldIdentifiers(TIME_TIME_ID, TIME_TIME_READABLE, TIME_TIME_READABLE_ABBREVIATED, TIME_TIME_PARSEABLE, TIME_TIME_XML, TIME_TIME_JSON);

	public static final String TIME_ELAPSED_ID = "ElapsedTime";
	/**
	 * Readable Elapsed time keeps a lowercase second word, and the abbreviation is the single word
	 * Elapsed.
	 */
	public static final String TIME_ELAPSED_READABLE = "Elapsed time";
	public static final String TIME_ELAPSED_READABLE_ABBREVIATED = "Elapsed";
	public static final String TIME_ELAPSED_PARSEABLE = "ElapsedTime";
	public static final String TIME_ELAPSED_XML = "elapsedTime";
	public static final String TIME_ELAPSED_JSON = "elapsedtime";
	/**
	 * Bundled in the standard order for the elapsed time field.
	 */
	public static final FieldIdentifiers TIME_ELAPSED = new FieldIdentifiers(TIME_ELAPSED_ID, TIME_ELAPSED_READABLE, TIME_ELAPSED_READABLE_ABBREVIATED, TIME_ELAPSED_PARSEABLE, TIME_ELAPSED_XML, TIME_ELAPSED_JSON);

	// CUSTOM

	private static final String CUSTOM_1_ID = "Custom1";
	/**
	 * Custom strings are private, so other classes can reach them only through the
	 * FieldIdentifiers bundles at the end of the class. Only the readable form adds spaces (Custom
	 * Field 1). The other five forms are Custom1, and XML and JSON keep the capital C.
	 */
	private static final String CUSTOM_1_READABLE = "Custom Field 1";
	private static final String CUSTOM_1_READABLE_ABBREVIATED = "Custom1";
	private static final String CUSTOM_1_PARSEABLE = "Custom1";
	private static final String CUSTOM_1_XML = "Custom1";
	private static final String CUSTOM_1_JSON = "Custom1";

	/**
	 * The label id is used for all six forms of CUSTOM_1_LABEL, so that bundle has no separate
	 * readable, XML or JSON spelling.
	 */
	private static final String CUSTOM_1_LABEL_ID = "Custom1Label";

	/**
	 * Second custom slot, with the same shape as the first and the digit changed to 2.
	 */
	private static final String CUSTOM_2_ID = "Custom2";
	private static final String CUSTOM_2_READABLE = "Custom Field 2";
	private static final String CUSTOM_2_READABLE_ABBREVIATED = "Custom2";
	private static final String CUSTOM_2_PARSEABLE = "Custom2";
	private static final String CUSTOM_2_XML = "Custom2";
	private static final String CUSTOM_2_JSON = "Custom2";

	/**
	 * Label id for the second slot, used in all six positions of CUSTOM_2_LABEL.
	 */
	private static final String CUSTOM_2_LABEL_ID = "Custom2Label";

	/**
	 * Third custom slot, with the same shape and the digit 3.
	 */
	private static final String CUSTOM_3_ID = "Custom3";
	private static final String CUSTOM_3_READABLE = "Custom Field 3";
	private static final String CUSTOM_3_READABLE_ABBREVIATED = "Custom3";
	private static final String CUSTOM_3_PARSEABLE = "Custom3";
	private static final String CUSTOM_3_XML = "Custom3";
	private static final String CUSTOM_3_JSON = "Custom3";

	/**
	 * Label id for the third slot, used in all six positions of CUSTOM_3_LABEL.
	 */
	private static final String CUSTOM_3_LABEL_ID = "Custom3Label";

	/**
	 * Fourth custom slot, with the same shape and the digit 4.
	 */
	private static final String CUSTOM_4_ID = "Custom4";
	private static final String CUSTOM_4_READABLE = "Custom Field 4";
	private static final String CUSTOM_4_READABLE_ABBREVIATED = "Custom4";
	private static final String CUSTOM_4_PARSEABLE = "Custom4";
	private static final String CUSTOM_4_XML = "Custom4";
	private static final String CUSTOM_4_JSON = "Custom4";

	/**
	 * Label id for the fourth slot, used in all six positions of CUSTOM_4_LABEL.
	 */
	private static final String CUSTOM_4_LABEL_ID = "Custom4Label";

	/**
	 * Fifth custom slot, with the same shape and the digit 5.
	 */
	private static final String CUSTOM_5_ID = "Custom5";
	private static final String CUSTOM_5_READABLE = "Custom Field 5";
	private static final String CUSTOM_5_READABLE_ABBREVIATED = "Custom5";
	private static final String CUSTOM_5_PARSEABLE = "Custom5";
	private static final String CUSTOM_5_XML = "Custom5";
	private static final String CUSTOM_5_JSON = "Custom5";

	/**
	 * Label id for the fifth slot, used in all six positions of CUSTOM_5_LABEL.
	 */
	private static final String CUSTOM_5_LABEL_ID = "Custom5Label";

	/**
	 * Sixth and last custom slot, with the same shape and the digit 6.
	 */
	private static final String CUSTOM_6_ID = "Custom6";
	private static final String CUSTOM_6_READABLE = "Custom Field 6";
	private static final String CUSTOM_6_READABLE_ABBREVIATED = "Custom6";
	private static final String CUSTOM_6_PARSEABLE = "Custom6";
	private static final String CUSTOM_6_XML = "Custom6";
	private static final String CUSTOM_6_JSON = "Custom6";

	/**
	 * Label id for the sixth slot, used in all six positions of CUSTOM_6_LABEL.
	 */
	private static final String CUSTOM_6_LABEL_ID = "Custom6Label";

	/**
	 * Each custom slot is published as a pair: the field bundle, built from its six private
	 * strings in the standard order, and a label bundle on the next line.
	 */
	public static final FieldIdentifiers CUSTOM_1 = new FieldIdentifiers(CUSTOM_1_ID, CUSTOM_1_READABLE, CUSTOM_1_READABLE_ABBREVIATED, CUSTOM_1_PARSEABLE, CUSTOM_1_XML, CUSTOM_1_JSON);
	/**
	 * The label bundle passes one string six times. Whichever form a caller asks for, it gets
	 * Custom1Label, and the XML and JSON forms keep its mixed case.
	 */
	public static final FieldIdentifiers CUSTOM_1_LABEL = new FieldIdentifiers(CUSTOM_1_LABEL_ID, CUSTOM_1_LABEL_ID, CUSTOM_1_LABEL_ID, CUSTOM_1_LABEL_ID, CUSTOM_1_LABEL_ID, CUSTOM_1_LABEL_ID);

	/**
	 * Second custom field bundle, built the same way as CUSTOM_1.
	 */
	public static final FieldIdentifiers CUSTOM_2 = new FieldIdentifiers(CUSTOM_2_ID, CUSTOM_2_READABLE, CUSTOM_2_READABLE_ABBREVIATED, CUSTOM_2_PARSEABLE, CUSTOM_2_XML, CUSTOM_2_JSON);
	/**
	 * Second label bundle: Custom2Label in all six forms.
	 */
	public static final FieldIdentifiers CUSTOM_2_LABEL = new FieldIdentifiers(CUSTOM_2_LABEL_ID, CUSTOM_2_LABEL_ID, CUSTOM_2_LABEL_ID, CUSTOM_2_LABEL_ID, CUSTOM_2_LABEL_ID, CUSTOM_2_LABEL_ID);

	/**
	 * Third custom field bundle.
	 */
	public static final FieldIdentifiers CUSTOM_3 = new FieldIdentifiers(CUSTOM_3_ID, CUSTOM_3_READABLE, CUSTOM_3_READABLE_ABBREVIATED, CUSTOM_3_PARSEABLE, CUSTOM_3_XML, CUSTOM_3_JSON);
	/**
	 * Third label bundle: Custom3Label in all six forms.
	 */
	public static final FieldIdentifiers CUSTOM_3_LABEL = new FieldIdentifiers(CUSTOM_3_LABEL_ID, CUSTOM_3_LABEL_ID, CUSTOM_3_LABEL_ID, CUSTOM_3_LABEL_ID, CUSTOM_3_LABEL_ID, CUSTOM_3_LABEL_ID);

	/**
	 * Fourth custom field bundle.
	 */
	public static final FieldIdentifiers CUSTOM_4 = new FieldIdentifiers(CUSTOM_4_ID, CUSTOM_4_READABLE, CUSTOM_4_READABLE_ABBREVIATED, CUSTOM_4_PARSEABLE, CUSTOM_4_XML, CUSTOM_4_JSON);
	/**
	 * Fourth label bundle: Custom4Label in all six forms.
	 */
	public static final FieldIdentifiers CUSTOM_4_LABEL = new FieldIdentifiers(CUSTOM_4_LABEL_ID, CUSTOM_4_LABEL_ID, CUSTOM_4_LABEL_ID, CUSTOM_4_LABEL_ID, CUSTOM_4_LABEL_ID, CUSTOM_4_LABEL_ID);

	/**
	 * Fifth custom field bundle.
	 */
	public static final FieldIdentifiers CUSTOM_5 = new FieldIdentifiers(CUSTOM_5_ID, CUSTOM_5_READABLE, CUSTOM_5_READABLE_ABBREVIATED, CUSTOM_5_PARSEABLE, CUSTOM_5_XML, CUSTOM_5_JSON);
	/**
	 * Fifth label bundle: Custom5Label in all six forms.
	 */
	public static final FieldIdentifiers CUSTOM_5_LABEL = new FieldIdentifiers(CUSTOM_5_LABEL_ID, CUSTOM_5_LABEL_ID, CUSTOM_5_LABEL_ID, CUSTOM_5_LABEL_ID, CUSTOM_5_LABEL_ID, CUSTOM_5_LABEL_ID);

	/**
	 * Sixth custom field bundle. Adding a seventh slot means declaring its private strings and a
	 * matching pair of bundles in the same pattern.
	 */
	public static final FieldIdentifiers CUSTOM_6 = new FieldIdentifiers(CUSTOM_6_ID, CUSTOM_6_READABLE, CUSTOM_6_READABLE_ABBREVIATED, CUSTOM_6_PARSEABLE, CUSTOM_6_XML, CUSTOM_6_JSON);
	/**
	 * Sixth label bundle: Custom6Label in all six forms. This is the last constant in the class.
	 */
	public static final FieldIdentifiers CUSTOM_6_LABEL = new FieldIdentifiers(CUSTOM_6_LABEL_ID, CUSTOM_6_LABEL_ID, CUSTOM_6_LABEL_ID, CUSTOM_6_LABEL_ID, CUSTOM_6_LABEL_ID, CUSTOM_6_LABEL_ID);
}
