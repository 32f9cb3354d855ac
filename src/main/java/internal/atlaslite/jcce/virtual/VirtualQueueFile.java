package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.delivery.PersistentDeliveryConfiguration;
import internal.atlaslite.jcce.io.file.FilePathBuilder;
import internal.atlaslite.jcce.logging.SystemLogger;
import internal.atlaslite.jcce.util.ByteUtil;
import internal.atlaslite.jcce.util.ReadWriteLock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Disk-backed FIFO of byte arrays kept in a single file. Layout: a 19-byte file header holding the
 * head and tail offsets, then a chain of entries, each an 18-byte entry header followed by its
 * data. The entry header at the tail has a next length of -1 and marks the end. Every public
 * method takes m_lock.
 */
class VirtualQueueFile
{
  // Thread safety
  private final ReadWriteLock m_lock = new ReadWriteLock();

  // File constants.
  public static final String FILENAME_PREFIX = "VQF";

  public static final String FILENAME_POSTFIX = ".bin";

  /**
   * Lower bound for the minimum file size: 20 KiB, or 20480 bytes.
   */
  private static final long MINIMUM_FILESIZE_MINIMUM = 20 * 1024;

  /**
   * Lower bound for the minimum pack size: 1 KiB. The same value pads the maximum file size when
   * that is set below the minimum.
   */
  private static final long MINIMUM_PACKSIZE_MINIMUM = 1024;

  public static final String ENV_MAX_BUFFER_SIZE =
    "jcce_VirtualQueueFile_MAX_BUFFER_SIZE";

  private static final int DEFAULT_MAX_BUFFER_SIZE = 64 * 1024;

  /**
   * Fixed once when the class loads from the environment variable; it caps the scratch buffer used
   * by writeEmptyBlock and moveBlock.
   */
  private static int MAX_BUFFER_SIZE;

  static
  {
    String maxBuffer = System.getenv(ENV_MAX_BUFFER_SIZE);
    if(maxBuffer != null)
    {
      // Parsed by ByteUtil.fromSuffixedSize with the 64 KiB default as its fallback, then cast to
      // int.
      MAX_BUFFER_SIZE = (int) ByteUtil.fromSuffixedSize(maxBuffer,
        DEFAULT_MAX_BUFFER_SIZE);
    }
    else
    {
      MAX_BUFFER_SIZE = DEFAULT_MAX_BUFFER_SIZE;
    }
  }

  // File reference.
  private File m_file;

  private RandomAccessFile m_randomAccessFile;

  private final String m_fileIdentifier;

  private final File m_path;

  /**
   * False before construction finishes and after close; while false, reads return null and writes
   * do nothing.
   */
  private boolean m_initialized = false;

  private FileHeader m_fileHeader;

  /**
   * Cached copy of the file length, refreshed by updateFileSize after any step that can grow or
   * shrink the file.
   */
  private long m_fileSize;

  /**
   * Rebuilt by validate when an existing file is opened, then kept up to date by put, get and
   * discard.
   */
  private long m_entryCount;

  private long m_entriesSize;

  private final long m_minimumFileSize;

  private final long m_maximumFileSize;

  private final long m_minimumPackSize;

  private final boolean m_deleteOnDestroy;

