package internal.atlaslite.jcce.json.path;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * Defines a Json Path matcher entry. An entry is JSON path and an Ordinal value. The ordinal
 * value can be anything the client wants. The ordinal provides a reference that the client can
 * use to map to some object. None of the path matcher internal policy uses the ordinal.
 */
public class JsonPathMatcherEntry implements Comparable<JsonPathMatcherEntry>, HasBuildString
{
    /**
     * May be null; compareTo sorts null paths before all others.
     */
    private JsonPath m_path;
    private int m_iOrdinal;


    /**
     * Create a new Json Path matcher entry.
     *
     * @param path the JSON path that the entry is matched against.
     * @param ordinal The ordinal value associated to the entry.
     */
    public JsonPathMatcherEntry(JsonPath path, int ordinal)
    {
        m_path = path;
        m_iOrdinal = ordinal;
    }


    /**
     * Return the Json Path associated with this instance.
     * @return The Json Path associated with this instance.
     */
    public JsonPath getPath()
    {
        return m_path;
    }


    /**
     * Return the Ordinal associated with this instance.
     * @return The Ordinal associated with this instance.
     */
    public int getOrdinal()
    {
        return m_iOrdinal;
    }


    /**
     * Compare this instance to another by path. The comparison evaluates to -1 when this object should sort
     * earlier in sequence than the specified object, +1 when it should sort later, and 0 otherwise.
     *
     * The comparison and sequencing rules are as follows:
     *  #1. A null path sorts before a non-null path.
     *  #2. Paths with more segments sort before paths with fewer segments.
     *  #3. When both paths have the same number of segments, at the first position where exactly one
     *      of the segments is the wildcard, the path without the wildcard sorts first.
     *
     * @param o the object to be compared.
     * @return -1, 0 or 1.
     */
    @Override
    public int compareTo(JsonPathMatcherEntry o)
    {
        // Ordering puts more specific patterns first, so a first-match scan over sorted entries
        // prefers the more specific pattern.
        JsonPath path = this.getPath();
        JsonPath otherPath = o.getPath();

        if (null == path && null == otherPath)
        {
            // If both are nulls then they are equal.
            //
            return 0;
        }

        if (null == path && null != otherPath)
        {
            // If this is null and the other is not then this is less than the other.
            //
            return -1;
        }

        if (null != path && null == otherPath)
        {
            // If this isn't null and the other is then this is greater than the other.
            //
            return 1;
        }

        // Both paths are valid, compare the size of each.
        // The larger is less than the smaller.
        //
        if (path.size() > otherPath.size())
        {
            // If this path has more elements then it it less than the other.
            return -1;
        }

        // Example: a 3-segment path sorts before a 2-segment path, whatever their contents.
        if (path.size() < otherPath.size())
        {
            // If this path has less elements then it it greater than the other.
            return 1;
        }

        // They have the same number of elements. Compare from first to last.
        //
        for (int n = 0; n < path.size(); n++)
        {
            JsonPathSegment segment = path.getNth(n);
            JsonPathSegment otherSegment = otherPath.getNth(n);

            // Segments are compared by reference, so two distinct but equal segments are skipped
            // over as ties unless exactly one of them is the WILDCARD constant.
            if (segment == otherSegment)
                continue;

            // If this path segment is a wildcard and the other is not then this is greater than the other.
            //
            if (segment == JsonPathSegment.WILDCARD && otherSegment != JsonPathSegment.WILDCARD)
                return 1;

            // If the other is a wildcard and this is not then this is less than the other.
            //
            if (segment != JsonPathSegment.WILDCARD && otherSegment == JsonPathSegment.WILDCARD)
                return -1;
        }

        // Paths of equal length with no differing wildcard position compare equal, so a stable
        // sort keeps their input order.
        return 0;
    }


    @Override
    public StringBuilder buildString(StringBuilder builder, int indent)
    {
        if (null == builder)
            builder = new StringBuilder();

        builder.append(StringUtil.getSpaces(indent)).append(this.getClass().getSimpleName());

        builder.append(": Ordinal: ").append(m_iOrdinal);
        builder.append(": Path: ").append(m_path);
        builder.append("\n");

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
