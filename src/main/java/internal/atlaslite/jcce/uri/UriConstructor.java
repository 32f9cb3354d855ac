package internal.atlaslite.jcce.uri;

/**
 * <p>Defines a contract for building a generic URI from its components; the counterpart of
 * {@link UriDeconstructor}. {@link #toString()} gives the URI built so far.</p>
 */
public interface UriConstructor
{
    /**
     * <p>Adds values to a query item.</p>
     *
     * @param itemName The item name.
     * @param itemValues The values, in order.
     *
     * @return This constructor, for chaining.
     */
    public UriConstructor addQueryItem(String itemName, String... itemValues);
}
