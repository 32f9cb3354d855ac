package internal.atlaslite.jcce.convenience.stringify;

/**
 * An instance should be added to the {@link StringifyManager} via {@link StringifyManager#register(Stringifier)} in
 * order to become part of the functionality provided.
 */
public interface Stringifier {

    /**
     * Determines if the provided object is handled by this instance.
     *
     * @param obj The instance to check for handling.
     * @return <code>true</code> if it is handled; <code>false</code> if it is not handled by this instance.
     */
    public boolean handles(Object obj);

    /**
     * Creates a String from the instance.
     *
     * @param obj The instance to String.
     * @return Its String, or perhaps an "empty" String <code>""</code>. The instance should never be <code>null</code>.
     *         If it is <code>null</code> the {@link StringifyManager} will handle it as such.
     */
    public String stringify(Object obj);

}
