package internal.atlaslite.jcce.json.path;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;

/** A JsonPathSegment describes a relevant component of a path. */
public class JsonPathSegment
{
    /** Defines the type of a JSON Path segment. */
    public enum TYPE
    {
        /** The root, which is an object with an unspecified name. This is a segment type that corresponds to a root of a JsonPath matched against an object-based JSON document. */
        ROOT_OBJECT,
        /** The root, which is an array with an unspecified name. This is a segment type that corresponds to a root of a JsonPath matched against an array-based JSON document. */
        ROOT_ARRAY,
        /** A traditional string-like designation name. This corresponds to a parent JSON object (an inner, not root object). */
        OBJECT,
        /** An array-based JSON list of elements */
        ARRAY,
        /** A wildcard, or in other words match anything. */
        WILDCARD,
        /** A name that does not correspond to a specific type. */
        NAME
    }


    /** Field for name of the segment */
    private String m_strName = "";

    /** Field for nth instance, where -1 designates any */
    public static final int WILDCARD_ARRAY_INDEX = -1;

    /** The nth instance of the segment, or WILDCARD_ARRAY_INDEX for any. */
    private int m_iNth = WILDCARD_ARRAY_INDEX;

    /** Container object for the segment type. */
    private TYPE m_type;


    /** Constant to represent all names (and arrays) that match. */
    public static final String WILDCARD_DESIGNATOR = "*";
    /** Constant to represent the start of any JSON path. */
    public static final String ROOT_DESIGNATOR = "$";

    public static final String ARRAY_OPENINDEX = "[";
    public static final String ARRAY_CLOSEINDEX = "]";
    /**
     * Equals "$[]", the root array pattern without an index, accepted as any index.
     */
    public static final String ROOT_ARRAY_WILDCARD_PATTERN_NO_ASTERISK = ROOT_DESIGNATOR + ARRAY_OPENINDEX + ARRAY_CLOSEINDEX;
    /**
     * Equals "$[*]", the explicit wildcard form of the root array pattern.
     */
    public static final String ROOT_ARRAY_WILDCARD_PATTERN_WITH_ASTERISK = ROOT_DESIGNATOR + ARRAY_OPENINDEX + WILDCARD_DESIGNATOR + ARRAY_CLOSEINDEX;
    /**
     * These format strings use MessageFormat-style placeholders, where {0} is the name and {1} the
     * index.
     */
    public static final String ROOT_ARRAY_PATTERN_WITH_NTH_FORMAT_STRING = "$[{0}]";
    public static final String ARRAY_PATTERN_FORMAT_STRING = "{0}[*]";
    public static final String ARRAY_PATTERN_WITH_NTH_FORMAT_STRING = "{0}[{1}]";


    /** A quick static copy of a segment that matches any ROOT designator. */
    public static final JsonPathSegment ROOTOBJECT = new JsonPathSegment(TYPE.ROOT_OBJECT);

    /** A quick static copy of a segment that matches any segment. */
    public static final JsonPathSegment WILDCARD = new JsonPathSegment(TYPE.WILDCARD);



    /**
     * Root array with the wildcard index, matching any element of a top-level array.
     */
    public static JsonPathSegment rootArray()
    {
        return new JsonPathSegment(TYPE.ROOT_ARRAY);
    }
    
    
    /**
     * Any index below -1 is clamped to WILDCARD_ARRAY_INDEX by setNth, so it then matches any
     * element.
     */
    public static JsonPathSegment rootArray(int nth)
    {
        return new JsonPathSegment(nth);
    }
    
    
    public static JsonPathSegment object(String name)
    {
        return new JsonPathSegment(name);
    }
    
    
    /**
     * Array segment with the wildcard index, the same as name[*].
     */
    public static JsonPathSegment array(String name)
    {
        return new JsonPathSegment(name, WILDCARD_ARRAY_INDEX);
    }
    
    
    public static JsonPathSegment array(String name, int nth)
    {
        return new JsonPathSegment(name, nth);
    }
    
    
    /**
     * This static factory function constructs a JsonPathSegment of type NAME. A NAME type, as opposed
     * to the other types, is purely a segment name without dependeny on type being an object or array.
     * The name that is specified can be an array or object name, but the type is not differentiated.
     * @param name the name of the segment.
     * @return a new JsonPathSegment of type NAME initialized to the specified name.
     */
    public static JsonPathSegment name(String name)
    {
        JsonPathSegment segment = new JsonPathSegment(TYPE.NAME);
        
        segment.setName(name);
        
        return segment;
    }


