package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.logging.SystemLogger;
import internal.atlaslite.jcce.util.ByteUtil;
import internal.atlaslite.jcce.util.RandomUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * The Virtual Memory File is a virtual memory implementation that is based on an underlying file.
 * 
 * The file contents will always consist of free list blocks.  Initially, a single free list block
 * will be available.  Once that is exhausted, then subsequent free list blocks will be appended
 * to the file.
 * 
 * The write operation will search the free list for a free list entry that matches the size
 * of the requested background block.  If the write is successful, it returns the location that
 * data was stored.
 * 
 * Once data is stored, it can be read by specifying the entry location that was output
 * during the write process.
 *
 * Data stored in an entry will be prefixed by a start signature and a byte count.
 * 
 * Free list entries are stored in memory, retrieved and stored based on file position and entry
 * size.
 * 
 * If upon writing, there are no free list entries to write the data, a new free list block will be
 * appended to the file.
 */

class VirtualMemoryFile implements IVirtualMemory
{
	/** The file name prefix and postfix for a virtual memory file. */
	public static final String
		FILENAME_PREFIX = "VMF",
		FILENAME_POSTFIX = ".bin";

	/**
	 * The free block size.  Free blocks are written in the same manner as data blocks, except that
	 * the data bytes will be filled with a non-zero byte, typically the 0x99 is used.  Free blocks
	 * are 5K each.
	 */
	private static final int FREE_BLOCK_SIZE = 5 * 1024;

	/**
	 * The 4-byte Start Entry Value.  This is written to indicate the start of a usable entry (disk
	 * block).
	 */
	public static final int START_SIGNATURE = 0x55555555;

	/** The number of bytes used for START_SIGNATURE during read operations. */
	public static final int START_SIGNATURE_BYTE_SIZE = 4;

	/**
	 * The number of bytes used to store the total number of bytes writen to the disk block.
	 * This is written during the write operation and used during read operations.
	 */
	public static final int COUNT_BYTE_SIZE = 4;

	/** The number of bytes used to represent fixed header data to an entry in the virtual memory mapped file. */
	public static final int ENTRY_START_FIXED_BYTE_SIZE = START_SIGNATURE_BYTE_SIZE + COUNT_BYTE_SIZE;

	/** Identifies the files that this virtual memory file uses for management of records. */
	private File m_file;

	/** Used to access a virtual file during read and write operations. */
	private RandomAccessFile m_randomAccessFile;

	/** Indicates if this virtual memory file is initialized. */
	private boolean m_bInitialized;

	/** The records that are currently available to write data to. */
	private FreeList m_freeList;

	/**
	 * Random UUID in the file name, so each instance gets its own file within the folder.
	 */
	private String m_strId;

	private boolean m_bEncryptData;
	private SecretKey m_secretKey;
	/**
	 * Both ciphers share one key. Each entry gets its own IV. An entry can only be decrypted by
	 * this same instance.
	 */
	private Cipher m_encryptCipher;
	private Cipher m_decryptCipher;
	private static final String ALGORITHM = "AES";
	private static final int KEY_SIZE = 128;
	/**
	 * CFB8 with NoPadding keeps the ciphertext the same length as the plaintext, so the stored
	 * count equals the input length plus the IV prefix.
	 */
	private static final String TRANSFORMATION_SUFFIX = "/CFB8/NoPadding";

	/** The number of IV bytes stored ahead of each encrypted entry. */
	private static final int IV_BYTE_SIZE = 16;

	/** The number of successful write requests. */
	private long m_lTotalWriteSuccesses;

	/** The number of failed write requests. */
	private long m_lTotalWriteFailures;

	/** The smallest number of bytes written to a file block. */
	private long m_lSmallestSizeWritten;

	/** The largest number of bytes written to a file block. */
	private long m_lLargestSizeWritten;

	/** The number of successful read requests. */
	private long m_lTotalReadSuccesses;

	/** The number of failed read requests. */
	private long m_lTotalReadFailures;

	/** The smallest number of bytes read from a file block. */
	private long m_lSmallestSizeRead;

	/** The largest number of bytes read from a file block. */
	private long m_lLargestSizeRead;

