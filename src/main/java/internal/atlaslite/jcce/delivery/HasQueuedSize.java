package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * Provides a method for retrieving size information about a queue.
 *
 *
 */
public interface HasQueuedSize {

    /**
     * Returns information about the size of this queue
     *
     * @return information about the size of this queue
     *
     * @throws DeliveryException if an error occurs
     */
    QueuedSize getQueuedSize() throws DeliveryException;

    /**
     * Simple class that holds information about the size of a queue
     *
     *
     */
    static class QueuedSize implements HasBuildString {
        /**
         * Both values are fixed at construction, so an instance is a snapshot that does not follow
         * later queue changes.
         */
        private final long m_entryCount;
        private final long m_size;

        /**
         * Creates an instance of QueuedSize
         *
         * @param entryCount number of entries currently in the Queue
         * @param size size (in octet count) of entries currently in the queue
         */
        public QueuedSize(long entryCount, long size) {
            // No range check is made; the values are stored exactly as the queue reported them.
            m_entryCount = entryCount;
            m_size = size;
        }

        /**
         * Returns the number of entries currently in the queue
         *
         * @return the number of entries currently in the queue
         */
        public long getEntryCount() { return m_entryCount; }

        /**
         * Returns the size (in octets) of data currently in the queue
         *
         * @return the size (in octet) of entries currently in the queue
         */
        public long getSize() { return m_size; }

        @Override
        public StringBuilder buildString(StringBuilder sb, int indent) {
            // The header is written at the given indent and the entry count one level deeper,
            // while the data size uses the header's indent.
            StringUtil.toString(sb, "Queue data", indent);
            StringUtil.toString(sb, "Entries", getEntryCount(), indent + 1);
            StringUtil.toStringSize(sb, "Data size", getSize(), indent);

            return sb;
        }

        @Override
        public final String toString() {
            // The initial capacity of 64 only presizes the builder; longer output still grows it.
            return buildString(new StringBuilder(64), 0).toString();
        }
    }
}
