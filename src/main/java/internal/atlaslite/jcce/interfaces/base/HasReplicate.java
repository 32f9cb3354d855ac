package internal.atlaslite.jcce.interfaces.base;

import internal.atlaslite.jcce.exception.ReplicationException;

/**
 * This interface represents a class that has a replication method.
 */
public interface HasReplicate<T>
{
    /**
     * Replicates this object.
     */
    T replicate()
    throws ReplicationException
    ;
}