    /**
     * Create a segment of the specified type.
     * @param type The type of the segment.
     */
    private JsonPathSegment(TYPE type)
    {
        // Name starts as the empty string and nth as WILDCARD_ARRAY_INDEX unless set afterwards.
        this.setType(type);
    }


    /**
     * Create a segment with the specified name. The type is strictly an OBJECT type.
     * @param strName The name of the segment.
     */
    private JsonPathSegment(String strName)
    {
        this(TYPE.OBJECT);
        this.setName(strName);
    }
    
    
    /**
     * Create a segment with the specified name and nth index. The type is strictly an ARRAY type.
     * @param strName The name of the segment.
     * @param nth The nth index of the segment.
     */
    private JsonPathSegment(String strName, int nth)
    {
        this(TYPE.ARRAY);
        this.setName(strName);
        this.setNth(nth);
    }
    
    
    /**
     * Create a segment with the specified nth index. The type is strictly an ROOT_ARRAY type.
     * @param nth The nth index of the segment.
     */
    private JsonPathSegment(int nth)
    {
        this(TYPE.ROOT_ARRAY);
        this.setNth(nth);
    }


    /**
     * Get the type.
     *
     * @return the type
     */
    public TYPE getType()
    {
        return m_type;
    }


    /**
     * Set the type.
     *
     * @param type The type.
     */
    private void setType(TYPE type)
    {
        m_type = type;
    }


    /**
     * An unresolved NAME cannot be determined to be or not be a collection type. A JsonPathSegment must continue to me refined to become differentiated to be an object or array. This function should only be used to validate that a JsonPathSegmented has been properly refined.
     * @return <b>true</b> if the type is a name, and cannot be resolved to a object or array, otherwise <b>false</b> is returned.
     */
    public boolean isName()
    {
        return (this.getType() == TYPE.NAME);
    }


    /**
     * Checks if the segment type expects an array to match the segment.
     * @return <b>true</b> if the segment type is an array type, otherwise <b>false</b>.
     */
    public boolean isArray()
    {
        return ((this.getType() == TYPE.ARRAY) || (this.getType() == TYPE.ROOT_ARRAY));
    }


    /**
     * Checks if the segment type expects an root at the start of the object path.
     * @return <b>true</b> if the segment type is expressed as a root type, otherwise <b>false</b>.
     */
    public boolean isRoot()
    {
        return ((this.getType() == TYPE.ROOT_OBJECT) || (this.getType() == TYPE.ROOT_ARRAY));
    }


    /**
     * Set the name of the segment.
     *
     * @param strName The name of the segment. A null name is replaced with an empty name.
     */
    private void setName(String strName)
    {
        m_strName = strName;

        if (null == m_strName)
            m_strName = NAME_DEFAULT;
    }


    private static final String NAME_DEFAULT = "";


    /**
     * Get the name.
     *
     * @return the name
     */
    public String getName()
    {
        return m_strName;
    }
    
    
    /**
     * Set the nth instance index of segment with similar names.
     * @param iNth is specifies the nth instance of a similarly named segment.
     */
    private void setNth(int iNth)
    {
        m_iNth = iNth;
        
        // Indexes below -1 are clamped to -1, so any negative index means "any element" rather
        // than an error.
        if (m_iNth < WILDCARD_ARRAY_INDEX)
            m_iNth = WILDCARD_ARRAY_INDEX;
    }


    /**
     * Returns the nth instance value associated to the segment, or -1 as wildcard.
     * @return returns the nth instance value associated to the segment, or -1 as wildcard.
     */
    public int getNth()
    {
        return m_iNth;
    }


