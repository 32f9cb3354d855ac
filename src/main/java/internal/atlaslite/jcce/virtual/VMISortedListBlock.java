package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.util.ByteUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A single block of sorted keys with their data position and expire times.
 * <BR><BR>
 * NOTE This class is not thread-safe.  The caller must guarantee that
 * access to the class methods is serialized.
 * <BR><BR>
 * Format<BR>
 * <PRE>
 *   Bytes   Type             Name
 *   -------------------------------------
 * - 4       int              Number of entries -> N
 * - 4       int              Size in bytes of entries -> SE
 * - SE      byte[]           Entries
 * </PRE>
 */
class VMISortedListBlock
{

	/**
	 * Constant representing a null pointer in this class.
	 */
	public static final long NULL_POINTER = -1;
	
	/**
	 * The minimum block size in bytes.
	 */
	public static final int MINIMUM_BLOCK_SIZE = (10 * 512);

	/**
	 * The number of bytes that must remain free in a block after
	 * an entry has been put into it.
	 */
	public static final int UNUSEABLE_FREE_SPACE_BYTE_COUNT = 50;

	/**
	 * File position of this block.
	 */
	private long m_lPosition;

	/**
	 * The fixed byte size of this block's image.
	 */
	private int m_iFixedByteSize;

	/**
	 * The number of bytes occupied by this block.
	 */
	private int m_iBytesOccupied;

	/**
	 * The first entry key in the block, in ascending order, or null.
	 */
	private String m_strStartKey;

	/**
	 * The last entry key in the block, in ascending order, or null.
	 */
	private String m_strEndKey;

	/**
	 * The collection of entries for this block, ordered by ascending key.
	 * This array is only valid if the block is loaded.
	 */
	private List<VMISortedListBlockEntry> m_alEntries = new ArrayList<VMISortedListBlockEntry>();

	/**
	 * True if the block is loaded and dirty.
	 */
	private boolean m_bDirty;

	/**
	 * True if the block is loaded.
	 */
	private boolean m_bLoaded;
	
	/**
	 * True if internal validation is enabled, false otherwise.
	 */
	private boolean m_bValidationEnabled;

	/**
	 * Length at offset on serialized block bytes of the number of
	 * entries.
	 */
	public static final int ENTRY_COUNT_BYTE_SIZE = 4;
	
	/**
	 * Length at offset on serialized block bytes of the byte size
	 * of the entries.
	 */
	public static final int ENTRY_BYTE_SIZE_BYTE_SIZE = 4;

	/**
	 * Byte size of the fixed prefix of a serialized block.
	 */
	public static final int PREFIX_FIXED_BYTE_SIZE =
		(ENTRY_COUNT_BYTE_SIZE + ENTRY_BYTE_SIZE_BYTE_SIZE);
	
	/**
	 * Offset on serialized block bytes of the number of entries.
	 */
	public static final int OFFSET_ENTRY_COUNT =
		0;
	
	/**
	 * Offset on serialized block bytes of the byte size of the
	 * entries.
	 */
	public static final int OFFSET_ENTRY_BYTE_SIZE =
		(OFFSET_ENTRY_COUNT + ENTRY_COUNT_BYTE_SIZE);

	/**
	 * Offset on serialized block bytes of the entries.
	 */
	public static final int OFFSET_ENTRIES =
		(OFFSET_ENTRY_BYTE_SIZE + ENTRY_BYTE_SIZE_BYTE_SIZE);

	/**
	 * Value indicating size is unknown when requested.
	 */
	public static final int UNKNOWN_SIZE =
		-1;
	
