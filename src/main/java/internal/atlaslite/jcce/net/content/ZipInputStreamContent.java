package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.io.CountingInputStream;
import internal.atlaslite.jcce.io.IOLimitExceededException;
import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.util.FileUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Implementation of {@link ZipContent} that uses a {@link ZipInputStream}
 * instance as the means of accessing a Zip file's entries and data.
 * <p>
 * This implementation reads through each entry's data and stores it in a
 * buffer as the entries are iterated via {@link #getEntries()} or looked up
 * via {@link #getEntry(String)}.
 */
public class ZipInputStreamContent implements ZipContent {
	/**
	 * 1024 * 1024 * 1024 = 1,073,741,824 bytes, or 1 GiB.
	 */
	private static final long DEFAULT_MAX_COUNT = 1024L * 1024L * 1024L;
		// 1 GByte

	private static final int READ_BUFFER_SIZE = 16 * 1024;
	/**
	 * Shared by every lookup that finds nothing; this needs the stream to hold no data.
	 */
	private static final InputStream EMPTY_STREAM = new MemoryInputStream(null);

	private final CountingInputStream m_countingInput;
	private final ZipInputStream m_input;

	/**
	 * The keys are normalized entry paths and the insertion order follows the stream. A later
	 * entry with the same normalized path replaces the earlier one.
	 */
	private final Map<String, Entry> m_entries = new LinkedHashMap<>();

	private final long m_maxCount;
	/**
	 * This counts the compressed bytes taken from the source, both headers and data, not the
	 * unpacked size.
	 */
	private long m_countSoFar;

	private boolean m_eof = false;

	/**
	 * Constructor that sets a default maximum read length of
	 * {@link #DEFAULT_MAX_COUNT}.
	 *
	 * @param input {@link InputStream} instance
	 */
	public ZipInputStreamContent(final InputStream input) {
		this(input, DEFAULT_MAX_COUNT);
	}

	/**
	 * Constructor that creates a new {@link ZipInputStream} instance using the
	 * {@link CountingInputStream} instance to track the number of bytes read.
	 * Reading fails with an {@link IOLimitExceededException} when the number
	 * of bytes read goes beyond maxCount.
	 *
	 * @param input {@link InputStream} instance
	 * @param maxCount Anything less than or equal to {@code 0} will set the
	 *        maximum read count to {@link #DEFAULT_MAX_COUNT}.
	 */
	public ZipInputStreamContent(final InputStream input, final long maxCount) {
		m_countingInput = new CountingInputStream(input);
		m_input = new ZipInputStream(m_countingInput);
		// Zero or a negative value means no limit was given, so the default of 1 GiB applies.
		m_maxCount = maxCount > 0 ? maxCount : DEFAULT_MAX_COUNT;
	}

	/**
	 * Returns the {@link CountingInputStream} created for this instance.
	 */
	protected CountingInputStream getCountingInput() { return m_countingInput; }

	/**
	 * Returns the {@link ZipInputStream} created for this instance.
	 */
	protected ZipInputStream getInput() { return m_input; }

	/**
	 * Returns the maximum number of bytes allowed from the {@link InputStream}
	 * provided to this instance.
	 */
	public long getMaxCount() { return m_maxCount; }

	/**
	 * Returns the number of bytes read so far from the {@link InputStream}
	 * provided to this instance.
	 */
	public long getCountSoFar() { return m_countSoFar; }

	/**
	 * Increments the count of bytes read so far.
	 * 
	 * @param byCount number of bytes to add
	 */
	protected void incCountSoFar(final long byCount) {
		m_countSoFar += byCount;
	}

	/**
	 * Returns {@code false} until {@link #getEntries()} is called and the
	 * returned {@link Iterator} iterator "hits" the EOF marker of the wrapped
	 * {@link InputStream}.<br/>
	 * At that point, it returns {@code true}, and future calls to
	 * {@link #getEntries()} return an {@link Iterator} instance that is an
	 * "fully read" iterator or an iterator with no data at all, depending on
	 * how much data was buffered from the original entries list.
	 */
	protected boolean isEof() { return m_eof; }

	/*
	 * ***************************************************
	 * Overridden methods
	 * ***************************************************
	 */

	@Override
	public ZipEntry getEntry(final String entryPath)
			throws IOException {
		final String normalizedEntryPath = FileUtil.normalizePath(entryPath);

		Entry retval = m_entries.get(normalizedEntryPath);

		// If the entry is not buffered yet and the stream is not finished, read on, buffering
		// every entry passed on the way, until the path is found.
		if (retval == null && !isEof()) {
			try {
				for (final ZipEntry zipEntry : getEntries()) {
					// Both sides are normalized, so a path string and an entry name compare equal
					// when they name the same entry.
					if (StringUtil.areReferencesEqual(normalizedEntryPath,
								FileUtil.normalizePath(zipEntry.getName()))) {
						return zipEntry;
					}
				}
			} catch (final IllegalStateException e) {
				// Undoes the wrapping done by the iterator, so an I/O or limit failure reaches the
				// caller as its original IOException.
				if (e.getCause() instanceof IOException) {
					throw (IOException)e.getCause();
				}

				throw e;
			}
		}

		return retval != null ? retval.getZipEntry() : null;
	}

	@Override
	public InputStream getInputStream(final ZipEntry entry) {
		// An entry that has not been read yet, or is not known, gives an empty stream, not null.
		InputStream retval = EMPTY_STREAM;

		if (entry != null) {
			final Entry ourZipEntry
				= m_entries.get(FileUtil.normalizePath(entry.getName()));

			if (ourZipEntry != null) {
				retval = ourZipEntry.getInput();
			}
		}

		return retval;
	}

	@Override
	public Iterable<? extends ZipEntry> getEntries() {
		return new Iterable<ZipEntry>() {
			@Override
			public Iterator<ZipEntry> iterator() {
				// Once the end of the stream is reached, only the buffer is iterated; before that,
				// iteration goes on to read the stream.
				if (isEof()) {
					return new FullyReadIterator();
				} else {
					return new PartiallyReadIterator();
				}
			}
		};
	}

	/*
	 * ***************************************************
	 * Private types
	 * ***************************************************
	 */

	/**
	 * Basic POJO object that wraps a {@link ZipEntry} and its contents buffer.
	 */
	private static class Entry {
		private final ZipEntry m_zipEntry;
		private final byte[] m_input;

		/*
		 * ***************************************************
		 * Constructors
		 * ***************************************************
		 */

		private Entry(final ZipEntry entry, final byte[] input) {
			m_zipEntry = entry;
			m_input = input;
		}

		/*
		 * ***************************************************
		 * Getters
		 * ***************************************************
		 */

		public ZipEntry getZipEntry() { return m_zipEntry; }
		/**
		 * Each call gives a new stream over the same bytes, so the data can be read many times.
		 */
		public InputStream getInput() { return new MemoryInputStream(m_input); }
	}

	/**
	 * {@link Iterator} implementation that first returns the entries already
	 * buffered by the outer class and then reads further entries from the
	 * stream, storing the last entry it read and will return.
	 */
	private class PartiallyReadIterator implements Iterator<ZipEntry> {
		private Iterator<? extends Entry> m_it = m_entries.values().iterator();

		private Entry m_nextEntry;
		private byte[] m_buffer;

		@Override
		public boolean hasNext() {
			// Buffered entries come first. A pending m_nextEntry means hasNext() was already
			// called, so it must not read ahead again.
			if (m_it != null && m_it.hasNext() || m_nextEntry != null) {
				return true;
			}

			try {
				long countSoFar = getCountingInput().getCount();

				final ZipEntry nextEntry = getInput().getNextEntry();

				// The header read moves the counting stream forward; that difference is added to
				// the running total.
				incCountSoFar(
					getCountingInput().getCount() - countSoFar);

				if (getCountSoFar() > getMaxCount()) {
					throw new IOLimitExceededException();
				}

				if (nextEntry == null) {
					m_eof = true;
					// Entries buffered after this iterator was made are not replayed.
					m_it = Collections.<Entry>emptyList().iterator();

					return false;
				} else {
					countSoFar = getCountingInput().getCount();

					if (m_buffer == null) {
						m_buffer = new byte[READ_BUFFER_SIZE];
					}

					try (MemoryOutputStream output = new MemoryOutputStream(
								2 * 1024)) {

						// The cap is what remains of the budget. For example, a 1000-byte limit
						// with 400 bytes used lets this entry's data take at most 600 more.
						FileUtil.readAll(output, m_buffer, getInput(),
								getMaxCount() - getCountSoFar());

						incCountSoFar(getCountingInput().getCount()
								- countSoFar);

						m_nextEntry = new Entry(nextEntry, output.toByteArray());
					}

					m_entries.put(FileUtil.normalizePath(nextEntry.getName()),
						m_nextEntry);
					// Setting m_it to null stops the buffered iterator from being used again; the
					// entry just read is returned by way of m_nextEntry.
					m_it = null;

					return true;
				}
			} catch (final IOLimitExceededException e) {
				// hasNext() cannot throw checked exceptions; getEntry() unwraps this again.
				throw new IllegalStateException(e.getMessage(), e);
			} catch (final IOException e) {
				throw new IllegalStateException("Unexpected error", e);
			}
		}

		@Override
		public ZipEntry next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}

			Entry retval;

			if (m_it != null && m_it.hasNext()) {
				retval = m_it.next();
			} else { // Can only be m_nextEntry
				retval = m_nextEntry;
			}

			m_nextEntry = null;

			return retval.getZipEntry();
		}
	}

	/**
	 * {@link Iterator} implementation that wraps the original {@link Entry}
	 * list.
	 */
	private class FullyReadIterator implements Iterator<ZipEntry> {
		private final Iterator<? extends Entry> m_it
			= m_entries.values().iterator();

		@Override
		public boolean hasNext() {
			return m_it.hasNext();
		}

		@Override
		public ZipEntry next() {
			return m_it.next().getZipEntry();
		}
	}
}
