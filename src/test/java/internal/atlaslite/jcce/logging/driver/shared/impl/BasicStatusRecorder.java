package internal.atlaslite.jcce.logging.driver.shared.impl;

/**
 * A caller's status recorder whose snapshot is the base one.
 */
public class BasicStatusRecorder extends StatusRecorder<Integer, StatusSnapshot>
{
    @Override
    public StatusSnapshot getSnapshot()
    {
        // Each call returns a new snapshot built from this recorder.
        return new StatusSnapshot(this);
    }
}