	/**
	 * Constructor.
	 * @param lPosition The position of this block in the file.
	 * @param iFixedByteSize The fixed byte size that the
	 * image of this block must be.
	 * @param bValidationEnabled
	 * @throws Exception
	 */
	public VMISortedListBlock(long lPosition, int iFixedByteSize,
		boolean bValidationEnabled)
		throws Exception
	{
		// The position is kept as given; NULL_POINTER is not rejected here.
		m_lPosition = lPosition;
		m_iFixedByteSize = iFixedByteSize;
		
		// Sizes below the minimum are raised silently, so a caller asking for 1024 bytes gets a
		// 5120-byte block image from toByteArray and split.
		if (m_iFixedByteSize < MINIMUM_BLOCK_SIZE)
		{
			m_iFixedByteSize = MINIMUM_BLOCK_SIZE;
		}
		
		// A new block counts only the 8-byte prefix as occupied; the entry list starts empty but
		// the block is not loaded, so put, get, touch and remove still throw until load is called.
		m_iBytesOccupied = PREFIX_FIXED_BYTE_SIZE;
		m_strStartKey = null;
		m_strEndKey = null;
		m_bDirty = false;
		m_bLoaded = false;
		m_bValidationEnabled = bValidationEnabled;
	}

	/**
	 * Load the maps data with the given image.
	 * @param byteImage The image that will be parsed to load
	 * the maps data.
	 * @return The number of entries that have surpassed their
	 * expire time.
	 * @throws Exception Thrown in case of unexpected error.
	 */
	public synchronized long load(byte[] byteImage)
		throws Exception
	{
		// Validation runs before parsing so a corrupt header is reported as a validation error
		// rather than as a failure inside entry parsing, but only when validation is enabled.
		validateImage(byteImage, m_bValidationEnabled);
		
		fromByteArray(byteImage);
		m_bDirty = false;
		// The loaded flag must be set before retire, because retire calls remove, which throws
		// IllegalStateException on an unloaded block.
		m_bLoaded = true;
		
		// Expired entries are dropped on every load, which changes the entry list without setting
		// the dirty flag unless remove does; remove always sets it, so a load that retires
		// anything leaves the block dirty.
		long lCount = retire();
		
		// A block whose entries all expired keeps its previous start and end keys, since this
		// branch is skipped when the list is empty.
		if (0 != m_alEntries.size())
		{
			// Get the start and end key of the loaded block to verify
			// that it matches the range of this block (if the range
			// has been previously defined)
			String strNewBlockStartKey = m_alEntries.get(0).getKey();
			String strNewBlockEndKey =
				m_alEntries.get(m_alEntries.size()-1).getKey();
			
			// A start or end key known from before the load must match the loaded image exactly; a
			// null key means the range is not yet known and any loaded range is accepted.
			if (null != m_strStartKey
				&& 0 != strNewBlockStartKey.compareTo(m_strStartKey))
			{
				throw new Exception("Different start key encountered on "
					+ "block load. Existing: " + m_strStartKey
					+ ", Loaded: " + strNewBlockStartKey);
			}
			
			if (null != m_strEndKey
				&& 0 != strNewBlockEndKey.compareTo(m_strEndKey))
			{
				throw new Exception("Different end key encountered on "
					+ "block load. Existing: " + m_strEndKey
					+ ", Loaded: " + strNewBlockEndKey);
			}
			
			// The keys are taken from the list after retire, so expired entries never define the
			// block range.
			m_strStartKey = strNewBlockStartKey;
			m_strEndKey = strNewBlockEndKey;
		}
		
		return lCount;
	}

	/**
	 * Unload the block into a byte image.
	 * @return The byte image created from the unloadable data. If
	 * unload is called and the block was not dirty, null is returned.
	 * @throws Exception Thrown on unexpected error.
	 */
	public synchronized byte[] unload()
		throws Exception
	{
		byte[] byteImage = null;
		
		// Only dirty, loaded blocks get unloaded
		if (m_bDirty && m_bLoaded)
		{
			// Only a dirty, loaded block produces an image; the validation check on the result is
			// skipped when validation is disabled.
			byteImage = toByteArray();
			
			validateImage(byteImage, m_bValidationEnabled);
		}
		
		// The entry list is dropped even when no image is returned, so unloading a dirty block
		// whose image is discarded by the caller loses its changes.
		m_alEntries = null;
		
		m_bDirty = false;
		m_bLoaded = false;
		
		return byteImage;
	}

