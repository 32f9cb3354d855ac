/*
 * Read-only view of one block: its entry count, file position, bytes occupied and free, start and
 * end keys, and dirty and loaded flags.
 */
package internal.atlaslite.jcce.virtual;

public interface IVirtualMapBlockStatistics
{
    long getEntryCount();
	long getFilePosition();
    int getBytesOccupied();
    int getBytesFree();
    String getStartKey();
    String getEndKey();
    boolean getDirty();
	boolean getLoaded();
	String toString(int iIndent);	
}
