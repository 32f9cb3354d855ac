package internal.atlaslite.jcce;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasValidation;

import java.io.IOException;

/**
 * Base class for all configuration root objects and nested configuration objects.
 *
 */
public abstract class ConfigBase
    implements HasValidation, HasBuildString, HasToJson
{
    /**
     * Key of the metadata object that toJson writes ahead of the subclass fields.
     */
    private static final String JSON_MD_NAME = "typemd";
    private static final String JSON_TYPE_NAME = "type";


    private final String m_typeIdentifier;


    /**
     * Creates a new instance with the specified type identifier.
     *
     * @param typeIdentifier A type identifier. May not be {@code null} or empty.
     *
     * @throws IllegalArgumentException If the <code>typeIdentifier</code> was {@code null} or empty.
     */
    protected ConfigBase(String typeIdentifier)
    {
        // Applies to every constructor, since the other two end up here.
        if(false == StringUtil.isDefined(typeIdentifier))
            throw new IllegalArgumentException("Identifier may not be null or empty");
        m_typeIdentifier = typeIdentifier;
    }

    /**
     * For subclasses that use the same type as the base class.
     *
     * @param base The base class to copy the type identifier from. May not be {@code null}.
     */
    protected ConfigBase(ConfigBase base)
    {
        this(base, null);
    }
    /**
     * Constructor for subclasses that have variations based on the same base type.
     *
     * @param base The instance to copy the value from if the <code>typeIdentifier</code> is null. May not be {@code null}.
     *
     * @param typeIdentifer If not {@code null} or empty, this value will be used. Otherwise, the type identifier of
     *     <code>base</code> is used.
     */
    protected ConfigBase(ConfigBase base, String typeIdentifer)
    {
        // base is only read when typeIdentifer is null or empty, but then it must not be null.
        this((StringUtil.isDefined(typeIdentifer)) ? typeIdentifer
             : base.getTypeIdentifier());
    }

    /**
     * Gets the type identifier assigned to this instance.
     *
     * @return The identifier.
     */
    public String getTypeIdentifier()
    {
        return m_typeIdentifier;
    }

    /**
     * {@inheritDoc}
     * 
     * <br/><br/>
     * Subclasses that override this method should call <code>super.toJson()</code> to maintain format consistency.
     */
    @Override
    public void toJson(JSONHandler json) throws IOException
    {
        // Output shape: {"typemd":{"type":<id>}, ...fields from createJson}.
        json.startObject();

        json.name(JSON_MD_NAME).startObject();
        {
            json.name(JSON_TYPE_NAME).stringValue(getTypeIdentifier());
        }
        json.endObject();

        // Subclass fields are written inside the outer object, after the metadata, so the first
        // key is always the type metadata.
        createJson(json);

        json.endObject();
    }
    /**
     * @param json Used to create the JSON definition.
     * 
     * @throws IOException If there was an error creating JSON.
     */
    protected void createJson(JSONHandler json) throws IOException
    {
        /* do nothing by default */
    }


    // object methods //////////////////////////////////////////////////////////////////////


    @Override
    public int hashCode()
    {
        // Uses only the type identifier, matching equals.
        return getTypeIdentifier().hashCode();
    }

    /**
     * Any two ConfigBase instances with the same type identifier are equal, whatever their
     * subclass or other fields.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Compare to another ConfigBase object, not just a sub-class
        return ((this == obj) || ((obj instanceof ConfigBase) && (getTypeIdentifier().equals(((ConfigBase)obj).getTypeIdentifier()))));
    }

    @Override
    public final String toString()
    {
        return toString(0);
    }

    public final String toString(int depth)
    {
        // 512 is only the starting capacity; the builder grows as needed.
        return buildString(new StringBuilder(512), depth).toString();
    }

    @Override
    public StringBuilder buildString(StringBuilder buff, int depth)
    {
        return buff.append(getTypeIdentifier()).append(":\n");
    }
}
