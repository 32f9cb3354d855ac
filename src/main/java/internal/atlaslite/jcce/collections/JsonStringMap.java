package internal.atlaslite.jcce.collections;

import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;
import internal.atlaslite.jcce.json.NullJsonHandler;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** {@link java.util.Map} that holds {@link String} types, and can be converted to and from
 * JSON.
 */

public class JsonStringMap extends MapWrapper<String, String> implements HasToJson, HasFromJson{
    /** Constructor.
     */

    public JsonStringMap(){
        super(new HashMap<String, String>());
    }

    /** Constructor.
     *
     * @param initialCapacity Initial capacity
     * @param loadFactor Load factor
     */

    public JsonStringMap(int initialCapacity, float loadFactor){
        super(new HashMap<String, String>(initialCapacity, loadFactor));
    }

    /** Constructor.
     *
     * @param initialCapacity Initial capacity
     */

    public JsonStringMap(int initialCapacity){
        super(new HashMap<String, String>(initialCapacity));
    }

    /** Constructor.
     *
     * @param map Source parameters
     */

    public JsonStringMap(Map<? extends String, ? extends String> map){
        super(new HashMap<String, String>(map));
    }

    /** Constructor.
     *
     * @param comparator {@link Comparator}
     */

    public JsonStringMap(Comparator<? super String> comparator){
        super(new TreeMap<String, String>(comparator));
    }

    /** Constructor.
     *
     * @param comparator {@link Comparator}
     * @param map Source parameters
     */

    public JsonStringMap(Comparator<? super String> comparator, Map<? extends String, ? extends String> map){
        this(comparator);
        // Entries are put into the delegate directly so that the comparator orders them.
        getDelegate().putAll(map);
    }

    /** Return a new instance after parsing a JSON definition.
     *
     * @param json JSON definition
     * @return New instance
     * @throws JSONParseException Error in JSON definition
     */

    public static JsonStringMap fromJson(String json)
            throws JSONParseException
    {
        return fromJson(JSONParserFactory.newInstance().newParser(new StringReader(json)));
    }

    /** Return a new instance after parsing a JSON source.
     *
     * @param parser JSON source
     * @return New instance
     * @throws JSONParseException Error in JSON definition
     */

    public static JsonStringMap fromJson(JSONParser parser)
            throws JSONParseException
    {
        JsonStringMap rc = new JsonStringMap();
        parser.setHandler(rc.getHandler());
        parser.parse();
        return rc;
    }

    @Override
    public void toJson(JSONHandler target)
            throws IOException
    {
        // Writing one object per entry inside an array keeps the order of a TreeMap delegate,
        // whereas a single JSON object would not.
        target.startArray();

        for (Map.Entry<String, String> entry: entrySet()){
            target.startObject().
                name(entry.getKey()).stringValue(entry.getValue()).endObject();
        }

        target.endArray();
    }

    @Override
    public JSONHandler getHandler(){
        return new Handler();
    }

    private class Handler extends NullJsonHandler{
        /**
         * The expected form is an array of single-pair objects. Array events must be at depth 1
         * and object events at depth 2; anything else is rejected with an IOException.
         */
        protected void checkDepth(int required)
                throws IOException
        {
            if (getDepth() != required){
                throw new IOException("Invalid JSON for StringMap");
            }
        }

        @Override
        public JSONHandler startObject()
                throws IOException
        {
            super.startObject();
            checkDepth(2);
            return this;
        }

        @Override
        public JSONHandler startArray()
                throws IOException
        {
            super.startArray();
            checkDepth(1);
            return this;
        }

        @Override
        public JSONHandler name(String name)
                throws IOException
        {
            checkDepth(2);
            m_name = name;
            return this;
        }

        @Override
        public JSONHandler stringValue(String value)
                throws IOException
        {
            checkDepth(2);
            // A value must follow a name in the same object; a missing or undefined name rejects
            // the input.
            if (!StringUtil.isDefined(m_name)){
                throw new IOException("Invalid JSON for StringMap");
            }
            JsonStringMap.this.put(m_name, value);
            // The name is cleared so that a second value with no new name is rejected, not stored
            // under the old key.
            m_name = null;
            return this;
        }

        String m_name;
    }
}
