/*
 * Holds one structured log record as a map from schema field descriptors to values, with typed
 * getters, plain setters and chainable setters for each field group (correlation, event, filter,
 * protocol, preamble, initiator, Java, level, observer, outcome, target, exception, time). Every
 * setter funnels through putValue or the sub-map helpers, which remove a field on null and keep
 * map-valued fields as String-to-String sub-maps. Getters read back through helpers that check the
 * field's declared metadata type and give null, or 0 for the primitive getters, on a mismatch. An
 * entry starts with level, time and version already set, can take missing fields from another
 * storage through copyFrom, writes itself to a JSONHandler, and can be assembled through the
 * nested Builder. The static local-host cache is shared by every instance.
 */
package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.i18n.resources.IResourceKeyResolver;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.metadata.MapFieldMetadata;
import internal.atlaslite.jcce.logging.entry.schema.CorrelationFields;
import internal.atlaslite.jcce.logging.entry.schema.EventFields;
import internal.atlaslite.jcce.logging.entry.schema.ExceptionFields;
import internal.atlaslite.jcce.logging.entry.schema.FilterFields;
import internal.atlaslite.jcce.logging.entry.schema.InitiatorFields;
import internal.atlaslite.jcce.logging.entry.schema.JavaFields;
import internal.atlaslite.jcce.logging.entry.schema.LevelFields;
import internal.atlaslite.jcce.logging.entry.schema.ObserverFields;
import internal.atlaslite.jcce.logging.entry.schema.OutcomeFields;
import internal.atlaslite.jcce.logging.entry.schema.PreambleFields;
import internal.atlaslite.jcce.logging.entry.schema.ProtocolFields;
import internal.atlaslite.jcce.logging.entry.schema.TargetFields;
import internal.atlaslite.jcce.logging.entry.schema.TimeFields;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.NetAddressUtil;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xdas.XdasOutcome;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;

