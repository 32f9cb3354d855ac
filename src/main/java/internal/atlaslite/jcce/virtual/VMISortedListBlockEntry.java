package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.util.ByteUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A single key entry in the VMISortedListBlock.
 * <BR><BR>
 * Format<BR>
 * <PRE>
 *   Bytes   Type             Name
 *   -------------------------------------
 * - 4       int              Total byte size of this entry including this field
 * - 8       long             Position of data associated with this key
 * - 8       long             Expire time (ms) of data associated with this key
 * - 4       int              Byte size of key -> KE
 * - KE      byte[]           Key, UTF-8 encoded
 * </PRE>
 */
class VMISortedListBlockEntry
{
	/**
	 * The entry key value.
	 */
	private String m_strKey;

	/**
	 * The entry data position. This is relative to the file.
	 */
	private long m_lPositionOfData;

	/**
	 * The expire time for this entry's data. A value of -1
	 * means the data does not expire.
	 */
	private long m_lExpireTime;

	/**
	 * The byte size used to store the total byte size of the entry.
	 */
	public static final int BYTE_SIZE_BYTE_SIZE =
		4;
	
	/**
	 * The byte size of the position of data value in a fixed byte array.
	 */
	public static final int POSITION_OF_DATA_BYTE_SIZE =
		8;
	
	/**
	 * The byte size used to store the expire time.
	 */
	public static final int EXPIRE_TIME_BYTE_SIZE =
		8;
	
	/**
	 * The byte size used to store the byte size of the
	 * key.
	 */
	public static final int KEY_BYTE_SIZE_BYTE_SIZE =
		4;
	
	/**
	 * The fixed byte size of an entry image, not counting the key.
	 */
	public static final int PREFIX_FIXED_BYTE_SIZE =
		(BYTE_SIZE_BYTE_SIZE + POSITION_OF_DATA_BYTE_SIZE +
			EXPIRE_TIME_BYTE_SIZE + KEY_BYTE_SIZE_BYTE_SIZE);

	/**
	 * The offset in the byte array image of the byte size field.
	 */
	public static final int OFFSET_BYTE_SIZE =
		0;

	/**
	 * The offset in the byte array image of the position of
	 * data field.
	 */
	public static final int OFFSET_POSITION_OF_DATA =
		(OFFSET_BYTE_SIZE + BYTE_SIZE_BYTE_SIZE);

	/**
	 * The offset in the byte array image of the expire time.
	 */
	public static final int OFFSET_EXPIRE_TIME =
		(OFFSET_POSITION_OF_DATA + POSITION_OF_DATA_BYTE_SIZE);

	/**
	 * The offset in the byte array image of the key byte size
	 * field.
	 */
	public static final int OFFSET_KEY_BYTE_SIZE =
		(OFFSET_EXPIRE_TIME + EXPIRE_TIME_BYTE_SIZE);

	/**
	 * The offset in the byte array image of the key field.
	 */
	public static final int OFFSET_KEY =
		(OFFSET_KEY_BYTE_SIZE + KEY_BYTE_SIZE_BYTE_SIZE);
	
	/**
	 * Constructor.
	 */
	public VMISortedListBlockEntry(String strKey,
		long lExpireTime, long lPositionOfData)
	{
		// No checks are made here; a null key fails only later, when toByteArray encodes it.
		m_strKey = strKey;
		m_lExpireTime = lExpireTime;
		m_lPositionOfData = lPositionOfData;
	}

