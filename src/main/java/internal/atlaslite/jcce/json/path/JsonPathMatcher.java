package internal.atlaslite.jcce.json.path;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *  A JSON Path Matcher maps JSON Path patterns to ordinal values chosen by the caller. A JSON consumer
 * uses it to find out which of its configured patterns a given JSON Path matches.
 */
public class JsonPathMatcher implements HasBuildString
{
    /**
     * Entries are sorted in one of two ways, most-to-least specific or the order in which the caller added them.
     */
    public enum METHOD
    {
        /** The entries are sorted in from most to least specific pattern matches. */
        MOST_TO_LEAST_SPECIFIC,
        /** The entries are kept in the order in which they are given. */
        MANUAL
    }


    /**
     * Kept in match order: the first entry whose pattern matches a path decides the ordinal, so
     * order matters when patterns overlap.
     */
    private List<JsonPathMatcherEntry> m_lEntries;
    private JsonPathConsumer m_consumer;

    /**
     * Create the JSON Path matcher with a consumer and a list of entries containing JSON paths and ordinal identifiers.
     *
     * @param sortingMethod The method by which the entries should be sorted.
     * @param consumer The consumer associated with the JSON Path Matcher instance.
     * @param entries A list of entries.
     * @throws IllegalArgumentException if the entries array is a null reference or contains duplicates.
     */
    public JsonPathMatcher(METHOD sortingMethod, JsonPathConsumer consumer, JsonPathMatcherEntry... entries) throws IllegalArgumentException
    {
        // A null varargs array is rejected here; a null element inside the array is not checked
        // and fails on getOrdinal below.
        if (null == entries)
            throw new IllegalArgumentException("Error: Cannot create a JsonPath Matcher with null entries.");

        m_lEntries = new ArrayList<JsonPathMatcherEntry>();
        m_consumer = consumer;

        Set<Integer> ordinals = new HashSet<>();

        // Validate that there are no duplicates by ordinal
        // and add the entries to the matcher.
        //
        for (JsonPathMatcherEntry entry : entries)
        {
            // A set of ordinals is collected so duplicates can be found by comparing its size to
            // the entry count after the loop.
            ordinals.add(entry.getOrdinal());
            m_lEntries.add(entry);
        }

        // If there are duplicates then the number of unique ordinals
        // will be less than the number of entries. In this case, a
        // client has not been careful and it is unsafe to be able to
        // create a matcher.
        //
        if (ordinals.size() != entries.length)
        {
            throw new IllegalArgumentException("Error: JsonPath Matcher entries include duplicate ordinal values.");
        }

        // Sort the entries to be from most specific to least specific.
        //
        if (sortingMethod == METHOD.MOST_TO_LEAST_SPECIFIC)
            Collections.sort(m_lEntries);
    }


    /**
     * Create the JSON Path matcher with a consumer and a list of entries containing JSON paths and ordinal identifiers.
     *
     * @param sortingMethod The method by which the entries should be sorted.
     * @param consumer The consumer associated with the JSON Path Matcher instance.
     * @param entries A list of entries.
     * @throws IllegalArgumentException if the entries list is a null reference, contains <b>null</b> entry references or contains duplicates.
     */
    public JsonPathMatcher(METHOD sortingMethod, JsonPathConsumer consumer, List<JsonPathMatcherEntry> entries) throws IllegalArgumentException
    {
        // Unlike the varargs form, this constructor also rejects null elements before reading any
        // ordinal.
        if (null == entries)
            throw new IllegalArgumentException("Error: Cannot create a JsonPath Matcher with null entries.");
        
        m_consumer = consumer;

        Set<Integer> ordinals = new HashSet<>();

        // Cannot allow for any duplicate ordinal values.
        //
        for (JsonPathMatcherEntry entry : entries)
        {
            if (null == entry)
                throw new IllegalArgumentException("Error: JsonPath Matcher entries cannot be nulls.");

            ordinals.add(entry.getOrdinal());
        }

        // Duplicate ordinals are detected by the same set-size comparison as in the varargs
        // constructor.
        if (ordinals.size() != entries.size())
        {
            throw new IllegalArgumentException("Error: JsonPath Matcher entries include duplicate ordinal values.");
        }

        // Save off a copy in the order the user specified the entries.
        //
        m_lEntries = new ArrayList<JsonPathMatcherEntry>();
        // The caller's list is copied, so later sorting or changes to the caller's list do not
        // affect each other.
        m_lEntries.addAll(entries);
        
       
        // Sort the entries to be from most specific to least specific.
        //
        if (sortingMethod == METHOD.MOST_TO_LEAST_SPECIFIC)
            Collections.sort(m_lEntries);
    }


    /**
     * Given a JSON Path, return the matched entry Ordinal.
     * @param path the JSON Path to match.
     * @return the ordinal reference from the matched entry.
     * @throws JsonPathNoSuchElementException Thrown if no match is found.
     */
    public int match(JsonPath path) throws JsonPathNoSuchElementException
    {
        // Entries are tried in stored order and the first match wins; with MOST_TO_LEAST_SPECIFIC
        // the deeper and less wildcarded patterns are tried first.
        for (JsonPathMatcherEntry entry : m_lEntries)
        {
            if (path.matches(entry.getPath()))
            {
                return entry.getOrdinal();
            }
        }

        // When nothing matches, the consumer and this matcher are carried in the exception so its
        // message can list the configured patterns.
        throw new JsonPathNoSuchElementException(m_consumer, path, this);
    }


    @Override
    public StringBuilder buildString(StringBuilder builder, int indent)
    {
        // A null builder is replaced, so callers may pass null and still use the returned builder.
        if (null == builder)
            builder = new StringBuilder();

        builder.append(StringUtil.getSpaces(indent)).append(this.getClass().getSimpleName());

        if (null == m_lEntries || m_lEntries.isEmpty())
        {
            builder.append(": Zero entries\n");
        }
        else
        {
            // The count line is indented by the same amount as the class name; each entry is
            // indented one level deeper.
            builder.append(StringUtil.getSpaces(indent)).append("Entry Count: ").append(m_lEntries.size()).append("\n");

            for (JsonPathMatcherEntry entry : m_lEntries)
                builder.append(entry.toString(indent + 1));
        }

        return builder;
    }


    public String toString(int indent)
    {
        return this.buildString(new StringBuilder(), indent).toString();
    }


    @Override
    public String toString()
    {
        return this.toString(0);
    }
}
