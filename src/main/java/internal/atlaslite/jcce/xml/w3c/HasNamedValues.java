package internal.atlaslite.jcce.xml.w3c;

/**
 * Interface for entities that may have member variables embedded in their configurations.
 * These member variables allows one to influence some processing at runtime.
 *
 */
public interface HasNamedValues
{
    /**
     * Return this instance's named values.
     *
     * @return A named values instance. The result can be {@code null}.
     */
    public ConfigNamedValues getNamedValues();

    /**
     * Set the named values instance.
     *
     * @param namedValues The new instance. May be {@code null}.
     */
    public void setNamedValues(final ConfigNamedValues namedValues);

    /**
     * Add a new value to the list of named values.
     *
     * @param name The value's name. If {@code null} or empty, no value is added.
     * @param value A value.
     */
    public void addNamedValue(final String name, final String value);

    /**
     * Add a new value to the list of named values.
     *
     * @param namedValue A named value instance.
     */
    public void addNamedValue(final ConfigNamedValue namedValue);

    /**
     * Remove a value from this list of named values.
     *
     * @param name The name of the value to remove.
     */
    public void removeNamedValue(final String name);
}
