package internal.atlaslite.jcce.collections;

import java.util.Set;

/**
 * Simple change tracking wrapper for sets.
 * Can be much more efficient with more tuned, type-specific implementation.
 *
 * @param <E> element type
 *
 * @see ChangeTrackingCollection
 */
public class ChangeTrackingSet<E> extends ChangeTrackingCollection<E> implements Set<E> {
    /**
     * Constructor.
     *
     * @param delegate underlying set to track
     */
    public ChangeTrackingSet(Set<E> delegate) {
        this(delegate, null);
    }

    /**
     * Constructor with change consumer.
     *
     * @param delegate underlying set to track
     * @param consumer change consumer
     */
    public ChangeTrackingSet(Set<E> delegate, HasChangeConsumer consumer) {
        super (delegate, consumer);
    }
}