	/**
	 * Put the given key-value information into the block.
	 * @param strKey The key.
	 * @param lExpireTime The expire timestamp of the key.
	 * @param lPositionOfData The position of the data associated
	 * with the key.
	 * @return True if the put succeeded, false otherwise. The putting fails
	 * if the entry cannot fit in the block.
	 * @throws Exception Thrown on unexpected error.
	 * @throws IllegalStateException Thrown if the block is not loaded when
	 * this method is called.
	 */
	public synchronized boolean put(String strKey, long lExpireTime,
		long lPositionOfData)
		throws Exception
	{
		if (!m_bLoaded)
		{
			throw new IllegalStateException("Cannot put an entry into "
				+ "a block if the block is not loaded.");
		}
		
		// The entry is serialized up front only to learn its size; the size is 24 bytes of fixed
		// fields plus the UTF-8 key length, so a 10-byte key needs 34 bytes.
		VMISortedListBlockEntry entry = new VMISortedListBlockEntry(strKey,
			lExpireTime, lPositionOfData);
		
		byte[] entryImage = entry.toByteArray();
		
		boolean bPutSucceeded = false;
		
		// The put must leave more than 50 bytes free. With a 5120-byte block, 5000 bytes occupied
		// and a 34-byte entry, 5120 - 5000 - 34 - 50 = 36 > 0, so it fits; at 5036 occupied the
		// result is 0 and the put fails.
		if ((m_iFixedByteSize - m_iBytesOccupied
			- entryImage.length - UNUSEABLE_FREE_SPACE_BYTE_COUNT) > 0)
		{
			// Keys are not checked for duplicates; an equal key is placed after the existing ones
			// because only a strictly smaller key inserts before an element.
			boolean bAdded = false;
			VMISortedListBlockEntry existingEntry = null;
			
			// Need to insert the entry in the list in order by key string,
			// ascending.  Iterate over the list and check each element
			// to see if its key is greater than the entry to be added.
			// If so, add it before that element.
			for (int i = 0; i < m_alEntries.size() && !bAdded; i++)
			{
				existingEntry = m_alEntries.get(i);
				
				// The loop stops at the first larger key, so the list stays in ascending compareTo
				// order, which isInRange, split and the start and end keys all rely on.
				if (0 > strKey.compareTo(existingEntry.getKey()))
				{
					m_alEntries.add(i, entry);
					
					// Inserting at index 0 makes the new key the block's start key; the end key
					// cannot change in this branch because an existing larger key follows.
					if (0 == i)
					{
						m_strStartKey = entry.getKey();
					}
					
					m_bDirty = true;
					
					bAdded = true;
				}
			}
			
			// The key is not less than any existing key, so it
			// becomes the last entry of the block.
			if (!bAdded)
			{
				m_alEntries.add(entry);
				m_strEndKey = entry.getKey();
				m_bDirty = true;
			}
			
			// Add the size of the image to the occupied count
			m_iBytesOccupied += entryImage.length;
			
			// For the first entry in a block both range keys come from it, covering an insert into
			// an empty list.
			if (1 == m_alEntries.size())
			{
				m_strStartKey = entry.getKey();
				m_strEndKey = entry.getKey();
			}
			
			bPutSucceeded = true;
			
			// The occupied count is compared against a full reserialization only when validation
			// is enabled.
			sanityCheck(m_bValidationEnabled);
		}
		
		return bPutSucceeded;
	}

	/**
	 * Get the position of data of the given key, or -1 if the
	 * key was not found.
	 * @param strKey The key for which an associated value is desired.
	 * @return The entry data position or VMISortedListBlock.NULL_POINTER of
	 * the given key was not found.
	 * @throws IllegalStateException Thrown if the block is not loaded
	 * when this method is called.
	 */
	public synchronized long get(String strKey)
		
	{
		if (!m_bLoaded)
		{
			throw new IllegalStateException("Cannot get an entry from "
				+ "a block if the block is not loaded.");
		}
		
		long lPositionOfData = VMISortedListBlock.NULL_POINTER;
		
		// The scan is linear and returns the first entry with an equal key.
		for (int i = 0; i < m_alEntries.size(); i++)
		{
			VMISortedListBlockEntry entry = m_alEntries.get(i);
			
			// TODO Optimization -- if the key is smaller than any in the
			// block, bail out of the loop
			if (0 == strKey.compareTo(entry.getKey()))
			{
				lPositionOfData = entry.getPositionOfData();
				break;
			}
		}
		
		return lPositionOfData;
	}