  public VirtualQueueFile(File path, String fileIdentifier, long minimumFileSize,
    long maximumFileSize, long minimumPackSize, boolean deleteExisting, boolean deleteOnDestroy)
    throws IOException
  {
    // Constructor - check minimum file size, if too small then use default.
    if(minimumFileSize < MINIMUM_FILESIZE_MINIMUM)
    {
      minimumFileSize = MINIMUM_FILESIZE_MINIMUM;
    }
    m_minimumFileSize = minimumFileSize;

    // Check maximum file size, if too small then use default.
    if(maximumFileSize < m_minimumFileSize)
    {
      // For example, a 10000-byte maximum with a 20480-byte minimum becomes 21504.
      maximumFileSize = m_minimumFileSize + MINIMUM_PACKSIZE_MINIMUM;
    }
    m_maximumFileSize = maximumFileSize;

    // Check minimum pack size, if too small then use default.
    if(minimumPackSize < MINIMUM_PACKSIZE_MINIMUM)
    {
      minimumPackSize = MINIMUM_PACKSIZE_MINIMUM;
    }
    m_minimumPackSize = minimumPackSize;

    // Sort out the file identifier and path, so we can find the file later on.
    m_fileIdentifier = fileIdentifier;
    m_path = path;
    m_deleteOnDestroy = deleteOnDestroy;

    // Try to create a file object.
    m_file = buildFileName(m_path, m_fileIdentifier);

    // Check if the file exists already.
    if(m_file.exists())
    {
      // If the delete existing flag is true then we delete the file.
      // Otherwise, we try to open the file. If that works then we can
      // use it.
      if(!deleteExisting)
      {
        // Open the data file in r/w mode.
        m_randomAccessFile = new RandomAccessFile(m_file, "rw");

        // Attempt to validate the file and use it.
        try
        {
          // Perform a quick check on the file.
          validate();

          // Build the file header.
          m_fileHeader = new FileHeader();

          // Update the file size.
          updateFileSize();

          // Flag we are initialized.
          m_initialized = true;

          // The existing file is reused as it is; the fresh-file set-up below is skipped.
          return;
        }
        catch(IOException io)
        {
          // If the file seems corrupted and it exists, we should just throw
          // the data away.
          m_randomAccessFile.close();

          // Try to delete the file.
          if(!m_file.delete())
          {
            throw new IllegalStateException("Unable to remove invalid virtual queue file: "
              + m_file);
          }
        }
      }
      else
      {
        if(!m_file.delete())
        {
          throw new IllegalStateException("Unable to delete existing virtual queue file: " + m_file);
        }

      }
    }

    // Identified that the file does not exist or that the file could not
    // be successfully opened.

    m_randomAccessFile = new RandomAccessFile(m_file, "rw");

    // Dump one empty block to make a virtual queue.
    writeEmptyBlock(0, m_minimumFileSize);

    // Head and tail point to the start of the data area.
    long fileStart = (long) (FileHeader.FILE_HEADER_BYTESIZE);
    // Head and tail both start at the first byte after the file header, which means the queue is
    // empty.
    m_fileHeader = new FileHeader(fileStart, fileStart);

    // Create an empty entry header on disk.
    EntryHeader entryHeader = new EntryHeader(fileStart);
    // This end-marker header has lengths of -1 and -1, which is how get, peek and validate find
    // the end of the chain.
    entryHeader.write();

    // Write the file header to disk.
    m_fileHeader.write();

    // Update the file size.
    updateFileSize();

    // Zero out the entry details.
    m_entryCount = 0;
    m_entriesSize = 0;

    // Ready for use, set initialized flag.
    m_initialized = true;
  }

  protected ReadWriteLock getLock()
  {
    return m_lock;
  }

  public void close()
  {
    // Lock.
    try (ReadWriteLock.LockState lock = getLock().lockForWrite())
    {
      // Cleared first so that every later call on this object is a no-op or returns null.
      m_initialized = false;
      if(null != m_randomAccessFile && null != m_file)
      {
        // Close the file.
        try
        {
          m_randomAccessFile.close();
          if(m_deleteOnDestroy)
          {
            if(!m_file.delete())
            {
              SystemLogger.getLogger().logWarning("Unable to delete virtual queue file on destroy: " + m_file);
            }

            // Update the file size.
            m_fileSize = 0;
          }
        }
        catch(IOException e)
        {
          // Not much we can do now....
        }
      }

      m_randomAccessFile = null;
      m_file = null;
      m_entryCount = 0;
      m_entriesSize = 0;
    }
  }

  public boolean offer(byte[] data) throws IOException
  {
    // Lock.
    try (ReadWriteLock.LockState lock = getLock().lockForWrite())
    {
      if(m_initialized)
      {
        // Check we have enough room, if not then we must pack the
        // entries.
        if(m_fileSize > m_maximumFileSize)
        {
          packEntries();

          // This could be one big file and it's too large...
          if(m_fileSize > m_maximumFileSize)
          {
            return false;
          }
        }

        // Continue.
        put(data);

        return true;
      }
      else
      {
        return false;
      }
    }
  }

