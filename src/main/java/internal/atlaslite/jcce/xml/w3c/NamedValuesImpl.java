/*
 * Keeps named values grouped by type, with one ConfigNamedValues per type in a map keyed by type
 * name and a shared "<untyped>" key for undefined types. Adding a single value goes through
 * getNamedValues(type), which creates the group on demand in the owner's namespace, while removal
 * looks the group up without creating it. A group handed in from outside is stored as is when its
 * namespace equals the owner's, and otherwise is rebuilt in the owner's namespace. Equality,
 * hashing and validation all run over the map's groups.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.encoding.EncodingType;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasIsEmpty;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Typed named values.
 *
 */
public class NamedValuesImpl
implements HasTypedNamedValues, HasValidation, HasIsEmpty
{

    /**
     * A name to identify the 'untyped' named values.
     */
    private static final String UNTYPED = "<untyped>"; //$NON-NLS-1$

    /**
     * The owner of these named values.
     */
    private final XMLBase m_owner;

    /**
     * The embedded named variable instances.
     */
    private final Map<String, ConfigNamedValues> m_namedValues;

    /**
     * Construct a new instance for the given owner.
     *
     * @param owner The owner of the named values.
     */
    public NamedValuesImpl(final XMLBase owner)
    {
        super();
        // Each group that gets created or stored asks the owner for its namespace, so the owner
        // must be non-null before any of those calls.
        m_owner       = owner;
        m_namedValues = new HashMap<>();
    }

    /**
     * Return this instance's owner.
     *
     * @return An entity.
     */
    protected XMLBase getOwner()
    {
        return m_owner;
    }

    /**
     * Return this instance's backing map.
     *
     * @return A map. Never {@code null}.
     */
    protected Map<String, ConfigNamedValues> getMap()
    {
        return m_namedValues;
    }

    @Override
    public boolean isEmpty()
    {
        // True only while no group exists, so a group created by getNamedValues(type) with nothing
        // added in it already makes this false.
        return getMap().isEmpty();
    }

    @Override
    public ConfigNamedValues getNamedValues()
    {
        // With isCreate on, this call alone creates the untyped group when it is missing.
        return getNamedValues(null);
    }

    @Override
    public ConfigNamedValues getNamedValues(final String type)
    {
        return getNamedValues(type, true);
    }

    @Override
    public ConfigNamedValues getNamedValues(final String type, final boolean isCreate)
    {
        // A type that StringUtil.isDefined rejects shares the untyped key.
        final String key = StringUtil.isDefined(type) ? type : UNTYPED;

        ConfigNamedValues result = getMap().get(key);
        if (result == null && isCreate)
        {
            // The group gets the type exactly as it was passed, so an untyped group holds the
            // original type rather than "<untyped>".
            result = new ConfigNamedValues(getOwner().getNamespace(), type, true, new Properties());
            getMap().put(key, result);
        }
        return result;
    }

    @Override
    public void setNamedValues(final ConfigNamedValues namedValues)
    {
        if (namedValues != null)
        {
            String key = namedValues.getType();
            // Only a null type maps to the untyped key here.
            if (key == null)
            {
                key = UNTYPED;
            }
            // Replaces any group already stored under this key without merging, unlike
            // addNamedValues.
            if (namedValues.getNamespace().equals(getOwner().getNamespace()))
            {
                getMap().put(key, namedValues);
            }
            else
            {
                // The stored group is a new one built from the given values in the owner's
                // namespace, not the instance that was passed in.
                getMap().put(key, new ConfigNamedValues(getOwner().getNamespace(), namedValues));
            }
        }
    }

    @Override
    public void addNamedValue(final String name, final String value)
    {
        addNamedValue(null, name, value);
    }

    @Override
    public void removeNamedValue(final String name)
    {
        removeNamedValue(null, name);
    }

    @Override
    public void addNamedValue(final String type, final String name, final String value)
    {
        // A name that StringUtil.isDefined rejects, or a null value, is dropped silently, and
        // accepted values are stored with EncodingType.NONE.
        if (StringUtil.isDefined(name) && value != null)
        {
            addNamedValue(type, new ConfigNamedValue(getOwner().getNamespace(), name, value, EncodingType.NONE));
        }
    }

    @Override
    public void addNamedValue(final ConfigNamedValue namedValue)
    {
        addNamedValue(null, namedValue);
    }

    @Override
    public void addNamedValue(final String type, final ConfigNamedValue namedValue)
    {
        if (namedValue != null)
        {
            // Adding to a type that has no group yet creates that group first.
            getNamedValues(type).add(namedValue);
        }
    }

    @Override
    public void removeNamedValue(final String type, final String name)
    {
        if (StringUtil.isDefined(name))
        {
            // isCreate is false, so removing from a missing type does not leave an empty group
            // behind.
            final ConfigNamedValues namedValues = getNamedValues(type, false);
            if (namedValues != null)
            {
                namedValues.remove(name);
            }
        }
    }

    @Override
    public Iterable<ConfigNamedValues> getAllNamedValuesTypes()
    {
        // Read-only view of the live map values, so it reflects later adds and removals.
        return Collections.unmodifiableCollection(this.getMap().values());
    }

    @Override
    public void setNamedValues(final Collection<? extends ConfigNamedValues> namedValuesCollection)
    {
        // Old content is discarded rather than merged, but two entries in the collection with the
        // same type are merged with each other through addNamedValues.
        this.getMap().clear();
        if (namedValuesCollection != null)
        {
            for (final ConfigNamedValues nv : namedValuesCollection)
            {
                this.addNamedValues(nv);
            }
        }
    }

    @Override
    public void addNamedValues(final ConfigNamedValues values)
    {
        if (values != null)
        {
            // For example, passing two groups of type "a" stores the first one and merges the
            // second into it.
            final ConfigNamedValues nv = this.getNamedValues(values.getType(), false);
            if (nv != null)
            {
                nv.merge(values);
            }
            else
            {
                this.setNamedValues(values);
            }
        }
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj instanceof NamedValuesImpl)
        {
            final NamedValuesImpl with = (NamedValuesImpl)obj;
            // The maps are compared without regard to order, and the owners are not compared.
            return CollectionUtil.equalsIgnoreOrder(this.getMap(), with.getMap());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Hashing also ignores order, which keeps it consistent with equals.
        return HashCodeUtil.hashIgnoreOrder(0, this.getMap());
    }

    @Override
    public void validate(final ValidationMessages messages)
    {
        // The owner is pushed as the validation context, and try-with-resources closes that
        // context once every group has been validated.
        try (ValidationMessages ctx = messages.pushContext(this.getOwner()))
        {
            for (final ConfigNamedValues nv : this.getAllNamedValuesTypes())
            {
                nv.validate(ctx);
            }
        }
    }

    @Override
    public String getValidationName()
    {
        return this.getOwner().getValidationName();
    }

    /** The validation definitions for this class. */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
        CollectionUtil.finalCollection(new ValidationItem[]{ConfigNamedValues.ELEMENT_DEF_ZERO_OR_MORE});

    @Override
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> definitions)
    {
        // A null collection is returned as null, and otherwise the same collection comes back with
        // the definitions appended.
        if (null != definitions)
        {
            definitions.addAll(VALIDATION_DEFINITIONS);
        }
        return definitions;
    }

    @Override
    public void replaceNamedValue(final String type, final ConfigNamedValue namedValues)
    {
        // namedValues must not be null, since its name is read before anything else, and the value
        // is added even when there was nothing to remove.
        this.removeNamedValue(type, namedValues.getName());
        this.addNamedValue(type, namedValues);
    }
}