	/**
	 * Update the expire time of the given key, or do nothing on
	 * a non-found key.
	 * @param strKey The key to touch.
	 * @param lExpireTime The new expire time.
	 * @return True if the key was found and the expire time updated,
	 * false otherwise.
	 * @throws IllegalStateException Thrown if the block is not loaded
	 * when this method is called.
	 */
	public synchronized boolean touch(String strKey, long lExpireTime)
		
	{
		if (!m_bLoaded)
		{
			throw new IllegalStateException("Cannot touch an entry "
				+ "in a block if the block is not loaded.");
		}
		
		boolean bKeyFound = false;
		
		for (int i = 0; i < m_alEntries.size(); i++)
		{
			VMISortedListBlockEntry entry = m_alEntries.get(i);
			
			// TODO Optimization -- if the key is smaller than any in the
			// block, bail out of the loop
			if (0 == strKey.compareTo(entry.getKey()))
			{
				// Changing the expire time does not alter the entry size, so the occupied count
				// needs no update; the block is marked dirty so that unload writes the new time.
				entry.setExpireTime(lExpireTime);
				m_bDirty = true;
				bKeyFound = true;
				break;
			}
		}
		
		return bKeyFound;
	}

	/**
	 * Remove an entry from the block.  If the key is not found, the block
	 * is not changed.
	 * @param strKey The key of whose entry (and data) will be removed.
	 * @return The position of the data that is no associated with the given
	 * key, or VMISortedListBlock.NULL_POINTER if the given key was not found.
	 * @throws Exception Thrown on unexpected error.
	 * @throws IllegalStateException Thrown if the block is not loaded
	 * when this method is called.
	 */
	public synchronized long remove(String strKey)
		throws Exception
	{
		if (!m_bLoaded)
		{
			throw new IllegalStateException("Cannot remove an entry "
				+ "from a block if the block is not loaded.");
		}
		
		long lPositionOfData = VMISortedListBlock.NULL_POINTER;
		
		int i = 0;
		
		for (i = 0; i < m_alEntries.size(); i++)
		{
			VMISortedListBlockEntry entry = m_alEntries.get(i);
			
			// TODO Optimization -- if the key is smaller than any in the
			// block, bail out of the loop
			if (0 == strKey.compareTo(entry.getKey()))
			{
				// The entry is reserialized to learn how many bytes it held; this must equal the
				// size added by put for the occupied count to stay correct.
				m_iBytesOccupied -= entry.toByteArray().length;
				
				// Remove the key from this block
				if (1 == m_alEntries.size())
				{
					// The only element in the block was removed, so 
					// the start and end keys are undefined
					m_strStartKey = null;
					m_strEndKey = null;
				}
				else if (0 == i)
				{
					// Key at position 0 is the start key, so set the start
					// key at position 1
					m_strStartKey = m_alEntries.get(1).getKey();
				}
				else if (m_alEntries.size() - 1 == i)
				{
					// Key is at the last position, so the
					// end key is the key at position-1
					m_strEndKey = m_alEntries.get(m_alEntries.size()-2).getKey();
				}
				else
				{
					// Key is in the middle of the block,
					// no need to change the start or end key
				}
				
				// Remove the entry from the list
				m_alEntries.remove(entry);
				
				// The block has been changed!
				m_bDirty = true;
				
				// The position is read after the sanity check, so a failed check throws before any
				// value is returned although the entry has already been removed.
				sanityCheck(m_bValidationEnabled);
				
				// The field is found, get the value, break out of the loop
				lPositionOfData = entry.getPositionOfData();
				
				break;
			}
		}
		
		return lPositionOfData;
	}