    /**
     * Determines if the specified JsonPathSegment matches the current instance. A WILDCARD segment,
     * on either side, matches any segment.
     * 
     * @param path an object path segment for which the current instance is compared.
     * @return <b>true</b> if the path segment matches the specified path segment, otherwise <b>false</b>.
     */
    public boolean matches(JsonPathSegment path)
    {
        // A WILDCARD argument matches whatever this segment is, so the argument may act as the
        // pattern side.
        if (null == path)
            return false;

        // Within a config where a segment name is a wildcard then it's type is ignored.
        //
        if (TYPE.WILDCARD == path.getType())
            return true;

        // Compare based on the type of the current instance.
        //
        switch (this.getType())
        {
            case ROOT_OBJECT:
                return (TYPE.ROOT_OBJECT == path.getType());

            case ROOT_ARRAY:
                // Root arrays match if either side's index is the wildcard or the indexes are
                // equal; for example, $[*] matches $[3], but $[2] does not match $[3].
                return ((TYPE.ROOT_ARRAY == path.getType()) && ((WILDCARD_ARRAY_INDEX == this.getNth()) || (WILDCARD_ARRAY_INDEX == path.getNth()) || (this.getNth() == path.getNth())));
                        
            case OBJECT:
                // An object matches only another OBJECT with the same name; a NAME segment with
                // that name does not match.
                return StringUtil.areReferencesEqual(this.getName(), path.getName()) && (TYPE.OBJECT == path.getType());

            case ARRAY:
                // Both must be arrays with matching indexes; the names match if either is a wildcard or they are equal.
                return ((TYPE.ARRAY == path.getType()) && ((WILDCARD_ARRAY_INDEX == this.getNth()) || (WILDCARD_ARRAY_INDEX == path.getNth()) || (this.getNth() == path.getNth())) && ((WILDCARD_DESIGNATOR.equals(this.getName()) || (WILDCARD_DESIGNATOR.equals(path.getName())) || StringUtil.areReferencesEqual(this.getName(), path.getName()))));

            case NAME:
                // NAME segments only match other NAME segments; they are never treated as matching
                // OBJECT or ARRAY segments.
                return (TYPE.NAME == path.getType()) && StringUtil.areReferencesEqual(this.getName(), path.getName());

            case WILDCARD:
                // If we are a catch all, then we match everything.
                return true;
        }

        // Reached only if the type is null, since every enum value returns from the switch.
        return false;
    }


    /**
     * Parse a single JSON path segment string into a JsonPathSegment. The following rules apply:
     * - An empty string is an OBJECT with an empty name, and '*' is the WILDCARD.
     * - A name enclosed in angle brackets, e.g. &lt;name&gt;, is a generic NAME type.
     * - A segment starting with the root designator '$' is a ROOT_OBJECT or ROOT_ARRAY type.
     * - A segment with an array index, e.g. name[1] or name[*], is an ARRAY type.
     * - all other path segment elements are assumed to be of type OBJECT.
     * @param strPathSegment A string representation of JsonPathSegment.
     * @return the parsed segment.
     * @throws IllegalArgumentException if the string is null or not a valid segment pattern.
     */
    static JsonPathSegment fromString(String strPathSegment)
        throws IllegalArgumentException
    {
        if (null == strPathSegment)
            throw new IllegalArgumentException("JsonPath cannot be null.");

        // Surrounding whitespace is ignored, so " a " parses the same as "a".
        strPathSegment = strPathSegment.trim();

        // A blank or whitespace-only string gives an OBJECT segment with an empty name, not an
        // error.
        if (!StringUtil.isDefined(strPathSegment))
            return JsonPathSegment.object(NAME_DEFAULT);

        // Returns the shared WILDCARD instance, which the reference checks in
        // JsonPathMatcherEntry.compareTo depend on.
        if (strPathSegment.equals(JsonPathSegment.WILDCARD_DESIGNATOR))
            return JsonPathSegment.WILDCARD;

        // If the path starts with a left open angle then see ends with a right close angle then it is a string name segment.
        // e.g. <some word with two or more characters>
        //
        if (strPathSegment.startsWith("<") && strPathSegment.endsWith(">"))
            return JsonPathSegment.name(strPathSegment.substring(1, strPathSegment.length() - 1));
        
        if (strPathSegment.startsWith(ROOT_DESIGNATOR))
        {
            if (strPathSegment.equals(ROOT_DESIGNATOR))
                return JsonPathSegment.ROOTOBJECT;
            
            // Both "$[]" and "$[*]" mean any root array element.
            if (strPathSegment.equals(JsonPathSegment.ROOT_ARRAY_WILDCARD_PATTERN_NO_ASTERISK) || strPathSegment.equals(JsonPathSegment.ROOT_ARRAY_WILDCARD_PATTERN_WITH_ASTERISK))
                return JsonPathSegment.rootArray();
            
            if (strPathSegment.startsWith(ROOT_DESIGNATOR + ARRAY_OPENINDEX) && strPathSegment.endsWith(ARRAY_CLOSEINDEX))
            {
                // The first "]" is used, so "$[1]]" gives the text "1]", which fails to parse and
                // is rejected.
                int iPreCheckCloseIndex = strPathSegment.indexOf(ARRAY_CLOSEINDEX);               
                String strArrayIndex = strPathSegment.substring((ROOT_DESIGNATOR + ARRAY_OPENINDEX).length(), iPreCheckCloseIndex);
                
                try
                {
                    // Let this throw and exception since it will be handled by the NumberFormatException
                    //
                    int iNth = Integer.parseInt(strArrayIndex);
                    
                    // If the Nth for the root element wasn't valid an exception
                    // will have been thrown.
                    //
                    return JsonPathSegment.rootArray(iNth);
                }
                catch(NumberFormatException e)
                {
                    throw new IllegalArgumentException("Invalid array index in root array JsonPath segment pattern: " + strPathSegment);
                }
            }
            
            // Any other text after "$", for example "$abc", is rejected.
            throw new IllegalArgumentException("Invalid root array JsonPath segment pattern: " + strPathSegment);
        }
        
        
        int iPreCheckOpenIndex = strPathSegment.indexOf(ARRAY_OPENINDEX);
        int iPreCheckCloseIndex = strPathSegment.indexOf(ARRAY_CLOSEINDEX);
        
        // If there are no array open or close indexes then we will naively treat this segment as an OBJECT type.
        //
        if (-1 == iPreCheckOpenIndex && -1 == iPreCheckCloseIndex)
            return JsonPathSegment.object(strPathSegment);
        
        // There must be both array open and close indexes
        // and the close index must follow the open index.
        //
        if (-1 == iPreCheckOpenIndex || -1 == iPreCheckCloseIndex || iPreCheckOpenIndex >= iPreCheckCloseIndex)
            throw new IllegalArgumentException("Invalid JsonPath segment pattern: " + strPathSegment);
        
        // The name may be empty, so "[2]" gives an ARRAY segment with an empty name.
        String strArrayName = strPathSegment.substring(0, iPreCheckOpenIndex);
        String strArrayIndex = strPathSegment.substring(iPreCheckOpenIndex + 1, iPreCheckCloseIndex);
        
        if (WILDCARD_DESIGNATOR.equals(strArrayIndex))
            return JsonPathSegment.array(strArrayName);
        
        try
        {
            // Let this throw and exception since it will be handled by the NumberFormatException
            //
            int iNth = Integer.parseInt(strArrayIndex);
            
            // If the Nth wasn't valid an exception
            // will have been thrown.
            //
            return JsonPathSegment.array(strArrayName, iNth);
        }
        catch(NumberFormatException e)
        {
            throw new IllegalArgumentException("Invalid array index in array JsonPath segment pattern: " + strPathSegment);
        }
    }


