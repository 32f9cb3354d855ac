package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.logging.driver.configuration.ConfigDriver;

import java.util.Map;
import java.util.logging.Level;

/**
 * A caller's driver settings, the part every driver takes: an id, also shown as the display name,
 * and a level. Settings of the same class, id and level are equal, so one shared driver serves
 * them all.
 */
public class SimpleConfigDriver implements ConfigDriver
{
    private final String m_id;
    private final Level m_level;

    /**
     * Creates the settings.
     *
     * @param id The id and display name.
     * @param level The level the driver logs at.
     */
    public SimpleConfigDriver(String id, Level level)
    {
        m_id = id;
        m_level = level;
    }

    @Override
    public Level getLevel()
    {
        return m_level;
    }

    @Override
    public boolean isAllowSharing()
    {
        // Lets equal settings share one driver.
        return true;
    }

    @Override
    public boolean configEquals(ConfigDriver other)
    {
        // The class check keeps a subclass's settings from equalling these. Levels compare by
        // identity, and a null id throws here.
        return (null != other) && (getClass() == other.getClass()) && m_id.equals(other.getId()) && (m_level == other.getLevel());
    }

    @Override
    public String getId()
    {
        return m_id;
    }

    @Override
    public String getDisplayName()
    {
        // The id doubles as the display name.
        return m_id;
    }

    @Override
    public void populateMonitorData(Map<String, Object> map)
    {
    }

    @Override
    public StringBuilder buildString(StringBuilder text, int indent)
    {
        // The indent is ignored; only the id is written.
        return text.append(m_id);
    }
}