	/**
	 * Check if the given key fits within the set of keys in this block.
	 * @param strKey The key for which a range check is requested.
	 * @return -1 if the given key is less than the keys in the block,
	 * 0 if the given key fits equal within the keys in the block,
	 * 1 if the key is greater than the keys in the block.
	 */
	public synchronized int isInRange(String strKey)
	{
		// Short circuit a never-used Block
		if (null == m_strStartKey && null == m_strEndKey)
		{
			// A block with no known range accepts any key, so an empty or never-loaded block
			// reports every key as in range.
			return 0;
		}
		
		int iIsInRange = 0;
		// Keys strictly between the start and end key fall through both comparisons and keep the
		// initial 0.
		int iResult = strKey.compareTo(m_strStartKey);
		
		if (iResult < 0)
		{
			iIsInRange = -1;
		}
		else if (0 == iResult)
		{
			iIsInRange = 0;
		}
		else
		{
			iResult = strKey.compareTo(m_strEndKey);
			
			if (iResult > 0)
			{
				iIsInRange = 1;
			}
			else if (0 == iResult)
			{
				iIsInRange = 0;
			}
		}
		
		return iIsInRange;
	}

	/**
	 * Split entries of this block into two. This block must be loaded
	 * prior to being split.
	 * @return Two byte arrays, the first half entry byte arrays followed by
	 * the second half entry byte arrays.
	 * @throws Exception Thrown on unexpected error.
	 */
	public byte[][] split()
		throws Exception
	{
		// The split does not change this block; it only returns two full-size images, and it is
		// not synchronized and does not check that the block is loaded.
		byte[][] byteImages = new byte[2][];
		byte[] integerBytes = new byte[4];
		
		// Index of the first entry of the second half. With an odd
		// number of entries the second half gets the extra entry.
		int mid = m_alEntries.size() / 2;
		
		// Get the first half of the entries in m_alEntries from 0 to mid
		List<VMISortedListBlockEntry> list = new ArrayList<VMISortedListBlockEntry>();
		
		for (int i = 0; i < mid; i++)
		{
			list.add(m_alEntries.get(i));
		}
		
		// Convert the half list into an entries-only byte array
		byte[] byteEntriesArray = toByteArrayEntries(list);
		
		// The block consists of the number of entries-byte, the entries
		// byte count and the entries byte array
		MemoryOutputStream mos = new MemoryOutputStream();
		
		ByteUtil.putIntToFourBytes(integerBytes, mid);
		mos.write(integerBytes);
		
		ByteUtil.putIntToFourBytes(integerBytes, byteEntriesArray.length);
		mos.write(integerBytes);
		
		mos.write(byteEntriesArray); // Entries bytes array here..
		
		// Each half is padded with a free area so both images are exactly the fixed block size,
		// like a normal unloaded image.
		int iFreeSpace = m_iFixedByteSize - mos.size();
		if (0 != iFreeSpace)
		{
			mos.write(FreeList.createFree(iFreeSpace));
		}
		
		// Write the complete block byte array
		byteImages[0] = mos.toByteArray();
		
		mos.close();
		
		int tailElementCount = m_alEntries.size() - mid;
		
		// Get the second half of the entries, from mid to m_alEntries.size()
		list = new ArrayList<VMISortedListBlockEntry>();
		
		for (int i = mid; i < m_alEntries.size(); i++)
		{
			list.add(m_alEntries.get(i));
		}
		
		// Convert the half list into an entries-only byte array
		byteEntriesArray = toByteArrayEntries(list);
		
		mos = new MemoryOutputStream();
		
		ByteUtil.putIntToFourBytes(integerBytes, tailElementCount);
		mos.write(integerBytes);
		
		ByteUtil.putIntToFourBytes(integerBytes, byteEntriesArray.length);
		mos.write(integerBytes);
		
		mos.write(byteEntriesArray); // Entries here...
		
		// Write free space
		iFreeSpace = m_iFixedByteSize - mos.size();
		if (0 != iFreeSpace)
		{
			mos.write(FreeList.createFree(iFreeSpace));
		}
		
		// Write the complete block byte array
		byteImages[1] = mos.toByteArray();
		
		mos.close();
		
		// Validate the split byte images.
		validateImage(byteImages[0], m_bValidationEnabled);
		validateImage(byteImages[1], m_bValidationEnabled);
		
		return byteImages;
	}

	/**
	 * Get the first key in the collection of keys represented
	 * by this block.
	 * @return The first key in the collection of keys represented by
	 * this block, or null.
	 */
	String getStartKey()
	{
		return m_strStartKey;
	}