	/**
	 * Construct this object from the given byte array.
	 * @param byteImage The bye array representation
	 * of the contents of a this object.
	 * @throws Exception Thrown on unexpected error.
	 */
	public VMISortedListBlockEntry(byte[] byteImage)
		throws Exception
	{
		int iByteArrayLength = ByteUtil.getIntFromFourBytes(
			byteImage, OFFSET_BYTE_SIZE);
		
		// The stored total size must match the slice given, so fromByteArray must extract exactly
		// that many bytes.
		if (iByteArrayLength != byteImage.length)
		{
			throw new Exception("Invalid list entry serialized byte "
				+ "array length. Actual: "+ byteImage.length
				+ ", Expected: " + iByteArrayLength);
		}
		
		m_lPositionOfData = ByteUtil.getLongFromEightBytes(
			byteImage, OFFSET_POSITION_OF_DATA);
		
		m_lExpireTime = ByteUtil.getLongFromEightBytes(
			byteImage, OFFSET_EXPIRE_TIME);
		
		// The key length is taken from its own field and is not compared with the total size here;
		// validateImage does that check.
		byte[] keyImage = ByteUtil.extract(byteImage, OFFSET_KEY,
			ByteUtil.getIntFromFourBytes(byteImage, OFFSET_KEY_BYTE_SIZE));
		
		m_strKey = StringUtil.toUTF8String(keyImage);
	}

	/**
	 * Get this entry's key.
	 * @return This entry's key.
	 */
	public String getKey()
	{
		return m_strKey;
	}

	/**
	 * Get this entry's data expire time.
	 * @return This entry's data expire time.
	 */
	public long getExpireTime()
	{
		return m_lExpireTime;
	}

	/**
	 * Change the expire time associated with this entry.
	 * @param lExpireTime The new expire time. The value
	 * -1 (no expire time) is valid.
	 */
	public void setExpireTime(long lExpireTime)
	{
		m_lExpireTime = lExpireTime;
	}

	/**
	 * Get the data position associated with this entry.
	 * @return The data position associated with this entry.
	 */
	public long getPositionOfData()
	{
		return m_lPositionOfData;
	}

	/**
	 * Construct a byte representation of this entry.
	 * @return A byte representation of this entry.
	 * @throws Exception Thrown on unexpected error.
	 */
	public byte[] toByteArray()
		throws Exception
	{
		byte[] integerBytes = new byte[4];
		byte[] longBytes = new byte[8];
		
		byte[] byteKey = StringUtil.toUTF8Bytes(m_strKey);
		
		MemoryOutputStream mos = new MemoryOutputStream();
		
		// The total size counts the UTF-8 bytes, not characters; a 3-character key of 2-byte
		// characters gives 6 + 24 = 30.
		int iTotalByteSize = byteKey.length
			+ VMISortedListBlockEntry.PREFIX_FIXED_BYTE_SIZE;
		
		// Write the entry total byte size
		ByteUtil.putIntToFourBytes(integerBytes, iTotalByteSize);
		mos.write(integerBytes);
		
		// Write the position of data
		ByteUtil.putLongToEightBytes(longBytes, m_lPositionOfData);
		mos.write(longBytes);
		
		// Write the expire time
		ByteUtil.putLongToEightBytes(longBytes, m_lExpireTime);
		mos.write(longBytes);
		
		// Write the key size
		ByteUtil.putIntToFourBytes(integerBytes, byteKey.length);
		mos.write(integerBytes);
		
		// Write the key
		mos.write(byteKey);
		
		byte[] byteImage = mos.toByteArray();
		
		mos.close();
		
		return byteImage;
	}

	/**
	 * Get the list of VMISortedListBlock entries, in the order
	 * encountered. Assumes that the given array is in
	 * ascending key sort order.
	 * @param byteImage The byte image of a group of
	 * VMISortedListBlockEntry.  Assumed to be in ascending order by key.
	 * @return A list of VMISortedListBlockEntry in ascending key order.
	 * @throws Exception Thrown on unexpected error.
	 */
	public static List<VMISortedListBlockEntry> fromByteArray(byte[] byteImage)
		throws Exception
	{
		List<VMISortedListBlockEntry> febeList = new ArrayList<VMISortedListBlockEntry>();
		
		VMISortedListBlockEntry febe = null;
		
		int iOffset = 0;
		
		// Each entry's first 4 bytes give its own length, which advances the offset; a stored size
		// of 0 would never advance it, and this method does not guard against that.
		while (iOffset < byteImage.length)
		{
			// The entry byte size is the first 4 bytes of the entry,
			// so fetch that to get the entries byte size
			int iEntryByteSize = ByteUtil.getIntFromFourBytes(
				byteImage, iOffset);
			
			// Extract the byte image of the entry
			byte[] entryArray = ByteUtil.extract(byteImage, iOffset,
				iEntryByteSize);
			
			// Convert the byte image to an entry
			febe = new VMISortedListBlockEntry(entryArray);
			
			// Add it to the list
			febeList.add(febe);
			
			// Increment to the offset of the next entry
			iOffset += iEntryByteSize;
		}
		
		return febeList;
	}