  public void put(byte[] data) throws IOException
  {
    // Lock.
    try (ReadWriteLock.LockState lock = getLock().lockForWrite())
    {
      if(m_initialized)
      {
        // Check we have enough room, if not then we must pack the
        // entries.
        if(m_fileSize > m_maximumFileSize)
        {
          // Unlike offer, put appends even when packing leaves the file over the maximum, so the
          // file can grow without limit.
          packEntries();
        }

        // Get the current tail position, this is ready for our write.
        long tailFilePointer = m_fileHeader.getTailFilePos();

        // Read the current tail.
        EntryHeader tailHeader = new EntryHeader(tailFilePointer);
        tailHeader.read();

        // Write the entry as the next entry.
        tailHeader.setNextEntry(data);
        tailHeader.write();

        // Write the data for the entry, after the current tail, so
        // after a new entry header.
        m_randomAccessFile.seek(tailFilePointer
          + (long) (EntryHeader.ENTRY_HEADER_BYTESIZE));
        m_randomAccessFile.write(data);

        // Produce the new tail.
        long newTail = tailFilePointer
          + (long) (EntryHeader.ENTRY_HEADER_BYTESIZE) + (long) (data.length);
        // The new end-marker has prev set to this entry's length and next set to -1, so the chain
        // links both ways. For example, 100 bytes written at tail 19 put the new tail at
        // 19+18+100=137.
        EntryHeader newTailHeader = new EntryHeader(data, newTail);
        newTailHeader.write();

        // Update the file pointers.
        m_fileHeader.setTailFilePos(newTail);
        // The file header is written last, so the new tail is recorded only after the entry and
        // its end-marker are on disk.
        m_fileHeader.write();

        // Update file size.
        updateFileSize();

        // Update entry details.
        m_entryCount++;
        m_entriesSize += ((long) data.length);
      }
    }
  }

  public byte[] get() throws IOException
  {
    // Lock.
    try (ReadWriteLock.LockState lock = getLock().lockForWrite())
    {
      if(m_initialized)
      {
        // Find the current head position, this is the entry we need to
        // read out of the file.
        long headFilePointer = m_fileHeader.getHeadFilePos();

        // Read the current head.
        EntryHeader headHeader = new EntryHeader(headFilePointer);
        headHeader.read();

        // Get the data for this entry.
        long entryLength = headHeader.getNextEntryLength();

        // A next length of -1 at the head means the queue is empty, and null is returned.
        if(entryLength >= 0)
        {
          // Read bytes for this entry.
          byte[] entryBytes = readBlock(m_randomAccessFile,
            headFilePointer + (long) (EntryHeader.ENTRY_HEADER_BYTESIZE),
            (int) entryLength, "Unable to read entry bytes.");

          // Calculate the new file pointer.
          long newHead = headFilePointer
            + (long) (EntryHeader.ENTRY_HEADER_BYTESIZE) + entryLength;

          // Read the new head, and clear the previous entry data.
          EntryHeader newHeadHeader = new EntryHeader(newHead);
          newHeadHeader.read();
          // The new head has nothing before it any more, so its prev length is reset to -1.
          // validate expects -1 at the head.
          newHeadHeader.clearPrevEntry();
          newHeadHeader.write();

          // Update the file header with the new head pointer.
          m_fileHeader.setHeadFilePos(newHead);
          m_fileHeader.write();

          // Update entry details.
          m_entryCount--;
          m_entriesSize -= entryBytes.length;

          // Check we have enough room, if not then we must pack the
          // entries.
          if(m_fileSize > m_maximumFileSize)
          {
            // Packing happens after the head has moved, so the bytes just read can be reclaimed.
            packEntries();
          }

          return entryBytes;
        }
      }

      // No entry, or not initialized.
      return null;
    }
  }

