package internal.atlaslite.jcce;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.logging.SystemLogger;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * The base class for the core classes driver, engine, and route which all use the same identifiers. 
 * 
 */
public abstract class CoreIdentifiers
    implements HasBuildString, HasId, HasDisplayName, HasLoggableName
{
    private final String m_ID;
    private final String m_Name;
    private final String m_loggableName;


    /**
     * Constructor.
     *
     * @param id The ID value to use. May not be {@code null} or empty.
     * @param name The name to use.
     */
    protected CoreIdentifiers(String id, String name)
    {
        m_ID = id;
        m_Name = name;
        // Runs while the object is still being built. id and name are already set, but fields of a
        // subclass are not yet assigned.
        m_loggableName = StringUtil.buildLoggableName(this);
    }


    // HasIdentifiers ////////////////////////////////////////////////////////////////////////////


    /**
     * Gets the ID for this instance, which uniquely identifies this instance.
     *
     * @return The value, which may not be {@code null} or empty.
     */
    @Override
    public String getId()
    {
        return m_ID;
    }

    /**
     * Gets the name for this instance. The name is not a unique identifier but rather provides human readability.
     *
     * @return The value, which may not be {@code null} or empty.
     */
    public String getName()
    {
        return m_Name;
    }

    /**
     * Gets the "display" name to use (e.g. for the web interface).
     *
     * @return <code>This class's name value</code>.
     */
    @Override
    public String getDisplayName()
    {
        return getName();
    }
    

    // Named Methods ////////////////////////////////////////////////////////////////////////////


    @Override
    public String getLoggableName()
    {
        return m_loggableName;
    }


    // Object Methods ////////////////////////////////////////////////////////////////////////////


    @Override
    public StringBuilder buildString(StringBuilder buff, int depth) {
        // Nested fields are written one level deeper than the class line.
        StringUtil.toStringSimpleClass(buff, this, depth);
        StringUtil.toString(buff, "Id", getId(), depth + 1);
        StringUtil.toString(buff, "Name", getName(), depth + 1);
        return buff;
    }

    /**
     *
     * @param depth The number of tab characters to prepend to each line.
     *
     * @return The string representation.
     */
    public final String toString(int depth)
    {
        // toString must not fail, so any error in buildString is logged and an empty string is
        // returned.
        try
        {
            return buildString(new StringBuilder(1024), depth).toString();
        }
        catch(Throwable thr)
        {
            SystemLogger.getLogger().logWarning("Error building string for instance of " +
                                                 getClass().getSimpleName());
            return "";
        }
    }

    @Override
    public final String toString()
    {
        return toString(0);
    }
}
