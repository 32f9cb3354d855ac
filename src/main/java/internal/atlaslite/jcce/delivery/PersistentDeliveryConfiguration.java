package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.util.StringUtil;

/**
 * Interface that defines configurations for local persisted deliveries such as
 * a file based queue.
 *
 *
 */
public interface PersistentDeliveryConfiguration<E> extends DeliveryQueueConfiguration {
    /**
     * The size default is 1 GiB: 1024 * 1024 * 1024 = 1,073,741,824 octets.
     */
    public static final int DEFAULT_INITIAL_CAPACITY = 128;
    /**
     * The default count limit is the largest int, so in practice the storage size is what bounds
     * the queue.
     */
    public static final int DEFAULT_MAXIMUM_CAPACITY = Integer.MAX_VALUE;
    public static final long DEFAULT_MAXIMUM_STORAGE_SIZE = 1024L * 1024L * 1024L;
    public static final boolean DEFAULT_DELETE_ON_EXIT = false;

    /**
     * Returns the initial capacity (maximum count of elements) of the queue (that is, elements
     * provided by record(T, ReplicationAction).
     *
     * @return the initial capacity (maximum count of elements) of the queue.
     */
    default int getInitialCapacity() {
        return DEFAULT_INITIAL_CAPACITY;
    }

    /**
     * Returns the maximum capacity (maximum count of elements) of the queue (that is, elements
     * provided by record(T, ReplicationAction).
     *
     * @return the maximum capacity (maximum count of elements) of the queue.
     */
    @Override
    default int getMaximumCapacity() {
        return DEFAULT_MAXIMUM_CAPACITY;
    }

    /**
     * Returns the maximum size the storage file can grow to (in octets). A value of zero indicates capacity based
     * on available system resources.
     *
     * @return the maximum size the storage file can grow to (in octets), or zero if range is limited by system.
     */
    default long getMaximumStorageSize() {
        return DEFAULT_MAXIMUM_STORAGE_SIZE;
    }

    /**
     * Indicates whether the file storage should be deleted upon exiting of the VM.  The default is false.  Note:
     * This value is ignored and forced to true if the file name is not provided by either the configuration
     * or directly while creating the queue.
     *
     * @return true if the file storage should be deleted upon exiting of the VM.
     */
    default boolean isDeleteOnExit() {
        return DEFAULT_DELETE_ON_EXIT;
    }

    /**
     * Returns an ElementFactory for elements to be used by the queue. Note: POJO (non-Java serializable)
     * elements require the generation of an ElementFactory instance that knows how
     * to rebuild their instances. Java serializable objects can use ObjectStreamElementFactory.
     *
     * @return an ElementFactory for elements used by the queue.
     */
    ElementFactory<E> getElementFactory();

    /**
     * Specialized Queued SizeInfo which also provides filename storing the persisted LocalQueue
     *
     */
    static class PersistentQueuedSize extends HasQueuedSize.QueuedSize {
        private final String m_filename;
        private final long m_fileSize;
        private final long m_fileMaxSize;

        /**
         * Creates an instance of PersistentQueuedSize
         *
         * @param entryCount number of entries in the Queue
         * @param size size (in octets) of the queue
         * @param filename the name of the file in which the queue is persisted
         * @param fileSize the current size (in octets) of the file
         * @param fileMaxSize the maximum size (in octets) of the file
         */
        public PersistentQueuedSize(
                long entryCount,
                long size,
                String filename,
                long fileSize,
                long fileMaxSize ) {

            super(entryCount, size);

            // The filename is passed through StringUtil.notEmpty before storing, so a persisted
            // size always comes with a file name.
            m_filename = StringUtil.notEmpty(filename);
            m_fileSize = fileSize;
            m_fileMaxSize = fileMaxSize;
        }

        /**
         * Gets the name of the file in which the queue is persisted
         *
         * @return the name of the file in which the queue is persisted
         */
        public String getFilename() { return m_filename; }

        /**
         * Gets the current size (in octets) of the file used by the persisted queue
         *
         * @return the current size (in octets) of the file used by the persisted queue
         */
        public long getFileSize() { return m_fileSize; }

        /**
         * Gets the maximum size (in octets) of the file used by the persisted queue
         *
         * @return the maximum size (in octets) of the file used by the persisted queue
         */
        public long getFileMaxSize() { return m_fileMaxSize; }
    }
}