  public byte[] peek() throws IOException
  {
    // Lock.
    try (ReadWriteLock.LockState lock = getLock().lockForWrite())
    {
      if(m_initialized)
      {
        // Find the current head position, this is the entry we need to
        // read out of the file.
        long headFilePointer = m_fileHeader.getHeadFilePos();

        // Read the current head.
        EntryHeader headHeader = new EntryHeader(headFilePointer);
        headHeader.read();

        // Get the data for this entry.
        long entryLength = headHeader.getNextEntryLength();

        if(entryLength >= 0)
        {
          // Read bytes for this entry.
          byte[] entryBytes = readBlock(m_randomAccessFile,
            headFilePointer + (long) (EntryHeader.ENTRY_HEADER_BYTESIZE),
            (int) entryLength, "Unable to read entry bytes.");

          return entryBytes;
        }
      }

      // No entry, or not initialized.
      return null;
    }
  }

  public void discard() throws IOException {
   // Lock.
   try (ReadWriteLock.LockState lock = getLock().lockForWrite())
   {
     if(m_initialized)
     {
       // Find the current head position, this is the entry we need to
       // read out of the file.
       long headFilePointer = m_fileHeader.getHeadFilePos();

       // Read the current head.
       EntryHeader headHeader = new EntryHeader(headFilePointer);
       headHeader.read();

       // Get the data for this entry.
       long entryLength = headHeader.getNextEntryLength();

       if(entryLength >= 0)
       {
         // Calculate the new file pointer.
         long newHead = headFilePointer
         + (long) (EntryHeader.ENTRY_HEADER_BYTESIZE) + entryLength;

         // Read the new head, and clear the previous entry data.
         EntryHeader newHeadHeader = new EntryHeader(newHead);
         newHeadHeader.read();
         newHeadHeader.clearPrevEntry();
         newHeadHeader.write();

         // Update the file header with the new head pointer.
         m_fileHeader.setHeadFilePos(newHead);
         m_fileHeader.write();

         // Update entry details.
         m_entryCount--;
         // The byte count is reduced by the header's entry length, because discard does not read
         // the data.
         m_entriesSize -= entryLength;

         // Check we have enough room, if not then we must pack the
         // entries.
         if(m_fileSize > m_maximumFileSize)
         {
           packEntries();
         }

       }
     }
   }

  }


  public PersistentDeliveryConfiguration.PersistentQueuedSize getQueuedSize()
  {
    // Lock.
    try (ReadWriteLock.LockState lock = getLock().lockForRead())
    {
      return new PersistentDeliveryConfiguration.PersistentQueuedSize(m_entryCount, m_entriesSize, m_file.getAbsolutePath(), m_fileSize,
        m_maximumFileSize);
    }
  }

  public long size()
  {
    // Lock.
    try (ReadWriteLock.LockState lock = getLock().lockForRead())
    {
      return m_entryCount;
    }
  }

  public long getFileSize()
  {
    // Lock.
    try (ReadWriteLock.LockState lock = getLock().lockForRead())
    {
      return m_fileSize;
    }
  }

  public void clear() throws IOException
  {
    // Lock.
    try (ReadWriteLock.LockState lock = getLock().lockForWrite())
    {
      if(m_initialized)
      {
        // Fix and flush the file to minimum size.
        m_randomAccessFile.setLength(m_minimumFileSize);

        // Dump one empty block to make a virtual queue.
        writeEmptyBlock(0, m_minimumFileSize);

        // Head and tail point to the start of the data area.
        long fileStart = (long) (FileHeader.FILE_HEADER_BYTESIZE);

        // Create an empty entry header.
        EntryHeader entryHeader = new EntryHeader(fileStart);
        entryHeader.write();

        // New tail and head pointers.
        m_fileHeader = new FileHeader(fileStart, fileStart);
        m_fileHeader.write();

        // Update the file size.
        updateFileSize();

        // Zero out the entry details.
        m_entryCount = 0;
        m_entriesSize = 0;
      }
    }
  }

  public static File buildFileName(File path, String identifier)
  {
    // Work out the filename and path.
    String filename = FILENAME_PREFIX + identifier + FILENAME_POSTFIX;
    return new FilePathBuilder(path).append(filename).toAbsoluteFile();
  }

