/*
 * Holds at most one consumer, set by resolveConsumer; getConsumer ignores both paths and returns
 * that consumer, or null before any resolve.
 */
package internal.atlaslite.jcce.json.path;

import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;

public class SingleConsumerDescriptor extends ConsumerDescriptor
{
    private JsonPathConsumer m_consumer;
    
    
    @Override
    public JsonPathConsumer getConsumer(JsonPath matchedJsonPath, JsonPath pathBuffer)
        throws IOException
    {
        return m_consumer;
    }


    @Override
    public JsonPathConsumer resolveConsumer(JsonPathConsumer resolvingConsumer, JsonPath matchedJsonPath, JsonPath pathBuffer)
        throws IOException
    {
        // Each call asks again and replaces the stored consumer. On a null answer the field is
        // left null before the throw, so later getConsumer calls return null.
        m_consumer = resolvingConsumer.resolveConsumer(matchedJsonPath, pathBuffer);
        
        if (null == m_consumer)
            throw new IOException("Matched JsonPath did not resolve to a Json Path Consumer. Matched: " + matchedJsonPath + ", current: " + pathBuffer);
        
        return m_consumer;
    }
    
    
    @Override
    public String toString(int iIndent)
    {
        StringBuilder builder = new StringBuilder();
        
        builder.append(super.toString(iIndent));
        
        if (null != m_consumer)
        {
            builder.append(StringUtil.getSpaces(iIndent)).append("Subordinate Consumer\n:");
            builder.append(m_consumer.toString(iIndent + 2));
        }
        
        return builder.toString();
    }
}
