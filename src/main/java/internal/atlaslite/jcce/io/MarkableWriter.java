package internal.atlaslite.jcce.io;

import java.io.Writer;

/**
 * Writer base class that adds the HasMark mark/reset/position contract; subclasses supply the
 * implementation.
 */
public abstract class MarkableWriter extends Writer
implements HasMark
{

    /**
     * Constructs a new instance of the {@link MarkableWriter}.
     * <p>
     * The "critical section" for this writer is the writer itself.
     */
    protected MarkableWriter()
    {
    }

    /**
     * Constructs a new instance of the {@link MarkableWriter}   with  given {@link Object monitor} object.
     * 
     * @param lock The "critical section" to use.
     */
    protected MarkableWriter(Object lock)
    {
        // Writes in this writer then synchronize on the given lock instead of on the writer
        // itself.
        super(lock);
    }

}