  /**
   * Fills the range [position, position+length) with zeros in chunks of at most MAX_BUFFER_SIZE,
   * then puts the file pointer back where it was.
   */
  private void writeEmptyBlock(long position, long length)
    throws IOException
  {
    if(0L<length)
    {
      long filePointer = m_randomAccessFile.getFilePointer();
      if(filePointer!=position)
      {
        m_randomAccessFile.seek(position);
      }

      // Use the max buffer size or the blocksize - whichever is smaller.
      byte[] block = new byte[(int) (length <= MAX_BUFFER_SIZE ? length : MAX_BUFFER_SIZE)];
      int writeSize;

      while(0L<length)
      {
        writeSize = block.length;
        if(writeSize>length)
        {
          writeSize = (int) length;
        }

        m_randomAccessFile.write(block, 0, writeSize);

        length -= (long) writeSize;
      }

      // Return the file pointer to the original position.
      m_randomAccessFile.seek(filePointer);
    }
  }

  /**
   * Copies length bytes from start to stop within the file. The copy direction is chosen so that
   * overlapping ranges are not overwritten before they are read.
   */
  private void moveBlock(long start, long stop, long length) throws IOException
  {
    // If both points are the same, then it's a simple case.
    if(start!=stop)
    {
      // Use the max buffer size or the blocksize - whichever is smaller.
      byte[] block = new byte[(int) (length <= MAX_BUFFER_SIZE ? length : MAX_BUFFER_SIZE)];
      int readSize;

      // When the target is lower, copying forward reads each source chunk before any write can
      // reach it.
      if(start>stop)
      {
        // Moving from high to low, easy.
        while(0L<length)
        {
          readSize = block.length;
          if(readSize>length)
          {
            readSize = (int) length;
          }

          // Read block.
          m_randomAccessFile.seek(start);
          int bytesRead = m_randomAccessFile.read(block, 0, readSize);

          // Check.
          if(bytesRead!=readSize)
          {
            throw new IOException("Unable to read while moving a block. Tried to read: " + readSize + ", really read: " + bytesRead);
          }

          // Write block.
          m_randomAccessFile.seek(stop);
          m_randomAccessFile.write(block, 0, readSize);

          length -= (long) readSize;
          start += (long) readSize;
          stop += (long) readSize;
        }
      }
      else
      {
        // Moving from low to high requires moving blocks with an offset.
        long startOffset = start+length;
        long stopOffset = stop+length;

        while(0L<length)
        {
          readSize = block.length;
          if(readSize>length)
          {
            readSize = (int) length;
          }

          // Calculate new offsets.
          startOffset -= (long) readSize;
          stopOffset -= (long) readSize;

          // Read block.
          m_randomAccessFile.seek(startOffset);
          int bytesRead = m_randomAccessFile.read(block, 0, readSize);

          // Check.
          if(bytesRead!=readSize)
          {
            throw new IOException("Unable to read while moving a block. Tried to read: " + readSize + ", really read: " + bytesRead);
          }

          // Write block.
          m_randomAccessFile.seek(stopOffset);
          m_randomAccessFile.write(block, 0, readSize);

          length -= (long) readSize;
        }
      }
    }
  }

