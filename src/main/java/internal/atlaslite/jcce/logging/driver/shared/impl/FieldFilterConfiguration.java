package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.LogDataStorage;
import internal.atlaslite.jcce.logging.driver.configuration.FieldFilter;
import internal.atlaslite.jcce.logging.driver.configuration.FieldFilterEntry;
import internal.atlaslite.jcce.logging.driver.configuration.Filter;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasConstructionMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A configuration class that provides process logic used with the field filters
 * feature. A field may be tested against a filter with the intent of seeing if
 * it matches by Id and value.
 *
 */
public class FieldFilterConfiguration implements HasBuildString {
    /**
     * Constant: Property prefix for a white field filter entry.
     */
    public static final String WHITELIST_PFX = "FieldWhiteFilter";

    /**
     * Constant: Property prefix for a black field filter entry.
     */
    public static final String BLACKLIST_PFX = "FieldBlackFilter";

    /**
     * Constant: Separator between prefix and value for property names.
     */
    public static final String PFX_SEPARATOR = ":";

    /**
     * Constant: The filter wildcard character.
     */
    public static final String WILDCARD = "*";

    /**
     * Field identity-value pairs used for filtering.
     *
     */
    private final Map<String, Collection<Object>> m_filter = new HashMap<>();

    /**
     * Number of individual filter entries.
     */
    private int m_valueCount;

    /**
     * True if this is a black list filter, false if it is a white list filter.
     */
    private final boolean m_bFilterIsBlack;

    /**
     * {@link #populateMonitorData(Map) Monitor Data} key. Metadata key, contains all
     * relevant configured field filter information.
     */
    public static final String MD_KEY_FIELDFILTERS = "DriverSpecific:FieldFilters.{$LOGGERNUMBER}";

    /**
     * {@link #MD_KEY_FIELDFILTERS Configured} filter count key. Number of
     * individual filter entries (unique identity-value pairs).
     */
    public static final String MD_KEY_FIELDFILTERS_COUNT = "Count";

    /**
     * {@link #MD_KEY_FIELDFILTERS Configured} filter type key. Filter type: either
     * black or white as defined the the below constants.
     */
    public static final String MD_KEY_FIELDFILTERS_TYPE = "Type";

    /** {@link #MD_KEY_FIELDFILTERS_TYPE Configured} filter type key black value. */
    public static final String MD_KEY_FIELDFILTERS_TYPE_VALUE_BLACK = "Black";

    /** {@link #MD_KEY_FIELDFILTERS_TYPE Configured} filter type key white value. */
    public static final String MD_KEY_FIELDFILTERS_TYPE_VALUE_WHITE = "White";

    /**
     * {@link #MD_KEY_FIELDFILTERS Configured} filter entry identifier key. The
     * identifier of the field potentially being matched.
     */
    public static final String MD_KEY_FIELDFILTERS_ID = "Id";

    /**
     * {@link #MD_KEY_FIELDFILTERS Configured} filter entry pattern key. The
     * potential value being matched against.
     */
    public static final String MD_KEY_FIELDFILTERS_VALUE = "Pattern";

    /**
     * Constant: A field should be allowed due to matching a white filter
     * constraint or not matching a black filter constraint.
     */
    public static final boolean ALLOW = true;

    /**
     * Constant: A field should be denied due to not matching a white filter
     * constraint or matching a black filter constraint.
     */
    public static final boolean DENY = false;

    /**
     * Populates the filter map with the configuration's targeted field
     * attributes that will be used as the filter.
     *
     * @param filter - The filter definitions
     */
    public FieldFilterConfiguration(FieldFilter filter) {
        final Collection<FieldFilterListEntry> newList;
        Filter.Type filterType;

        // A null filter gives an empty blacklist, which evaluate() treats as allowing everything.
        if (filter != null) {
            newList = new ArrayList<>(filter.getFilterEntries().size());
            for (FieldFilterEntry entry : filter.getFilterEntries()) {
                newList.add(new FieldFilterListEntry(entry));
            }
            filterType = filter.getType();
        } else {
            newList = Collections.emptyList();
            filterType = Filter.Type.BLACKLIST;
        }

        // Create and populate the Field Filter in our persisted field.
        for (FieldFilterEntry entry : newList) {
            // Entries sharing an id are grouped under one key; duplicate values are kept, and each
            // one adds to the count.
            Collection<Object> values = m_filter.get(entry.getId());

            if (values == null) { // new id
                values = new ArrayList<>(2); // Assume 2 values
                m_filter.put(entry.getId(), values);
            }
            // m_valueCount counts every entry, duplicates included, so it can exceed the number of
            // distinct id-value pairs.
            m_valueCount++;
            values.add(entry.getValue());
        }

        m_bFilterIsBlack = filterType == Filter.Type.BLACKLIST;
    }

