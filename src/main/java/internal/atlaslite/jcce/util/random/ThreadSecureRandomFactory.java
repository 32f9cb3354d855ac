package internal.atlaslite.jcce.util.random;

import internal.atlaslite.jcce.pool.object.HasObjectPoolConfiguration;
import internal.atlaslite.jcce.pool.thread.HasScheduledExecutor;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * <p>{@link ThreadRandomFactoryBase} implementation that provides for the generation
 * of {@link SecureRandom} instances.</p>
 *
 */
public class ThreadSecureRandomFactory extends ThreadRandomFactoryBase {

    //========================================================================
    // constructors
    //

    /**
     * <p>Create new instance.</p>
     *
     * @param config Pool configuration options.
     * @param scheduledExecutor {@link HasScheduledExecutor} instance from
     * which {@link ScheduledExecutorService} instance should be obtained if
     * one is available; otherwise, NULL if internal one should be generated
     * or {@link CommonThreadPool} instance used.
     */
    public ThreadSecureRandomFactory(HasObjectPoolConfiguration config, HasScheduledExecutor scheduledExecutor)
    {
        // Passing null selects the SHA1PRNG-based default factory in the constructor below.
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
    public ThreadSecureRandomFactory(RandomFactory rndFactory, HasObjectPoolConfiguration config, HasScheduledExecutor scheduledExecutor)
    {
        // A null factory means the default SecureRandomFactory. Any supplied factory is used as
        // given, even one that does not create SecureRandom instances.
        super(rndFactory != null ? rndFactory : new SecureRandomFactory(), config, scheduledExecutor);
    }

    //------------------------------------------------------------------------
    // nested classes
    //

    /**
     * <p>{@link internal.atlaslite.jcce.util.random.RandomFactory} implementation that provides specialized
     * {@link SecureRandom} instances that may be either reused or
     * re-initialized by {@link ObjectPool} instances.</p>
     *
     */
    private static final class SecureRandomFactory implements RandomFactory {

        //====================================================================
        // methods
        //

        @Override
        public Random newRandom() {
            try {
                // Every instance created is a separate SecureRandom, so pooled threads do not
                // share the state of one generator.
                return SecureRandom.getInstance("SHA1PRNG");
            }
            catch (NoSuchAlgorithmException nsae) {
                // If the SHA1PRNG provider is not available, this falls back to the platform
                // default SecureRandom algorithm instead of failing.
                return new SecureRandom();
            }
        }

    }

}
