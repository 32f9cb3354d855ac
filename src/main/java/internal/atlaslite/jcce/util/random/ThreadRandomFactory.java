package internal.atlaslite.jcce.util.random;

import java.util.Random;

/**
 * <p>Public API that provides the ability to acquire {@link Random} instances
 * that are specific to and usable only by a particular {@link Thread} instance.</p>
 *
 */
public interface ThreadRandomFactory {

    /**
     * <p>Acquire a thread-specific {@link Random} instance.</p>
     *
     * <p>This method may be called multiple times by the same {@link Thread}
     * instance to acquire the same (internal) {@link Random} instance assigned
     * to that {@link Thread} instance; therefore, it is ESSENTIAL the a cached
     * reference to the returned {@link Random} instance never be propagated to
     * other {@link Thread} instances for use.</p>
     *
     * @return Thread-specific or new {@link Random} instance.
     */
    public abstract Random acquire();

    /**
     * <p>Shutdown the {@link ThreadRandomFactory} instance and cleanup
     * resources.</p>
     *
     * @param immediate TRUE if resources should be cleaned up immediately;
     * otherwise, FALSE to allow for any running operations using
     * {@link Random} instances acquired from {@link #acquire()} to finish.
     */
    public abstract void close(boolean immediate);

}
