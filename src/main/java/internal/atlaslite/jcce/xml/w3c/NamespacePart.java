package internal.atlaslite.jcce.xml.w3c;

/**
 * Base class of the two parts of a namespace, its URI and its prefix: an immutable text value,
 * compared by that text.
 *
 * @param <T> The concrete part type.
 */
abstract class NamespacePart<T extends NamespacePart<T>>
implements Comparable<T>
{
    // ********************************************************************
    // Members
    // ********************************************************************

    /**
     * The text, never null.
     */
    private final String m_value;

    // ********************************************************************
    // Construction / Destruction
    // ********************************************************************

    /**
     * Construct an instance holding the given value.
     *
     * @param value The text. Not null.
     */
    NamespacePart(final String value)
    {
        // The value is not checked here; the subclasses' get methods turn null into their empty
        // constant before any instance is made.
        m_value = value;
    }

    // ********************************************************************
    // Basic Methods
    // ********************************************************************

    /**
     * Getter for the text.
     *
     * @return The text; empty for no URI or the default prefix. Never {@code null}.
     */
    public String getValue()
    {
        return m_value;
    }

    /**
     * Compares the texts.
     *
     * @param other The part to compare with.
     *
     * @return A negative integer, zero, or a positive integer as this part is less than, equal to,
     * or greater than the other.
     */
    @Override
    public int compareTo(final T other)
    {
        // Plain String order by UTF-16 code units, so it is case-sensitive: "Z" sorts before "a".
        return getValue().compareTo(other.getValue());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Uses only the text, as equals does, so equal parts always hash alike.
        return getValue().hashCode();
    }

    /**
     * Equal to a part of the same type with the same text.
     *
     * @param obj The object to compare with. May be {@code null}.
     *
     * @return {@code true} when the texts are equal.
     */
    @Override
    public boolean equals(final Object obj)
    {
        // The class test keeps a prefix and a URI with the same text unequal, e.g. prefix "x" and
        // URI "x".
        return this == obj || obj != null && obj.getClass() == getClass() && getValue().equals(((NamespacePart<?>)obj).getValue());
    }

    /**
     * Return the text.
     *
     * @return The text. Never {@code null}.
     */
    @Override
    public String toString()
    {
        return getValue();
    }
}