    /**
     * The builder for field filters.
     *
     * Note the construction messages subject to change. It's advised that if
     * the messages are used that a thorough check be done should any updates be
     * performed to this class.
     *
     * @param user The user specified configuration of field filters.
     * @param originalConstructionMessages - The construction messages which have
     * been produced so far. All construction messages generated from this
     * method will be set to the {@link HasConstructionMessages} instance.
     * @return A filter based off the provided user configuration.
     */
    public static FieldFilter fromMap(
            Map<? extends String, ? extends String> user, HasConstructionMessages originalConstructionMessages) {

        Collection<FieldFilterListEntry> whiteFilterEntries = new ArrayList<>();
        Collection<FieldFilterListEntry> blackFilterEntries = new ArrayList<>();

        // Only keys of the form prefix:id are accepted. For example, "FieldWhiteFilter:UserId"
        // tokenizes into two tokens and is used, while "FieldWhiteFilter:a:b" gives three tokens
        // and is skipped.
        for (String key : user.keySet()) {
            /*
             * Whitelist and blacklist Field Filter property name entries are
             * ignored if they don't have a value. Cases where they may be
             * missing a value are:
             * * The value is undefined. Verified further below that value is
             *   defined.
             * * The property does not have enough tokens. Verified further
             *   below.
             */
            if (!key.startsWith(WHITELIST_PFX) && !key.startsWith(BLACKLIST_PFX)) {
                continue;
            }

            final FieldFilterListEntry entry;
            String desc = null;
            String pattern = null;
            final StringTokenizer stok = new StringTokenizer(key, PFX_SEPARATOR, false);
            // StringTokenizer drops empty tokens, so a key like "FieldBlackFilter::id" still
            // counts as two tokens.
            if (2 == stok.countTokens()) {

                // Skip prefix token.
                stok.nextToken();

                desc = stok.nextToken();
                pattern = user.get(key);

                // Only define the field filter entry if both a field filter description and pattern are defined
                if (!StringUtil.isDefined(desc) || !StringUtil.isDefined(pattern)) {
                    continue;
                }

                entry = new FieldFilterListEntry(desc, pattern);
            } else {
                //invalid field filter name entry detected.
                continue;
            }

            if (key.startsWith(WHITELIST_PFX)) {
                whiteFilterEntries.add(entry);
            } else {
                blackFilterEntries.add(entry);
            }
        }

        // Mixing the two types disables both, so the result is an empty blacklist that allows
        // everything; the error is recorded only when a message holder is given.
        if (!CollectionUtil.isEmpty(whiteFilterEntries) && !CollectionUtil.isEmpty(blackFilterEntries)) {
            if (null != originalConstructionMessages) {
                originalConstructionMessages.addConstructionError(
                        "Both white field filter and black field filter entries exist at the same time. Only one filter type may be used at a time. Both white and black filter entries have been disabled.");
            }

            whiteFilterEntries = Collections.emptyList();
            blackFilterEntries = Collections.emptyList();
        }

        final List<FieldFilterListEntry> list;
        final boolean blacklist;

        if (!CollectionUtil.isEmpty(whiteFilterEntries)) {
            // This cast holds because the list was created above as an ArrayList.
            list = (List<FieldFilterListEntry>) whiteFilterEntries;
            blacklist = false;

        } else if (!CollectionUtil.isEmpty(blackFilterEntries)) {
            list = (List<FieldFilterListEntry>) blackFilterEntries;
            blacklist = true;

        } else {
            // No usable entries yields an empty blacklist, so all fields are allowed.
            list = Collections.emptyList();
            blacklist = true;
        }

        final Filter.Type type = blacklist ? Filter.Type.BLACKLIST : Filter.Type.WHITELIST;

        return new FieldFilter() {

            @Override
            public Filter.Type getType() {
                return type;
            }

            @Override
            public Collection<? extends FieldFilterEntry> getFilterEntries() {
                return list;
            }
        };
    }

