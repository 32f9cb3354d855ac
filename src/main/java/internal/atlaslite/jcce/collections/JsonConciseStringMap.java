package internal.atlaslite.jcce.collections;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONHandlerWrapper;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;
import internal.atlaslite.jcce.util.AtomizedStrings;

import java.io.IOException;
import java.io.StringReader;
import java.util.Comparator;
import java.util.Map;

/** Variation of {@link JsonStringMap} that uses an {@link AtomizedStrings}
 * instance to attempt to reduce the size of the {@link String}(s) in the
 * {@link Map}.
 */

public class JsonConciseStringMap extends JsonStringMap{
    /** Constructor.
     *
     * @param atomizedStrings Supplied {@link AtomizedStrings}
     */

    public JsonConciseStringMap(AtomizedStrings atomizedStrings){
        m_atomizedStrings = atomizedStrings;
    }

    /** Constructor.
     *
     * @param comparator {@link Comparator}
     * @param map Source parameters
     * @param atomizedStrings Supplied {@link AtomizedStrings}
     */

    public JsonConciseStringMap(Comparator<? super String> comparator, Map<? extends String, ? extends String> map, AtomizedStrings atomizedStrings){
        super(comparator, map);
        m_atomizedStrings = atomizedStrings;
    }

    /** Constructor.
     *
     * @param comparator {@link Comparator}
     * @param atomizedStrings Supplied {@link AtomizedStrings}
     */

    public JsonConciseStringMap(Comparator<? super String> comparator, AtomizedStrings atomizedStrings){
        super(comparator);
        m_atomizedStrings = atomizedStrings;
    }

    /** Constructor.
     *
     * @param initialCapacity Initial capacity
     * @param loadFactor Load factor
     * @param atomizedStrings Supplied {@link AtomizedStrings}
     */

    public JsonConciseStringMap(int initialCapacity, float loadFactor, AtomizedStrings atomizedStrings){
        super(initialCapacity, loadFactor);
        m_atomizedStrings = atomizedStrings;
    }

    /** Constructor.
     *
     * @param initialCapacity Initial capacity
     * @param atomizedStrings Supplied {@link AtomizedStrings}
     */

    public JsonConciseStringMap(int initialCapacity, AtomizedStrings atomizedStrings){
        super(initialCapacity);
        m_atomizedStrings = atomizedStrings;
    }

    /** Constructor.
     *
     * @param map Source parameters
     * @param atomizedStrings Supplied {@link AtomizedStrings}
     */

    public JsonConciseStringMap(Map<? extends String, ? extends String> map, AtomizedStrings atomizedStrings){
        super(map);
        m_atomizedStrings = atomizedStrings;
    }

    /** Return the associated instance's {@link AtomizedStrings}.  The
     * {@link AtomizedStrings} defaults to the one supplied to the
     * constructor but can be overridden in derived classes.
     *
     * @return Associated instance's {@link AtomizedStrings}
     */

    protected AtomizedStrings getAtomizedStrings(){
        return m_atomizedStrings;
    }

    @Override
    public void toJson(JSONHandler target) throws IOException{
        // With atoms, keys and values are written in atomized form, so they must be read back
        // through getHandler(); without atoms, the plain JsonStringMap form is used.
        if (getAtomizedStrings() != null){
            target.startArray();

            for (Map.Entry<String, String> entry: entrySet()){
                target.startObject().
                    name(getAtomizedStrings().toAtom(entry.getKey())).
                    stringValue(getAtomizedStrings().toAtom(entry.getValue())).
                    endObject();
            }

            target.endArray();
        }
        else{
            super.toJson(target);
        }
    }

    @Override
    public JSONHandler getHandler(){
        // The wrapper turns atoms back into full strings before the base handler stores them,
        // which mirrors toJson.
        return new ConciseHandler(super.getHandler());
    }

    /** Return a new instance after parsing a JSON definition.
     *
     * @param json JSON definition
     * @param atomizedStrings Supplied {@link AtomizedStrings}
     * @return New instance
     * @throws JSONParseException Error in JSON definition
     */

    public static JsonConciseStringMap fromJson(String json, AtomizedStrings atomizedStrings)
            throws JSONParseException
    {
        return fromJson(JSONParserFactory.newInstance().newParser(new StringReader(json)), atomizedStrings);
    }

    /** Return a new instance after parsing a JSON source.
     *
     * @param parser JSON source
     * @param atomizedStrings Supplied {@link AtomizedStrings}
     * @return New instance
     * @throws JSONParseException Error in JSON definition
     */

    public static JsonConciseStringMap fromJson(JSONParser parser, AtomizedStrings atomizedStrings)
            throws JSONParseException
    {
        // The atoms passed in here must match those used when the JSON was written, or names and
        // values will come back in atomized form.
        JsonConciseStringMap rc = new JsonConciseStringMap(atomizedStrings);
        parser.setHandler(rc.getHandler());
        parser.parse();
        return rc;
    }

    /**
     * getAtomizedStrings() is checked on every call, so a subclass can override it and the read
     * side still matches toJson.
     */
    private class ConciseHandler extends JSONHandlerWrapper{

        @Override
        public JSONHandler name(String name)
                throws IOException
        {
            if (getAtomizedStrings() != null){
                return super.name(getAtomizedStrings().fromAtom(name));
            }
            else{
                return super.name(name);
            }
        }

        @Override
        public JSONHandler stringValue(String value)
                throws IOException
        {
            if (getAtomizedStrings() != null){
                return super.stringValue(getAtomizedStrings().fromAtom(value));
            }
            else{
                return super.stringValue(value);
            }
        }

        private ConciseHandler(JSONHandler handler){
            super(handler);
        }
    }

    private final AtomizedStrings m_atomizedStrings;
}
