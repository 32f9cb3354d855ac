/*
 * Holds one JSON document as a tree of plain Java objects (Map, List, String, Number, Boolean)
 * hung from a single root field, and converts it to and from JSON text. Parsing feeds UTF-8 bytes
 * to a JSONParser whose handler is a JsonPathHandler wrapping a ConsumerGeneric, which assembles
 * the tree. Writing walks the tree recursively and emits start, name, value and end events on a
 * JSONHandler, which a JSONSerializer turns into indented text; replicate chains the two. Lookups
 * follow nested map keys from the root, either as varargs tags or as a JsonPath of named object
 * segments. Equality and hashing are computed from a sorted list of flattened leaf strings, not
 * from the tree's shape.
 */
package internal.atlaslite.jcce.json.path;

import internal.atlaslite.jcce.exception.ReplicationException;
import internal.atlaslite.jcce.identifiers.ReadableUniqueIdHandle;
import internal.atlaslite.jcce.identifiers.ReadableUniqueIds;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.interfaces.base.HasReplicate;
import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.RandomUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.DoubleAccumulator;
import java.util.concurrent.atomic.DoubleAdder;
import java.util.concurrent.atomic.LongAccumulator;
import java.util.concurrent.atomic.LongAdder;

public class CFGGeneric implements HasBuildString, HasFromJson, HasToJson, HasReplicate<CFGGeneric>, HasLoggableName {
   /**
    * The whole document: a Map, List, String, Number, Boolean or null. The setter does not check
    * the type, so an unsupported object only shows up later, when toJson throws IOException or
    * buildString prints an "Unexpected object type" line.
    */
   private Object m_root;

   public CFGGeneric() {
   }

   /**
    * Stores the caller's object as the root without copying it, so later changes the caller makes
    * to that tree show through this instance.
    */
   public CFGGeneric(Object _root) {
      this();
      setRoot(_root);
   }

   /**
    * Shares the other instance's root reference, so both instances see one tree; replicate gives
    * an independent copy. A null argument leaves the root null.
    */
   public CFGGeneric(CFGGeneric _other) {
      this();
      if (null != _other) {
         setRoot(_other.getRoot());
      }
   }

   /**
    * Deep copy by writing to JSON and parsing it back. The copy therefore holds only what the
    * parser produces, not the original classes: a Short becomes whatever number type the consumer
    * builds, and null map values and null list elements are dropped.
    */
   public CFGGeneric replicate() throws ReplicationException {
      // The serializer writes into this StringWriter, whose text is then parsed back. When the
      // root is null nothing is written, and the result depends on how fromJson treats that empty
      // text.
      try (StringWriter sw = new StringWriter()) {
         JSONSerializer json_serializer = new JSONSerializer(sw);
         json_serializer.setIndent(true);
         this.toJson(json_serializer);
         return CFGGeneric.fromJson(json_serializer.getWriter().toString());
      }
      catch (JSONParseException | IOException e) {
         // The failure is logged only when trace logging is enabled, although it is logged at
         // severe level; the cause is wrapped and thrown in every case.
         if ((null != JsonPathHandler.getLogger()) && (JsonPathHandler.getLogger().isLoggableTrace())) {
            JsonPathHandler.getLogger().logSevere("Generic JSON: replicate(): Exception replicating " + this.getClass().getSimpleName(), e);
         }
         throw new ReplicationException(this, e);
      }
   }
   
   public Object getRoot() {
      return m_root;
   }
   /**
    * Accepts null and any type; the trace message records only the class name of the new root.
    */
   public void setRoot(Object _val) {
      if ((null != JsonPathHandler.getLogger()) && (JsonPathHandler.getLogger().isLoggableTrace())) {
         JsonPathHandler.getLogger().logTrace("Generic JSON: endObject(): setRoot:Set root to " + ((null == _val) ? " null" : _val.getClass().getName()));
      }
      m_root = _val;
   }
   public boolean isRootMap() {
      return (this.getRoot() instanceof Map);
   }
   public boolean isRootList() {
      return (this.getRoot() instanceof List);
   }
   /**
    * Looks only at the top-level map. Null results cover three cases: the root is not a Map, the
    * tag is absent, or the tag maps to null.
    */
   public Object getRootMapValue(String _tag) {
      Object o = null;
      Object root = this.getRoot();
      if (root instanceof Map) {
         o = ((Map)root).get(_tag);
      }
      return o;
   }
   /**
    * Builds a new list on every call in the map's own key order; non-String keys are skipped and a
    * non-Map root gives an empty list.
    */
   public List<String> getRootMapTags() {
      List<String> l = new ArrayList<>();
      Object root = this.getRoot();
      if (root instanceof Map) {
         for (Object o: ((Map<?,?>)root).keySet()) {
            if (o instanceof String) {
               l.add((String)o);
            }
         }
      }
      return l;
   }
   /**
    * Unlike fromJson, which makes a fresh ConsumerGeneric and takes the document it built, this
    * consumer is constructed with this instance.
    */
   public JSONHandler getHandler() {
      ConsumerGeneric consumer = new ConsumerGeneric(this);
      return new JsonPathHandler(consumer);
   }