    /**
     * Allows an existing filter configuration to be copied into the new
     * instance.
     *
     * @param configuration - The configuration to copy.
     */
    public FieldFilterConfiguration(FieldFilterConfiguration configuration) {
        for (Map.Entry<? extends String, ? extends Collection<? extends Object>> entry
                : configuration.getFilter().entrySet()) {
            // Each value collection is copied, so later changes to the source configuration's
            // lists do not reach this instance.
            m_filter.put(entry.getKey(), new ArrayList<>(entry.getValue())); // copy
            m_valueCount += entry.getValue().size();
        }

        m_bFilterIsBlack = configuration.isBlackFilter();
    }

    /**
     * @return the filter map of field identifiers to their filter values.
     */
    protected Map<? extends String, ? extends Collection<? extends Object>> getFilter() {
        return m_filter;
    }

    /**
     * Gets the number of individual filter entries.
     *
     * @return number of individual filter entries in this filter.
     */
    protected int getValueCount() {
        return m_valueCount;
    }

    /**
     * Sets the number of individual filter entries.
     *
     * @param m_valueCount the number of individual filter entries.
     */
    protected void setValueCount(int m_valueCount) {
        this.m_valueCount = m_valueCount;
    }

    /**
     * @return True if non-empty filters exist.
     */
    public boolean existsFilters() {
        return !getFilter().isEmpty();
    }

    /**
     *
     * @return True if this configuration is a black list filter.
     */
    public boolean isBlackFilter() {
        return m_bFilterIsBlack;
    }

    /**
     *
     * @return True if this configuration is a white list filter.
     */
    public boolean isWhiteFilter() {
        return !m_bFilterIsBlack;
    }

    /**
     * Determine if the configuration allows the provided data associated with
     * this configuration. In short, this determines if the fields of this
     * configuration will produce a field filter match for the provided data.
     *
     * @param data - The data associated with the fields.
     *
     * @return True if the data is valid.
     */
    public boolean evaluate(LogDataStorage data) {
        // With no entries, a blacklist allows everything and a whitelist denies everything.
        if (!existsFilters()) {
            return isBlackFilter();
        }

        // For a blacklist the first denied field rejects the whole entry. For a whitelist the
        // first allowed field accepts the whole entry. Empty data is allowed.
        for (Map.Entry<?, ?> item : data.getValues().entrySet()) {

            boolean result = evaluateInternal((IField) item.getKey(), item.getValue());
            if (isWhiteFilter()) {
                if (ALLOW == result) {
                    return true;
                }
            } else if (DENY == result) {
                return false;
            }
        }

        return isBlackFilter() || data.getValues().isEmpty();
    }

    /**
     * Determine if the provided field with it's data value may be allowed in or
     * not. The evaluation process is based on the filter configuration by
     * determining if the provided information will produce a field filter match.
     * This is used to determine how this specific field should be treated
     * according to the configured filter, or to be more specific, based on
     * whether or not the field produces a filtered match.
     *
     *
     * @param field The field to evaluate.
     *
     * @param value The field's associated data value.
     *
     * @return True if the field and it's data are allowed, false otherwise.
     */
    public boolean evaluate(IField field, Object value) {
        if (!existsFilters()) {
            return isBlackFilter();
        }

        return evaluateInternal(field, value);
    }

    private boolean evaluateInternal(IField field, Object value) {
        // Black filter: a match denies the field, no match allows it.
        boolean consumeOnMatch = DENY;
        boolean defaultNoMatch = ALLOW;

        if (isWhiteFilter()) {
            // White filter: a match allows the field, no match denies it.
            consumeOnMatch = ALLOW;
            defaultNoMatch = DENY;
        }

        try {
            // Filters are looked up by the field's ID-format identifier, so the configured id must
            // use that format.
            Collection<? extends Object> fieldFilter
                    = getFilter().get(field.getIdentifier(FieldNameFormat.ID));

            if (fieldFilter != null) {
                Object castedValue;
                for (Object filter : fieldFilter) {
                    if (WILDCARD.equals(filter)) {
                        // Wildcard matches any value of the field.
                        return consumeOnMatch;
                    }

                    // Each configured value is cast to the field's type before comparing. A value
                    // that fails to cast to non-null is skipped, and a thrown error ends the
                    // lookup.
                    castedValue = field.getMetadata().castValue(filter);
                    if (castedValue != null && castedValue.equals(value)) {
                        return consumeOnMatch;
                    }
                }
            }
        } catch (Throwable t) {
            // Any evaluation failure is treated as no match.
        }

        return defaultNoMatch;
    }

