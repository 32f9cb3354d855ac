package internal.atlaslite.jcce.net.content;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A complete implementation of {@link ZipContent} that wraps a
 * {@link ZipFile}. Closing it closes the wrapped {@link ZipFile}.
 *
 */
public class ZipFileContent implements ZipContent, Closeable {
	/* ***************************************************************
	 * Fields
	 *************************************************************** */

	private final ZipFile m_file;

	/* ***************************************************************
	 * Constructors
	 *************************************************************** */

	/**
	 * Runs {@code this(new File(path))}.
	 * @see #ZipFileContent(File)
	 */
	public ZipFileContent(final String path) throws IOException {
		this(new File(path));
	}

	/**
	 * Runs {@code this(new ZipFile(file))}.
	 * @see #ZipFileContent(ZipFile)
	 */
	public ZipFileContent(final File file) throws IOException {
		this(new ZipFile(file));
	}

	public ZipFileContent(final ZipFile file) {
		if (file == null) {
			throw new IllegalArgumentException("Zip file may not be null.");
		}

		m_file = file;
	}

	/* ***************************************************************
	 * Overridden methods
	 *************************************************************** */

	@Override
	public ZipEntry getEntry(final String entryPath) throws IOException {
		// Returns null when the path is not in the archive.
		return getFile().getEntry(entryPath);
	}

	@Override
	public InputStream getInputStream(final ZipEntry entry) {
		try {
			// A checked IOException is wrapped as unchecked because the interface method declares
			// no exceptions.
			return getFile().getInputStream(entry);
		} catch (IOException e) {
			throw new IllegalStateException("Error getting zip entry stream", e);
		}
	}

	@Override
	public Iterable<? extends ZipEntry> getEntries() {
		// Each call to iterator() starts a fresh enumeration of the ZipFile, so the entries can be
		// walked more than once.
		return new Iterable<ZipEntry>() {
			@Override
			public Iterator<ZipEntry> iterator() {
				return new Iterator<ZipEntry>() {
					private final Enumeration<? extends ZipEntry> m_enumeration
						= getFile().entries();

					@Override
					public boolean hasNext() {
						return m_enumeration.hasMoreElements();
					}

					@Override
					public ZipEntry next() {
						return m_enumeration.nextElement();
					}
				};
			}
		};
	}

	/**
	 * Closes the wrapped {@link ZipFile}, releasing the archive file.
	 */
	@Override
	public void close() throws IOException {
		getFile().close();
	}

	/* ***************************************************************
	 * Protected methods
	 *************************************************************** */

	/**
	 * Cheater method that provides access to the {@link ZipFile} wrapped by
	 * this instance.
	 * @return {@link ZipFile} instance.
	 */
	protected ZipFile getFile() {
		return m_file;
	}
}
