/*
 * Keeps one consumer per array index of a named path segment, so each element of that JSON array
 * gets its own consumer. getConsumer reads the index from the current path buffer and looks it up
 * in the cache, and resolveConsumer fills the cache on a miss by asking the resolving consumer.
 * Both throw IOException when the path yields no index for the configured segment name and
 * occurrence. toString shows the configuration and each cached consumer with its index.
 */
package internal.atlaslite.jcce.json.path;

import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MultipleConsumerDescriptor extends ConsumerDescriptor
{
    private String m_strJsonPathSegmentName;
    private int m_iNthJsonPathSegmentName;
    
    /**
     * Keyed by the value from getJsonSegmentArrayIndex and filled only by resolveConsumer, so
     * getConsumer returns null for an index not yet resolved.
     */
    private Map<Integer, JsonPathConsumer> m_mapConsumers = new HashMap<Integer, JsonPathConsumer>();
    
    
    public MultipleConsumerDescriptor(String strJsonPathSegmentName, int iNth)
    {
        m_strJsonPathSegmentName = strJsonPathSegmentName;
        m_iNthJsonPathSegmentName = iNth;
    }
   
    
    @Override
    public JsonPathConsumer getConsumer(JsonPath matchedJsonPath, JsonPath pathBuffer)
        throws IOException
    {
        return m_mapConsumers.get(this.getJsonSegmentArrayIndex(pathBuffer));
    }


    @Override
    public JsonPathConsumer resolveConsumer(JsonPathConsumer resolvingConsumer, JsonPath matchedJsonPath, JsonPath pathBuffer) throws IOException
    {
        // A cached consumer for this index is reused; otherwise the resolving consumer is asked
        // once and its answer is cached. A null answer throws, so null is never stored.
        JsonPathConsumer descendant = this.getConsumer(matchedJsonPath, pathBuffer);
        
        if (null != descendant)
            return descendant;
        
        descendant = resolvingConsumer.resolveConsumer(matchedJsonPath, pathBuffer);
        
        if (null != descendant)
            m_mapConsumers.put(this.getJsonSegmentArrayIndex(pathBuffer), descendant);
        else
            throw new IOException("Matched JsonPath did not resolve to a Json Path Consumer. Matched: " + matchedJsonPath + ", current: " + pathBuffer);

        return descendant;
    }
    
    
    private int getJsonSegmentArrayIndex(JsonPath path)
        throws IOException
    {
        // Asks the path for the index of the given occurrence of the named segment; the sentinel
        // INVALID_ARRAY_INDEX is turned into an IOException, so the map is never keyed by it.
        int iJsonSegmentArrayIndex = path.getArrayIndex(m_strJsonPathSegmentName, m_iNthJsonPathSegmentName);

        if (JsonPath.INVALID_ARRAY_INDEX == iJsonSegmentArrayIndex)
            throw new IOException("Error resolving Json Path index for segment name: " + m_strJsonPathSegmentName + ",  Path: " + path + ", Nth: " + m_iNthJsonPathSegmentName);

        return iJsonSegmentArrayIndex;
    }
    
    
    @Override
    public String toString(int iIndent)
    {
        StringBuilder builder = new StringBuilder();
        
        builder.append(super.toString(iIndent));
        
        builder.append(StringUtil.getSpaces(iIndent + 1)).append("Json Path Segment Name: ").append(m_strJsonPathSegmentName).append("\n");
        builder.append(StringUtil.getSpaces(iIndent + 1)).append("Nth Json Path Segment with Name: ").append(m_iNthJsonPathSegmentName).append("\n");
        
        if (!m_mapConsumers.isEmpty())
        {
            builder.append(StringUtil.getSpaces(iIndent)).append("Subordinate Consumers\n:");

            // HashMap key order is not defined, so entries may print in any order.
            for (Integer index : m_mapConsumers.keySet()) 
            {
                JsonPathConsumer consumer = m_mapConsumers.get(index);
                builder.append(StringUtil.getSpaces(iIndent + 1)).append("Index: ").append(index.intValue()).append("\n");
                builder.append(consumer.toString(iIndent + 2));             
            }
        }
        
        return builder.toString();
    }
}
