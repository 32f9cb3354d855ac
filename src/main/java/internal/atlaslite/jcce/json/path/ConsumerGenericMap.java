/*
 * Collects scalar members directly under a starting path, by default the root object, into a flat
 * map from member name to string value. A JsonPathMatcher holding one wildcard entry decides in
 * setValue() whether a path is such a member; paths it does not map to that entry are ignored.
 * fromJson() runs a parser over a string with this consumer behind a JsonPathHandler and returns
 * the filled map.
 */
package internal.atlaslite.jcce.json.path;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ConsumerGenericMap extends JsonPathConsumer
{
	private Map<String,String> m_map;
	
	/**
	 * Value the matcher returns for a path matching the wildcard entry; setValue() switches on it.
	 */
	private static final int CANDIDATE_PATH_GENERICMAP_MEMBER = 1;
	private JsonPathMatcher m_matcher;
	
	public ConsumerGenericMap()
	{
		this(null);
	}
	
	/** Use an existing map to read into */
	public ConsumerGenericMap(final Map<String,String> aMap)
	{
		this(aMap, JsonPath.buildRootObject()); // Don't support a custom starting point... yet
	}
	
	public ConsumerGenericMap(final Map<String,String> aMap, final JsonPath aStartsWith)
	{
		m_map = aMap;
		if(null == m_map)
		{
			m_map = new HashMap<String,String>();
		}
		m_matcher = new JsonPathMatcher(
				  JsonPathMatcher.METHOD.MOST_TO_LEAST_SPECIFIC
				, this
				// Match any direct member of the starting path
				, new JsonPathMatcherEntry(JsonPath.build(aStartsWith, JsonPathSegment.WILDCARD), CANDIDATE_PATH_GENERICMAP_MEMBER)
		);
	}

	public Map<String,String> getDocument()
	{
		markUsed();
		return m_map;
	}

	@Override
	public void setValue(final JsonPath aPath, final String aValue, VALUE_TYPE aType) throws IOException, JsonPathNoSuchElementException
	{
		switch(m_matcher.match(aPath))
		{
		case CANDIDATE_PATH_GENERICMAP_MEMBER:
			// Array elements have no member name to key on, so only named members are stored.
			if(!aPath.getTail().isArray()) {
				// We replace values on duplicate names, no exceptions thrown and no warnings.
				m_map.put(aPath.getTail().getName(),aValue);
			}
			break;
		default:
			// Ignoring unexpected depth
			break;
		}
	}
	
	public static Map<String,String> fromJson(final String aJson) throws JSONParseException
	{
        final String strJson = aJson;
        // Encoding to UTF-8 and decoding with the same charset hands the parser a Reader over the
        // unchanged text.
        final byte[] bytes = strJson.getBytes(StandardCharsets.UTF_8);
        final InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(bytes), StandardCharsets.UTF_8);
        final JSONParser p = JSONParserFactory.newInstance().newParser(reader);

        
        final ConsumerGenericMap cMap = new ConsumerGenericMap();
        p.setHandler(new JsonPathHandler(cMap));
        // Parsing drives setValue() through the handler, so the map is complete only after parse()
        // returns; parse failures reach the caller as JSONParseException.
        p.parse();
        
        return cMap.getDocument();
	}
}