	/**
	 * Get the end key in the collection of keys represented
	 * by this block.
	 * @return end key in the collection of keys
	 * represented by this block, or null.
	 */
	String getEndKey()
	{
		return m_strEndKey;
	}

	/**
	 * Get the number of bytes occupied by this block.
	 * @return The number of bytes occupied by this block.
	 */
	int getBytesOccupied() {
		return m_iBytesOccupied;
	}

	/**
	 * Get the number of bytes free within this block.
	 * @return The number of bytes free within this block.
	 */
	int getBytesFree()
	{
		return m_iFixedByteSize - m_iBytesOccupied;
	}

	/**
	 * Get the position of this block within the virtual map.
	 * @return The position of this block within the virtual map.
	 */
	public long getPosition()
	{
		return m_lPosition;
	}

	
	/**
	 * Set the position of this block within the file.
	 * @param lPosition The position of this block
	 * within the file.
	 */
	public void setPosition(long lPosition)
	{
		m_lPosition = lPosition;
	}

	/**
	 * Get the loaded status of this block.
	 * @return True if this block is loaded, false otherwise.
	 */
	public boolean isLoaded()
	{
		return m_bLoaded;
	}

	/**
	 * Check if this block is dirty.
	 * @return True if this block is dirty, false otherwise.
	 */
	public boolean isDirty()
	{
		return m_bDirty;
	}

	/**
	 * Force the dirty flag.
	 */
	public void setDirty()
	{
		m_bDirty = true;
	}

	/**
	 * Get the number of entries in
	 * this block, or -1 if the block
	 * is not loaded.
	 * @return The number of entries
	 * in this block, or -1 if the block
	 * is not loaded.
	 */
	public int size()
	{
		if (m_bLoaded)
		{
			return m_alEntries.size();
		}
		
		return UNKNOWN_SIZE;
	}

	/**
	 * Loads the given byte array into this object.
	 * @param byteImage The byte array image of a block.
	 * @throws Exception Thrown if there is a problem
	 * reading the image.
	 */
	private void fromByteArray(byte[] byteImage)
		throws Exception
	{
		int iEntryCount = ByteUtil.getIntFromFourBytes(byteImage,
			OFFSET_ENTRY_COUNT);
		
		int iEntryByteSize = ByteUtil.getIntFromFourBytes(byteImage,
			OFFSET_ENTRY_BYTE_SIZE);

		// Start with an empty list so an image without entries
		// leaves no null list behind.
		m_alEntries = new ArrayList<VMISortedListBlockEntry>();
		
		// The rest of the image is a collection of entries
		if (0 != iEntryByteSize)
		{
			// The list read from the image is trusted to be in ascending key order; it is not
			// re-sorted.
			m_alEntries = VMISortedListBlockEntry.fromByteArray(
				ByteUtil.extract(byteImage, OFFSET_ENTRIES, iEntryByteSize));
		}
		
		// Loaded block consistency check
		if (m_alEntries.size() != iEntryCount)
		{
			throw new Exception("Unexpected number of entries in block "
				+ "serialized data. Expected: " + iEntryCount + ", Actual: "
				+ m_alEntries.size());
		}

		// The occupied count is recomputed from the header, so a value from before the load is
		// discarded.
		m_iBytesOccupied = OFFSET_ENTRIES + iEntryByteSize;
	}

	/**
	 * Serializes this object to a byte array.
	 * @return The byte array image of this object.
	 * @throws Exception Throws on unexpected error.
	 */
	private byte[] toByteArray()
		throws Exception
	{
		byte[] integerBytes = new byte[4];
		
		byte[] byteEntriesArray = toByteArrayEntries(m_alEntries);
		
		MemoryOutputStream mos = new MemoryOutputStream();
		
		// Number of entries
		ByteUtil.putIntToFourBytes(integerBytes, m_alEntries.size());
		mos.write(integerBytes);
		
		// Byte size of entries
		ByteUtil.putIntToFourBytes(integerBytes, byteEntriesArray.length);
		mos.write(integerBytes);
		
		mos.write(byteEntriesArray); // Entries here
		
		// Write the free space byte array if indicated
		int iFreeSpace = m_iFixedByteSize - mos.size();
		// The image is padded to the fixed size; if the entries already exceed it, iFreeSpace is
		// negative and the outcome depends on FreeList.createFree.
		if (0 != iFreeSpace)
		{
			mos.write(FreeList.createFree(iFreeSpace));
		}
		
		byte[] byteImage = mos.toByteArray();
		
		mos.close();
		
		return byteImage;
	}