    /** Dump the contents of the segment as it might be represented in a path. */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder(128);

        switch (this.getType())
        {
            case ROOT_OBJECT:
                builder.append(JsonPathSegment.ROOT_DESIGNATOR);
                break;
                
            case ROOT_ARRAY:
                builder.append(JsonPathSegment.ROOT_DESIGNATOR);
                builder.append(JsonPathSegment.ARRAY_OPENINDEX);
                
                // A wildcard index prints as "*", so "$[]" written back out becomes "$[*]".
                if (WILDCARD_ARRAY_INDEX != this.getNth())
                    builder.append(this.getNth());
                else
                    builder.append(JsonPathSegment.WILDCARD_DESIGNATOR);
                
                builder.append(JsonPathSegment.ARRAY_CLOSEINDEX);
                break;

            case OBJECT:
                builder.append(this.getName());
                break;

            case ARRAY:
                builder.append(this.getName());
                builder.append(JsonPathSegment.ARRAY_OPENINDEX);
                
                if (WILDCARD_ARRAY_INDEX != this.getNth())
                    builder.append(this.getNth());
                else
                    builder.append(JsonPathSegment.WILDCARD_DESIGNATOR);
                
                builder.append(JsonPathSegment.ARRAY_CLOSEINDEX);
                break;

            case NAME:
                builder.append("<").append(this.getName()).append(">");
                break;

            case WILDCARD:
                builder.append(JsonPathSegment.WILDCARD_DESIGNATOR);
                break;
        }

        return builder.toString();
    }
    
    
    public String toString(int indent)
    {
        StringBuilder builder = new StringBuilder(64);

        if (null != this.getType())
            StringUtil.toString(builder, "Type", this.getType().name(), indent);
        
        StringUtil.toString(builder, "Name", this.getName(), indent);
        StringUtil.toString(builder, "Nth", Integer.valueOf(this.getNth()), indent);
   
        return builder.toString();
    }
    
    
    @Override
    public int hashCode()
    {
        int iResult = 71;
        iResult = HashCodeUtil.hash(iResult, this.getName());
        iResult = HashCodeUtil.hash(iResult, this.getType());
        iResult = HashCodeUtil.hash(iResult, this.getNth());
        return iResult;
    }


    @Override
    public boolean equals(Object anObject)
    {
        if (anObject instanceof JsonPathSegment)
        {
            JsonPathSegment that = (JsonPathSegment)anObject;

            // Equality covers name, type and index, unlike matches(), which also lets wildcards
            // match.
            return ObjectUtil.areReferencesEqual(this.getName(), that.getName()) && (this.getType() == that.getType()) && (this.getNth() == that.getNth());
        }

        return false;
    }
}