	/** The number of successful calls to remove a block. */
	private long m_lTotalFreeSuccesses;

	/** The number of unsuccessful calls to remove a block. */
	private long m_lTotalFreeFailures;


	/**
	 * Constructor.
	 */
	public VirtualMemoryFile(File workingFolder, String strIdentifierInput, boolean bEncryptData)
		throws IOException
	{
		m_bInitialized = false;

		// The generated id makes the name unique. The delete below only clears a file left with
		// the same name.
		m_strId = RandomUtil.generateRandomUUID(true);
		m_file = new File(workingFolder, FILENAME_PREFIX + strIdentifierInput + "-" + m_strId +
			FILENAME_POSTFIX);

		if (m_file.exists())
		{
			if (!m_file.delete())
				SystemLogger.getLogger().logWarning("Unable to delete " + m_file);
		}

		m_randomAccessFile = new RandomAccessFile(m_file, "rw");
		m_freeList = new FreeList();
		// The file must be open and the free list created before the first block is appended. The
		// file then starts at 5120 bytes.
		appendFreeListBlock();
	
		m_bEncryptData = bEncryptData;

		if (m_bEncryptData)
		{
			try
			{
				initSecretKey();
				initCiphers();
			} catch (Exception e)
			{
	            // Any key or cipher setup failure is reported as an IOException, and the instance
	            // never becomes initialized.
	            throw new IOException(e.toString());
			}
		}
	
		m_bInitialized = true;
	}


	/** {@inheritDoc} */
	public synchronized void close()
	{
		m_bInitialized = false;
		m_freeList = null;

		// The backing file is deleted on close, so stored data does not outlive the instance.
		if ((null != m_randomAccessFile) && (null != m_file))
		{
			try
			{
				m_randomAccessFile.close();

				if (!m_file.delete())
					SystemLogger.getLogger().logWarning("Unable to delete " + m_file);
			} catch (IOException e) { }
		}

		m_randomAccessFile = null;
		m_file = null;
	}


	/** {@inheritDoc} */
	public synchronized long write(byte[] arBytes) throws Exception
	{
		try
		{
			// A null array is rejected with the same exception as an uninitialized instance.
			if (!m_bInitialized || (null == arBytes))
				throw new IllegalStateException ("Virtual memory file is not initialized.");

			// Size statistics use the plaintext length, before encryption.
			if (arBytes.length < m_lSmallestSizeWritten)
				m_lSmallestSizeWritten = arBytes.length;

			if (arBytes.length > m_lLargestSizeWritten)
				m_lLargestSizeWritten = arBytes.length;

			if (m_bEncryptData)
			{
				// Each entry is encrypted with a fresh random IV, stored ahead of the ciphertext.
				byte[] ivBytes = RandomUtil.generateRandomByteArray(IV_BYTE_SIZE, true);
				m_encryptCipher.init(Cipher.ENCRYPT_MODE, m_secretKey, new IvParameterSpec(ivBytes));
				byte[] arCipherBytes = m_encryptCipher.doFinal(arBytes);
				arBytes = new byte[IV_BYTE_SIZE + arCipherBytes.length];
				System.arraycopy(ivBytes, 0, arBytes, 0, IV_BYTE_SIZE);
				System.arraycopy(arCipherBytes, 0, arBytes, IV_BYTE_SIZE, arCipherBytes.length);
			}

			// Stored size is the data plus an 8-byte header. For example, 100 bytes needs a
			// 108-byte free entry.
			int nTotalEntryByteSize = getPersistedLength(arBytes);
			FreeListEntry entry = getFreeListEntry(nTotalEntryByteSize);
			int nBytesWrittenCount = write(START_SIGNATURE, arBytes, entry.getPosition());

			if (nTotalEntryByteSize != nBytesWrittenCount)
				throw new Exception("Written byte count, " + nBytesWrittenCount +
					", does not match entry byte size: " + nTotalEntryByteSize);

			++m_lTotalWriteSuccesses;
			// The returned file position is the handle that read and free expect.
			return entry.getPosition();
		}
		catch (Exception e)
		{
			++m_lTotalWriteFailures;
			throw e;
		}
	}