    /**
     * Populates monitor data using this filter's configuration.
     *
     * @param data - The monitor data to populate.
     */
    public void populateMonitorData(Map<String, Object> data) {

        data.put(MD_KEY_FIELDFILTERS + "."
                + MD_KEY_FIELDFILTERS_TYPE, isBlackFilter()
                        ? MD_KEY_FIELDFILTERS_TYPE_VALUE_BLACK
                        : MD_KEY_FIELDFILTERS_TYPE_VALUE_WHITE);

        if (!existsFilters()) {
            // The empty count is the string "0", while a non-empty count is an Integer, so
            // consumers see different types for this key.
            data.put(MD_KEY_FIELDFILTERS + "."
                    + MD_KEY_FIELDFILTERS_COUNT, "0");
            return;
        }

        data.put(MD_KEY_FIELDFILTERS + "."
                + MD_KEY_FIELDFILTERS_COUNT, getValueCount());

        // The index follows HashMap iteration order, so entry numbering is not stable between
        // instances.
        int i = 0;
        for (Map.Entry<? extends String, ? extends Collection<? extends Object>> fieldFilters
                : getFilter().entrySet()) {
            for (Object value : fieldFilters.getValue()) {
                data.put(MD_KEY_FIELDFILTERS + "."
                        + i + "."
                        + MD_KEY_FIELDFILTERS_ID, "" + fieldFilters.getKey());

                data.put(MD_KEY_FIELDFILTERS + "."
                        + i + "."
                        + MD_KEY_FIELDFILTERS_VALUE, "" + value);

                i++;
            }
        }
    }

    /**
     * @return The hash code representing this entry.
     */
    @Override
    public int hashCode() {
        // Both flags are hashed even though one is always the negation of the other. The map part
        // is hashed without regard to order, to stay consistent with equals().
        return HashCodeUtil.hashIgnoreOrder(HashCodeUtil.hash(
                HashCodeUtil.hash(0, isBlackFilter()), isWhiteFilter()),
                getFilter());
    }

    /**
     * @return True if the obj has equality with this instance, false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FieldFilterConfiguration)) {
            return false;
        }

        FieldFilterConfiguration their = (FieldFilterConfiguration) other;

        return isBlackFilter() == their.isBlackFilter()
                && isWhiteFilter() == their.isWhiteFilter()
                && getFilter().equals(their.getFilter());// Uses collection compare
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, final int nLevel) {
        StringUtil.toStringSimpleClass(builder, this, nLevel);
        StringUtil.toString(builder,
                "Blacklist filter", isBlackFilter(), nLevel + 1);
        if (!getFilter().isEmpty()) {
            builder.append(StringUtil.getSpaces(nLevel + 1)).append("Filter entries:\n");
            for (Map.Entry<? extends String, ? extends Collection<? extends Object>> filterEntry
                    : getFilter().entrySet()) {
                for (Object value : filterEntry.getValue()) {
                    StringUtil.toString(builder, filterEntry.getKey(), value, nLevel + 2);
                }
            }
        }

        return builder;
    }

    /**
     * @return This instance to string.
     */
    @Override
    public final String toString() {
        return buildString(new StringBuilder(), 0).toString();
    }

    /**
     * Produces a document that describes specific configuration properties for
     * FieldFilters. This string has automatically populated fields.
     *
     * @return the help text for field filter configuration.
     */
    public static String getHelp() {
        final StringBuilder sb = new StringBuilder();
        sb.append("\n--FIELD FILTERS--\n");

        sb.append("  Field Filters include or exclude log entries by examining the run-time fields inside\n");
        sb.append("  a given log entry and determining if any log entry field matches a filter by id and value.\n");
        sb.append("  Each Field Filter entry includes a field Id and a target field value.\n");
        sb.append("  To configure Field Filters create one or more name-value pair(s) with the following format:\n");
        sb.append("  The \"name\" will be one of:\n");
        sb.append("     ").append(WHITELIST_PFX).append(PFX_SEPARATOR).append("[Field Id]\n");
        sb.append("     ").append(BLACKLIST_PFX).append(PFX_SEPARATOR).append("[Field Id]\n");
        sb.append("   The field id in the name allows for the existance of multiple Stack Filter definitions in\n");
        sb.append("   the same configuration map.\n");

        sb.append("  The \"value\" will have the following format:\n");
        sb.append("   A string representation of the value that will be used in comparison with run-time log entry\n");
        sb.append("   field values. White List Filters OR Black List Stack Filters may be configured, but not both\n");
        sb.append("   at the same time. A White List Field Filter limits logged log entries to only those containing\n");
        sb.append("   a field that matches a filter. A Black List Filter allows all logged log entries except those\n");
        sb.append("   containing a field that matches a filter.\n");

        return sb.toString();
    }
}