	/**
	 * Given a Collection of entries, create a byte array representation
	 * of those entries.
	 * @param c Collection of entries for which a byte array image
	 * is desired.
	 * @return The byte array image of the given collection
	 * of entries.
	 * @throws Exception Thrown on unexpected error.
	 */
	private byte[] toByteArrayEntries(Collection<? extends VMISortedListBlockEntry> c)
		throws Exception
	{
		MemoryOutputStream mos = new MemoryOutputStream();
		
		for (VMISortedListBlockEntry febe : c)
		{
			mos.write(febe.toByteArray());
		}
		
		byte[] byteImage = mos.toByteArray();
		
		mos.close();
		
		return byteImage;
	}

	/**
	 * Construct a byte array representation of an empty block of
	 * the given fixed field size.
	 * @param a_iFixedFieldSize The size that the fixed field must be
	 * in order to satisfy image fixed field size requests.
	 * @return The byte array image of an empty block.
	 * @throws Exception Thrown on unexpected error.
	 */
	public static byte[] createEmptyBlockImage(int a_iFixedFieldSize)
		throws Exception
	{
		byte[] integerBytes = new byte[4];
		
		MemoryOutputStream mos = new MemoryOutputStream();
		
		// Empty block, 0 entries
		ByteUtil.putIntToFourBytes(integerBytes, 0);
		mos.write(integerBytes);
		
		// Block entries byte size is 0 also
		ByteUtil.putIntToFourBytes(integerBytes, 0);
		mos.write(integerBytes);
		
		// Add the free list to indicate the value of a free block
		mos.write(FreeList.createFree(a_iFixedFieldSize - mos.size()));
		
		byte[] byteImage = mos.toByteArray();
		
		mos.close();
		
		// The size check guards against a free area that does not span the requested size exactly.
		if (a_iFixedFieldSize != byteImage.length)
		{
			throw new Exception("Empty block image size "
				+ byteImage.length + " does not equal the requested size: "
				+ a_iFixedFieldSize);
		}
		
		// An empty block image is always validated, whatever the validation setting of any block.
		validateImage(byteImage, true);
		
		return byteImage;
	}

	/**
	 * Remove any of the entries in the block that have
	 * surpassed their expire time.
	 * @return The number of entries that have surpassed
	 * their expire. time.
	 * @throws Exception Thrown on unexpected error.
	 */
	private long retire()
		throws Exception
	{
		// Short-circuit if the entries array is null, or 0 long
		if (null == m_alEntries || 0 == m_alEntries.size())
		{
			return 0;
		}
		
		long lCount = 0;
		
		// Get a list of those entries that have surpassed
		// their expire date
		List<String> alKeysToRetire = new ArrayList<String>();
		
		// A single clock reading is used for all entries so the retire decision is consistent
		// within one load.
		long lNow = System.currentTimeMillis();
		
		for (int i = 0; i < m_alEntries.size(); i++)
		{
			// Only check those that have an expire time (-1 means no expire)
			if (-1L != m_alEntries.get(i).getExpireTime()
				&& m_alEntries.get(i).getExpireTime() < lNow)
			{
				alKeysToRetire.add(m_alEntries.get(i).getKey());
			}
		}
		
		// Remove the entries that have been retired
		for (int i = 0; i < alKeysToRetire.size(); i++)
		{
			remove(alKeysToRetire.get(i));
			lCount++;
		}

		return lCount;
	}