	/**
	 * Validate a byte array image containing multiple entry images.
	 * @param byteImage The byte images of multiple VMISortedListBlockEntry.
	 * @return The number of valid entry images in the given array.
	 * @throws Exception Thrown on invalid array or image format.
	 */
	public static int validateImages(byte[] byteImage)
		throws Exception
	{
		int iImageCount = 0;
		int iOffset = 0;
		
		while (iOffset < byteImage.length)
		{
			// The entry byte size is the first 4 bytes of the entry,
			// so fetch that to get the entries byte size
			int iImageByteSize = ByteUtil.getIntFromFourBytes(byteImage, iOffset);
			
			// A negative size is rejected before extraction; a size of 0 is not rejected here and
			// is left to validateImage.
			if (iImageByteSize < 0)
			{
				throw new Exception("VMISortedListBlockEntry image validation "
					+ "error: Cannot have negative "
					+ "entry byte size: " + iImageByteSize);
			}
			
			// Extract the byte image of the entry
			byte[] entryArray = ByteUtil.extract(
				byteImage, iOffset, iImageByteSize);
			
			validateImage(entryArray);
			
			// Increment to the offset of the next entry
			iOffset += iImageByteSize;
			
			iImageCount++;
		}
		
		return iImageCount;
	}

	/**
	 * Validate a single image of a VMISortedListBlockEntry.
	 * @param byteImage The byte image of a single VMISortedListBlockEntry.
	 * @throws Exception Thrown on invalid array or image format.
	 */
	public static void validateImage(byte[] byteImage)
		throws Exception
	{
		int iEntryByteSize = ByteUtil.getIntFromFourBytes(
			byteImage, OFFSET_BYTE_SIZE);
		
		// A slice whose length differs from its stated size fails here, which also stops a
		// zero-size entry from being counted.
		if (iEntryByteSize != byteImage.length)
		{
			throw new Exception("VMISortedListBlockEntry image validation "
				+ "error: Expected image size does not match actual image "
				+ "size. Actual: "
				+ byteImage.length + ", Expected: "
				+ iEntryByteSize);
		}
		
		long lPositionOfData = ByteUtil.getLongFromEightBytes(
			byteImage, OFFSET_POSITION_OF_DATA);
		
		if (lPositionOfData < 0)
		{
			throw new Exception("VMISortedListBlockEntry image validation "
				+ "error: Cannot have negative "
				+ "position of data: " + lPositionOfData);
		}
		
		long lExpireTime = ByteUtil.getLongFromEightBytes(
			byteImage, OFFSET_EXPIRE_TIME);
		
		// -1 means no expire time; anything below it is invalid
		if (lExpireTime < -1L)
		{
			throw new Exception("VMISortedListBlockEntry image validation "
				+ "error: Cannot have expire time that "
				+ "is less than -1: " + lExpireTime);
		}
		
		int iByteKeySize = ByteUtil.getIntFromFourBytes(
			byteImage, OFFSET_KEY_BYTE_SIZE);
		
		if (iByteKeySize < 0)
		{
			throw new Exception("VMISortedListBlockEntry image validation "
				+ "error: Cannot have negative "
				+ "key byte size: " + iByteKeySize);
		}

		// The key must end exactly at the image end; with a 10-byte key the image must be 24 + 10
		// = 34 bytes.
		int iLength = OFFSET_KEY + iByteKeySize;
		if (iLength != byteImage.length)
		{
			throw new Exception("VMISortedListBlockEntry image validation "
				+ "error: Image byte count mismatch!. Expected: " + iLength
				+ ", Actual: " + byteImage.length);
		}
	}
}
