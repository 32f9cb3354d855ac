package internal.atlaslite.jcce.util.random;

import internal.atlaslite.jcce.pool.object.HasObjectPoolConfiguration;
import internal.atlaslite.jcce.pool.thread.HasScheduledExecutor;

import java.util.Random;

/**
 * <p>{@link ThreadRandomFactoryBase} implementation that provides for the generation
 * of standard {@link Random} instances.</p>
 *
 */
public class ThreadStandardRandomFactory extends ThreadRandomFactoryBase {

    //========================================================================
    // constructors
    //

    /**
     * <p>Create new instance.</p>
     *
     * @param config Pool configuration options.
     * @param scheduledExecutor {@link internal.atlaslite.jcce.pool.thread.HasScheduledExecutor} instance from
     * which {@link ScheduledExecutorService} instance should be obtained if
     * one is available; otherwise, NULL if internal one should be generated
     * or {@link CommonThreadPool} instance used.
     */
    public ThreadStandardRandomFactory(HasObjectPoolConfiguration config, HasScheduledExecutor scheduledExecutor)
    {
        // Passing null selects the plain java.util.Random default factory in the constructor
        // below.
        this(null, config, scheduledExecutor);
    }

    /**
     * <p>Create new instance.</p>
     *
     * @param rndFactory {@link internal.atlaslite.jcce.util.random.RandomFactory} instance used as a basis for
     * initializing this instance.
     * @param config Pool configuration options.
     * @param scheduledExecutor {@link internal.atlaslite.jcce.pool.thread.HasScheduledExecutor} instance from
     * which {@link ScheduledExecutorService} instance should be obtained if
     * one is available; otherwise, NULL if internal one should be generated
     * or {@link CommonThreadPool} instance used.
     */
    public ThreadStandardRandomFactory(RandomFactory rndFactory, HasObjectPoolConfiguration config, HasScheduledExecutor scheduledExecutor)
    {
        // A null factory means RandomFactoryImpl. Any supplied factory is used as given.
        super(rndFactory != null ? rndFactory : new RandomFactoryImpl(), config, scheduledExecutor);
    }

    //------------------------------------------------------------------------
    // nested classes
    //

    /**
     * <p>{@link internal.atlaslite.jcce.util.random.RandomFactory} implementation that provides specialized
     * {@link Random} instances that may be either reused or
     * re-initialized by {@link ObjectPool} instances.</p>
     *
     */
    private static final class RandomFactoryImpl implements RandomFactory {

        //====================================================================
        // methods
        //

        @Override
        public Random newRandom() {
            // Each pooled thread gets its own new Random with a default seed.
            return new Random();
        }

    }

}
