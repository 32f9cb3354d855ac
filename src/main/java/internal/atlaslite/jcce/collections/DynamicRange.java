package internal.atlaslite.jcce.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of a dynamic series of [long...long] ranges, kept in ascending order.
 *
 *
 */
public class DynamicRange {
    /**
     * Number range node
     *
     */
    private class Node {
        long m_start;
        long m_end;
        
        /**
         * Builds node for start-end range
         * 
         * @param start
         * @param end
         * 
         */
        public Node( long start, long end) {
            m_start = start;
            m_end = end;
        }
        
        /**
         * @param start the start to set
         */
        public void setStart( long start) {
            m_start = start;
        }
        
        /**
         * @return value
         */
        public long getStart() {
            return m_start;
        }
        
        /**
         * @param end the end to set
         */
        public void setEnd( long end) {
            m_end = end;
        }
        
        /**
         * @return value
         */
        public long getEnd() {
            return m_end;
        }
        
        /**
         * test for value in range.
         * 
         * @param i
         * 
         * @return true if within this node
         */
        public boolean inRange( long i) {
            return !isBefore(i) && !isAfter(i);
        }
        
        /**
         * True if value is before start
         * 
         * @param i
         * 
         * @return true is before start of this node
         */
        public boolean isBefore( long i) {
            return i < m_start;
        }
        
        /**
         * True if value is after end
         * 
         * @param i
         * 
         * @return true is after end of this node
         */
        public boolean isAfter( long i) {
            return i > m_end;
        }
        
        /**
         * True if value would extend end
         * 
         * @param i
         * 
         * @return true if directly after end of this node
         */
        public boolean isNext( long i) {
            // Compares with m_end + 1, which overflows at Long.MAX_VALUE, so that end never counts
            // as adjacent.
            return m_end + 1 == i;
        }
        
        /**
         * True if value would extend start
         * 
         * @param i
         * 
         * @return true if directly previous to start of this node
         */
        public boolean isPrevious( long i) {
            return m_start - 1 == i;
        }
        
        /**
         * Display
         * 
         * @return start:end
         */
        public String toString() {
            return m_start + ":" + m_end;
        }
    }

    private List<Node> m_lMembers = new ArrayList<Node>();
    
    /**
     * Adds item to this range
     * 
     * @param item
     */
    public synchronized void add( long item) {
        if (m_lMembers.isEmpty()) {
            m_lMembers.add( new Node( item, item));
        }
        else {
            Node node;
            for( int i = 0; i < m_lMembers.size(); ++i) {
                node = m_lMembers.get(i);
                if (node.inRange(item)) {
                    return;
                }
                
                // The item lies below this node and above every earlier node, so it either joins
                // this node or becomes a new node here.
                if (node.isBefore(item)) {
                    if (node.isPrevious(item)) {
                        // Extend this node to the left
                        node.setStart(item);
                        // And see if we can combine
                        if (i != 0) {
                            // Merges with the previous node when the item closes the gap. Example:
                            // 1:3 and 5:7 plus 4 gives 1:7.
                            Node prevNode = m_lMembers.get(i-1);
                            if (prevNode.isNext(item)) {
                                node.setStart(prevNode.getStart());
                                m_lMembers.remove(i-1);
                            }
                        }
                    }
                    else {
                        // New single-value node before this one
                        m_lMembers.add(i, new Node( item, item));
                    }
                    return;
                }
                
                // If the item is not adjacent to the end of a node that is not the last, scanning
                // goes on to the next node, whose isBefore branch then places it.
                if (node.isAfter(item)) {
                    if (node.isNext(item)) {
                        // Extend this node to the right
                        node.setEnd(item);
                        
                        // And see if we can combine
                        if (i < m_lMembers.size() - 1) {
                            Node nextNode = m_lMembers.get(i + 1);
                            if (nextNode.isPrevious(item)) {
                                node.setEnd(nextNode.getEnd());
                                m_lMembers.remove(i + 1);
                            }
                        }
                        return;
                    }
                    else if (i == m_lMembers.size() - 1) {
                        m_lMembers.add(new Node(item, item));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Test for item in range.
     * 
     * @param item
     * 
     * @return true if item is in a range.
     */
    public synchronized boolean inRange( long item) {
        Node node;
        for( int i = 0; i < m_lMembers.size(); ++i) {
            node = m_lMembers.get(i);
            // The ascending order lets the search stop at the first node that starts above the
            // item.
            if (node.isBefore(item)) {
                return false;
            }
            
            if (node.inRange(item)) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Finds the first value in range from 'from' up to 'to' found not in range, else from-1 to show that the entire
     * range is covered.
     * 
     * @param from start
     * @param to end
     * 
     * @return first value from 'from' to 'to' that is not in a range, else from-1 if all are in range.
     * 
     */
    public synchronized long getFirstOutOfRange( long from, long to) {
        // The scan is linear in the width of from..to and calls inRange for each value. If from is
        // greater than to, from-1 is returned without scanning.
        if (from <= to) {
            for (long temp = from; temp <= to; ++temp) {
                if (!inRange(temp)) {
                    return temp;
                }
            }
        }
        // from-1 cannot be told apart from a real result when from is Long.MIN_VALUE, because it
        // wraps to Long.MAX_VALUE.
        return from - 1;
    }

    /**
     * Finds the last value in range from 'to' down to 'from' found not in range, else from-1 to show that the entire
     * range is covered.
     * 
     * @param from start
     * @param to end
     * 
     * @return last value from 'from' to 'to' that is not in a range, else from-1 if all are in range.
     * 
     */
    public synchronized long getLastOutOfRange( long from, long to) {
        // Scans downward from to, so it returns the highest uncovered value. The sentinel is still
        // from-1, as in getFirstOutOfRange.
        if (from <= to) {
            for( long temp = to; temp >= from; --temp) {
                if (!inRange(temp)) {
                    return temp;
                }
            }
        }
        return from - 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        for (Node temp : m_lMembers) {
            sb.append(temp.toString() + "\n");
        }
        
        return sb.toString();
    }
}