	/** {@inheritDoc} */
	public synchronized byte[] read(long lEntryLocationInput) throws Exception
	{
		try
		{
			if (!m_bInitialized)
				throw new IllegalStateException ("Virtual memory file is not initialized.");

			// Throws if the location does not begin with the start signature, so freed space
			// filled with 0x99 is rejected.
			int nSize = readPrefix(lEntryLocationInput);
			byte[] arBytes = new byte[0];

			// A zero count skips the file read but still passes the empty array through
			// decryption.
			if (0 != nSize)
			{
				arBytes = new byte[nSize];
	
				m_randomAccessFile.seek(lEntryLocationInput + START_SIGNATURE_BYTE_SIZE +
					COUNT_BYTE_SIZE);
				m_randomAccessFile.readFully(arBytes);
			}

			if (m_bEncryptData)
			{
				m_decryptCipher.init(Cipher.DECRYPT_MODE, m_secretKey,
					new IvParameterSpec(arBytes, 0, IV_BYTE_SIZE));
				arBytes = m_decryptCipher.doFinal(arBytes, IV_BYTE_SIZE, arBytes.length - IV_BYTE_SIZE);
			}

			if (arBytes.length < m_lSmallestSizeRead)
				m_lSmallestSizeRead = arBytes.length;

			if (arBytes.length > m_lLargestSizeRead)
				m_lLargestSizeRead = arBytes.length;

			++m_lTotalReadSuccesses;
			return arBytes;
		}
		catch (Exception e)
		{
			++m_lTotalReadFailures;
			throw e;
		}
	}


	/** {@inheritDoc} */
	public synchronized void free(long lEntryLocationInput) throws Exception
	{
		try
		{
			if (!m_bInitialized)
				throw new IllegalStateException ("Virtual memory file is not initialized.");

			// The reclaimed size includes the 8-byte header, matching the size taken by write.
			int nReclaimSize = readPrefix(lEntryLocationInput) + ENTRY_START_FIXED_BYTE_SIZE;
			FreeListEntry newEntry = new FreeListEntry(lEntryLocationInput, nReclaimSize);

			//  Overwrite the recently released data with 0x99 filler bytes.

			byte[] arFreeData = new byte[nReclaimSize];

			for (int nFreeIndex = 0; nFreeIndex < nReclaimSize; ++nFreeIndex)
				arFreeData[nFreeIndex] = FreeList.FREE_BLOCK_FILL_BYTE;

			// Overwriting the header destroys the signature, so later reads of this location fail.
			m_randomAccessFile.seek(lEntryLocationInput);
			m_randomAccessFile.write(arFreeData);

			m_freeList.put(newEntry);
			++m_lTotalFreeSuccesses;

			return;
		}
		catch (Exception e)
		{
			++m_lTotalFreeFailures;
			throw e;
		}
	}


	/** {@inheritDoc} */
	public synchronized void resetStatistics()
	{
		resetTotalWriteSuccesses();
		resetTotalWriteFailures();
		resetSmallestSizeWritten();
		resetLargestSizeWritten();
		resetTotalReadSuccesses();
		resetTotalReadFailures();
		resetSmallestSizeRead();
		resetLargestSizeRead();
		resetTotalFreeSuccesses();
		resetTotalFreeFailures();
	}


	/** Resets the number of successful write operations to 0. */
	public void resetTotalWriteSuccesses()
	{
		m_lTotalWriteSuccesses = 0;
	}


	/** Resets the number of unsuccessful write operations to 0. */
	public void resetTotalWriteFailures()
	{
		m_lTotalWriteFailures = 0;
	}


	/** Resets the smallest number of bytes written to a file block to 0. */
	public void resetSmallestSizeWritten()
	{
		m_lSmallestSizeWritten = 0;
	}


	/** Resets the largest number of bytes written to a file block to 0. */
	public void resetLargestSizeWritten()
	{
		m_lLargestSizeWritten = 0;
	}


	/** Resets the number of successful read operations to 0. */
	public void resetTotalReadSuccesses()
	{
		m_lTotalReadSuccesses = 0;
	}


