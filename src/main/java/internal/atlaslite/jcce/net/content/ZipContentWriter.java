package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.net.ContentWriter;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.FileUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * {@link ContentWriter} implementation that writes a Zip stream using either
 * {@link ZipEntry#DEFLATED} (default) or {@link ZipEntry#STORED} methods.
 * 
 */
public class ZipContentWriter implements ContentWriter {
	/* ***************************************************************
	 * Fields
	 *************************************************************** */

	private final Collection<Entry> m_entries = new ArrayList<>();
	private final MediaType m_mediaType;
	private final int m_method;

	/* ***************************************************************
	 * Constructors
	 *************************************************************** */

	/**
	 * Calls {@link #ZipContentWriter(MediaType, int)} with {@param mediaType}
	 * set to {@code null} (will be {@link MediaType#APPLICATION_ZIP}) and
	 * {@param method} set to {@link ZipEntry#DEFLATED}.
	 */
	public ZipContentWriter() {
		this(null, ZipEntry.DEFLATED);
	}

	/**
	 * Calls {@link #ZipContentWriter(MediaType, int)} with {@param method} set
	 * to default, {@link ZipEntry#DEFLATED}.
	 */
	public ZipContentWriter(final MediaType mediaType) {
		this(mediaType, ZipEntry.DEFLATED);
	}

	/**
	 * Calls {@link #ZipContentWriter(MediaType, int)} with {@param mediaType}
	 * set to {@code null} (will be {@link MediaType#APPLICATION_ZIP}).
	 * 
	 * @param method
	 *            must be {@link ZipEntry#STORED} or {@link ZipEntry#DEFLATED}
	 *            or will default to {@link ZipEntry#DEFLATED} if the argument
	 *            is anything other than {@link ZipEntry#STORED}.
	 */
	public ZipContentWriter(final int method) {
		this(null, method);
	}

	public ZipContentWriter(final MediaType mediaType, final int method) {
		m_mediaType = mediaType != null ? mediaType : MediaType.APPLICATION_ZIP;

		// Any method other than STORED or DEFLATED falls back to DEFLATED, so getMethod() only
		// ever returns one of those two.
		switch (method) {
		case ZipEntry.DEFLATED:
		case ZipEntry.STORED:
			m_method = method;
			break;
		default:
			m_method = ZipEntry.DEFLATED;
		}
	}

	/* ***************************************************************
	 * Public methods
	 *************************************************************** */

	/**
	 * Returns an unmodifiable collection of {@link Entry} instances, each
	 * containing a {@link ZipEntry} and its data to be written to the stream.
	 */
	public Collection<? extends Entry> getEntries() {
		return Collections.unmodifiableCollection(m_entries);
	}

	/**
	 * Copies the instances in {@param entries} into the collection managed by
	 * this instance.
	 */
	public void setEntries(final Collection<? extends Entry> entries) {
		CollectionUtil.copy(m_entries, entries);
	}

	/**
	 * Adds a {@link ZipEntry} and the {@link InputStream} that will be written
	 * to the Zip output.
	 * <p>
	 * <em>
	 * Folder entries ({@link ZipEntry#isDirectory()} returns
	 * {@code == true}) may have a {@code null} {@link InputStream}.
	 * </em>
	 */
	public void appendEntry(final ZipEntry zipContentWriter,
			final InputStream inputStream) {
		// Null entries, and file entries without data, are dropped quietly here rather than
		// reaching the Entry constructor, which would throw for them.
		if (zipContentWriter != null
				&& (inputStream != null || zipContentWriter.isDirectory())) {
			m_entries.add(new Entry(zipContentWriter, inputStream));
		}
	}

	/**
	 * Returns either {@link ZipEntry#STORED} or {@link ZipEntry#DEFLATED}.
	 */
	public int getMethod() {
		return m_method;
	}

	/* ***************************************************************
	 * Overridden methods
	 *************************************************************** */

	@Override
	public MediaType getMediaType() {
		return m_mediaType;
	}

	@Override
	public Charset getEncoding() {
		return StringUtil.UTF_8;
	}

	@Override
	public void writeContent(final OutputStream outputStream)
			throws IOException {
		// The method set here is the stream default; a ZipEntry that carries its own method keeps
		// it. With STORED, each entry must already hold its size and CRC, or putNextEntry throws.
		final ZipOutputStream zipOut = new ZipOutputStream(outputStream);
		zipOut.setMethod(getMethod());

		// Entries are written in the order they were added or copied in.
		for (final Entry entry : getEntries()) {
			zipOut.putNextEntry(entry.getZipEntry());

			// Only directory entries can have null data, so nothing is copied for them.
			if (entry.getData() != null) {
				// The entry's InputStream is consumed here and not closed, so writing the same
				// writer twice sends empty data for entries already read.
				FileUtil.readAll(zipOut, entry.getData());
			}

			zipOut.closeEntry();
		}

		// Closing writes the central directory, so the archive is incomplete without it; it also
		// closes the caller's outputStream.
		zipOut.close();
	}

	@Override
	public StringBuilder buildString(final StringBuilder builder,
			final int level) {
		StringUtil.toStringSimpleClass(builder, this, level);
		StringUtil.toString(builder, "Media type", getMediaType(), level + 1);
		// Any value other than DEFLATED can only be STORED, because the constructor allows just
		// those two.
		StringUtil.toString(builder, "Method", getMethod() == ZipEntry.DEFLATED
				? "Deflated" : "Stored", level + 1);
		StringUtil.toString(builder, getEntries(), level + 1);

		return builder;
	}

	/* ***************************************************************
	 * Inner types
	 *************************************************************** */

	public static class Entry implements HasBuildString {
		/*
		 * ***************************************************
		 * Fields
		 * ***************************************************
		 */

		private final ZipEntry m_zipEntry;
		private final InputStream m_data;

		/*
		 * ***************************************************
		 * Constructors
		 * ***************************************************
		 */

		private Entry(final ZipEntry zipEntry, final InputStream data) {
			// This repeats the checks in appendEntry so that an Entry can never hold a null
			// ZipEntry, or a file entry without data.
			if (zipEntry == null) {
				throw new IllegalArgumentException(
						"ZipEntry instance may not be null");
			} else if (!zipEntry.isDirectory() && data == null) {
				throw new IllegalArgumentException(
						"Regular file entry data InputStream may not be null");
			}

			m_zipEntry = zipEntry;
			m_data = data;
		}

		/*
		 * ***************************************************
		 * Getters
		 * ***************************************************
		 */

		public ZipEntry getZipEntry() {
			return m_zipEntry;
		}

		public InputStream getData() {
			return m_data;
		}

		/*
		 * ***************************************************
		 * Overridden methods
		 * ***************************************************
		 */

		@Override
		public StringBuilder buildString(final StringBuilder builder,
				final int level) {
			StringUtil.toString(builder, "Name", getZipEntry().getName(),
					level);
			return builder;
		}

		@Override
		public final String toString() {
			return buildString(new StringBuilder(256), 0).toString();
		}
	}
}
