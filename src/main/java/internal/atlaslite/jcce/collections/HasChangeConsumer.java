package internal.atlaslite.jcce.collections;

/** Interface that prompts the reporting of a change to a consumer.
 * This is used to report state changes back to containing objects.
 */

public interface HasChangeConsumer{
    /** Report a change to a consumer.
     *
     * @param number Something that can be used by the caller to help identify
     * what may have changed.
     */

    public void reportChange(int number);
}
