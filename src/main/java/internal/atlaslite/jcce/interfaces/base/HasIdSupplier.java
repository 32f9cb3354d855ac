package internal.atlaslite.jcce.interfaces.base;

/**
 * Supplies an id for objects of type T that do not implement HasId themselves.
 */
public interface HasIdSupplier<T>
{
    /**
     * Obtains the id of the given object.
     *
     * @param object The object to obtain the id for-- never null.
     *
     * @return The id (potentially null).
     */
    String getId(T object);
}
