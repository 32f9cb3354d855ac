package internal.atlaslite.jcce.xml.w3c;

import java.util.Collection;

/**
 * Extended named values.
 *
 */
public interface HasTypedNamedValues
extends HasNamedValues
{
    /**
     * Add named values to this instance.
     *
     * @param values A values instance.
     */
    public void addNamedValues(final ConfigNamedValues values);

    /**
     * Return the named values belonging to the given type, creating them when not found.
     *
     * @param type A type name. May be {@code null}.
     *
     * @return A named values instance.
     */
    public ConfigNamedValues getNamedValues(final String type);

    /**
     * Return the named values belonging to the given type.
     *
     * @param type A type name. May be {@code null}.
     * @param isCreate {@code true} creates the values if it does not exist and
     * a non-{@code null} return value is guaranteed.
     *
     * @return A named values instance, or {@code null} when not found. Unless
     * a {@code null} name is passed in, the type will be set on the instance.
     * When requesting to create the instance, the namespace will be as per
     * the element on which the instance is set.
     */
    public ConfigNamedValues getNamedValues(final String type, final boolean isCreate);

    /**
     * Add a named value.
     *
     * @param type A type name.
     * @param name The name of the variable to add. If {@code null} or empty, no
     * named value is added.
     * @param value The value of the variable to add. If {@code null}, no named
     * value is added.
     */
    public void addNamedValue(final String type, final String name, final String value);

    /**
     * Add a value for the given type.
     *
     * @param type A type. May be {@code null}.
     * @param value A value to add. May be {@code null}.
     */
    public void addNamedValue(final String type, final ConfigNamedValue value);

    /**
     * Remove a value from the list of named values for the given type.
     *
     * @param type A type. May be {@code null}.
     * @param name The name of the value to remove.
     */
    public void removeNamedValue(final String type, final String name);

    /**
     * Replace a named-value with the given instance. If a named value with
     * the given instance name already exists, it will be removed first and then
     * a new instance will be added.
     *
     * @param type A type. May be {@code null}.
     * @param namedValue A new instance.
     */
    public void replaceNamedValue(final String type, final ConfigNamedValue namedValue);

    /**
     * Return an iterable object that will allow iteration over the different named values types in this instance.
     *
     * @return An iterable. Never {@code null}.
     */
    public Iterable<ConfigNamedValues> getAllNamedValuesTypes();

    /**
     * Set the contents of this instance's named values.
     *
     * @param namedValuesCollection A collection of named values.
     */
    public void setNamedValues(final Collection<? extends ConfigNamedValues> namedValuesCollection);
}