  /**
   * Compacts the file by sliding the live region, from the head up to the end of the tail marker,
   * down to just after the file header. This runs only when the file is over the maximum and the
   * dead space before the head exceeds the minimum pack size.
   */
  private void packEntries() throws IOException
  {
    // Get the current head and tail file pointers.
    long tailFile = m_fileHeader.getTailFilePos();
    long headFile = m_fileHeader.getHeadFilePos();

    // A head already at the start of the data area has no dead space to reclaim.
    if(headFile!=FileHeader.FILE_HEADER_BYTESIZE)
    {
      // If we have anything to pack then lets do it. Note if we are at max
      // size but still not past FILE_HEADER_BYTESIZE then we make no
      // progress, in either event, if we still have a small backlog then
      // waiting is ok.
      if(m_fileSize>m_maximumFileSize)
      {
        // Calculate the space freed by removing the already processed
        // space before the head.
        long spaceLeft = headFile-FileHeader.FILE_HEADER_BYTESIZE;
        if(spaceLeft > m_minimumPackSize)
        {
          // Now we do a block move operation.
          long blockFrom = headFile;
          long blockTo = FileHeader.FILE_HEADER_BYTESIZE;
          // Includes the tail's 18-byte end-marker header, so the moved chain stays terminated.
          long blockSize = tailFile+EntryHeader.ENTRY_HEADER_BYTESIZE-headFile;

          // Move the data.
          moveBlock(blockFrom,blockTo,blockSize);

          // Update the pointers - just update the current values, it works.
          m_fileHeader.setTailFilePos(tailFile-spaceLeft);
          m_fileHeader.setHeadFilePos(headFile-spaceLeft);

          // Update the header so the update is reflected in storage.
          m_fileHeader.write();

          // Shorten the length if possible.
          if(m_fileSize>m_maximumFileSize
            && (m_fileHeader.getTailFilePos() + EntryHeader.ENTRY_HEADER_BYTESIZE < (m_maximumFileSize - 1)))
          {
            m_randomAccessFile.setLength(m_maximumFileSize - 1);

            // Update the file size.
            updateFileSize();
          }
        }
      }
    }
  }

  /**
   * Walks the chain from the stored head and checks that each entry's prev length matches the
   * previous entry's next length; the first entry must have -1. Any mismatch or unreadable header
   * throws.
   */
  private void validate() throws IOException
  {
    long expectedPrevEntryLength = -1;
    long totalEntryCount = 0;
    long totalEntrySize = 0;

    // Obtain the file header.
    FileHeader fileHeaderToValidate = new FileHeader();

    // Start at the head of the file.
    long head = fileHeaderToValidate.getHeadFilePos();

    // Run through all the entries in the file.
    while(true)
    {
      // Get the entry at this position.
      EntryHeader currentEntry = new EntryHeader(head);
      currentEntry.read();

      // Now, check if the previous entry length is the same as the expected
      // previous entry length.
      if(expectedPrevEntryLength != currentEntry.getPrevEntryLength())
      {
        throw new IOException("Entry validation failure. Previous entry mismatch. Expected "
          + expectedPrevEntryLength + " got " + currentEntry.getPrevEntryLength());
      }

      // Get the entry length.
      expectedPrevEntryLength = currentEntry.getNextEntryLength();

      // Check with the old next pointer if we need to scan more items....
      if(currentEntry.getNextEntryLength() < 0) // No more entries....
      {
        break;
      }

      // Update details.
      totalEntrySize += expectedPrevEntryLength;
      totalEntryCount++;

      // Next.
      head += EntryHeader.ENTRY_HEADER_BYTESIZE
        + currentEntry.getNextEntryLength();
    }

    // Update counts.
    m_entryCount = totalEntryCount;
    m_entriesSize = totalEntrySize;
  }

  private static byte[] readBlock(RandomAccessFile raf, long filePos,
    int block, String errorMessage) throws IOException
  {
    // Load a byte array for this data block.
    byte[] blockBytes = new byte[block];

    readBlock(blockBytes, raf, filePos, errorMessage);

    return blockBytes;
  }

  private static void readBlock(byte[] byteArray, RandomAccessFile raf,
    long filePos, String errorMessage) throws IOException
  {
    // Seek to block file position.
    raf.seek(filePos);

    // Read data block into memory.
    if(raf.read(byteArray) != byteArray.length)
    {
      // Unable to read data block.
      throw new IOException(errorMessage);
    }
  }

  private void updateFileSize() throws IOException
  {
    m_fileSize = m_randomAccessFile.length();
  }

  /**
   * FileHeader class.
   */
  private class FileHeader
  {
    public static final byte FILE_HEADER_CHECK_BYTE = (byte) 'H';

    private static final int FILE_HEADER_STARTCHECKBYTE = 0;

    private static final int FILE_HEADER_HEADFILEPOSITION = 1;

    private static final int FILE_HEADER_TAILFILEPOSITION = 9;