// The actual log entry.
//
public class
LogEntry
implements LogDataStorage
{
    /**
     * Local host address resolved by the first successful setDefaultTargetHost call and reused by
     * every entry afterwards; it stays null until then, and also stays null when both lookups in
     * that method fail.
     */
    private static InetAddress g_localHost = null;
    /**
     * Static factory method for creating a new log entry with default values.
     *
     * @return
     *   The new log entry.
     */
    public static LogEntry
    getInstance()
    {
        // Goes through the no-argument constructor, so the entry already carries level INFO, the
        // current clock time and the class version constant before any setter runs.
        return new LogEntry();
    }

    /**
     * Create a new instance of a log entry and copy the values from this log entry to it.
     *
     * @return
     *   The new log entry.
     */
    public LogEntry
    newInstance()
    {
        // The copy starts from fresh defaults and then takes every field of this entry, so this
        // entry's time and level replace the new defaults rather than the other way round.
        return new LogEntry(this);
    }

    // Constructor.
    //
    LogEntry()
    {
        // Passing 0 makes the next constructor stamp the entry with the current clock time instead
        // of a caller-supplied event time.
        this(0);
    }

    // Constructor that initializes the standard preamble fields.
    //
    // @param time
    //   The time of the event that triggered the log entry.
    LogEntry(
        long time
        )
    {
        // Put the default values for the standard preamble fields.
        m_mapFields.put(LevelFields.FIELD_LEVEL, Level.INFO);
        // A time of 0 stands for "now"; any other value, negative ones included, is stored exactly
        // as given, so only the exact value 0 triggers the clock read.
        if (time == 0)
        {
            time = System.currentTimeMillis();
        }
        // The defaults are written straight into the map rather than through put, so no metadata
        // cast is applied to them.
        m_mapFields.put(TimeFields.FIELD_TIME, time);
        // The version comes from the shared class constant, so every entry built through a
        // constructor starts with the same version until setVersion changes it.
        m_mapFields.put(PreambleFields.FIELD_VERSION, m_logEntryVersion);
    }

    /**
     * Copy constructor.  Creates a new log entry that is initialized with the values from another entry.
     *
     * @param source
     *   The log entry that is copied.
     */
    protected LogEntry(
        LogEntry source
        )
    {
        // Calling this() first lays down the default level, time and version; putAll then
        // overwrites those with any of the same fields held by the source, and a null source
        // leaves just the defaults.
        this();

        // Apply the field values of the source entry to this one.
        if (null != source)
        {
            // HashMap.putAll copies references, so a sub-entry map is the same object in both
            // entries and a pair added to it through one entry also shows in the other.
            m_mapFields.putAll(source.m_mapFields);
        }
    }

    /**
     * Replaces the whole value of a field: an existing value is removed first, and a null value
     * leaves the field absent, so put(field, null) works as a clear. The typed setters reach the
     * map through this method via putValue, and the map helpers store newly created sub-maps
     * through it.
     */
    public void
    put(
        IField field,
        Object value
        )
    {
        // If the field is already in the map of values then we need to remove it.
        if (null != m_mapFields.get(field))
        {
            m_mapFields.remove(field);
        }

        // If the value not null then add it to the log entry.
        if (null != value)
        {
            // Coerce the value into the type specified in the fields metadata.
            field.getMetadata().castValue(value);

            // Add the field and the value to the values map.
            m_mapFields.put(field, value);
        }
    }

    /**
     * Adds one key/value pair to a map-valued field, creating the map on first use. Fields whose
     * metadata is not MapFieldMetadata are skipped without error, and a null value still creates
     * the empty map but adds no pair, so a later hasFields check on that field sees an empty map.
     */
    public void
    put(
        IField field,
        String key,
        String value
        )
    {
        // A sub entry can only be added as part of a map field.
        if (field.getMetadata() instanceof MapFieldMetadata)
        {
            // Get the map for sub entry values.
            @SuppressWarnings("unchecked")
            Map<String, String> map = (Map<String, String>)m_mapFields.get(field);

            // If the map does not exist then create it.
            if (null == map)
            {
                // This path creates an unordered HashMap, while putMapValue and putMapValues
                // create a TreeMap sorted by key; whichever method touches the field first decides
                // the map type it keeps, and with it the key order seen in output.
                map = new HashMap<String, String>();
                m_mapFields.put(field, map);
            }

            // If the value to put in the map is not null then put the key/value pair in the map.
            if (null != value)
            {
                map.put(key, value);
            }
        }
    }

    /**
     * Wraps the single entry in a one-element list so a single entry and a batch take exactly the
     * same path through put.
     */
    public void put(
        LogEntryFieldEntry entry
        )
    {
        LogEntryFieldEntryList fields = new LogEntryFieldEntryList();

        // Add the entry to the list.
        fields.add(entry);

        // Put the list.
        put(fields);
    }

    /**
     * Applies the entries in list order through put, so a field named twice ends with the later
     * value and an entry with a null value removes that field. A null list changes nothing.
     */
    public void
    put(
        LogEntryFieldEntryList entries
        )
    {
        // Quick exit if the list is null.
        if (entries == null)
        {
            return;
        }

        // Go through each entry in the list, calling put on each one.
        for (LogEntryFieldEntry entry : entries.getEntries())
        {
            // Each value goes through the replacing put, so map-valued fields are replaced
            // wholesale here rather than merged with their existing pairs.
            put(entry.getFieldSpecifier(), entry.getValue());
        }
    }

    /**
     * Removing a field that is not present is a no-op; unlike put, this does not look at the
     * field's metadata.
     */
    public void
    clear(
        IField field
        )
    {
        m_mapFields.remove(field);
    }

    /**
     * Returns the stored object as it is, with no type check or cast; the typed private getters
     * near the end of the class layer those checks over this method.
     */
    public Object
    get(
        IField field
        )
    {
        return m_mapFields.get(field);
    }

    /**
     * Gives null when the field's metadata is not MapFieldMetadata, when the field's map has not
     * been created yet, or when the key is not in it, so callers cannot tell these cases apart.
     */
    public Object
    get(
        IField field,
        String key
        )
    {
        // A sub entry can only be returned as part of a map field.
        if (field.getMetadata() instanceof MapFieldMetadata)
        {
            // Get the map for the sub entry.
            @SuppressWarnings("unchecked")
            Map<String, String> map = (Map<String, String>)m_mapFields.get(field);

            // If the map exists then return the value for the key.
            if (null != map)
            {
                return map.get(key);
            }
        }

        return null;
    }
    /**
     * The returned view is read-only but live, so later changes to this entry show through it, and
     * the nested sub-entry maps it hands out are the stored objects and can still be changed
     * through it.
     */
    @Override
    public Map<IField, Object> getValues()
    {
        return Collections.unmodifiableMap(m_mapFields);
    }

    /**
     * Fill in the field values from the source data storage into this data storage if the values don't
     * exist within the receiving storage already.
     *
     * @param source
     *   The source data storage containing the that will be copied to this one if
     *   the values to do not already exist.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void copyFrom(
        LogDataStorage source
        )
    {
        // Go through each of the fields in the specified log entry.
        for (Map.Entry<IField, Object> entry : source.getValues().entrySet())
        {
            // Only use the field value if it doesn't exist in this log entry yet.
            if (false == m_mapFields.containsKey(entry.getKey()))
            {
                // If the field is a map field type then we need to handle the copy
                // of the entries differently than a static field.
                if (entry.getKey().getMetadata().getType() == Map.class)
                {
                    // Fields this entry already holds win outright, map fields included, so their
                    // source pairs are not merged in. Example: this entry holds event data {a=1}
                    // and the source holds {b=2}; after copyFrom this entry still holds only
                    // {a=1}. Map fields are recognised by the metadata type being exactly
                    // Map.class.
                    Map<String, String> inMap = (Map<String, String>)entry.getValue();
                    // This branch only runs when the field is absent here, so this lookup returns
                    // null and the block below always builds a fresh map.
                    Map<String, String> entryMap = (Map<String, String>)m_mapFields.get(entry.getKey());

                    // If the map is not contained in the current log entry then add it.
                    if (null == entryMap)
                    {
                        // A new HashMap is used so the two storages do not share one sub-entry
                        // map; later changes on either side stay separate.
                        entryMap = new HashMap<String, String>();
                        m_mapFields.put(entry.getKey(), entryMap);
                    }

                    // Add the entries to the current log entry map.
                    for (Map.Entry<String, String> mapEntry : inMap.entrySet())
                    {
                        // Pairs are copied as they are; HashMap accepts null keys and values, so
                        // these are copied across unchanged.
                        entryMap.put(mapEntry.getKey(), mapEntry.getValue());
                    }
                }
                else
                {
                    // The value is not contained in the current log entry so add it.
                    m_mapFields.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Output the log entry to the specified json handler.
     *
     * @param handler
     *   The handler implementation that will handle the json data being written.
     * @throws IOException
     */
    public
    void
    toJSON(
        JSONHandler handler
        )
        throws IOException
    {
        // Passing null as the field filter means every stored field is written.
        toJSON(handler, null);
    }

    /**
     * Output the log entry to the specified json handler with only the fields
     * specified.
     *
     * @param handler
     *   The handler implementation that will handle the json data being written.
     * @param fields
     *   The list of fields to be output from the log entry.  If null then all
     *   non-null fields will be output.
     * @throws IOException
     */
    public
    void
    toJSON(
        JSONHandler handler,
        Collection<IField> fields
        )
        throws IOException
    {
        // The object is opened before the loop and closed after it, so an empty entry, or a filter
        // that matches nothing, still produces an empty JSON object.
        handler.startObject();
        
        // Iteration follows HashMap order, so the order of fields in the output is not fixed and
        // consumers must not depend on it.
        for (Map.Entry<IField, Object> entry : m_mapFields.entrySet())
        {
            // If only specific fields are to be output then check to make sure
            // the field is in the subset of fields to output.
            if (null != fields && false == fields.contains(entry.getKey()))
            {
                // Fields outside the filter are skipped; fields named in the filter that this
                // entry does not hold simply produce nothing, so the filter only narrows and never
                // adds.
                continue;
            }

            // Each field's metadata writes its own name and value, so how a type appears in JSON
            // is decided by the metadata class, not by this loop.
            entry.getKey().getMetadata().toJSON(handler, entry.getValue());
        }

        handler.endObject();
  
    }
    @Override
    public
    String
    toString()
    {
        // Builds one line per stored field, each ending in a newline, in HashMap order. Example: a
        // level field holding INFO adds its abbreviated readable name followed by ": INFO" and a
        // newline; an empty entry returns an empty string.
        StringBuilder builder = new StringBuilder();

        // Go through all of the fields.
        for (IField field : m_mapFields.keySet())
        {
            // Get the data value for the field.  
            Object value = m_mapFields.get(field);

            // Append the field name and the value to the end of the string.
            builder.append(field.getIdentifier(FieldNameFormat.READABLE_ABBREVIATED));
            builder.append(": ");
            // StringBuilder.append(Object) uses String.valueOf, so sub-entry maps print in their
            // map's own toString form and a null value prints as "null".
            builder.append(value);
            builder.append("\n");
        }
        
        // Return the complete string.
        return builder.toString();
        
    }
    //--------------------------------------------------------------
    // Correlation fields.
    //--------------------------------------------------------------
    public String
    getCorrelationId()
    {
        // Correlation getters read through getString, which gives null when the field is absent or
        // when the field's metadata type is not String.
        return getString(CorrelationFields.FIELD_CORRELATIONID);
    }
    public void
    setCorrelationId(
        String value
        )
    {
        // Goes through putValue, so passing null removes the correlation id instead of storing a
        // null value.
        putValue(CorrelationFields.FIELD_CORRELATIONID, value);
    }
    /**
     * Each chainable form in this class only delegates to its setter and returns this, so several
     * calls can be strung together on one entry.
     */
    public LogEntry
    correlationId(
        String value
        )
    {
        setCorrelationId(value);
        return this;
    }
    public Map<String, String>
    getCorrelationData()
    {
        // getMap gives null when the field's metadata type is not Map or when the metadata cast
        // throws ClassCastException.
        return getMap(CorrelationFields.FIELD_CORRELATIONDATA);
    }
    public void
    setCorrelationData(
        String value
        )
    {
        // The string is parsed by putMapValues as comma-separated key:value pairs that are merged
        // into the existing correlation data, not swapped in for it. Example: "a:1,b:2" adds or
        // updates keys a and b and keeps any others.
        putMapValues(CorrelationFields.FIELD_CORRELATIONDATA, value);
    }
    public LogEntry
    correlationData(
        String value
        )
    {
        setCorrelationData(value);
        return this;
    }
    public void
    setCorrelationData(
        String key,
        String value
        )
    {
        // A null key or a null value is ignored by putMapValue, so this call can add or update a
        // pair but never remove one.
        putMapValue(CorrelationFields.FIELD_CORRELATIONDATA, key, value);
    }
    public LogEntry
    correlationData(
        String key,
        String value
        )
    {
        setCorrelationData(key, value);
        return this;
    }
    public void
    setCorrelationData(
        Map<String, String> value
        )
    {
        // Merges the given pairs into the existing map: keys already present take the new values
        // and other keys stay; a null map changes nothing.
        putMapValues(CorrelationFields.FIELD_CORRELATIONDATA, value);
    }
    public LogEntry
    correlationData(
        Map<String, String> value
        )
    {
        setCorrelationData(value);
        return this;
    }
    public String
    getTransactionId()
    {
        return getString(CorrelationFields.FIELD_TRANSACTIONID);
    }
    public void
    setTransactionId(
        String value
        )
    {
        // A null transaction id removes the field rather than storing null.
        putValue(CorrelationFields.FIELD_TRANSACTIONID, value);
    }
    public LogEntry
    transactionId(
        String value
        )
    {
        setTransactionId(value);
        return this;
    }
    //--------------------------------------------------------------
    // Event fields.
    //--------------------------------------------------------------
    public XdasTaxonomy
    getXdasTaxonomy()
    {
        // This getter casts the stored value directly, so a value of another type raises
        // ClassCastException instead of giving null as the getString-based getters do.
        return (XdasTaxonomy)get(EventFields.FIELD_XDAS_TAXONOMY);
    }
    public void
    setXdasTaxonomy(
        XdasTaxonomy value
        )
    {
        putValue(EventFields.FIELD_XDAS_TAXONOMY, value);
    }
    public LogEntry
    xdasTaxonomy(
        XdasTaxonomy value
        )
    {
        setXdasTaxonomy(value);
        return this;
    }
    public String
    getEventDescription()
    {
        // Returns null for an event description stored under a field whose metadata is not String,
        // because getString checks the declared type first.
        return getString(EventFields.FIELD_EVENTDESCRIPTION);
    }
    public void
    setEventDescription(
        String value
        )
    {
        putValue(EventFields.FIELD_EVENTDESCRIPTION, value);
    }
    public LogEntry
    eventDescription(
        String value
        )
    {
        setEventDescription(value);
        return this;
    }
    public String
    getEventGuid()
    {
        return getString(EventFields.FIELD_EVENTGUID);
    }
    public void
    setEventGuid(
        String value
        )
    {
        putValue(EventFields.FIELD_EVENTGUID, value);
    }
    public LogEntry
    eventGuid(
        String value
        )
    {
        setEventGuid(value);
        return this;
    }
    public String
    getEventName()
    {
        // Unlike getEventDescription, this reads with a plain cast, so a stored non-String value
        // raises ClassCastException rather than giving null.
        return (String)get(EventFields.FIELD_EVENTNAME);
    }
    public void
    setEventName(
        String value
        )
    {
        putValue(EventFields.FIELD_EVENTNAME, value);
    }
    public LogEntry
    eventName(
        String value
        )
    {
        setEventName(value);
        return this;
    }
    public String
    getEventLogData()
    {
        // Reads with the same direct cast as getEventName, with the same ClassCastException
        // outcome on a non-String value.
        return (String)get(EventFields.FIELD_LOGDATA);
    }
    public void
    setEventLogData(
        String value
        )
    {
        putValue(EventFields.FIELD_LOGDATA, value);
    }
    public LogEntry
    eventLogData(
        String value
        )
    {
        setEventLogData(value);
        return this;
    }
    public Map<String, String>
    getEventData()
    {
        // Returns the event data sub-map, or null when none has been created.
        return getMap(EventFields.FIELD_EVENTDATA);
    }
    public String
    getEventData(
        String key
        )
    {
        // getMapValue skips the metadata type check that getMap makes, and gives null when the map
        // is missing or lacks the key.
        return getMapValue(EventFields.FIELD_EVENTDATA, key);
    }
    public void
    setEventData(
        String key,
        String value
        )
    {
        // Event data written here shares one map with the pairs added by setLoggableMessages and
        // setExceptionInfo, so a matching key from any of them overwrites the earlier value.
        putMapValue(EventFields.FIELD_EVENTDATA, key, value);
    }
    public void
    setEventData(
        Map<String, String> entries
        )
    {
        // Merges into the event data map, creating a sorted TreeMap when there is none yet.
        putMapValues(EventFields.FIELD_EVENTDATA, entries);
    }
    public LogEntry
    eventData(
        String key,
        String value
        )
    {
        setEventData(key, value);
        return this;
    }
    public LogEntry
    eventData(
        Map<String, String> entries
        )
    {
        setEventData(entries);
        return this;
    }
    //--------------------------------------------------------------
    // Filter fields.
    //--------------------------------------------------------------
	public String
    getFilterId()
    {
        // Gives null when no filter id is set.
        return getString(FilterFields.FIELD_FILTER_ID);
    }
    public void
    setFilterId(
        String value
        )
    {
        putValue(FilterFields.FIELD_FILTER_ID, value);
    }
    public LogEntry
    filterId(
        String value
        )
    {
        setFilterId(value);
        return this;
    }
    //--------------------------------------------------------------
    // Protocol fields.
    //--------------------------------------------------------------
    public String
    getProtocolName()
    {
        return getString(ProtocolFields.FIELD_PROTOCOLNAME);
    }
    public void
    setProtocolName(
        String value
        )
    {
        // Setting null clears the protocol name.
        putValue(ProtocolFields.FIELD_PROTOCOLNAME, value);
    }
    public LogEntry
    protocolName(
        String value
        )
    {
        setProtocolName(value);
        return this;
    }
    public String
    getProtocolVersion()
    {
        return getString(ProtocolFields.FIELD_PROTOCOLVERSION);
    }
    public void
    setProtocolVersion(
        String valu
        )
    {
        // Passing null removes the protocol version through putValue.
        putValue(ProtocolFields.FIELD_PROTOCOLVERSION, valu);
    }
    public LogEntry
    protocolVersion(
        String value
        )
    {
        setProtocolVersion(value);
        return this;
    }
    public String
    getProtocolAssertion(
        String key
        )
    {
        // Gives null when the assertions map is missing or does not contain the key.
        return getMapValue(ProtocolFields.FIELD_PROTOCOLASSERTIONS, key);
    }
    public void
    setProtocolAssertions(
        String value
        )
    {
        // Parses the comma-separated key:value text and merges the pairs into the protocol
        // assertions.
        putMapValues(ProtocolFields.FIELD_PROTOCOLASSERTIONS, value);
    }
    public LogEntry
    protocolAssertions(
        String value
        )
    {
        setProtocolAssertions(value);
        return this;
    }
    public void
    setProtocolAssertion(
        String key,
        String value
        )
    {
        // Ignored when either argument is null.
        putMapValue(ProtocolFields.FIELD_PROTOCOLASSERTIONS, key, value);
    }
    public LogEntry
    protocolAssertion(
        String key,
        String value
        )
    {
        setProtocolAssertion(key, value);
        return this;
    }
    public void
    setProtocolAssertions(
        Map<String, String> value
        )
    {
        putMapValues(ProtocolFields.FIELD_PROTOCOLASSERTIONS, value);
    }
    public LogEntry
    protocolAssertions(
        Map<String, String> value
        )
    {
        setProtocolAssertions(value);
        return this;
    }
    //--------------------------------------------------------------
    // Preamble fields.
    //--------------------------------------------------------------
    public String
    getPreamble()
    {
        // Gives null when no preamble is set or when the field's metadata is not String.
        return getString(PreambleFields.FIELD_PREAMBLE);
    }
    public void
    setPreamble(
        String value
        )
    {
        putValue(PreambleFields.FIELD_PREAMBLE, value);
    }
    public LogEntry
    preamble(
        String value
        )
    {
        setPreamble(value);
        return this;
    }
    public String
    getAuthTracking()
    {
        // Reads the auth tracking text through getString, with the same null rules as the other
        // string getters.
        return getString(PreambleFields.FIELD_AUTH_TRACKING);
    }
    public void
    setAuthTracking(
        String value
        )
    {
        putValue(PreambleFields.FIELD_AUTH_TRACKING, value);
    }
    public LogEntry
    authTracking(
        String value
        )
    {
        setAuthTracking(value);
        return this;
    }
    public Float
    getVersion()
    {
        // getFloat gives null when the version metadata is not Float or float; a new entry holds
        // the class version constant.
        return getFloat(PreambleFields.FIELD_VERSION);
    }
    public void
    setVersion(
        Float valeu
        )
    {
        // A null Float removes the version field entirely, after which getVersion gives null.
        putValue(PreambleFields.FIELD_VERSION, valeu);
    }
    public LogEntry
    version(
        Float value
        )
    {
        setVersion(value);
        return this;
    }
    public void
    setVersion(
        String value
        )
    {
        try
        {
            // Parse failures are swallowed and the previous version stays. Example: "2.5" stores
            // 2.5f, while "abc" and null (parseFloat throws NullPointerException on null) both
            // leave the old value, unlike setVersion((Float) null), which clears it.
            putValue(PreambleFields.FIELD_VERSION, Float.parseFloat(value));
        }
        catch (Exception ignore)
        {
        }
    }
    public LogEntry
    version(
        String value
        )
    {
        setVersion(value);
        return this;
    }
    //--------------------------------------------------------------
    // Initiator fields.
    //--------------------------------------------------------------
    public String
    getInitiatorDeviceId()
    {
        // Initiator string getters all read through getString and give null on absence or a
        // non-String metadata type.
        return getString(InitiatorFields.FIELD_INITIATORDEVICEID);
    }
    public void
    setInitiatorDeviceId(
        String value
        )
    {
        putValue(InitiatorFields.FIELD_INITIATORDEVICEID, value);
    }
    public LogEntry
    initiatorDeviceId(
        String value
        )
    {
        setInitiatorDeviceId(value);
        return this;
    }
    public String
    getInitiatorId()
    {
        return getString(InitiatorFields.FIELD_INITIATORID);
    }
    public void
    setInitiatorId(
        String value
        )
    {
        putValue(InitiatorFields.FIELD_INITIATORID, value);
    }
    public LogEntry
    initiatorId(
        String value
        )
    {
        setInitiatorId(value);
        return this;
    }
    public String
    getInitiatorName()
    {
        return getString(InitiatorFields.FIELD_INITIATORNAME);
    }
    public void
    setInitiatorName(
        String value
        )
    {
        putValue(InitiatorFields.FIELD_INITIATORNAME, value);
    }
    public LogEntry
    initiatorName(
        String value
        )
    {
        setInitiatorName(value);
        return this;
    }
    public String
    getInitiatorHost()
    {
        // Reassembles the host from the sys name and domain fields through
        // NetAddressUtil.buildDnsName; no separate host value is stored, so this always reflects
        // those two fields as they are now.
        return NetAddressUtil.buildDnsName(getInitiatorSysName(), getInitiatorDomain());
    }
    public void
    setInitiatorHost(
        String value
        )
    {
        // The name and domain parts from NetAddressUtil.parseDnsName overwrite both fields; a part
        // that comes back null clears its field because the setters go through putValue.
        NetAddressUtil.ParsedDnsName parsed = NetAddressUtil.parseDnsName(value);

        setInitiatorSysName(parsed.getName());
        setInitiatorDomain(parsed.getDomain());
    }
    public LogEntry
    initiatorHost(
        String value
        )
    {
        setInitiatorHost(value);
        return this;
    }
    public void
    setInitiatorHostOrAddress(
        String value
        )
    {
        // A value that StringUtil.isDefined rejects leaves every initiator field unchanged, so
        // this method never clears anything.
        if (StringUtil.isDefined(value))
        {
            if (NetAddressUtil.isIPv4(value) || NetAddressUtil.isIPv6(value))
            {
                setInitiatorSysAddr(value);
            }
            else
            {
                setInitiatorHost(value);
            }
        }
    }
    public LogEntry
    initiatorHostOrAddress(
        String value
        )
    {
        setInitiatorHostOrAddress(value);
        return this;
    }
    public String
    getInitiatorDomain()
    {
        return getString(InitiatorFields.FIELD_INITIATORDOMAIN);
    }
    public void
    setInitiatorDomain(
        String value
        )
    {
        putValue(InitiatorFields.FIELD_INITIATORDOMAIN, value);
    }
    public LogEntry
    initiatorDomain(
        String value
        )
    {
        setInitiatorDomain(value);
        return this;
    }
    public String
    getInitiatorSysName()
    {
        return getString(InitiatorFields.FIELD_INITIATORSYSNAME);
    }
    public void
    setInitiatorSysName(
        String value
        )
    {
        putValue(InitiatorFields.FIELD_INITIATORSYSNAME, value);
    }
    public LogEntry
    initiatorSysName(
        String value
        )
    {
        setInitiatorSysName(value);
        return this;
    }
    public String
    getInitiatorSysAddr()
    {
        return getString(InitiatorFields.FIELD_INITIATORSYSADDR);
    }
    public void
    setInitiatorSysAddr(
        String value
        )
    {
        putValue(InitiatorFields.FIELD_INITIATORSYSADDR, value);
    }
    public LogEntry
    initiatorSysAddr(
        String value
        )
    {
        setInitiatorSysAddr(value);
        return this;
    }
    public String
    getInitiatorMAC()
    {
        return getString(InitiatorFields.FIELD_INITIATORSYSMAC);
    }
    public void
    setInitiatorMAC(
        String value
        )
    {
        putValue(InitiatorFields.FIELD_INITIATORSYSMAC, value);
    }
    public LogEntry
    initiatorMAC(
        String value
        )
    {
        setInitiatorMAC(value);
        return this;
    }
    public int
    getInitiatorPort()
    {
        // The port is stored as an int boxed to Integer, so getInteger finds it; an unset port, or
        // port metadata not typed as Integer or int, reads back as 0.
        Integer port = getInteger(InitiatorFields.FIELD_INITIATORPORT);

        return (port != null) ? port : 0;
    }
    public void
    setInitiatorPort(
        int value
        )
    {
        // Only update the port if it has a valid value.
        if (isPortValid(value))
        {
            // Out-of-range ports are dropped silently and the previous port stays. Example: after
            // setting 8080, setInitiatorPort(0) or setInitiatorPort(70000) leaves 8080, so this
            // setter cannot clear the port.
            putValue(InitiatorFields.FIELD_INITIATORPORT, value);
        }
    }
    public LogEntry
    initiatorPort(
        int value
        )
    {
        setInitiatorPort(value);
        return this;
    }
    public String
    getInitiatorSvcName()
    {
        return getString(InitiatorFields.FIELD_INITIATORSVCNAME);
    }
    public void
    setInitiatorSvcName(
        String value
        )
    {
        putValue(InitiatorFields.FIELD_INITIATORSVCNAME, value);
    }
    public LogEntry
    initiatorSvcName(
        String value
        )
    {
        setInitiatorSvcName(value);
        return this;
    }
    public String
    getInitiatorSvcComp()
    {
        return getString(InitiatorFields.FIELD_INITIATORSVCCOMP);
    }
    public void setInitiatorSvcComp(
        String value
        )
    {
        putValue(InitiatorFields.FIELD_INITIATORSVCCOMP, value);
    }
    public LogEntry
    initiatorSvcComp(
        String value
        )
    {
        setInitiatorSvcComp(value);
        return this;
    }
    public String
    getInitiatorTenantName()
    {
        return getString(InitiatorFields.FIELD_INITIATORTENANTNAME);
    }
    public void
    setInitiatorTenantName(
        String value
        )
    {
        putValue(InitiatorFields.FIELD_INITIATORTENANTNAME, value);
    }
    public LogEntry
    initiatorTenantName(
        String value
        )
    {
        setInitiatorTenantName(value);
        return this;
    }
    public String
    getInitiatorAssertion(
        String key
        )
    {
        // Gives null when the assertion map is missing or lacks the key.
        return getMapValue(InitiatorFields.FIELD_INITIATORASSERTION, key);
    }
    public Map<String, String>
    getInitiatorAssertions()
    {
        // Returns the initiator assertion map, or null when none exists or its metadata type is
        // not Map.
        return getMap(InitiatorFields.FIELD_INITIATORASSERTION);
    }
    public void
    setInitiatorAssertions(
        String value
        )
    {
        // Parses comma-separated key:value text and merges the pairs into the existing initiator
        // assertions.
        putMapValues(InitiatorFields.FIELD_INITIATORASSERTION, value);
    }
    public LogEntry
    initiatorAssertions(
        String value
        )
    {
        setInitiatorAssertions(value);
        return this;
    }
    public void
    setInitiatorAssertion(
        String key,
        String value
        )
    {
        // Ignored when either the key or the value is null.
        putMapValue(InitiatorFields.FIELD_INITIATORASSERTION, key, value);
    }
    public LogEntry
    initiatorAssertion(
        String key,
        String value
        )
    {
        setInitiatorAssertion(key, value);
        return this;
    }
    public void
    setInitiatorAssertions(
        Map<String, String> value
        )
    {
        // Merges the given map into the assertions; a null map changes nothing.
        putMapValues(InitiatorFields.FIELD_INITIATORASSERTION, value);
    }
    public LogEntry
    initiatorAssertions(
        Map<String, String> value
        )
    {
        setInitiatorAssertions(value);
        return this;
    }
    public String
    getInitiatorUserAuthId()
    {
        return getString(InitiatorFields.FIELD_INITIATORUSERAUTHID);
    }
    public void
    setInitiatorUserAuthId(
        String value
        )
    {
        putValue(InitiatorFields.FIELD_INITIATORUSERAUTHID, value);
    }
    public LogEntry
    initiatorUserAuthId(
        String value
        )
    {
        setInitiatorUserAuthId(value);
        return this;
    }
    //--------------------------------------------------------------
    // Java fields.
    //--------------------------------------------------------------
    public String
    getThreadName()
    {
        // Java field getters read through getString and give null when a field is absent.
        return getString(JavaFields.FIELD_THREADNAME);
    }
    public void
    setThreadName(
        String value
        )
    {
        putValue(JavaFields.FIELD_THREADNAME, value);
    }
    public LogEntry
    threadName(
        String value
        )
    {
        setThreadName(value);
        return this;
    }
    public String
    getJavaClass()
    {
        return getString(JavaFields.FIELD_JAVACLASS);
    }
    public void
    setJavaClass(
        String value
        )
    {
        putValue(JavaFields.FIELD_JAVACLASS, value);
    }
    public LogEntry
    javaClass(
        String value
        )
    {
        setJavaClass(value);
        return this;
    }
    public String
    getJavaMethod()
    {
        return getString(JavaFields.FIELD_JAVAMETHOD);
    }
    public void
    setJavaMethod(
        String value
        )
    {
        putValue(JavaFields.FIELD_JAVAMETHOD, value);
    }
    public LogEntry
    javaMethod(
        String value
        )
    {
        setJavaMethod(value);
        return this;
    }
    public String
    getJavaLineNumber()
    {
        return getString(JavaFields.FIELD_LINENUMBER);
    }
    public void
    setJavaLineNumber(
        String value
        )
    {
        // The line number is kept as text, so callers with an int convert it first, as
        // setCallerInfo does.
        putValue(JavaFields.FIELD_LINENUMBER, value);
    }
    public LogEntry
    javaLineNumber(
        String value
        )
    {
        setJavaLineNumber(value);
        return this;
    }
    public void
    setCallerInfo(
        StackUtil.CallerInfo value
        )
    {
        // Null caller info, or caller info that CallerInfo.isValid rejects, leaves the class,
        // method and line fields as they were instead of clearing them.
        if ((value != null) && value.isValid())
        {
            setJavaClass(value.getClassName());
            setJavaMethod(value.getMethodName());
            setJavaLineNumber(Integer.toString(value.getLineNumber()));
        }
    }
    public LogEntry
    callerInfo(
        StackUtil.CallerInfo value
        )
    {
        setCallerInfo(value);
        return this;
    }
    //--------------------------------------------------------------
    // Level fields.
    //--------------------------------------------------------------
    public Level
    getLevel()
    {
        // Gives null only when the value has been cleared or the level field's metadata is not
        // Level; a new entry holds INFO.
        return getLevel(LevelFields.FIELD_LEVEL);
    }
    public void
    setLevel(
        Level value
        )
    {
        // setLevel(null) removes the level, and getLevel then gives null.
        putValue(LevelFields.FIELD_LEVEL, value);
    }
    public LogEntry
    level(
        Level value
        )
    {
        setLevel(value);
        return this;
    }
    public LogAudience
    getAudience()
    {
        // Gives null when no audience is set, since the constructor sets no default audience.
        return getAudience(LevelFields.FIELD_AUDIENCE);
    }
    public void
    setAudience(
        LogAudience value
        )
    {
        // A null audience clears the field.
        putValue(LevelFields.FIELD_AUDIENCE, value);
    }
    public LogEntry
    audience(
        LogAudience value
        )
    {
        setAudience(value);
        return this;
    }
    //--------------------------------------------------------------
    // Observer fields.
    //--------------------------------------------------------------
    public String
    getObserverDeviceId()
    {
        // Observer string getters read through getString, so absent fields give null.
        return getString(ObserverFields.FIELD_OBSERVERDEVICEID);
    }
    public void
    setObserverDeviceId(
        String value
        )
    {
        putValue(ObserverFields.FIELD_OBSERVERDEVICEID, value);
    }
    public LogEntry
    observerDeviceId(
        String value
        )
    {
        setObserverDeviceId(value);
        return this;
    }
    public String
    getObserverId()
    {
        return getString(ObserverFields.FIELD_OBSERVERID);
    }
    public void
    setObserverId(
        String value
        )
    {
        putValue(ObserverFields.FIELD_OBSERVERID, value);
    }
    public LogEntry
    observerId(
        String value
        )
    {
        setObserverId(value);
        return this;
    }
    public String
    getObserverName()
    {
        return getString(ObserverFields.FIELD_OBSERVERNAME);
    }
    public void
    setObserverName(
        String value
        )
    {
        putValue(ObserverFields.FIELD_OBSERVERNAME, value);
    }
    public LogEntry
    observerName(
        String value
        )
    {
        setObserverName(value);
        return this;
    }
    public String
    getObserverHost()
    {
        // Built from the observer sys name and domain each time; nothing is stored under a
        // separate host field.
        return NetAddressUtil.buildDnsName(getObserverSysName(), getObserverDomain());
    }
    public void
    setObserverHost(
        String value
        )
    {
        // The parsed name and domain overwrite both observer fields, and a null part clears its
        // field.
        NetAddressUtil.ParsedDnsName parsed = NetAddressUtil.parseDnsName(value);

        setObserverSysName(parsed.getName());
        setObserverDomain(parsed.getDomain());

    }
    public LogEntry
    observerHost(
        String value
        )
    {
        setObserverHost(value);
        return this;
    }
    public String
    getObserverDomain()
    {
        return getString(ObserverFields.FIELD_OBSERVERDOMAIN);
    }
    public void
    setObserverDomain(
        String value
        )
    {
        // Setting the domain directly changes what getObserverHost returns next.
        putValue(ObserverFields.FIELD_OBSERVERDOMAIN, value);
    }
    public LogEntry
    observerDomain(
        String value
        )
    {
        setObserverDomain(value);
        return this;
    }
    public String
    getObserverSysName()
    {
        return getString(ObserverFields.FIELD_OBSERVERSYSNAME);
    }
    public void
    setObserverSysName(
        String value
        )
    {
        // Setting the sys name directly changes what getObserverHost returns next.
        putValue(ObserverFields.FIELD_OBSERVERSYSNAME, value);
    }
    public LogEntry
    observerSysName(
        String value
        )
    {
        setObserverSysName(value);
        return this;
    }
    public String
    getObserverSysAddr()
    {
        return getString(ObserverFields.FIELD_OBSERVERSYSADDR);
    }
    public void
    setObserverSysAddr(
        String value
        )
    {
        putValue(ObserverFields.FIELD_OBSERVERSYSADDR, value);
    }
    public LogEntry
    observerSysAddr(
        String value
        )
    {
        setObserverSysAddr(value);
        return this;
    }
    public String
    getObserverSvcName()
    {
        return getString(ObserverFields.FIELD_OBSERVERSVCNAME);
    }
    public void
    setObserverSvcName(
        String value
        )
    {
        putValue(ObserverFields.FIELD_OBSERVERSVCNAME, value);
    }
    public LogEntry
    observerSvcName(
        String value
        )
    {
        setObserverSvcName(value);
        return this;
    }
    public String
    getObserverSvcComp()
    {
        return getString(ObserverFields.FIELD_OBSERVERSVCCOMP);
    }
    public void
    setObserverSvcComp(
        String value
        )
    {
        putValue(ObserverFields.FIELD_OBSERVERSVCCOMP, value);
    }
    public LogEntry
    observerSvcComp(
        String value
        )
    {
        setObserverSvcComp(value);
        return this;
    }
    public String
    getObserverSysMAC()
    {
        return getString(ObserverFields.FIELD_OBSERVERSYSMAC);
    }
    public void
    setObserverSysMAC(
        String value
        )
    {
        putValue(ObserverFields.FIELD_OBSERVERSYSMAC, value);
    }
    public LogEntry
    observerSysMAC(
        String value
        )
    {
        setObserverSysMAC(value);
        return this;
    }
    public String
    getObserverTenantName()
    {
        return getString(ObserverFields.FIELD_OBSERVERTENANTNAME);
    }
    public void
    setObserverTenantName(
        String value
        )
    {
        putValue(ObserverFields.FIELD_OBSERVERTENANTNAME, value);
    }
    public LogEntry
    observerTenantName(
        String value
        )
    {
        setObserverTenantName(value);
        return this;
    }
    //--------------------------------------------------------------
    // Outcome fields.
    //--------------------------------------------------------------
    public XdasOutcome
    getXdasOutcome()
    {
        // Gives null when no outcome is set or the outcome metadata is not XdasOutcome.
        return getXdasOutcome(OutcomeFields.FIELD_XDAS_OUTCOME);
    }
    public void
    setXdasOutcome(
        XdasOutcome value
        )
    {
        // A null outcome removes the field, which the isOutcome checks then treat as absent.
        putValue(OutcomeFields.FIELD_XDAS_OUTCOME, value);
    }
    public LogEntry
    xdasOutcome(
        XdasOutcome value
        )
    {
        setXdasOutcome(value);
        return this;
    }
    public boolean
    isOutcomeSuccess()
    {
        // With no outcome set, the success, failure and denial checks all give false.
        return (null != getXdasOutcome() && getXdasOutcome().isSuccess());
    }
    public boolean
    isOutcomeFailure()
    {
        return (null != getXdasOutcome() && getXdasOutcome().isFailure());
    }
    public boolean
    isOutcomeDenied()
    {
        return (null != getXdasOutcome() && getXdasOutcome().isDenial());
    }
    public boolean
    isOutcomeUnknown()
    {
        // Absence counts as unknown, so with no outcome set this gives true while the other three
        // checks give false.
        return (null == getXdasOutcome() || getXdasOutcome().isUnknown());
    }
    //--------------------------------------------------------------
    // Target fields.
    //--------------------------------------------------------------
    public String
    getTargetDeviceId()
    {
        // Target string getters read through getString and give null when a field is absent.
        return getString(TargetFields.FIELD_TARGETDEVICEID);
    }
    public void
    setTargetDeviceId(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETDEVICEID, value);
    }
    public LogEntry
    targetDeviceId(
        String value
        )
    {
        setTargetDeviceId(value);
        return this;
    }
    public String
    getTargetId()
    {
        return getString(TargetFields.FIELD_TARGETID);
    }
    public void
    setTargetId(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETID, value);
    }
    public LogEntry
    targetId(
        String value
        )
    {
        setTargetId(value);
        return this;
    }
    public String
    getTargetName()
    {
        return getString(TargetFields.FIELD_TARGETNAME);
    }
    public void
    setTargetName(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETNAME, value);
    }
    public LogEntry
    targetName(
        String value
        )
    {
        setTargetName(value);
        return this;
    }
    public String
    getTargetHost()
    {
        // Built from the target sys name and domain on each call through
        // NetAddressUtil.buildDnsName.
        return NetAddressUtil.buildDnsName(getTargetSysName(), getTargetDomain());
    }
    public void
    setTargetHost(
        String value
        )
    {
        // The parsed name and domain replace both target fields, and a null part clears its field.
        NetAddressUtil.ParsedDnsName parsed = NetAddressUtil.parseDnsName(value);

        setTargetSysName(parsed.getName());
        setTargetDomain(parsed.getDomain());

    }
    public LogEntry
    targetHost(
        String value
        )
    {
        setTargetHost(value);
        return this;
    }
    public void
    setTargetHostOrAddress(
        String value
        )
    {
        // A value that StringUtil.isDefined rejects changes no target field.
        if (StringUtil.isDefined(value))
        {
            // Literal IPv4 or IPv6 addresses only set the target address; anything else is split
            // into sys name and domain and leaves the address as it was.
            if (NetAddressUtil.isIPv4(value) || NetAddressUtil.isIPv6(value))
            {
                setTargetSysAddr(value);
            }
            else
            {
                setTargetHost(value);
            }
        }
    }
    public LogEntry
    targetHostOrAddress(
        String value
        )
    {
        setTargetHostOrAddress(value);
        return this;
    }
    public LogEntry
    setDefaultTargetHost()
    {
        // The lookup runs only while the shared cache is empty; later calls on any entry reuse the
        // cached address, so a later change of the machine's host name is not seen.
        if (g_localHost == null)
        {
            try
            {
                // InetAddress.getLocalHost resolves the machine's own host name to an address.
                g_localHost = InetAddress.getLocalHost();
            }
            catch (UnknownHostException unknownHostEx)
            {
                try
                {
                    // When the local name cannot be resolved, an address built from four zero
                    // bytes is cached instead, so later calls do not retry the failing lookup.
                    g_localHost = InetAddress.getByAddress(new byte[] { 0, 0, 0, 0 });
                }
                catch (UnknownHostException createX)
                {
                    // If even that fails, the entry comes back unchanged and the cache stays
                    // empty, so the next call tries again.
                    return this;
                }
            }
        }
        // The host name is split into target sys name and domain by setTargetHost and the textual
        // address goes to the target address field; both overwrite any earlier target values.
        setTargetHost(g_localHost.getHostName());
        setTargetSysAddr(g_localHost.getHostAddress());
        return this;
    }
    public LogEntry
    defaultTargetHost()
    {
        // Same as setDefaultTargetHost, which already returns this.
        return setDefaultTargetHost();
    }
    public String
    getTargetDomain()
    {
        return getString(TargetFields.FIELD_TARGETDOMAIN);
    }
    public void
    setTargetDomain(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETDOMAIN, value);
    }
    public LogEntry
    targetDomain(
        String value
        )
    {
        setTargetDomain(value);
        return this;
    }
    public String
    getTargetSysName()
    {
        return getString(TargetFields.FIELD_TARGETSYSNAME);
    }
    public void
    setTargetSysName(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETSYSNAME, value);
    }
    public LogEntry
    targetSysName(
        String value
        )
    {
        setTargetSysName(value);
        return this;
    }
    public String
    getTargetSysAddr()
    {
        return getString(TargetFields.FIELD_TARGETSYSADDR);
    }
    public void
    setTargetSysAddr(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETSYSADDR, value);
    }
    public LogEntry
    targetSysAddr(
        String value
        )
    {
        setTargetSysAddr(value);
        return this;
    }
    public String
    getTargetMAC()
    {
        return getString(TargetFields.FIELD_TARGETSYSMAC);
    }
    public void
    setTargetMAC(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETSYSMAC, value);
    }
    public LogEntry
    targetMAC(
        String value
        )
    {
        setTargetMAC(value);
        return this;
    }
    public int
    getTargetPort()
    {
        // Reads back 0 when no target port is set or when the port metadata is not typed as
        // Integer or int.
        Integer port = getInteger(TargetFields.FIELD_TARGETPORT);

        return (port != null) ? port : 0;
    }
    public void
    setTargetPort(
        int value
        )
    {
        // Only update the port if it has a valid value.
        if (isPortValid(value))
        {
            // Ports outside 1 to 65535 are ignored and the previous port stays.
            putValue(TargetFields.FIELD_TARGETPORT, value);
        }
    }
    public LogEntry
    targetPort(
        int value
        )
    {
        setTargetPort(value);
        return this;
    }
    public String
    getTargetSvcName()
    {
        return getString(TargetFields.FIELD_TARGETSVCNAME);
    }
    public void
    setTargetSvcName(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETSVCNAME, value);
    }
    public LogEntry
    targetSvcName(
        String value
        )
    {
        setTargetSvcName(value);
        return this;
    }
    public String
    getTargetSvcComp()
    {
        return getString(TargetFields.FIELD_TARGETSVCCOMP);
    }
    public void setTargetSvcComp(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETSVCCOMP, value);
    }
    public LogEntry
    targetSvcComp(
        String value
        )
    {
        setTargetSvcComp(value);
        return this;
    }
    public Map<String, String>
    getTargetData()
    {
        // Returns the target data map, or null when none has been created.
        return getMap(TargetFields.FIELD_TARGETDATA) ;
    }
    public String
    getTargetData(
        String key
        )
    {
        // Gives null when the target data map is missing or lacks the key.
        return getMapValue(TargetFields.FIELD_TARGETDATA, key);
    }
    public void
    setTargetData(
        String value
        )
    {
        // Parses comma-separated key:value text and merges it into the existing target data.
        putMapValues(TargetFields.FIELD_TARGETDATA, value);
    }
    public LogEntry
    targetData(
        String value
        )
    {
        setTargetData(value);
        return this;
    }
    public void
    setTargetData(
        String key,
        String value
        )
    {
        // Ignored when either the key or the value is null.
        putMapValue(TargetFields.FIELD_TARGETDATA, key, value);
    }
    public LogEntry
    targetData(
        String key,
        String value
        )
    {
        setTargetData(key, value);
        return this;
    }
    public void
    setTargetData(
        Map<String, String> value
        )
    {
        // Merges the given pairs into the target data; a null map changes nothing.
        putMapValues(TargetFields.FIELD_TARGETDATA, value);
    }
    public LogEntry
    targetData(
        Map<String, String> value
        )
    {
        setTargetData(value);
        return this;
    }
    public String
    getTargetAttributeName()
    {
        return getString(TargetFields.FIELD_TARGETATTRIBUTENAME);
    }
    public void
    setTargetAttributeName(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETATTRIBUTENAME, value);
    }
    public LogEntry
    targetAttributeName(
        String value
        )
    {
        setTargetAttributeName(value);
        return this;
    }
    public String
    getTargetDataNamespace()
    {
        return getString(TargetFields.FIELD_TARGETDATANAMESPACE);
    }
    public void
    setTargetDataNamespace(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETDATANAMESPACE, value);
    }
    public LogEntry
    targetDataNamespace(
        String value
        )
    {
        setTargetDataNamespace(value);
        return this;
    }
    public String
    getTargetDataContainer()
    {
        return getString(TargetFields.FIELD_TARGETDATACONTAINER);
    }
    public void
    setTargetDataContainer(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETDATACONTAINER, value);
    }
    public LogEntry
    targetDataContainer(
        String value
        )
    {
        setTargetDataContainer(value);
        return this;
    }
    public String
    getTargetDataName()
    {
        return getString(TargetFields.FIELD_TARGETDATANAME);
    }
    public void
    setTargetDataName(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETDATANAME, value);
    }
    public LogEntry
    targetDataName(
        String value
        )
    {
        setTargetDataName(value);
        return this;
    }
    public String
    getTargetTrustName()
    {
        return getString(TargetFields.FIELD_TARGETTRUSTNAME);
    }
    public void
    setTargetTrustName(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETTRUSTNAME, value);
    }
    public LogEntry
    targetTrustName(
        String value
        )
    {
        setTargetTrustName(value);
        return this;
    }
    public String
    getTargetAttributeValue()
    {
        return getString(TargetFields.FIELD_TARGETATTRIBUTEVALUE);
    }
    public void
    setTargetAttributeValue(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETATTRIBUTEVALUE, value);
    }
    public LogEntry
    targetAttributeValue(
        String value
        )
    {
        setTargetAttributeValue(value);
        return this;
    }
    public String
    getTargetAttributeOriginalValue()
    {
        return getString(TargetFields.FIELD_TARGETATTRIBUTEORIGINALVALUE);
    }
    public void
    setTargetAttributeOriginalValue(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETATTRIBUTEORIGINALVALUE, value);
    }
    public LogEntry
    targetAttributeOriginalValue(
        String value
        )
    {
        setTargetAttributeOriginalValue(value);
        return this;
    }
    public String
    getTargetTenantName()
    {
        return getString(TargetFields.FIELD_TARGETTENANTNAME);
    }
    public void
    setTargetTenantName(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETTENANTNAME, value);
    }
    public LogEntry
    targetTenantName(
        String value
        )
    {
        setTargetTenantName(value);
        return this;
    }
    public String
    getTargetUserAuthId()
    {
        return getString(TargetFields.FIELD_TARGETUSERAUTHID);
    }
    public void
    setTargetUserAuthId(
        String value
        )
    {
        putValue(TargetFields.FIELD_TARGETUSERAUTHID, value);
    }
    public LogEntry
    targetUserAuthId(
        String value
        )
    {
        setTargetUserAuthId(value);
        return this;
    }
    //--------------------------------------------------------------
    // Exception fields.
    //--------------------------------------------------------------
    public String
    getExceptionType()
    {
        // Exception string getters read through getString and give null when a field is absent.
        return getString(ExceptionFields.FIELD_EXCEPTIONTYPE);
    }
    public void
    setExceptionType(
        String value
        )
    {
        putValue(ExceptionFields.FIELD_EXCEPTIONTYPE, value);
    }
    public LogEntry
    exceptionType(
        String value
        )
    {
        setExceptionType(value);
        return this;
    }
    public String
    getExceptionMessage()
    {
        return getString(ExceptionFields.FIELD_EXCEPTIONMESSAGE);
    }
    public void
    setExceptionMessage(
        String value
        )
    {
        putValue(ExceptionFields.FIELD_EXCEPTIONMESSAGE, value);
    }
    public LogEntry
    exceptionMessage(
        String value
        )
    {
        setExceptionMessage(value);
        return this;
    }
    public String
    getExceptionLocation()
    {
        return getString(ExceptionFields.FIELD_EXCEPTIONLOCATION);
    }
    public void
    setExceptionLocation(
        String value
        )
    {
        putValue(ExceptionFields.FIELD_EXCEPTIONLOCATION, value);
    }
    public LogEntry
    exceptionLocation(
        String value
        )
    {
        setExceptionLocation(value);
        return this;
    }
    public String
    getRootExceptionType()
    {
        return getString(ExceptionFields.FIELD_ROOTEXCEPTIONTYPE);
    }
    public void
    setRootExceptionType(
        String value
        )
    {
        putValue(ExceptionFields.FIELD_ROOTEXCEPTIONTYPE, value);
    }
    public LogEntry
    rootExceptionType(
        String value
        )
    {
        setRootExceptionType(value);
        return this;
    }
    public String
    getRootExceptionMessage()
    {
        return getString(ExceptionFields.FIELD_ROOTEXCEPTIONMESSAGE);
    }
    public void
    setRootExceptionMessage(
        String value
        )
    {
        putValue(ExceptionFields.FIELD_ROOTEXCEPTIONMESSAGE, value);
    }
    public LogEntry
    rootExceptionMessage(
        String value
        )
    {
        setRootExceptionMessage(value);
        return this;
    }
    public String
    getRootExceptionLocation()
    {
        return getString(ExceptionFields.FIELD_ROOTEXCEPTIONLOCATION);
    }
    public void
    setRootExceptionLocation(
        String value
        )
    {
        putValue(ExceptionFields.FIELD_ROOTEXCEPTIONLOCATION, value);
    }
    public LogEntry
    rootExceptionLocation(
        String value
        )
    {
        setRootExceptionLocation(value);
        return this;
    }
    public LogEntry
    exception(
        Throwable value
        )
    {
        if ( null != value )
        {
            // The exception's class name, message and top stack location fill the exception
            // fields; a null message clears any earlier exception message, because the setters go
            // through putValue.
            exceptionType(value.getClass().getName())
                .exceptionMessage(value.getMessage())
                .exceptionLocation(StackUtil.getTopOfStack(value));

            // Only the immediate cause is read, not the deepest one. Example: A caused by B caused
            // by C fills the root fields from B.
            Throwable cause = value.getCause();

            // Without a cause, the root exception fields keep whatever they held before this call.
            if ( null != cause )
            {
                rootExceptionType(cause.getClass().getName())
                    .rootExceptionMessage(cause.getMessage())
                    .rootExceptionLocation(StackUtil.getTopOfStack(cause));
            }
        }
        return this;
    }
    //--------------------------------------------------------------
    // Time fields.
    //--------------------------------------------------------------
    public long
    getTime()
    {
        // Gives 0 when the time is absent or its metadata is not typed as Long or long; a new
        // entry always holds a time.
        Long timeVal = getLong(TimeFields.FIELD_TIME);
        
        return timeVal != null ? timeVal : 0;
    }
    public void
    setTime(
        long value
        )
    {
        // The long value is boxed to Long, which is the type getLong checks for.
        putValue(TimeFields.FIELD_TIME, value);
    }
    public LogEntry
    time(
        long value
        )
    {
        setTime(value);
        return this;
    }
    public long
    getElapsedTime()
    {
        Long elapsedTimeVal = getLong(TimeFields.FIELD_ELAPSED_TIME);
        
        // Gives 0 when no elapsed time has been set, since the constructor sets none.
        return elapsedTimeVal != null ? elapsedTimeVal : 0;
    }
    public void
    setElapsedTime(
        long value
        )
    {
        // Stored as a boxed Long, so there is no way to clear the elapsed time through this
        // setter.
        putValue(TimeFields.FIELD_ELAPSED_TIME, value);
    }
    public LogEntry
    elapsedTime(
        long value
        )
    {
        setElapsedTime(value);
        return this;
    }
    public boolean
    hasCorrelationFields()
    {
        // Each group check turns the group's values into a collection and asks hasFields whether
        // any of them holds content. A new entry already holds level, time and version, so the
        // groups that contain those fields can report true before any setter runs.
        return hasFields(ArrayUtil.toCollection(CorrelationFields.values()));
    }
    public boolean
	hasEventFields()
    {
        return hasFields(ArrayUtil.toCollection(EventFields.values()));
    }
    public boolean
	hasFilterFields()
    {
        return hasFields(ArrayUtil.toCollection(FilterFields.values()));
    }
    public boolean
    hasPreambleFields()
    {
        return hasFields(ArrayUtil.toCollection(PreambleFields.values()));
    }
    public boolean
    hasInitiatorFields()
    {
        return hasFields(ArrayUtil.toCollection(InitiatorFields.values()));
    }
    public boolean
    hasJavaFields()
    {
        return hasFields(ArrayUtil.toCollection(JavaFields.values()));
    }
    public boolean
    hasLevelFields()
    {
        return hasFields(ArrayUtil.toCollection(LevelFields.values()));
    }
    public boolean
    hasObserverFields()
    {
        return hasFields(ArrayUtil.toCollection(ObserverFields.values()));
    }
    public boolean
    hasOutcomeFields()
    {
        return hasFields(ArrayUtil.toCollection(OutcomeFields.values()));
    }
    public boolean
    hasTargetFields()
    {
        return hasFields(ArrayUtil.toCollection(TargetFields.values()));
    }
    public boolean
    hasTimeFields()
    {
        return hasFields(ArrayUtil.toCollection(TimeFields.values()));
    }
    /**
     * Gives true at the first field with content: a String-typed field needs StringUtil.isDefined
     * to accept its text, a Map-typed field needs at least one pair, and any other type counts as
     * soon as it is non-null. An empty collection gives false.
     */
    public boolean hasFields(Collection<? extends IField> fields)
    {
        for (IField field : fields)
        {
            Object obj = get(field);

            if (obj != null)
            {
                // The test is on the declared metadata type, not on the value's class, so a String
                // field holding another object is judged by its toString text.
                if (field.getMetadata().getType() == String.class)
                {
                    if (StringUtil.isDefined(obj.toString()))
                    {
                        return true;
                    }
                }
                else if (field.getMetadata().getType() == Map.class)
                {
                    // Raw cast; a Map-typed field holding an object that is not a Map raises
                    // ClassCastException here.
                    if (!((Map) obj).isEmpty())
                    {
                        return true;
                    }
                }
                else
                {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Set the specified loggable messages into the event data of the log entry.
     *
     * @param messages
     *   The list of messages to set as event data in the entry.
     *
     * @return
     *   The log entry object.
     */
    public LogEntry
    setLoggableMessages(
        List<LoggableMessage> messages
        )
    {
        // If the list of messages are not null then put them into the event data.
        if (null != messages)
        {
            // Numbering starts at 1 and rises only when a message yields text, so keys have no
            // gaps. Example: three messages whose second gives null store LogMsg_1 and LogMsg_2. A
            // second call restarts at 1 and overwrites those keys in the event data.
            int nMsg = 1;

            for (LoggableMessage message : messages)
            {
                // Get the message text for the message without the message parameters and 
                // separated by newline cahracters.
                String logMsg = message.getFormattedMessage(0, "\n");

                // If the logging message returned something then put it as an event data value.
                if (null != logMsg)
                {
                    // The keys go into the shared event data map, so a caller's own event data key
                    // of the same form is overwritten.
                    eventData("LogMsg_" + Integer.toString(nMsg++), logMsg);
                }
            }
        }

        return this;
    }

    /**
     * Set the exception information into the event data of the log entry.
     *
     * @param keyResolver
     *   The resolver use to convert resource keys into localized messages.
     * @param exception
     *   The exception to set into the entry.
     *
     * @return
     *   The log entry object.
     */
    public LogEntry
    setExceptionInfo(
        IResourceKeyResolver keyResolver,
        Throwable exception
        )
    {
        if ( null != exception )
        {
            // A CoreException gets up to two keys named after its class, one for the localized
            // user text and one for the log text; any other throwable gets one key equal to its
            // class name.
            if ( exception instanceof CoreException )
            {
                CoreException ce = (CoreException)exception;

                // The user text is resolved through the given resolver for the JVM default locale,
                // and both texts join their parts with newline separators.
                String userMsg = ce.resolveLocalizableMessage(keyResolver, Locale.getDefault(), "\n");
                String logMsg = ce.resolveLoggableMessage(0, "\n");

                // Texts that StringUtil.isDefined rejects are skipped, so a CoreException whose
                // messages resolve to nothing adds no keys.
                if ( StringUtil.isDefined(userMsg) )
                {
                    eventData(exception.getClass().getName() + "_UsrMsgs", userMsg);
                }
                if ( StringUtil.isDefined(logMsg) )
                {
                    eventData(exception.getClass().getName() + "_LogMsgs", logMsg);
                }

            }
            else
            {
                // putMapValue ignores null values, so a throwable with no message adds nothing.
                // Example: an IllegalStateException with message "bad state" stores key
                // "java.lang.IllegalStateException" with value "bad state".
                eventData(exception.getClass().getName(), exception.getMessage());
            }
        }

        return this;
    }
    /**
     * Set the the exception information into an entry of the current log entry.
     *
     * @param keyResolver
     *   The resolver use to convert resource keys into localized messages.
     * @param excpetion
     *   The exception to set into the entry.
     *
     * @return
     *   The modified log entry object.
     */
    public LogEntry
    exceptionInfo(
        IResourceKeyResolver keyResolver,
        Throwable excpetion
        )
    {
        // Chainable form of setExceptionInfo, which already returns this.
        return setExceptionInfo(keyResolver, excpetion);
    }

    public String
    constructHostString(
        IField hostField,
        IField addressField,
        IField portField
        )
    {
        // Reads the three fields from this entry through the static form.
        return constructHostString(this, hostField, addressField, portField);
    }

    /**
     * Take a set of host values and construct a standardized string representation
     * of the host attributes.
     *
     * @param logStorage
     *   The log storage where the values will extracted from.
     * @param hostField
     *   The field that defines the host name for the host will be retrieved.
     * @param addressField
     *   The field that defines the address for the host will be retrieved.
     * @param portField
     *   The field that defines the port number for the host will be retrieved.
     *
     * @return
     *   The host values in the format of "host(address:port)", or "address:port" if there is no host name.
     */
    public static String
    constructHostString(
        LogDataStorage logStorage,
        IField hostField,
        IField addressField,
        IField portField
        )
    {
        // The default template to use to construct the host string representation.
        String template = HOSTNAME_TEMPLATE;

        // Get a reference to the values of the log storage.
        Map<IField, Object> values = logStorage.getValues();

        // Get the values that will compose the host string.
        String host = (String)values.get(hostField);
        // Values are cast directly, so a host or address field holding a non-String raises
        // ClassCastException, and a missing address is written by MessageFormat as the text
        // "null".
        String address = (String)values.get(addressField);

        // If there is no host name then use the alternate address only template.
        if (null == host)
        {
            template = HOSTIP_TEMPLATE;
        }

        // The port number value can be null so it has to be retrieved using a separate type.
        Integer portVal = (Integer)values.get(portField);

        // Format the string based on the template and return it.
        return MessageFormat.format(template, host, address, (null != portVal) ? portVal.toString() : "0");

    }

    /**
     * Version written into every new entry by the constructor; getVersion returns it until a
     * setter changes it.
     */
    private static final Float m_logEntryVersion = 1.0f;
    /**
     * Backing store for every field. put and putValue never store null, so a field with no value
     * is absent rather than mapped to null; map-valued fields hold String-to-String sub-maps.
     */
    private final Map<IField, Object> m_mapFields = new HashMap<IField, Object>();
    /**
     * MessageFormat pattern where {0} is the host name, {1} the address and {2} the port text.
     */
    private static final String HOSTNAME_TEMPLATE = "{0}({1}:{2})";
    /**
     * Address-only pattern used when the host is null; it leaves argument {0} unused.
     */
    private static final String HOSTIP_TEMPLATE = "{1}:{2}";    
    /**
     * Collects values into one LogEntry made when the builder is created, so the entry's time is
     * taken at that moment, not when build is called. Each method forwards to the matching setter
     * and keeps its null and range rules.
     */
    public static class Builder
    {
        /**
         * The no-argument constructor gives this entry level INFO, the current time and the
         * version constant, which the builder methods then change.
         */
        private LogEntry entry = new LogEntry();

        public Builder
        level(
            Level value
            )
        {
            // A null level clears the default INFO set by the constructor.
            entry.setLevel(value);
            return this;
        }
        public Builder
        transactionId(
            String value
            )
        {
            entry.setTransactionId(value);
            return this;
        }
        public Builder
		filterId(
            String value
            )
        {
            entry.setFilterId(value);
            return this;
        }
        public Builder
        preamble(
            String value
            )
        {
            entry.setPreamble(value);
            return this;
        }
        public Builder
        authTracking(
            String value
            )
        {
            entry.setAuthTracking(value);
            return this;
        }
        public Builder
        eventDescription(
            String value
            )
        {
            entry.setEventDescription(value);
            return this;
        }
        public Builder
        eventData(
            String key,
            String value
            )
        {
            // Null keys or values are ignored, as in LogEntry.setEventData.
            entry.setEventData(key, value);
            return this;
        }
        public Builder
        eventData(
            Map<String, String> value
            )
        {
            entry.setEventData(value);
            return this;
        }
        public Builder
        eventGuid(
            String value
            )
        {
            entry.setEventGuid(value);
            return this;
        }
        public Builder
        eventName(
            String value
            )
        {
            entry.setEventName(value);
            return this;
        }
        public Builder
        observerId(
            String value
            )
        {
            entry.setObserverId(value);
            return this;
        }
        public Builder
        observerName(
            String value
            )
        {
            entry.setObserverName(value);
            return this;
        }
        public Builder
        observerDomain(
            String value
            )
        {
            entry.setObserverDomain(value);
            return this;
        }
        public Builder
        observerSysName(
            String value
            )
        {
            entry.setObserverSysName(value);
            return this;
        }
        public Builder
        observerSysAddr(
            String value
            )
        {
            entry.setObserverSysAddr(value);
            return this;
        }
        public Builder
        observerSvcName(
            String value
            )
        {
            entry.setObserverSvcName(value);
            return this;
        }
        public Builder
        observerSvcComp(
            String value
            )
        {
            entry.setObserverSvcComp(value);
            return this;
        }
        public Builder
        initiatorId(
            String value
            )
        {
            entry.setInitiatorId(value);
            return this;
        }
        public Builder
        initiatorName(
            String value
            )
        {
            entry.setInitiatorName(value);
            return this;
        }
        public Builder
        initiatorDomain(
            String value
            )
        {
            entry.setInitiatorDomain(value);
            return this;
        }
        public Builder
        initiatorSysName(
            String value
            )
        {
            entry.setInitiatorSysName(value);
            return this;
        }
        public Builder
        initiatorSysAddr(
            String value
            )
        {
            entry.setInitiatorSysAddr(value);
            return this;
        }
        public Builder
        initiatorPort(
            int value
            )
        {
            // Ports outside 1 to 65535 are ignored by the setter, leaving the port unset on a
            // fresh builder.
            entry.setInitiatorPort(value);
            return this;
        }
        public Builder
        initiatorSvcName(
            String value
            )
        {
            entry.setInitiatorSvcName(value);
            return this;
        }
        public Builder
        initiatorSvcComp(
            String value
            )
        {
            entry.setInitiatorSvcComp(value);
            return this;
        }
        public Builder
        initiatorAssertions(
            String value
            )
        {
            entry.setInitiatorAssertions(value);
            return this;
        }
        public Builder
        initiatorAssertion(
            String key,
            String value
            )
        {
            entry.setInitiatorAssertion(key, value);
            return this;
        }
        public Builder
        initiatorAssertions(
            Map<String, String> value
            )
        {
            entry.setInitiatorAssertions(value);
            return this;
        }
        public Builder
        targetId(
            String value
            )
        {
            entry.setTargetId(value);
            return this;
        }
        public Builder
        targetName(
            String value
            )
        {
            entry.setTargetName(value);
            return this;
        }
        public Builder
        targetDomain(
            String value
            )
        {
            entry.setTargetDomain(value);
            return this;
        }
        public Builder
        targetSysName(
            String value
            )
        {
            entry.setTargetSysName(value);
            return this;
        }
        public Builder
        targetSysAddr(
            String value
            )
        {
            entry.setTargetSysAddr(value);
            return this;
        }
        public Builder
        targetPort(
            int value
            )
        {
            // Invalid ports are dropped without error, so the built entry may have no target port.
            entry.setTargetPort(value);
            return this;
        }
        public Builder
        targetSvcName(
            String value
            )
        {
            entry.setTargetSvcName(value);
            return this;
        }
        public Builder
        targetSvcComp(
            String value
            )
        {
            entry.setTargetSvcComp(value);
            return this;
        }
        public Builder
        targetTenantName(
            String value
            )
        {
            entry.setTargetTenantName(value);
            return this;
        }
        public Builder
        targettAttributeName(
            String value
            )
        {
            entry.setTargetAttributeName(value);
            return this;
        }
        public Builder
        targetAttributeValue(
            String value
            )
        {
            entry.setTargetAttributeValue(value);
            return this;
        }
        public Builder
        targetAttributeOriginalValue(
            String value
            )
        {
            entry.setTargetAttributeOriginalValue(value);
            return this;
        }
        public Builder
        targetDataNamespace(
            String value
            )
        {
            entry.setTargetDataNamespace(value);
            return this;
        }
        public Builder
        targetDataContainer(
            String value
            )
        {
            entry.setTargetDataContainer(value);
            return this;
        }
        public Builder
        targetDataName(
            String value
            )
        {
            entry.setTargetDataName(value);
            return this;
        }
        public Builder
        targetTrustName(
            String value
            )
        {
            entry.setTargetTrustName(value);
            return this;
        }
        public Builder
        targetData(
            String value
            )
        {
            // Parses comma-separated key:value text into the target data.
            entry.setTargetData(value);
            return this;
        }
        public Builder
        targetData(
            String key,
            String value
            )
        {
            entry.setTargetData(key, value);
            return this;
        }
        public Builder
        targetData(
            Map<String, String> value
            )
        {
            entry.setTargetData(value);
            return this;
        }
        public Builder
        correlationId(
            String value
            )
        {
            entry.setCorrelationId(value);
            return this;
        }
        public Builder
        correlationData(
            String value
            )
        {
            // Parses comma-separated key:value text into the correlation data.
            entry.setCorrelationData(value);
            return this;
        }
        public Builder
        correlationData(
            String key,
            String value
            )
        {
            entry.setCorrelationData(key, value);
            return this;
        }
        public Builder
        correlationData(
            Map<String, String> value
            )
        {
            entry.setCorrelationData(value);
            return this;
        }
        public Builder
        protocolName(
            String value
            )
        {
            entry.setProtocolName(value);
            return this;
        }
        public Builder
        protocolVersion(
            String value
            )
        {
            entry.setProtocolVersion(value);
            return this;
        }
        public Builder
        protocolAssertions(
            Map<String, String> value
            )
        {
            entry.setProtocolAssertions(value);
            return this;
        }
        public Builder
        protocolAssertions(
            String value
            )
        {
            entry.setProtocolAssertions(value);
            return this;
        }
        public Builder
        exceptionType(
            String value
            )
        {
            entry.setExceptionType(value);
            return this;
        }
        public Builder
        exceptionMessage(
            String value
            )
        {
            entry.setExceptionMessage(value);
            return this;
        }
        public Builder
        exceptionLocation(
            String value
            )
        {
            entry.setExceptionLocation(value);
            return this;
        }
        public Builder
        rootExceptionType(
            String value
            )
        {
            entry.setRootExceptionType(value);
            return this;
        }
        public Builder
        rootExceptionMessage(
            String value
            )
        {
            entry.setRootExceptionMessage(value);
            return this;
        }
        public Builder
        rootExceptionLocation(
            String value
            )
        {
            entry.setRootExceptionLocation(value);
            return this;
        }
        public Builder
        exception(
            Throwable value
            )
        {
            // Fills the exception fields and the root fields from the immediate cause, as
            // LogEntry.exception does.
            entry.exception(value);
            return this;
        }
        public Builder
        xdasOutcome(
            XdasOutcome value
            )
        {
            entry.setXdasOutcome(value);
            return this;
        }
        public Builder
        xdasTaxonomy(
            XdasTaxonomy value
            )
        {
            entry.setXdasTaxonomy(value);
            return this;
        }
        public Builder
        threadName(
            String value
            )
        {
            entry.setThreadName(value);
            return this;
        }
        public Builder
        javaClass(
            String value
            )
        {
            entry.setJavaClass(value);
            return this;
        }
        public Builder
        javaMethod(
            String value
            )
        {
            entry.setJavaMethod(value);
            return this;
        }
        public Builder
        javaLineNumber(
            String value
            )
        {
            entry.setJavaLineNumber(value);
            return this;
        }
        public LogEntry
        build()
        {
            // Returns the same instance every time, so builder calls made after build still change
            // the entry already handed out.
            return entry;
        }

    }

    /**
     * Reads one sub-entry without checking the field's metadata type; a stored value that is not a
     * Map raises ClassCastException on the cast, and a missing map or key gives null.
     */
    private String
	getMapValue(
        IField field,
        String key
        )
    {
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>)get(field);

        // If the map exists then return the value for the key.
        if (null != map)
        {
            return map.get(key);
        }

        return null;
    }
    /**
     * Null key or value returns early, so pairs are only ever added or replaced here and never
     * removed. The first pair for a field creates a TreeMap, so its keys iterate in sorted order.
     */
    private void
	putMapValue(
		IField field,
        String key,
        String value
        )
    {
        // Quick exit if the key/value are not defined.
        if ( null == key || null == value )
        {
            return ;
        }


        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>)get(field);

        // If the map does not exist then create it.
        if (null == map)
        {
            map = new TreeMap<String, String>();

            // The new map is stored through put before the pair goes in; the entry holds that same
            // map object, so the map.put that follows lands in the stored map.
            put(field, map);
        }

        // An existing key takes the new value.
        map.put(key, value);

    }

    
    /**
     * Splits the text on commas, trims each token and splits it at the first colon. Example: "a:1,
     * b:x:y, c" stores a="1" and b="x:y" and drops "c"; key and value are not trimmed on their
     * own, so "k : v" gives key "k " and value " v". A comma cannot appear inside a value.
     */
    private void
	putMapValues(
		IField field,
        String value
        )
    {
        // Quick exit if the value list is not defined.
        if (null == value)
        {
            // Null text adds nothing and does not create the map.
            return;
        }

        // Break the values set into individual entries where the key/value pairs are separated by commas.
        StringTokenizer entries = new StringTokenizer(value, ",");

        // Go through all of the entries in the set.
        while (entries.hasMoreTokens())
        {
            // Get the token and trim it.
            String token = entries.nextToken().trim();

            // The token is in the format of <key>:<value> so get the position of the separator between the key and the value.
            int position = token.indexOf(":");

            // Parse the token if it has the proper form.
            if (-1 != position)
            {
                // Save the key/value pair with the map of values for the specified field.
                putMapValue(field, token.substring(0, position), token.substring(position + 1, token.length()));

            }
        }

    }
    
    /**
     * Merges the given pairs into the field's map, creating a TreeMap first when there is none
     * yet.
     */
    private void
	putMapValues(
		IField field,
        Map<String, String> values
        )
    {
        // Quick exit if the value list is not defined.
        if (null == values)
        {
            // A null map adds nothing and does not create an empty sub-map.
            return;
        }

        // Save as an entry in the entry set.
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>)get(field);

        // If the map does not exist then create it.
        if (null == map)
        {
            map = new TreeMap<String, String>();

            put(field, map);
        }
        
        // Copy the values into the entry map.
        try
        {
            // Any throwable from the copy is swallowed, and pairs copied before the failure may
            // stay; for a TreeMap target, a null key in the source is one such failure.
            map.putAll(values);
        }
        catch (Throwable invalid)
        {
            // Values that cannot be put in the map are ignored.
        }
    }
    
    /**
     * Gives null when the field is not declared as String, when no value is stored, or when
     * castValue yields something other than a String; the cast result is only returned and is
     * never written back to the map.
     */
    private String
	getString(
        IField field
        )
    {
        // If the metadata does not conform to the expected type then return null.
        if ( field.getMetadata().getType() != String.class )
        {
            return null;
        }

        // Get the value from the map.
        Object objVal = get(field);
        // The cast runs only on a stored value, so an absent field never reaches castValue.
        if ( null != objVal)
        {
            // Convert the value.
            objVal = field.getMetadata().castValue(objVal);
        }

        // If the value was retrieved then convert it to the proper type and return it.
        if ( objVal instanceof String )
        {
            return (String)objVal;
        }

        return null;
    }
    /**
     * Accepts both Integer.class and int.class as the declared type, which the port getters rely
     * on for values stored from int arguments.
     */
    private Integer
	getInteger(
        IField field
        )
    {
        // If the metadata does not conform to the expected type then return null.
        if ((field.getMetadata().getType() != Integer.class) && (field.getMetadata().getType() != Integer.TYPE))
        {
            return null;
        }

        // Get the value from the map.
        Object objVal = get(field);
        // Only a non-null value is passed to castValue; the instanceof test below then gives null
        // for anything castValue did not turn into an Integer.
        if ( null != objVal)
        {
            // Convert the value.
            objVal = field.getMetadata().castValue(objVal);
        }
        
        // If the value was retrieved then convert it to the proper type and return it.
        if ( objVal instanceof Integer )
        {
            return (Integer)objVal;
        }

        return null;
    }
    /**
     * Accepts both Long.class and long.class, matching the boxed longs stored by setTime and
     * setElapsedTime.
     */
    private Long
	getLong(
        IField field
        )
    {
        // If the metadata does not conform to the expected type then return null.
        if ((field.getMetadata().getType() != Long.class) && (field.getMetadata().getType() != Long.TYPE))
        {
            return null;
        }

        // Get the value from the map.
        Object objVal = get(field);
        // Absent values skip the cast and give null through the instanceof test.
        if ( null != objVal)
        {
            // Convert the value.
            objVal = field.getMetadata().castValue(objVal);
        }

        // If the value was retrieved then convert it to the proper type and return it.
        if ( objVal instanceof Long )
        {
            return (Long)objVal;
        }

        return null;
    }
    /**
     * Accepts both Float.class and float.class as the declared version type.
     */
    private Float
	getFloat(
        IField field
        )
    {
        // If the metadata does not conform to the expected type then return null.
        if ((field.getMetadata().getType() != Float.class) && (field.getMetadata().getType() != Float.TYPE))
        {
            return null;
        }

        // Get the value from the map.
        Object objVal = get(field);
        // Absent values skip the cast and give null.
        if ( null != objVal)
        {
            // Convert the value.
            objVal = field.getMetadata().castValue(objVal);
        }
        
        // If the value was retrieved then convert it to the proper type and return it.
        if ( objVal instanceof Float )
        {
            return (Float)objVal;
        }

        return null;
    }
    /**
     * Requires the declared type to be exactly Level; a subclass type in the metadata gives null.
     */
    private Level
	getLevel(
        IField field
        )
    {
        // If the metadata does not conform to the expected type then return null.
        if ( field.getMetadata().getType() != Level.class )
        {
            return null;
        }

        // Get the value from the map.
        Object objVal = get(field);
        // Absent values skip the cast and give null.
        if ( null != objVal)
        {
            // Convert the value.
            objVal = field.getMetadata().castValue(objVal);
        }
        
        // If the value was retrieved then convert it to the proper type and return it.
        if ( objVal instanceof Level )
        {
            return (Level)objVal;
        }

        return null;
    }
    /**
     * Requires the declared type to be exactly LogAudience.
     */
    private LogAudience
	getAudience(
        IField field
        )
    {
        // If the metadata does not conform to the expected type then return null.
        if ( field.getMetadata().getType() != LogAudience.class )
        {
            return null;
        }

        // Get the value from the map.
        Object objVal = get(field);
        // Absent values skip the cast and give null.
        if ( null != objVal)
        {
            // Convert the value.
            objVal = field.getMetadata().castValue(objVal);
        }
        
        // If the value was retrieved then convert it to the proper type and return it.
        if ( objVal instanceof LogAudience )
        {
            return (LogAudience)objVal;
        }

        return null;
    }
    /**
     * Requires the declared type to be exactly XdasOutcome.
     */
    private XdasOutcome
	getXdasOutcome(
        IField field
        )
    {
        // If the metadata does not conform to the expected type then return null.
        if ( field.getMetadata().getType() != XdasOutcome.class )
        {
            return null;
        }

        // Get the value from the map.
        Object objVal = get(field);
        // Absent values skip the cast and give null.
        if ( null != objVal)
        {
            // Convert the value.
            objVal = field.getMetadata().castValue(objVal);
        }
        
        // If the value was retrieved then convert it to the proper type and return it.
        if ( objVal instanceof XdasOutcome )
        {
            return (XdasOutcome)objVal;
        }

        return null;
    }
    /**
     * Only a ClassCastException from castValue becomes null; any other exception from the cast
     * propagates. The result is returned through an unchecked generic cast.
     */
    @SuppressWarnings("unchecked")
    private Map<String, String>
	getMap(
        IField field
        )
    {
        // If the metadata does not conform to the expected type then return null.
        if ( field.getMetadata().getType() != Map.class )
        {
            return null;
        }

        // Get the value from the map.
        Object objVal = get(field);

        // Convert the value.
        try
        {
            if ( null != objVal)
            {
                objVal = field.getMetadata().castValue(objVal);
            }
        }
        catch (ClassCastException coerceX)
        {
            return null;
        }
        
        return (Map<String, String>)objVal;
    }
    /**
     * The clear comes first so a null value removes the field. Example: setTargetId("x") followed
     * by setTargetId(null) leaves no target id.
     */
    private void
    putValue(
        IField field,
        Object value
        )
    {
        // Remove the value.
        clear(field);

        // Only put the value if it is not null.
        if ( null != value )
        {
            put(field, value);
        }
    }

    /**
     * Accepts 1 through 65535; 0 and negatives are rejected. Example: 65535 passes and 65536
     * fails.
     */
    private static boolean
    isPortValid(
        int port
        )
    {
        return ((port > 0) && (port < 65536));
    }

}
