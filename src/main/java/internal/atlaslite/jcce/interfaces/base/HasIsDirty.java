package internal.atlaslite.jcce.interfaces.base;

/**
 * This interface represents a class that have a "dirty" state.
 */
public interface HasIsDirty
{
    /**
     * Indicates that the state of this object is dirty-- meaning it is in a state that is not yet
     * persisted.
     *
     * @return The flag.
     */
    boolean isDirty();

    /**
     * Sets the state to "dirty" state.
     */
    void setDirty();

    /**
     * Resets the state fo "clean" state.
     */
    void resetDirty();
}