    /**
     * Byte 17 is always written as 0 and never checked when the header is read.
     */
    @Deprecated // Always written with the value 0.
    private static final int FILE_HEADER_MODE = 17;

    private static final int FILE_HEADER_ENDCHECKBYTE = 18;

    /**
     * Layout: byte 0 is the check byte 'H', bytes 1 to 8 the head, bytes 9 to 16 the tail, byte 17
     * the mode, byte 18 the check byte 'H'.
     */
    static final int FILE_HEADER_BYTESIZE = 19;

    // File header offset array.
    private final byte[] m_buffer = new byte[FILE_HEADER_BYTESIZE];

    private long m_tailFilePos;

    private long m_headFilePos;

    /**
     * FileHeader constructor.
     */
    public FileHeader(long tailFile, long headFile)
    {
      m_tailFilePos = tailFile;
      m_headFilePos = headFile;
    }

    /**
     * FileHeader constructor.
     */
    public FileHeader() throws IOException
    {
      // Read the file header into memory.
      readBlock(m_buffer, m_randomAccessFile, 0,
        "Unable to read file header bytes.");

      // Check the check bytes from the file.
      if(m_buffer[FILE_HEADER_STARTCHECKBYTE] != FILE_HEADER_CHECK_BYTE
        || m_buffer[FILE_HEADER_ENDCHECKBYTE] != FILE_HEADER_CHECK_BYTE)
      {
        // Not a virtual queue file or corrupted? Can't make out the check
        // bytes, no use to us thus.
        throw new IOException(
          "Corrupted file header bytes: check bytes are not present.");
      }
      else
      {
        // Get the head and tail file pointers.
        m_headFilePos = ByteUtil.getLongFromEightBytes(m_buffer,
          FILE_HEADER_HEADFILEPOSITION);
        m_tailFilePos = ByteUtil.getLongFromEightBytes(m_buffer,
          FILE_HEADER_TAILFILEPOSITION);

        // Rejecting negative offsets or a head past the tail makes validate fail, and the file is
        // then recreated.
        if(0L > m_headFilePos || 0L > m_tailFilePos)
        {
          throw new IOException("Corrupt head and tail file pointers. "
            + "Head (" + m_headFilePos + ") or tail (" + m_tailFilePos
            + ") is a negative value.");
        }
        else if(m_headFilePos > m_tailFilePos)
        {
          throw new IOException("Corrupt head and tail file pointers. "
            + "Head (" + m_headFilePos + ") larger than tail ("
            + m_tailFilePos + ").");
        }
      }
    }

    /**
     * @return long
     */
    public long getHeadFilePos()
    {
      return m_headFilePos;
    }

    /**
     * @param headFilePos long
     */
    public void setHeadFilePos(long headFilePos)
    {
      m_headFilePos = headFilePos;
    }

    /**
     * @return long
     */
    public long getTailFilePos()
    {
      return m_tailFilePos;
    }

    /**
     * @param tailFilePos long
     */
    public void setTailFilePos(long tailFilePos)
    {
      m_tailFilePos = tailFilePos;
    }

    public void write() throws IOException
    {
      // Seek to start of file.
      m_randomAccessFile.seek(0);

      // Setup the start check byte.
      m_buffer[FILE_HEADER_STARTCHECKBYTE] = FILE_HEADER_CHECK_BYTE;

      // Setup the head and tail file pointers.
      ByteUtil.putLongToEightBytes(m_buffer, FILE_HEADER_HEADFILEPOSITION,
        m_headFilePos);
      ByteUtil.putLongToEightBytes(m_buffer, FILE_HEADER_TAILFILEPOSITION,
        m_tailFilePos);

      // Setup this file mode.
      m_buffer[FILE_HEADER_MODE] = 0;

      // Setup the end check byte.
      m_buffer[FILE_HEADER_ENDCHECKBYTE] = FILE_HEADER_CHECK_BYTE;

      // Write out the file header.
      m_randomAccessFile.write(m_buffer);
    }
  }

  /**
   * EntryHeader class.
   */
  private class EntryHeader
  {
    public static final byte ENTRY_HEADER_CHECK_BYTE = (byte) 'E';