	/** Resets the number of unsuccessful read operations to 0. */
	public void resetTotalReadFailures()
	{
		m_lTotalReadFailures = 0;
	}


	/** Resets the smallest number of bytes read from a file block to 0. */
	public void resetSmallestSizeRead()
	{
		m_lSmallestSizeRead = 0;
	}


	/** Resets the largest number of bytes read from a file block to 0. */
	public void resetLargestSizeRead()
	{
		m_lLargestSizeRead = 0;
	}


	/** Resets the number of successful free operations to 0. */
	public void resetTotalFreeSuccesses()
	{
		m_lTotalFreeSuccesses = 0;
	}


	/** Resets the number of unsuccessful free operations to 0. */
	public void resetTotalFreeFailures()
	{
		m_lTotalFreeFailures = 0;
	}


	/** {@inheritDoc} */
	public synchronized IVirtualMemoryStatistics getStatistics()
	{
		VirtualMemoryFileStatistics statistics = new VirtualMemoryFileStatistics();

		if (null != m_freeList)
			statistics.setFreeListStatistics(m_freeList.getStatistics());

		statistics.setTotalWriteSuccesses(m_lTotalWriteSuccesses);
		statistics.setTotalWriteFailures(m_lTotalWriteFailures);
		statistics.setSmallestSizeWritten(m_lSmallestSizeWritten);
		statistics.setLargestSizeWritten(m_lLargestSizeWritten);

		statistics.setTotalReadSuccesses(m_lTotalReadSuccesses);
		statistics.setTotalReadFailures(m_lTotalReadFailures);
		// The read failure count is set twice; the second call has no further effect.
		statistics.setTotalReadFailures(m_lTotalReadFailures);
		statistics.setSmallestSizeRead(m_lSmallestSizeRead);
		statistics.setLargestSizeRead(m_lLargestSizeRead);

		statistics.setTotalFreeSuccesses(m_lTotalFreeSuccesses);
		statistics.setTotalFreeFailures(m_lTotalFreeFailures);

		return statistics;
	}


	/**
	 * Returns a free list entry that will support storage of data based on the specified byte size.
	 * 
	 * If no blocks are available to store the data of the specified size, then another free block
	 * will be appended to the file.
	 * 
	 * @param nBlockSizeInput The total byte size of data needing to be stored.
	 * 
	 * @return A free location that supports storing the data having byte array size nBlockSizeInput.
	 * 
	 * @throws Exception Thrown by lower level operations during execution.
	 */
	private FreeListEntry getFreeListEntry(int nBlockSizeInput) throws Exception
	{
		FreeListEntry entry;

		// Appends 5 KB blocks until the free list can satisfy the request. Termination depends on
		// FreeList, for example merging adjacent blocks for requests over 5120 bytes.
		while (true)
		{
			entry = m_freeList.get(nBlockSizeInput);

			if (null != entry)
				break;

			appendFreeListBlock();
		}

		return entry;
	}


	/**
	 * Reads the a file block's header which contains the start signature and number of data bytes
	 * composing the entry.
	 */
	private int readPrefix(long lEntryLocationInput) throws Exception
	{
		// Header layout is a 4-byte signature followed by a 4-byte data byte count.
		byte[] arEntryPrefixBytes = new byte[ENTRY_START_FIXED_BYTE_SIZE];

		m_randomAccessFile.seek(lEntryLocationInput);
		m_randomAccessFile.readFully(arEntryPrefixBytes);

		byte[] arValueBytes = new byte[COUNT_BYTE_SIZE];

		try (MemoryInputStream mis = new MemoryInputStream(arEntryPrefixBytes))
		{
			//  Verify the block start signature and read the number of bytes used to store the data.

			int nBytesRead = mis.read(arValueBytes, 0, START_SIGNATURE_BYTE_SIZE);

			if (START_SIGNATURE_BYTE_SIZE != nBytesRead)
				throw new Exception("Invalid entry: The expected number of bytes is not available; " +
					"start entry signature.");

			int nSignature = ByteUtil.getIntFromFourBytes(arValueBytes);

			if (START_SIGNATURE != nSignature)
				throw new InvalidParameterException("Invalid entry. Start signature is incorrect: " +
					nSignature);

			//  Get the byte size.

			nBytesRead = mis.read(arValueBytes, 0, COUNT_BYTE_SIZE);

			if (COUNT_BYTE_SIZE != nBytesRead)
				throw new Exception("Invalid entry: The expected number of bytes is not available; " +
					"byte count.");

			return ByteUtil.getIntFromFourBytes(arValueBytes);
		}
	}


