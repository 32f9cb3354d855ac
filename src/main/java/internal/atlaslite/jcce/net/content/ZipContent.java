package internal.atlaslite.jcce.net.content;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

/**
 * The entries and entry data of a ZIP archive, whatever its source (a file or a stream).
 */
public interface ZipContent {

    /**
     * Returns the entry with the given path.
     *
     * @param path the path of the entry within the archive.
     *
     * @return the entry; null if the archive has no such entry.
     *
     * @throws IOException if the archive cannot be read.
     */
    public ZipEntry getEntry(String path) throws IOException;

    /**
     * Returns a stream over the data of the given entry.
     *
     * @param entry the entry.
     *
     * @return a stream over the entry's data.
     */
    public InputStream getInputStream(ZipEntry entry);

    /**
     * Returns the entries of the archive, in archive order.
     *
     * @return the entries of the archive.
     */
    public Iterable<? extends ZipEntry> getEntries();
}