    private static final int ENTRY_HEADER_STARTCHECKBYTE = 0;

    private static final int ENTRY_HEADER_NEXTENTRYLENGTH = 1;

    private static final int ENTRY_HEADER_PREVENTRYLENGTH = 9;

    private static final int ENTRY_HEADER_ENDCHECKBYTE = 17;

    /**
     * Layout: byte 0 is 'E', bytes 1 to 8 the next length, bytes 9 to 16 the prev length, byte 17
     * 'E'. A length of -1 means there is none.
     */
    static final int ENTRY_HEADER_BYTESIZE = 18;

    // Entry header offset array.
    private final byte[] m_buffer = new byte[ENTRY_HEADER_BYTESIZE];

    private final long m_filePos;

    private long m_nextEntryLength;

    private long m_prevEntryLength;

    /**
     * EntryHeader constructor.
     *
     * @param filePos long
     */
    public EntryHeader(long filePos)
    {
      // The argument order here is prev and then next, so this constructor makes a header with
      // both lengths set to -1.
      this(-1, -1, filePos);
    }

    public EntryHeader(byte[] entryBytes, long filePos)
    {
      // Sets prev to the length of the given bytes and next to -1, which is the shape of a new
      // end-marker.
      this(entryBytes.length, -1, filePos);
    }

    private EntryHeader(long prevEntryLength, long nextEntryLength, long filePos)
    {
      m_filePos = filePos;
      m_prevEntryLength = prevEntryLength;
      m_nextEntryLength = nextEntryLength;
    }

    /**
     * @return long
     */
    public long getNextEntryLength()
    {
      return m_nextEntryLength;
    }

    /**
     * @param bytes the next entry's data
     */
    public void setNextEntry(byte[] bytes)
    {
      m_nextEntryLength = bytes.length;
    }

    /**
     * @return long
     */
    public long getPrevEntryLength()
    {
      return m_prevEntryLength;
    }

    /**
     * Clear the previous entry pointer.
     */
    public void clearPrevEntry()
    {
      m_prevEntryLength = -1;
    }

    /**
     * Read this entry back from disk.
     */
    public void read() throws IOException
    {
      // Read the entry header into memory.
      readBlock(m_buffer, m_randomAccessFile, m_filePos,
        "Unable to read entry header bytes.");

      // Check the check bytes from the file.
      if(m_buffer[ENTRY_HEADER_STARTCHECKBYTE] != ENTRY_HEADER_CHECK_BYTE
        || m_buffer[ENTRY_HEADER_ENDCHECKBYTE] != ENTRY_HEADER_CHECK_BYTE)
      {
        // Not a virtual queue file or corrupted? Can't make out the check
        // bytes, no use to us thus.
        throw new IOException(
          "Corrupted entry header bytes: check bytes are not present.");
      }
      else
      {
        // Retrieve entry details.
        m_nextEntryLength = ByteUtil.getLongFromEightBytes(m_buffer,
          ENTRY_HEADER_NEXTENTRYLENGTH);
        m_prevEntryLength = ByteUtil.getLongFromEightBytes(m_buffer,
          ENTRY_HEADER_PREVENTRYLENGTH);
      }
    }

    public void write() throws IOException
    {
      // Seek to the start of the entry header.
      m_randomAccessFile.seek(m_filePos);

      // Setup the start check byte.
      m_buffer[ENTRY_HEADER_STARTCHECKBYTE] = ENTRY_HEADER_CHECK_BYTE;

      // Setup the entry lengths.
      ByteUtil.putLongToEightBytes(m_buffer, ENTRY_HEADER_NEXTENTRYLENGTH,
        m_nextEntryLength);
      ByteUtil.putLongToEightBytes(m_buffer, ENTRY_HEADER_PREVENTRYLENGTH,
        m_prevEntryLength);

      // Setup the end check byte.
      m_buffer[ENTRY_HEADER_ENDCHECKBYTE] = ENTRY_HEADER_CHECK_BYTE;

      // Write out the entry header.
      m_randomAccessFile.write(m_buffer);
    }
  }
}