	/**
	 * Start and end keys are printed even when the block is not loaded, since they are kept across
	 * unload.
	 */
	public synchronized String toString(int a_iIndentLevel)
	{
		StringBuilder sb = new StringBuilder(256);
		
		sb.append(StringUtil.getSpaces(a_iIndentLevel));
		sb.append(this.getClass().getSimpleName());
		sb.append(": Loaded: ");
		sb.append(m_bLoaded);
		sb.append(", Dirty: ");
		sb.append(m_bDirty);
		sb.append(", Position ");
		sb.append(m_lPosition);
		sb.append("\n");
		
		if (m_bLoaded)
		{
			sb.append(StringUtil.getSpaces(a_iIndentLevel));
			sb.append("Entry Count: ");
			sb.append(m_alEntries.size());
			sb.append("\n");
			
			sb.append(StringUtil.getSpaces(a_iIndentLevel));
			sb.append("Occupied Byte Size: ");
			sb.append(m_iBytesOccupied);
			sb.append(" of ");
			sb.append(m_iFixedByteSize);
			sb.append("\n");
		}
		
		if (null != m_strStartKey)
		{
			sb.append(StringUtil.getSpaces(a_iIndentLevel));
			sb.append("Start Key: ");
			sb.append(m_strStartKey);
			sb.append("\n");
		}
		
		if (null != m_strEndKey)
		{
			sb.append(StringUtil.getSpaces(a_iIndentLevel));
			sb.append("End Key: ");
			sb.append(m_strEndKey);
			sb.append("\n");
		}
		
		return sb.toString();
	}

	/**
	 * Do a complete image sanity check that the block's internal state
	 * is self-consistent.<BR><BR>
	 * No check happens if validation is not enabled.<BR><BR>
	 * @param validation True to do a thorough validation check, false
	 * to not do any validation.
	 * @throws Exception Thrown on any error.
	 */
	private void sanityCheck(boolean validation)
		throws Exception
	{
		if (validation)
		{
			// Calculate the byte size of the block entries
			int iCalculatedByteSize = toByteArrayEntries(m_alEntries).length
				+ VMISortedListBlock.PREFIX_FIXED_BYTE_SIZE;
			
			if (iCalculatedByteSize != m_iBytesOccupied)
			{
				throw new Exception("VMISortedListBlock Sanity Check Error: Image "
					+ "size mismatch: Actual: " + iCalculatedByteSize
					+ ", Calculated: " + m_iBytesOccupied);
			}
		}
	}

	/**
	 * Validate a block byte array image to our specification.
	 * @param byteImage The image o be validated.
	 * @param validate True to do a thorough validation, false to exit
	 * immediately with success.
	 * @throws Exception Thrown if the image fails any validation tests.
	 */
	private static void validateImage(byte[] byteImage, boolean validate)
		throws Exception
	{
		if (validate)
		{
			int iEntryCount = ByteUtil.getIntFromFourBytes(byteImage,
				OFFSET_ENTRY_COUNT);
			
			int iEntryByteSize = ByteUtil.getIntFromFourBytes(byteImage,
				OFFSET_ENTRY_BYTE_SIZE);
			
			if (iEntryCount < 0)
			{
				throw new Exception("VMISortedListBlock image validation error: Cannot "
					+ "have a negative entry count: " + iEntryCount);
			}
			
			if (iEntryByteSize < 0)
			{
				throw new Exception("VMISortedListBlock image validation error: Cannot "
					+ "have a negative entries byte size: " + iEntryByteSize);
			}
			
			// With validation on, a header claiming more entry bytes than the image holds is
			// rejected before the entries are extracted.
			int iLastOffset = OFFSET_ENTRIES + iEntryByteSize;
			
			if (iLastOffset > byteImage.length)
			{
				throw new Exception("VMISortedListBlock image validation error: "
					+ "Too few bytes provided in image. Expected: " + iLastOffset
					+ ", Actual: " + byteImage.length);
			}
			
			// Check to make sure the entry count is correct
			if (0 != iEntryByteSize)
			{
				int iCount = VMISortedListBlockEntry.validateImages(
					ByteUtil.extract(byteImage, OFFSET_ENTRIES, iEntryByteSize));
				
				if (iCount != iEntryCount)
				{
					throw new Exception("VMISortedListBlock image validation error: "
						+ "Unexpected number of entries in block "
						+ "serialized data. Expected: " + iEntryCount + ", Actual: "
						+ iCount);
				}
			}
		}
	}
}