   /**
    * Text that StringUtil.isDefined rejects yields null instead of an exception. Other text is
    * encoded as UTF-8, and the byte overload decodes it as UTF-8, so characters survive the trip.
    */
   public static CFGGeneric fromJson(String _json) throws JSONParseException {
      if (!StringUtil.isDefined(_json)) {
         return null;
      }
      byte[] b = _json.getBytes(StandardCharsets.UTF_8);
      return fromJson(b);
   }
      
   public static CFGGeneric fromJson(byte[] _json) throws JSONParseException {

      if (null == _json) {
         return null;
      }
      // The bytes are always decoded as UTF-8, whatever encoding the content might declare.
      InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(_json), StandardCharsets.UTF_8);

      // setHandler must come before parse: the parser reports each token to the JsonPathHandler,
      // which forwards it to the consumer that builds the tree.
      JSONParser parser = JSONParserFactory.newInstance().newParser(isr);

      ConsumerGeneric consumer = new ConsumerGeneric();
      JSONHandler handler = new JsonPathHandler(consumer);
      parser.setHandler(handler);

      parser.parse();
      // The document is read only after parse returns; syntax errors leave this method as
      // JSONParseException instead of returning a partial tree.
      return consumer.getDocument();
   }
   
   /**
    * Produces indented text. The writer is closed only after its text is read, and is left
    * unclosed if serialization throws.
    */
   public String toJson() throws IOException {
      String json;

      StringWriter sw = new StringWriter();
      JSONSerializer json_serializer = new JSONSerializer(sw);
      json_serializer.setIndent(true);
      this.toJson(json_serializer);

      json = json_serializer.getWriter().toString();
      json_serializer.getWriter().close();
      return json;
   }

   /**
    * A null root emits no events at all, so the output is empty rather than the JSON literal null.
    */
   public void toJson(JSONHandler _handler) throws IOException {

      if (null != getRoot()) {
         this.toJson(_handler, getRoot());
      }
   }
   /**
    * Dispatches on the runtime type and recurses into maps and lists. Callers must never pass
    * null: it matches no branch and reaches the final getClass call. Every caller guards against
    * this by checking the root, map values and list elements.
    */
   private void toJson(JSONHandler _handler, Object _object) throws IOException {

      if (_object instanceof String) {
         _handler.stringValue((String) _object);
      }
      else
      if (_object instanceof Number) {
         this.toJsonNumber(_handler, (Number) _object);
      }
      else
      if (_object instanceof Boolean) {
         _handler.booleanValue((Boolean) _object);
      }
      else
      if (_object instanceof Map) {
         _handler.startObject();
         Map<?,?> map = (Map<?,?>) _object;

         // Map values that are null are skipped, so their keys do not appear in the output. The
         // first non-String key aborts the whole write with IOException, even after earlier
         // entries have been emitted.
         for (Object obj_key : map.keySet()) {
            if (obj_key instanceof String) {
               String key = (String) obj_key;
               Object value = map.get(key);

               if (null != value) {
                  if (value instanceof String) {
                     // Strings and booleans go through JSONUtils with their key. Numbers need an
                     // explicit name event because their formatting is chosen in toJsonNumber, and
                     // containers recurse after their name.
                     JSONUtils.value(_handler, key, (String) value);
                  }
                  else 
                  if (value instanceof Number) {
                     _handler.name(key);
                     this.toJsonNumber(_handler, (Number) value);
                  }
                  else
                  if (value instanceof Boolean) {
                     JSONUtils.value(_handler, key, ((Boolean) value).booleanValue());
                  }
                  else {
                     _handler.name(key);
                     this.toJson(_handler, value);
                  }
               }
            }
            else {
               throw new IOException("Unexpected key value type in map: " + obj_key.getClass().getName());
            }
         }
         _handler.endObject();
      }
      else
      if (_object instanceof List) {
         List<?> list = (List<?>) _object;

         _handler.startArray();

         for (Object obj_key : list) {
            if (obj_key instanceof String) {
               _handler.stringValue((String) obj_key);
            }
            else 
            if (obj_key instanceof Number) {
               this.toJsonNumber(_handler, (Number) obj_key);
            }
            else
            if (obj_key instanceof Boolean) {
               _handler.booleanValue((Boolean) obj_key);
            }
            else
            if (null != obj_key) {
               // A null list element is skipped, as a null map value is, so it is dropped from
               // the output.
               this.toJson(_handler, obj_key);
            }
         }
         _handler.endArray();
      }
      else {
         // Any other type, for example a Character or a domain object, aborts serialization with
         // IOException.
         throw new IOException("Unexpected object type in map: " + _object.getClass().getName());
      }
   }
   /**
    * Only the listed Number subtypes are written; any other Number (AtomicInteger aside, e.g. a
    * custom subclass) emits nothing, leaving a dangling name inside an object.
    */
   private void toJsonNumber(JSONHandler _handler, Number _num) throws IOException {
      if ((_num instanceof AtomicInteger) ||
          (_num instanceof BigInteger)    ||
          (_num instanceof Byte)          ||
          (_num instanceof Integer)         ) {
         // Byte and AtomicInteger fit in an int exactly; BigInteger is written whole through
         // toString.
         _handler.numberValue(_num instanceof BigInteger ? _num.toString() : "" + _num.intValue());
      }
      else
      if ((_num instanceof AtomicLong)     ||
          (_num instanceof LongAccumulator)||
          (_num instanceof Long)           ||
          (_num instanceof LongAdder)        ) {
         // The long family is written through longValue, so the full 64-bit range survives;
         // Long.MIN_VALUE becomes "-9223372036854775808".
         _handler.numberValue("" + _num.longValue());
      }
      else
      if ((_num instanceof Double)            ||
          (_num instanceof DoubleAccumulator) ||
          (_num instanceof DoubleAdder)         ) {
         // String concatenation uses Double.toString, so large or small magnitudes use exponent
         // form: Double.MAX_VALUE becomes "1.7976931348623157E308" and 1e-5 becomes "1.0E-5".
         _handler.numberValue("" + _num.doubleValue());
      }
      else
      if (_num instanceof Float) {
         // Formatted with Float.toString, so 0.1f is written as "0.1", not as the longer double
         // expansion of the same float.
         _handler.numberValue("" + _num.floatValue());
      }
      else
      if (_num instanceof Short) {
         // Short values are written as their decimal form, for example Short.MIN_VALUE as
         // "-32768".
         _handler.numberValue("" + _num.shortValue());
      }
      else
      if (_num instanceof BigDecimal) {
         // toPlainString avoids exponent notation: new BigDecimal("1E+3") is written as "1000".
         _handler.numberValue(((BigDecimal) _num).toPlainString());
      }
   }
   
   /**
    * Returns the builder so calls can be chained; a null builder is replaced with a new one. The
    * root dump starts two levels below the given indent, under the class name and a "Root Object:"
    * header.
    */
   public StringBuilder buildString(StringBuilder _sb, int _indent) {

      if (null == _sb) {
         _sb = new StringBuilder();
      }
      _sb.append(StringUtil.getSpaces(_indent)).append(this.getClass().getSimpleName()).append("\n");

      _sb.append(StringUtil.getSpaces(_indent + 1)).append("Root Object:\n");
      this.buildString(_sb, _indent + 2, this.getRoot());

      return _sb;
   }
   /**
    * Null nodes print nothing. A scalar reached directly prints only its value, while map values
    * and list elements also print their class. Unlike toJson, a non-String key or an unknown type
    * adds a text line instead of throwing, so toString works on any tree.
    */
   private void buildString(StringBuilder _sb, int _indent, Object _obj) {
      if (null != _obj) {
         if ((_obj instanceof String)  ||
             (_obj instanceof Number)  ||
             (_obj instanceof Boolean)   ) {
            _sb.append(StringUtil.getSpaces(_indent)).append(_obj).append("\n");
         }
         else
         if (_obj instanceof Map) {
            _sb.append(StringUtil.getSpaces(_indent)).append(_obj.getClass().getName()).append("\n");
            Map<?,?> map = (Map<?,?>) _obj;
            for (Object obj_key : map.keySet()) {
               if (obj_key instanceof String) {
                  String key = (String) obj_key;
                  _sb.append(StringUtil.getSpaces(_indent + 1)).append("Key: ").append(key).append("\n");

                  Object value = map.get(key);
                  if (null != value) {
                     if ((value instanceof String)  ||
                         (value instanceof Number)  ||
                         (value instanceof Boolean)   ) {
                        _sb.append(StringUtil.getSpaces(_indent + 2)).append("Value Class: ").append(value.getClass().getName()).append("\n");
                        _sb.append(StringUtil.getSpaces(_indent + 2)).append("Value: ").append(value).append("\n");
                     }
                     else {
                        this.buildString(_sb, _indent + 2, value);
                     }
                  }
               }
               else {
                  _sb.append(StringUtil.getSpaces(_indent + 1)).append("Unexpected key value type in map: ").append(obj_key.getClass().getName()).append("\n");
               }
            }
         }
         else
         if (_obj instanceof List) {
            List<?> list = (List<?>) _obj;

            _sb.append(StringUtil.getSpaces(_indent)).append(_obj.getClass().getName()).append("\n");
            for (Object obj_key : list) {
               if ((obj_key instanceof String)  ||
                   (obj_key instanceof Number)  ||
                   (obj_key instanceof Boolean)   ) {
                  _sb.append(StringUtil.getSpaces(_indent + 1)).append("Value Class: ").append(obj_key.getClass().getName()).append("\n");
                  _sb.append(StringUtil.getSpaces(_indent + 1)).append("Value: ").append(obj_key).append("\n");
               }
               else {
                  this.buildString(_sb, _indent + 1, obj_key);
               }
            }
         }
         else {
            // Unknown types are reported one level deeper than the current indent.
            _sb.append(StringUtil.getSpaces(_indent + 1)).append("Unexpected object type: ").append(_obj.getClass().getName()).append("\n");
         }
      }
   }
   /**
    * Flattens the tree into strings prefixed with the container kind, a counter and an optional
    * tag. Root map {"a":"x","b":5} with tag "root" and count 1 gives "Map1:root:", "Map1:root:a",
    * "Map1:root:x", "Map1:root:b" and "Map1:root:5". Keys and values become separate entries, and
    * non-String keys are skipped.
    */
   private void toLeafStrings(List<String> _list, String _tag, int _cnt, Object _obj) {
      if (null != _obj) {
         if ((_obj instanceof String)  ||
             (_obj instanceof Number)  ||
             (_obj instanceof Boolean)   ) {
            // Scalars added here carry no prefix; besides a scalar root, this covers Boolean map
            // values and Boolean list elements, which reach this point through recursion.
            _list.add("" + _obj);
         }
         else
         if (_obj instanceof Map) {
            String sprefix = "Map" + _cnt + ":";
            if (StringUtil.isDefined(_tag)) {
               sprefix += _tag + ":";
            }

            _list.add(sprefix);
            Map<?,?> map = (Map<?,?>) _obj;
            for (Object obj_key : map.keySet()) {
               if (obj_key instanceof String) {
                  String key = (String) obj_key;
                  _list.add(sprefix + key);

                  Object value = map.get(key);
                  if (null != value) {
                     if (value instanceof String) {
                        _list.add(sprefix + value);
                     }
                     else
                     if (value instanceof Number) {
                        String cc = ((Number)value).toString();
                        _list.add(sprefix + cc);
                     }
                     else {
                        // Post-increment passes the current count to the child and then raises the
                        // local one. Under Map1, the first nested container gets count 1 and the
                        // next gets 2, giving prefixes such as "Map1:x:" then "Map2:y:".
                        this.toLeafStrings(_list, key, _cnt++, value);
                     }
                  }
               }
            }
         }
         else
         if (_obj instanceof List) {
            List<?> list = (List<?>) _obj;
            String sprefix = "List" + _cnt + ":";
            if (StringUtil.isDefined(_tag)) {
               sprefix += _tag + ":";
            }
            _list.add(sprefix);

            for (Object obj_key : list) {
               if (obj_key instanceof String) {
                  _list.add(sprefix + obj_key);
               }
               else
               if (obj_key instanceof Number) {
                  String cc = ((Number)obj_key).toString();
                  _list.add(sprefix + cc);
               }
               else {
                  // Containers inside a list get no tag, so their prefix is only the kind and
                  // count, e.g. "Map2:". Null elements recurse and add nothing.
                  this.toLeafStrings(_list, null, _cnt++, obj_key);
               }
            }
         }
      }
   }
   /**
    * Renders the buildString dump with the given starting indent.
    */
   public String toString(int _indent) {
      return this.buildString(new StringBuilder(), _indent).toString();
   }

   public String toString() {
      return this.toString(0);
   }

   /**
    * Uses the same flattened, sorted leaf list as equals. Sorting removes any dependence on map
    * iteration order before HashCodeUtil.hash combines the list with 37.
    */
   public int hashCode() {

      List<String> list = new ArrayList<>();
      this.toLeafStrings(list, "root", 1, this.getRoot());
      Collections.sort(list);

      return HashCodeUtil.hash(37, list);
   }
   /**
    * Compares the two sorted leaf lists, so numbers match by their string form: Integer 5 and Long
    * 5 are equal, but 5 and 5.0 are not. Because keys and values are separate entries, pairing is
    * not compared: {"a":"x","b":"y"} and {"a":"y","b":"x"} flatten to the same list. Two null
    * roots are equal.
    */
   public boolean equals(Object _obj) {

      if (_obj instanceof CFGGeneric) {
         CFGGeneric gc1 = (CFGGeneric) _obj;

         List<String> list_1 = new ArrayList<>();
         this.toLeafStrings(list_1, "root", 1, this.getRoot());
         Collections.sort(list_1);

         List<String> list_2 = new ArrayList<>();
         this.toLeafStrings(list_2, "root", 1, gc1.getRoot());
         Collections.sort(list_2);

         return CollectionUtil.equalsIgnoreOrder(list_1, list_2);
      }
      return false;
   }

   /**
    * Names only the root's class, never its contents, for use in log lines.
    */
   public String getLoggableName() {
      StringBuilder sb = new StringBuilder();
      sb.append(this.getClass().getSimpleName());

      Object obj = getRoot();
      if (null == obj) {
         sb.append(": null root.");
      }
      else {
         sb.append(": root of type ").append(obj.getClass().getSimpleName());
      }
      return sb.toString();
   }

   /**
    * The head segment must be ROOT_OBJECT, middle segments named OBJECTs, and the tail a named
    * OBJECT or ARRAY. A malformed path or a non-Map root throws IllegalArgumentException, while a
    * missing key or type mismatch returns null. A null or empty path returns null before the root
    * is checked, so even a List root does not throw.
    */
   public Object getObject(JsonPath _jpath) throws IllegalArgumentException {
      // Collects a trace of every step; the finally block logs it on every exit, whether a return
      // or a throw, when trace logging is enabled.
      StringBuilder debug = new StringBuilder();  // Logged in the finally below
      Object result = null;

      try {
         if ((null == _jpath) ||
             (0 == _jpath.size())) {
            debug.append("R (null): No json path");
            return null;
         }

         debug.append("Path: ").append(_jpath).append("\n");
         if (!this.isRootMap()) {
            throw new IllegalArgumentException("Target instance must have a root instance of type Map");
         }

         if (JsonPathSegment.TYPE.ROOT_OBJECT != _jpath.getHead().getType()) {
            throw new IllegalArgumentException("Head json path segment must be of type: " + JsonPathSegment.TYPE.ROOT_OBJECT.name());
         }

         if (1 < _jpath.size()) {
            // Must all be type object and valid names
            for (int i = 1; i < _jpath.size() - 1; i++) {
               JsonPathSegment jp_segment = _jpath.getNth(i);

               if (JsonPathSegment.TYPE.OBJECT != jp_segment.getType()) {
                  throw new IllegalArgumentException("Non-terminating json path segment is of type: " + jp_segment.getType().name() + ". Must be " + JsonPathSegment.TYPE.OBJECT.name());
               }
               if (!StringUtil.isDefined(jp_segment.getName())) {
                  throw new IllegalArgumentException("Non-terminating json path segment does not have a name");
               }
            }

            if ((JsonPathSegment.TYPE.OBJECT == _jpath.getTail().getType()) ||
                (JsonPathSegment.TYPE.ARRAY == _jpath.getTail().getType())    ) {
               if (!StringUtil.isDefined(_jpath.getTail().getName())) {
                  throw new IllegalArgumentException("Terminating json path segment does not have a name");
               }
            }
            else {
               throw new IllegalArgumentException("Terminating json path segment must be of type: " + JsonPathSegment.TYPE.OBJECT.name() + " or " + JsonPathSegment.TYPE.ARRAY.name());
            }
         }

         Object obj = this.getRoot();

         // Reached only with size 1, since size 0 returned earlier, so a head-only path returns
         // the whole root map.
         if (1 >= _jpath.size()) {
            debug.append("R (root): ").append(toStringObject(this.getRoot())).append("\n");
            return this.getRoot();
         }

         // Walks the middle names through nested maps. For path root.a.b.c against
         // {"a":{"b":{"c":[1]}}}, step 1 takes root.get("a"), step 2 takes .get("b"), and the
         // ARRAY tail "c" then returns [1].
         for (int i = 1; i < _jpath.size() - 1; i++) {
            debug.append("S: ").append(_jpath.getNth(i)).append(", O: ").append(toStringObject(obj)).append("\n");

            if (!(obj instanceof Map)) {
               debug.append("R (null): Intermediate segment: ").append(_jpath.getNth(i).getName()).append(" did not resolve to a Map!\n");
               return null;
            }

            obj = ((Map<?,?>)obj).get(_jpath.getNth(i).getName());
            if (null == obj) {
               debug.append("R (null): Name: ").append(_jpath.getNth(i).getName()).append(" not found!\n");
               return null;
            }
         }

         // An OBJECT tail accepts a Map or any scalar, while an ARRAY tail accepts only a List. An
         // absent key gives a null tail, which falls through to the mismatch result.
         if (obj instanceof Map) {   // next to last object must be map so we can lookup last name in path
            Object tail = ((Map<?,?>)obj).get(_jpath.getTail().getName());
            if (JsonPathSegment.TYPE.OBJECT == _jpath.getTail().getType()) {
               if ((tail instanceof Map)      ||
                   (tail instanceof Number)   ||
                   (tail instanceof Boolean)  ||
                   (tail instanceof String)   ||
                   (tail instanceof Byte)       ) {

                  debug.append("R: ").append(toStringObject(tail)).append("\n");
                  return tail;
               }
            }
            else
            if (JsonPathSegment.TYPE.ARRAY == _jpath.getTail().getType()) {
               if (tail instanceof List) {

                  debug.append("R: ").append(toStringObject(tail)).append("\n");
                  return tail;
               }
            }

            debug.append("R (null): Terminating json segment type mismatch. Expected: ").append(_jpath.getTail().getType().name()).append(", Got: ").append(toStringObject(tail)).append("\n");
            return null;
         }
         else {
            // Reached when the last middle segment resolved to a non-Map value; no trace text is
            // added for this case.
            return null;
         }
      }
      catch (IllegalArgumentException iae) {
         debug.append("R (exception): ").append(iae.getMessage()).append("\n");
         throw iae;
      }
      finally {
         if ((null != JsonPathHandler.getLogger()) && (JsonPathHandler.getLogger().isLoggableTrace())) {
            JsonPathHandler.getLogger().logDebug(debug.toString());
         }
      }
   }
   /**
    * Gives compact trace descriptions. A map's keys are joined and cut to 20 characters and a list
    * shows its size and element classes cut to 25. Scalars show class and value, null shows
    * "(null)", and anything else shows "(-1)".
    */
   private String toStringObject(Object obj) {

      if (obj instanceof Map) {
         @SuppressWarnings("unchecked")
         Map<String,Object> m = (Map<String,Object>)obj;
         Collection<String> c = m.keySet();
         String s = (StringUtil.toSingleString(c));
         return "(Map: " + StringUtil.toStringEllipsis(s, 20) + ")";
      }
      else
      if (obj instanceof List) {
         List<Object> l = new ArrayList<>();
         for (Object o: (List<?>) obj) {
            // A null list element is shown as "null".
            Object oo = (null == o) ? "null" : o.getClass().getSimpleName();
            l.add(oo);
         }

         String c = StringUtil.toStringEllipsis(l, 25);
         return "(List: " + ((List<?>) obj).size() + ": " + c + ")";
      }
      else
      if ((obj instanceof String)  ||
          (obj instanceof Number)  ||
          (obj instanceof Boolean)   ) {
         return "(" + obj.getClass().getSimpleName() + ": " + obj.toString() + ")";
      }
      else {
         if (null == obj) {
            return "(null)";
         }
         else {
            return "(-1)";
         }
      }
   }
   /**
    * The tags name nested maps from the root, and the key is read from the last one. For example,
    * getString("name", "a", "b") reads root["a"]["b"]["name"], and no tags read from the root
    * itself. A value of another type returns null.
    */
   public String getString(String _key, String... _tags) {
      Map<String,Object> m = this.followMapTags(_tags);
      if (null != m) {
         Object obj = m.get(_key);
         if (obj instanceof String) {
            return (String) obj;
         }
      }
      return null;
   }
   public Number getNumber(String _key, String... _tags) {
      Map<String,Object> m = this.followMapTags(_tags);
      if (null != m) {
         Object obj = m.get(_key);
         if (obj instanceof Number) {
            return (Number) obj;
         }
      }
      return null;
   }
   /**
    * Double, Float and Long return null even when the value fits, so Long 5 gives null. Other
    * Number types are narrowed by intValue: a BigDecimal of 2.7 gives 2, and a BigInteger past the
    * int range keeps only its low 32 bits.
    */
   public Integer getInteger(String _key, String... _tags) {
      Number n = this.getNumber(_key, _tags);
      if (null != n) {
         if ((n instanceof Double)  ||
             (n instanceof Float)   ||
             (n instanceof Long)    ) {
            // TODO: We give up here, but perhaps a warning or exception better
            return null;
         }
         else
         if (n instanceof Integer) {
            return (Integer) n;
         }
         else {
            return n.intValue();
         }
      }
      else {
         return null;
      }
   }
   /**
    * Only Double and Float are refused. Integer and Short widen exactly, and BigDecimal is
    * truncated by longValue.
    */
   public Long getLong(String _key, String... _tags) {
      Number n = this.getNumber(_key, _tags);
      if (null != n) {
         if ((n instanceof Double) ||
             (n instanceof Float)    ) {
            // TODO: We give up here, but perhaps a warning or exception better
            return null;
         }
         else
         if (n instanceof Long) {
            return (Long) n;
         }
         else {
            return n.longValue();
         }
      }
      else {
         return null;
      }
   }
   /**
    * Only Double is refused. Other types convert through floatValue and may round, so
    * Long.MAX_VALUE becomes about 9.223372E18.
    */
   public Float getFloat(String _key, String... _tags) {
      Number n = this.getNumber(_key, _tags);
      if (null != n) {
         if (n instanceof Double) {
            // TODO: We give up here, but perhaps a warning or exception better
            return null;
         }
         else
         if (n instanceof Float) {
            return (Float) n;
         }
         else {
            return Float.valueOf(n.floatValue());
         }
      }
      else {
         return null;
      }
   }
   /**
    * Accepts every Number type and converts it through doubleValue.
    */
   public Double getDouble(String _key, String... _tags) {
      Number n = this.getNumber(_key, _tags);
      if (null != n) {
         if (n instanceof Double) {
            return (Double) n;
         }
         else {
            return Double.valueOf(n.doubleValue());
         }
      }
      else {
         return null;
      }
   }
   /**
    * Returns the stored list itself, not a copy, so changes made to it change the document.
    */
   @SuppressWarnings("unchecked")
   public List<? extends Object> getList(String _key, String... _tags) {
      Map<String,Object> m = this.followMapTags(_tags);
      if (null != m) {
         Object obj = m.get(_key);
         if (obj instanceof List) {
            return (List<Object>) obj;
         }
      }
      return null;
   }
   /**
    * A single non-String element, including a null one, makes the whole result null. An empty list
    * passes and is returned as the same list.
    */
   public List<String> getStringList(String _key, String... _tags) {
      List<? extends Object> l = this.getList(_key, _tags);
      if (null != l) {
         for (Object o: l) {
            if (!(o instanceof String)) {
               return null;
            }
         }
         return (List<String>)l;
      }
      return null;
   }
   public List<Number> getNumberList(String _key, String... _tags) {
      List<? extends Object> l = this.getList(_key, _tags);
      if (null != l) {
         for (Object o: l) {
            if (!(o instanceof Number)) {
               return null;
            }
         }
         return (List<Number>)l;
      }
      return null;
   }
   /**
    * Builds a new list and returns null if any element is a Double, Long or Float, matching
    * getInteger. Other numbers are narrowed by intValue.
    */
   public List<Integer> getIntegerList(String _key, String... _tags) {
      List<Number> l1 = this.getNumberList(_key, _tags);
      if (null != l1) {
         List<Integer> l2 = new ArrayList<>();
         for (Number o: l1) {
            if ((o instanceof Double) ||
                (o instanceof Long)   ||
                (o instanceof Float)    ) {
               return null;
            }
            else
            if (o instanceof Integer) {
               l2.add((Integer)o);
            }
            else {
               l2.add(o.intValue());
            }
         }
         return l2;
      }
      return null;
   }
   /**
    * A key mapped to null counts as absent, the same as a missing key; a broken tag path also
    * gives false.
    */
   public boolean exists(String _key, String... _tags) {
      Map<String,Object> m = this.followMapTags(_tags);
      if (null != m) {
         return (null != m.get(_key));
      }
      return false;
   }
   /**
    * Reports the runtime class of the stored value, or null when it or the tag path is missing.
    */
   public Class getType(String _key, String... _tags) {
      Map<String,Object> m = this.followMapTags(_tags);
      if (null != m) {
         Object value = m.get(_key);
         if (null != value) {
            return value.getClass();
         }
      }
      return null;
   }
   
   /**
    * Each tag must lead to another Map, and a missing tag or non-Map value at any step returns
    * null. A non-Map root always gives null, while an empty tag list returns the root map.
    */
   @SuppressWarnings("unchecked")
   private Map<String,Object> followMapTags(String... _tags) {
      if (this.isRootMap()) {
         Map<String,Object> r = (Map<String,Object>) this.getRoot();
         for (String tag: _tags) {
            Object tmp = r.get(tag);
            if (tmp instanceof Map<?,?>) {
               r = (Map<String,Object>) tmp;
            }
            else {
               return null;
            }
         }
         return r;
      }
      else {
         return null;
      }
   }
   /**
    * The fixed keys hold each wrapper type's extremes and zero, which exercises every toJsonNumber
    * branch used by Short, Integer, Long, Float and Double. The list holds three strings, and the
    * nested map holds six key/value pairs, with every key and value taken from ReadableUniqueIds
    * through one handle.
    */
   public static CFGGeneric getSample() {
      ReadableUniqueIdHandle uih = ReadableUniqueIds.initialize(4L);

      Map<Object, Object> r = new HashMap<>();
      r.put(ReadableUniqueIds.getUniqueId(uih), ReadableUniqueIds.getUniqueId(uih));
      r.put("Short.MAX_VALUE", Short.MAX_VALUE);
      r.put("Short(0)", (short)0);
      r.put("Short.MIN_VALUE", Short.MIN_VALUE);
      r.put("Integer.MAX_VALUE", Integer.MAX_VALUE);
      r.put("Integer(0)", 0);
      r.put("Integer.MIN_VALUE", Integer.MIN_VALUE);
      r.put("Long.MAX_VALUE", Long.MAX_VALUE);
      r.put("Long(0)", 0L);
      r.put("Long.MIN_VALUE", Long.MIN_VALUE);
      r.put("Float.MAX_VALUE", Float.MAX_VALUE);
      r.put("Float(0.0)", 0.0f);
      r.put("Float.MIN_VALUE", Float.MIN_VALUE);
      r.put("Double.MAX_VALUE", Double.MAX_VALUE);
      r.put("Double(0.0)", 0.0);
      r.put("Double.MIN_VALUE", Double.MIN_VALUE);
      
      List<Object> l = new ArrayList<>();
      l.add("One");
      l.add("Two");
      l.add("Three");
      r.put("textualNumbers", l);
      
      Map<Object, Object> m = new HashMap<>();
      m.put(ReadableUniqueIds.getUniqueId(uih), ReadableUniqueIds.getUniqueId(uih));
      m.put(ReadableUniqueIds.getUniqueId(uih), ReadableUniqueIds.getUniqueId(uih));
      m.put(ReadableUniqueIds.getUniqueId(uih), ReadableUniqueIds.getUniqueId(uih));
      m.put(ReadableUniqueIds.getUniqueId(uih), ReadableUniqueIds.getUniqueId(uih));
      m.put(ReadableUniqueIds.getUniqueId(uih), ReadableUniqueIds.getUniqueId(uih));
      m.put(ReadableUniqueIds.getUniqueId(uih), ReadableUniqueIds.getUniqueId(uih));

      r.put("nestedMapRandomValues", m);
      return new CFGGeneric(r);
   }
   /**
    * Returns a scalar root, so getObject on it throws and every tag lookup returns null. An
    * unrecognised type gives a String root holding an error message, not null.
    */
   public static CFGGeneric getPrimitiveSample(JsonPathConsumer.VALUE_TYPE _type) {
      ReadableUniqueIdHandle uih = ReadableUniqueIds.initialize(4L);
      if (JsonPathConsumer.VALUE_TYPE.STRING == _type) {
         return new CFGGeneric(ReadableUniqueIds.getUniqueId(uih));
      }
      else
      if (JsonPathConsumer.VALUE_TYPE.BOOLEAN == _type) {
         return new CFGGeneric(Boolean.TRUE);
      }
      else
      if (JsonPathConsumer.VALUE_TYPE.NUMBER == _type) {
         return new CFGGeneric(Long.valueOf(RandomUtil.generateRandom(1, 10000)));
      }
      else {
         return new CFGGeneric("Unrecognized value type specified!");
      }
   }
}
