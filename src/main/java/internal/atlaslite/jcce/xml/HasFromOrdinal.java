package internal.atlaslite.jcce.xml;

/**
 * Implemented by enums whose values can be looked up by ordinal.
 */
public interface HasFromOrdinal<E extends Enum<?>>
{
    /**
     * Resolves an ordinal to one of this enum's values.
     */
    E  fromOrdinal( int ordinal );
    E[] enumValues();
}
