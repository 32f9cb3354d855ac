package internal.atlaslite.jcce.uri;

import java.util.Collection;
import java.util.List;

/**
 * <p>Defines a contract for building a generic URI from its components; the counterpart of
 * {@link UriDeconstructor}. {@link #toString()} gives the URI built so far.</p>
 */
public interface UriConstructor
{
    /**
     * <p>Sets the scheme component.</p>
     *
     * @param scheme The scheme, or {@code null} to remove it.
     *
     * @return This constructor, for chaining.
     */
    public UriConstructor setScheme(String scheme);

    /**
     * <p>Sets the host component.</p>
     *
     * @param host The host (not percent-encoded), or {@code null} to remove it.
     *
     * @return This constructor, for chaining.
     */
    public UriConstructor setHost(String host);

    /**
     * <p>Sets the port component.</p>
     *
     * @param port The port; zero or less means no port.
     *
     * @return This constructor, for chaining.
     */
    public UriConstructor setPort(int port);

    /**
     * <p>Appends a raw (percent-encoded) path; it is split into components at each slash.</p>
     *
     * @param path The path to append.
     *
     * @return This constructor, for chaining.
     */
    public UriConstructor appendPath(String path);

    /**
     * <p>Appends path components, in order.</p>
     *
     * @param pathComponents The (not percent-encoded) components to append.
     *
     * @return This constructor, for chaining.
     */
    public UriConstructor appendPath(List<? extends String> pathComponents);

    /**
     * <p>Appends one path component.</p>
     *
     * @param pathComponent The (not percent-encoded) component to append.
     *
     * @return This constructor, for chaining.
     */
    public UriConstructor appendPathComponent(String pathComponent);

    /**
     * <p>Sets the query component.</p>
     *
     * @param query The raw (percent-encoded) query, or {@code null} to remove it.
     *
     * @return This constructor, for chaining.
     */
    public UriConstructor setQuery(String query);

    /**
     * <p>Sets a query item, replacing all earlier values of that name.</p>
     *
     * @param itemName The item name.
     * @param itemValue The value, or {@code null} for an item without a value.
     *
     * @return This constructor, for chaining.
     */
    public UriConstructor setQueryItem(String itemName, String itemValue);

    /**
     * <p>Sets a query item to the given values, replacing all earlier values of that name.</p>
     *
     * @param itemName The item name.
     * @param itemValues The values, in order.
     *
     * @return This constructor, for chaining.
     */
    public UriConstructor setQueryItem(String itemName, Collection<? extends String> itemValues);

    /**
     * <p>Adds values to a query item.</p>
     *
     * @param itemName The item name.
     * @param itemValues The values, in order.
     *
     * @return This constructor, for chaining.
     */
    public UriConstructor addQueryItem(String itemName, Collection<? extends String> itemValues);

    /**
     * <p>Adds values to a query item.</p>
     *
     * @param itemName The item name.
     * @param itemValues The values, in order.
     *
     * @return This constructor, for chaining.
     */
    public UriConstructor addQueryItem(String itemName, String... itemValues);

    /**
     * <p>Sets the fragment component.</p>
     *
     * @param fragment The fragment (not percent-encoded), or {@code null} to remove it.
     *
     * @return This constructor, for chaining.
     */
    public UriConstructor setFragment(String fragment);
}
