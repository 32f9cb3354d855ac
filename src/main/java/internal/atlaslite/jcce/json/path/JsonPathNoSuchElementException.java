package internal.atlaslite.jcce.json.path;

import internal.atlaslite.jcce.util.StringUtil;

/**
 * This exception is thrown when the target JSON Path finds no match.
 */
public class JsonPathNoSuchElementException extends Exception
{
    private static final long serialVersionUID = 1456635L;

    /**
     * Any of these may be null, depending on which constructor was used.
     */
    private JsonPathConsumer m_consumer;
    private JsonPath m_path;
    private JsonPathMatcher m_matcher;


    /**
     * Create a new exception
     * @param consumer the consumer to which the exception pertains.
     * @param path the JSON Path that did not resolve to a match.
     * @param matcher the JSON path matcher instance associated with the consumer.
     */
    public JsonPathNoSuchElementException(JsonPathConsumer consumer, JsonPath path, JsonPathMatcher matcher)
    {
        m_consumer = consumer;
        m_path = path;
        m_matcher = matcher;
    }


    /**
     * Create a new exception.
     * @param consumer the consumer to which the exception pertains.
     * @param path the JSON Path that did not resolve to a match.
     */
    public JsonPathNoSuchElementException(JsonPathConsumer consumer, JsonPath path)
    {
        this(consumer, path, (JsonPathMatcher)null);
    }


    /**
     * Create a new exception.
     * @param path the JSON Path that did not resolve to a match.
     */
    public JsonPathNoSuchElementException(JsonPath path)
    {
        this((JsonPathConsumer)null, path, (JsonPathMatcher)null);
    }


    private static final String UNKNOWN_CLASS = "[UNKNOWN CLASS]";


    @Override
    public String getMessage()
    {
        StringBuilder builder = new StringBuilder();

        builder.append("In ");

        // A null consumer is reported as UNKNOWN_CLASS rather than failing.
        String strConsumerClass = UNKNOWN_CLASS;

        if (null != m_consumer)
            strConsumerClass = m_consumer.getClass().getName();

        builder.append(strConsumerClass);

        builder.append(" a JsonPath did not resolve:\n");

        // m_path is dereferenced without a null check, so the path must be non-null when the
        // message is built.
        builder.append(StringUtil.getSpaces(1)).append("Target Path: ").append(m_path.toString()).append("\n");

        if (null != m_matcher)
        {
            builder.append(StringUtil.getSpaces(1)).append("Matcher Configuration (Target Paths):\n");
            // The matcher's entries are written two levels deep so they nest under the heading
            // above.
            builder.append(m_matcher.toString(2));
        }
        
        return builder.toString();
    }


    @Override
    public String getLocalizedMessage()
    {
        // Returns the same text as getMessage; no localization is applied.
        return this.getMessage();
    }
}