	/**
	 * Appends a block to the file occupying FREE_BLOCK_SIZE Bytes
	 * Fills the entry with 0x99 FREE_BLOCK_SIZE Bytes.
	 */
	private void appendFreeListBlock() throws IOException
	{
		byte[] arFreeListBytes = new byte[FREE_BLOCK_SIZE];

		for (int nFreeIndex = 0; nFreeIndex < FREE_BLOCK_SIZE; ++nFreeIndex)
			arFreeListBytes[nFreeIndex] = FreeList.FREE_BLOCK_FILL_BYTE;

		// New blocks always go at the current end of the file, so existing positions never move.
		long lPositionStart = m_randomAccessFile.length();
		m_randomAccessFile.seek(lPositionStart);
		m_randomAccessFile.write(arFreeListBytes);

		FreeListEntry entryFreeList = new FreeListEntry(lPositionStart, FREE_BLOCK_SIZE);
		m_freeList.put(entryFreeList);
	}


	/**
	 * Builds header and data in memory and writes them in one call. Returns the total bytes
	 * written, 8 plus the data length.
	 */
	private int write(int nStartSignature, byte[] arValueBytes, long lEntryLocationInput) throws Exception
	{
		byte[] arIntBytes = new byte[4];

		MemoryOutputStream mos = new MemoryOutputStream();
		ByteUtil.putIntToFourBytes(arIntBytes, nStartSignature);
		mos.write(arIntBytes);
		ByteUtil.putIntToFourBytes(arIntBytes, arValueBytes.length);
		mos.write(arIntBytes);
		mos.write(arValueBytes);

		byte[] arFinal = mos.toByteArray();
		mos.close();

		m_randomAccessFile.seek(lEntryLocationInput);
		m_randomAccessFile.write(arFinal);

		return arFinal.length;
	}


	private int getPersistedLength(byte[] arValueBytes)
	{
		return arValueBytes.length + ENTRY_START_FIXED_BYTE_SIZE;
	}


	private void initSecretKey() throws GeneralSecurityException
	{
	    // The key is generated once per instance and held only in memory.
	    if (m_secretKey == null)
	    {
	        KeyGenerator keyGen = KeyGenerator.getInstance(ALGORITHM);
	        keyGen.init(KEY_SIZE);

	        m_secretKey = keyGen.generateKey();
	    }
	}


	private void initCiphers() throws GeneralSecurityException
	{
	    if (m_encryptCipher == null || m_decryptCipher == null)
	    {
	        String transformation = m_secretKey.getAlgorithm() + TRANSFORMATION_SUFFIX;

	        Provider[] arProviders = Security.getProviders();

	        // Tries each installed provider in order. The first one that supports the
	        // transformation is used for both ciphers.
	        for (int nProviderIndex = 0; nProviderIndex < arProviders.length; ++nProviderIndex)
	        {
	            try
	            {
	                m_encryptCipher = Cipher.getInstance(transformation, arProviders[nProviderIndex]);
	                m_decryptCipher = Cipher.getInstance(transformation, arProviders[nProviderIndex]);
	                break;
	            } catch (NoSuchAlgorithmException | NoSuchPaddingException e1)
	            {
	                // Only the last provider's failure is rethrown. Failures from earlier
	                // providers are ignored.
	                if (nProviderIndex == arProviders.length - 1)
	                    throw e1;
	            }
	        }

	        // A random 16-byte IV matches the AES block size.
	        byte[] ivBytes = RandomUtil.generateRandomByteArray(IV_BYTE_SIZE, true);
	        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

	        m_encryptCipher.init(Cipher.ENCRYPT_MODE, m_secretKey, ivSpec);
	        m_decryptCipher.init(Cipher.DECRYPT_MODE, m_secretKey, ivSpec);
	    }
	}
}
