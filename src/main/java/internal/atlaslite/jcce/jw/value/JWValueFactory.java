package internal.atlaslite.jcce.jw.value;

/**
 * Factory producing new instances of {@link JWValue JWT values}.
 *
 * @param <E>
 *        Value type.
 */
public interface JWValueFactory<E> {

    /**
     * Creates a new value instance.
     *
     * @return The created value.
     */
    JWValue<E> newValue();

    /**
     * Creates a new value instance.
     *
     * @param value
     *        Value of the value to create.
     *
     * @return The created value.
     */
    JWValue<E> newValue(E value);

    /**
     * @return The value class referenced by this instance.
     */
    Class<? extends E> getValueClass();

    /**
     * @return {@code true} for String values, {@code false} otherwise.
     */
    default boolean isJsonString() {
        // Defaults are all false; each factory enables only the JSON shape its values accept.
        return false;
    }

    /**
     * @return {@code true} for number values, {@code false} otherwise;
     */
    default boolean isJsonNumber() {
        return false;
    }

    /**
     * @return {@code true} for boolean values, {@code false} otherwise;
     */
    default boolean isJsonBoolean() {
        return false;
    }

    /**
     * @return {@code true} for object values, {@code false} otherwise;
     */
    default boolean isJsonObject() {
        return false;
    }

    /**
     * @return {@code true} for array values, {@code false} otherwise;
     */
    default boolean isJsonArray() {
        return false;
    }

    /**
     * @return {@code true} for single values or arrays, {@code false} otherwise;
     */
    default boolean isJsonSingleValueOrArray() {
        // Meant for values that accept either one item or an array of items; no factory shown
        // enables it.
        return false;
    }
}
