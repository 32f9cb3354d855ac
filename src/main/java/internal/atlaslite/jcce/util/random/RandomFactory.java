package internal.atlaslite.jcce.util.random;

import java.util.Random;

/**
 * <p>Factory that is capable of creating {@link Random} instances.</p>
 *
 * <p><b>NOTE:</b> Implementation of this interface and use in APIs such as
 * {@link ThreadRandomFactory} should make no assumptions regarding thread-safety
 * of the created {@link Random} instances.</p>
 *
 */
public interface RandomFactory {

    /**
     * <p>Create new instance of {@link Random}.</p>
     *
     * @return Implementation-provided impelementation.
     */
    public abstract Random newRandom();

}
