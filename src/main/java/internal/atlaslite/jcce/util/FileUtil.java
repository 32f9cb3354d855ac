package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.io.IOLimitExceededException;
import internal.atlaslite.jcce.logging.SystemLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * File-name utilities.
 *
 */
public class FileUtil {

	/**
	 * Construct a fully qualified file-name when a name is missing it's type
	 * suffix. The string <code>fileName</code> will not be modified if it has a
	 * type suffix.
	 * 
	 * @param fileName
	 *            short name of a file, no path, maybe no type
	 * @param ext
	 *            extension to append as the type of the file
	 * @return the (potentially modified) fully qualified file-name
	 */
	public static String addExtension(String fileName, String ext) {
		// Example: ("report", "txt") gives "report.txt"; a name already holding a '.' is returned
		// unchanged.
		int i = fileName.lastIndexOf(File.pathSeparatorChar), j;
		if (i >= 0) {
			j = fileName.lastIndexOf('.', i);
		} else {
			j = fileName.lastIndexOf('.');
		}
		if (j < 0) {
			return fileName + '.' + ext;
		}
		return fileName;
	}

	/**
	 * Copy the tree at <code>src</code> into <code>dest</code>. Existing
	 * destination files ARE replaced.
	 * 
	 * @param dest
	 * @param src
	 * @throws IOException
	 */
	public static void copy(final File dest, final File src) throws IOException {
		copy(dest, src, true);
	}

	/**
	 * Copies the tree at src into dest, creating directories as needed; with replaceExisting
	 * false, files already at the destination are left untouched.
	 */
	public static void copy(final File dest, final File src,
			final boolean replaceExisting) throws IOException {
		final Path destPath = dest.toPath();
		final Path srcPath = src.toPath();
		Files.walkFileTree(srcPath, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir,
					BasicFileAttributes attrs) throws IOException {
				// For the root itself relativize yields an empty path, so d is destPath and dest
				// is created when absent.
				Path d = destPath.resolve(srcPath.relativize(dir));
				if (!Files.exists(d)) {
					Files.createDirectory(d);
				}
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file,
					BasicFileAttributes attrs) throws IOException {
				Path dest = destPath.resolve(srcPath.relativize(file));
				// The existence check is the only thing keeping old files; the copy option always
				// replaces, so the check must stay in front of it.
				if (replaceExisting || !Files.exists(dest)) {
					Files.copy(file, dest, StandardCopyOption.REPLACE_EXISTING);
				}
				return FileVisitResult.CONTINUE;
			}
		});
	}

	/**
	 * Empties dir recursively but keeps dir itself; failures are logged, not thrown, so the purge
	 * carries on past undeletable entries.
	 */
	public static void purgeDirectory(File dir) {
		final File[] entries = dir.listFiles();
		// listFiles gives null when dir is not a directory or cannot be read, which makes the call
		// a no-op.
		if (entries != null)
			for (final File entry : entries) {
				// Sub-directories are emptied first because a non-empty directory cannot be
				// deleted.
				if (entry.isDirectory() && !Files.isSymbolicLink(entry.toPath()))
					purgeDirectory(entry);
				if (!entry.delete()) {
					SystemLogger.getLogger().logWarning("Unable to delete " + entry);
				}
			}
	}

	/**
	 * Delete the files in the given directory and the contents of its
	 * sub-directories; the sub-directories themselves are kept.
	 * 
	 * @param dir
	 *            directory containing files to delete
	 */
	public static void purgeDirectoryFiles(File dir) {
		final File[] entries = dir.listFiles();
		if (entries != null)
			for (final File entry : entries) {
				// Sub-directories are emptied but never deleted here, unlike plain files. A
				// symbolic link to a directory is deleted as a file, so its target is not emptied.
				if (entry.isDirectory() && !Files.isSymbolicLink(entry.toPath()))
					purgeDirectory(entry);
				else
					if (!entry.delete()) {
						SystemLogger.getLogger().logWarning("Unable to delete " + entry);
					}
			}
	}

	/**
	 * Read an entire input stream until EOF is reached and writing the content
	 * in full to the output.
	 * 
	 * @param output
	 *            stream to which the input stream is written
	 * @param input
	 *            stream from which to read data
	 * @throws IOException
	 *             if an IO error occurs
	 */
	public static void readAll(OutputStream output, InputStream input)
			throws IOException {

		readAllWithReport(output, null, input, 0L);
	}

	/**
	 * Read an entire input stream until EOF is reached and writing the content
	 * in full to the output.
	 * 
	 * @param output
	 *            stream to which the input stream is written
	 * @param input
	 *            stream from which to read data
	 * @param maxBytes
	 *            if larger than zero, then this the maximum number of bytes
	 *            allowed to be read before an
	 *            {@link IOLimitExceededException} is thrown.
	 * @throws IOException
	 * @throws IOLimitExceededException
	 */
	public static void readAll(OutputStream output, InputStream input,
			long maxBytes) throws IOException, IOLimitExceededException {

		readAllWithReport(output, null, input, maxBytes);
	}

	/**
	 * Read an entire input stream until EOF is reached and writing the content
	 * in full to the output.
	 * 
	 * @param output
	 *            stream to which the input stream is written
	 * @param buffer
	 *            byte array to use for IO buffer or <code>null</code> to create
	 *            one
	 * @param input
	 *            stream from which to read data
	 * @throws IOException
	 */
	public static void readAll(OutputStream output, byte[] buffer,
			InputStream input) throws IOException {
		readAllWithReport(output, buffer, input, 0L);
	}

	/**
	 * Read an entire input stream until EOF is reached and writing the content
	 * in full to the output.
	 * 
	 * @param output
	 *            stream to which the input stream is written
	 * @param buffer
	 *            byte array to use for IO buffer or <code>null</code> to create
	 *            one
	 * @param input
	 *            stream from which to read data
	 * @param maxBytes
	 *            if larger than zero, then this the maximum number of bytes
	 *            allowed to be read before an {@link IOException} is thrown.
	 * @throws IOException
	 * @throws IOLimitExceededException
	 */
	public static void readAll(OutputStream output, byte[] buffer,
			InputStream input, long maxBytes) throws IOException,
			IOLimitExceededException {
		readAllWithReport(output, buffer, input, maxBytes);
	}

	/**
	 * Read an entire input stream until EOF is reached and writing the content
	 * in full to the output.
	 * 
	 * @param output
	 *            stream to which the input stream is written
	 * @param input
	 *            stream from which to read data
	 * @throws IOException
	 *             if an IO error occurs
	 * 
	 * @return number of bytes read
	 */
	public static long readAllWithReport(OutputStream output, InputStream input)
			throws IOException {

		return readAllWithReport(output, null, input, 0L);
	}

	/**
	 * Read an entire input stream until EOF is reached and writing the content
	 * in full to the output.
	 * 
	 * @param output
	 *            stream to which the input stream is written
	 * @param input
	 *            stream from which to read data
	 * @param maxBytes
	 *            if larger than zero, then this the maximum number of bytes
	 *            allowed to be read before an {@link IOException} is thrown.
	 * @throws IOException
	 * @throws IOLimitExceededException
	 */
	public static long readAllWithReport(OutputStream output,
			InputStream input, long maxBytes) throws IOException,
			IOLimitExceededException {

		return readAllWithReport(output, null, input, maxBytes);
	}

	/**
	 * Read an entire input stream until EOF is reached and writing the content
	 * in full to the output.
	 * 
	 * @param output
	 *            stream to which the input stream is written
	 * @param buffer
	 *            byte array to use for IO buffer or <code>null</code> to create
	 *            one
	 * @param input
	 *            stream from which to read data
	 * @throws IOException
	 * 
	 * @return number of bytes read
	 */
	public static long readAllWithReport(OutputStream output, byte[] buffer,
			InputStream input) throws IOException {
		return readAllWithReport(output, buffer, input, 0L);
	}

	/**
	 * Read an entire input stream until EOF is reached and writing the content
	 * in full to the output.
	 * 
	 * @param output
	 *            stream to which the input stream is written
	 * @param buffer
	 *            byte array to use for IO buffer or <code>null</code> to create
	 *            one
	 * @param input
	 *            stream from which to read data
	 * @param maxBytes
	 *            if larger than zero, then this the maximum number of bytes
	 *            allowed to be read before an {@link IOException} is thrown.
	 * @throws IOException
	 * @throws IOLimitExceededException
	 */
	public static long readAllWithReport(OutputStream output, byte[] buffer,
			InputStream input, long maxBytes) throws IOException,
			IOLimitExceededException {
		// A null or zero-length buffer is replaced, so read never returns 0 and the loop cannot
		// spin without progress.
		if (ArrayUtil.isEmpty(buffer))
			buffer = new byte[DEFAULT_READ_BUFFER_SIZE];
		// Neither stream is closed here; the caller keeps ownership of both.
		long bytesRead = 0L;
		// bytesRead grows in the loop update, after the body, so inside the body it still excludes
		// the current chunk i.
		for (int i = 0; (i = input.read(buffer)) >= 0; bytesRead += i) {
			// The limit is checked before writing, so output never receives bytes past maxBytes.
			// Example: maxBytes 10, chunks of 8 then 4: 8 are written, then 8 + 4 = 12 > 10
			// throws. maxBytes of 0 or less means no limit.
			if ((maxBytes > 0L) && (bytesRead + i > maxBytes))
				throw new IOLimitExceededException("Maximum read limit "
						+ maxBytes + " exceeded");
			output.write(buffer, 0, i);
		}
		return bytesRead;
	}

	/**
	 * Iterate all files under the provided directory
	 * 
	 * @param dir
	 *            directory to list
	 * @return Iterable and Iterator for the files. The Iterator supports the
	 *         <code>remove()</code> operation deleting the parent directories
	 *         after the last child iterated
	 */
	public static Iterable<? extends File> list(File dir) {
		return list(dir, true, true);
	}

	/**
	 * Iterate all direct file children under the provided directory
	 * 
	 * @param dir
	 *            directory to list
	 * @return Iterable and Iterator for the files. The Iterator supports the
	 *         <code>remove()</code> operation deleting the parent directories
	 *         after the last child iterated
	 */
	public static Iterable<? extends File> listChildren(final File dir) {
		return list(dir, false, false);
	}

	/**
	 * Iterate a directory's files.
	 * 
	 * @param dir
	 *            directory to list
	 * @param listSelf
	 *            if true, then also list <code>dir</code> as a file
	 * @param subtree
	 *            if true, then also list sub directories in a depth first
	 *            manner.
	 * @return Iterable and Iterator for the files. The Iterator supports the
	 *         <code>remove()</code> operation deleting the parent directories
	 *         after the last child iterated
	 */
	private static Iterable<? extends File> list(final File dir,
			final boolean listSelf, final boolean subtree) {
		// A null or missing dir gives an empty listing; a plain file is listed only when listSelf
		// is set.
		if ((dir == null) || !dir.exists()) {
			return Collections.emptyList();
		} else if (!dir.isDirectory()) {
			return listSelf ? Collections.singleton(dir)
					: Collections.<File> emptyList();
		}
		// Each iterator() call builds a fresh DirectoryIterator, so the Iterable can be walked
		// more than once.
		return new Iterable<File>() {
			@Override
			public Iterator<File> iterator() {
				return new DirectoryIterator(dir, listSelf, subtree);
			}
		};
	}

	/**
	 * Iterate all files under the provided directory
	 * 
	 * @param dir
	 *            directory to list
	 * @param filter
	 *            used to filter returned files or <code>null</code> to
	 *            return/include all.
	 * @return Iterable and Iterator for the files. The Iterator supports the
	 *         <code>remove()</code> operation deleting the parent directories
	 *         after the last child iterated
	 */
	public static Iterable<? extends File> list(final File dir,
			final FileFilter filter) {
		return list(dir, filter, true, true);
	}

	/**
	 * Iterate all direct file children under the provided directory
	 * 
	 * @param dir
	 *            directory to list
	 * @param filter
	 *            used to filter returned files or <code>null</code> to
	 *            return/include all.
	 * @return Iterable and Iterator for the files. The Iterator supports the
	 *         <code>remove()</code> operation deleting the parent directories
	 *         after the last child iterated
	 */
	public static Iterable<? extends File> listChildren(final File dir,
			final FileFilter filter) {
		return list(dir, filter, false, false);
	}

	/**
	 * Split a file's path into its segments at '/' and '\'. A leading root is
	 * kept as its own segment.
	 * 
	 * @param file
	 *            file to convert to path segments.
	 * @return List of path segments in traversal order. An empty list if file
	 *         is <code>null</code>
	 */
	public static List<? extends String> pathSegments(final File file) {
		if (file == null)
			return Collections.emptyList();
		return pathSegments(file.getPath());
	}

	/**
	 * Split a path into its segments at '/' and '\'. A leading root is kept as
	 * its own segment (the file separator, on Windows also a drive prefix
	 * followed by the file separator).
	 * 
	 * @param path
	 *            path to convert to path segments.
	 * @return List of path segments in traversal order.
	 */
	public static List<? extends String> pathSegments(final String path) {
		// Arrays.asList is fixed-size: set() works, add and remove would throw. Example on a
		// non-Windows system: "/a/b" splits to ["", "a", "b"] and becomes ["/", "a", "b"].
		List<String> segments = Arrays.asList(path.split("\\\\|/"));
		final String firstSegment = CollectionUtil.getFirst(segments);
		// On Windows "C:\x" gives ["C:\", "x"], keeping the drive together with its root
		// separator.
		if (PlatformUtil.isWindows()) {
			if (!StringUtil.isDefined(firstSegment)) {
				if (!CollectionUtil.isEmpty(segments))
					segments.set(0, File.separator);
				else
					segments = Collections.singletonList(File.separator);
			} else if (firstSegment.contains(":")) {
				segments.set(0, firstSegment + File.separator);
			}
		} else {
			if (!StringUtil.isDefined(firstSegment)) {
				if (!CollectionUtil.isEmpty(segments))
					segments.set(0, File.separator);
				else
					segments = Collections.singletonList(File.separator);
			}
		}
		return segments;
	}

	/**
	 * Get the comparator used to compare path segments based on the underlying
	 * file-system.
	 * 
	 * @return Comparator used to compare each segment in a path
	 */
	public static Comparator<? super String> getPathSegmentComparator() {
		// Matches the case rules of the file system: case-insensitive on Windows, case-sensitive
		// elsewhere.
		return PlatformUtil.isWindows() ? StringUtil.CASE_IGNORE_COMPARATOR
				: StringUtil.CASE_COMPARATOR;
	}

	/**
	 * Compares two files lexicographically. A <eq>null</eq> value is considered
	 * less than a non-<eq>null</eq> value. Two <eq>null</eq> values are
	 * considered equal.
	 * 
	 * @param o1
	 *            the first object to be compared.
	 * @param o2
	 *            the second object to be compared.
	 * @return a negative integer, zero, or a positive integer as the first
	 *         argument is less than, equal to, or greater than the second
	 *         argument.
	 * @see Comparable#compareTo(Object)
	 */
	public static int comparePaths(final String o1, final String o2) {
		return comparePaths(o1 != null ? new File(o1) : null,
				o2 != null ? new File(o2) : null);
	}

	/**
	 * Compares two files lexicographically. A <eq>null</eq> value is considered
	 * less than a non-<eq>null</eq> value. Two <eq>null</eq> values are
	 * considered equal.
	 * 
	 * @param o1
	 *            the first object to be compared.
	 * @param o2
	 *            the second object to be compared.
	 * @return a negative integer, zero, or a positive integer as the first
	 *         argument is less than, equal to, or greater than the second
	 *         argument.
	 * @see Comparable#compareTo(Object)
	 */
	public static int comparePaths(final File o1, final File o2) {
		if (o1 == null)
			return o2 == null ? 0 : -1;
		if (o2 == null)
			return 1;
		// File.compareTo itself follows the platform's case rules.
		return o1.compareTo(o2);
	}

	/**
	 * Normalize a path by using '/' as the separator between its segments.
	 * 
	 * @param path
	 *            path string to normalize
	 * @return normalized path, exactly <eq>null</eq> if <parm>path</parm> is
	 *         <eq>null</eq>
	 */
	public static String normalizePath(String path) {
		// Null and undefined paths are returned as given.
		if (StringUtil.isDefined(path)) {
			StringBuilder b = new StringBuilder(path.length());
			boolean slash = false;
			for (String s : pathSegments(path)) {
				if (slash)
					b.append('/');
				// Only a root segment ends with a separator; it is written ending in "/" with no
				// separator after it, so "\a" becomes "/a" and not "//a".
				if (s.endsWith("\\") || s.endsWith("/")) {
					s = s.substring(0, s.length() - 1) + "/";
					slash = false;
				} else {
					slash = true;
				}
				b.append(s);
			}
			// A trailing separator is dropped by split, so it is added back here. Example: "a\b\"
			// becomes "a/b/". A lone "/" is skipped to avoid "//".
			if (path.length() > 1) {
				char ch = path.charAt(path.length() - 1);
				if ((ch == '/') || (ch == '\\'))
					b.append('/');
			}
			path = b.toString();
		}
		return path;
	}

	/**
	 * Make <parm>file</parm> relative to <parm>parent</parm>
	 * 
	 * @param file
	 * @param parent
	 * @return relative path of <parm>file</parm> to <parm>parent</parm>
	 * @throws IllegalArgumentException
	 *             if <parm>file</parm> cannot be made relative to
	 *             <parm>parent</parm>
	 */
	public static File makeRelative(final File file, final File parent)
			throws IllegalArgumentException {
		final List<? extends String> fileSegments = pathSegments(file);
		final List<? extends String> parentSegments = pathSegments(parent);
		// A file equal to parent has no remaining segments and is rejected too.
		if (fileSegments.size() <= parentSegments.size()) {
			throw new IllegalArgumentException("File " + file
					+ " is not relative to " + parent);
		}
		final ListIterator<? extends String> fi = fileSegments
				.listIterator();
		final ListIterator<? extends String> pi = parentSegments
				.listIterator();
		final Comparator<? super String> comp = getPathSegmentComparator();
		while (pi.hasNext()) {
			if (comp.compare(pi.next(), fi.next()) != 0) {
				throw new IllegalArgumentException("File " + file
						+ " is not relative to " + parent);
			}
		}
		// Example: parent "/a", file "/a/b/c" gives segments [/, a] and [/, a, b, c], and the
		// result is "b/c".
		File relFile = new File(fi.next());
		while (fi.hasNext()) {
			relFile = new File(relFile, fi.next());
		}
		return relFile;
	}

	/**
	 * See if a parent path contains a child path.
	 * 
	 * @param parent
	 *            parent path
	 * @param child
	 *            child path to check
	 * @return <eq>true</eq> if <parm>parent</parm> is an ancestor of
	 *         <parm>child</parm>
	 */
	public static boolean contains(final String parent, final String child) {
		if ((parent == null) || (child == null))
			return false;
		return contains(new File(parent), new File(child));
	}

	/**
	 * See if path contains another path.
	 * 
	 * @param parent
	 *            parent path
	 * @param child
	 *            child path to check
	 * @return <eq>true</eq> if <parm>child</parm> is an descendant of
	 *         <parm>parent</parm>
	 */
	public static boolean contains(final File parent, final File child) {
		if ((parent == null) || (child == null))
			return false;
		final List<? extends String> parentSegments = pathSegments(parent);
		final List<? extends String> childSegments = pathSegments(child);
		// A path contains itself: equal segment lists return true.
		if (parentSegments.size() <= childSegments.size()) {
			final Comparator<? super String> comp = getPathSegmentComparator();
			Iterator<? extends String> pi = parentSegments.iterator();
			Iterator<? extends String> ci = childSegments.iterator();
			while (pi.hasNext() && ci.hasNext()) {
				if (comp.compare(pi.next(), ci.next()) != 0) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Construct a relative path from the given relativeTo directory specifying
	 * how to traverse to the given source file, both being contained by the
	 * given parent directory.
	 * <p>
	 * An example might be something like:<br>
	 * sourcePath .......... = c:\works\projects\base\src\main\x.java<br>
	 * parentPath .......... = c:\works<br>
	 * relativeTo .......... = c:\works\projects\ejb<br>
	 * Would result in: ......... ..\..\projects\base\src\main\x.java<br>
	 * As this relative path says to start at c:\works\projects\ejb then go up
	 * 2 levels, down the path of projects\base\src\main to find x.java
	 * 
	 * @param sourcePath
	 *            file path that needs to be made relative
	 * @param parentPath
	 *            path that contains both the source path and relativeTo
	 * @param relativeTo
	 *            file path to start the relative path
	 * @throws IllegalArgumentException
	 *             if either path is not contained by the parentPath
	 */
	public static String constructRelativePath(final String sourcePath,
			final String parentPath, final String relativeTo) throws IllegalArgumentException {
		return constructRelativePath(StringUtil.isDefined(sourcePath) ? new File(
				sourcePath) : null,
				StringUtil.isDefined(parentPath) ? new File(parentPath) : null,
				StringUtil.isDefined(relativeTo) ? new File(relativeTo) : null)
				.getPath();
	}

	/**
	 * @see #constructRelativePath(String, String, String)
	 */
	public static File constructRelativePath(File sourcePath, File parentPath, File relativeTo) throws IllegalArgumentException {
		if (sourcePath == null || parentPath == null || relativeTo == null) {
			throw new IllegalArgumentException("Arguments may not be null");
		}
		// Only the source being the start point short-cuts to "."; all other cases must lie under
		// parentPath.
		if (sourcePath.equals(relativeTo)) {
			return new File(".");
		}
		if (!contains(parentPath, relativeTo)) {
			throw new IllegalArgumentException(relativeTo + " is not contained by " + parentPath);
		}
		if (!contains(parentPath, sourcePath)) {
			throw new IllegalArgumentException(sourcePath + " is not contained by " + parentPath);
		}

		final List<? extends String> relativeSegments = FileUtil.pathSegments(relativeTo);
		final List<? extends String> parentSegments = FileUtil.pathSegments(parentPath);

		/*
		 * Add '..' for each directory level we need to traverse up
		 */
		File f = null;
		// One ".." per level, so the count is relative segments minus parent segments.
		// Example: c:\works\projects\ejb against c:\works gives 4 - 2 = 2 levels.
		for (int i = 0; i < relativeSegments.size() - parentSegments.size(); i++) {
			f = new File(f, "..");
		}

		/*
		 * Construct the downward path to the source
		 */
		for (String currentPath : FileUtil.pathSegments(sourcePath).subList(parentSegments.size(), FileUtil.pathSegments(sourcePath).size())) {
			f = new File(f, currentPath);
		}

		return f;
	}

	/**
	 * Post-order walk over a directory tree: every directory comes after its contents, which is
	 * what lets remove() delete while iterating.
	 */
	private abstract static class DirectoryIteratorBase implements
			Iterator<File> {
		private final File root;
		private final Deque<Iterator<? extends File>> dirStack = new LinkedList<Iterator<? extends File>>();
		private Iterator<? extends File> current = Collections.emptyIterator();
		private final boolean listSelf;
		private final boolean subtree;
		private File next = null;
		private File last = null;

		protected DirectoryIteratorBase(File root, boolean listSelf,
				boolean subtree) {
			this.root = root;
			// root's own iterator ends with root, so root is the last file produced.
			this.current = getDirIterator(root);
			this.listSelf = listSelf;
			this.subtree = subtree;
		}

		protected abstract boolean keep(File f);

		protected File getRoot() {
			return root;
		}

		protected boolean isListSelf() {
			return listSelf;
		}

		protected boolean isSubtree() {
			return subtree;
		}

		protected boolean checkKeep(File f) {
			// root is always the final element; when listSelf is false it is filtered out here.
			if (!isListSelf() && getRoot().equals(f))
				return false;
			return keep(f);
		}

		// Yields the directory's children followed by the directory itself,
		// so a directory is always reached after its contents.
		protected Iterator<? extends File> getDirIterator(File dir) {
			File children[] = dir.listFiles();
			if (children != null) {
				Collection<File> sorted = new LinkedList<File>(
						Arrays.asList(children));
				sorted.add(dir);
				return sorted.iterator();
			}
			return Collections.singleton(dir).iterator();
		}

		@Override
		public boolean hasNext() {
			// Loops until an accepted file is found or every stacked iterator is exhausted; the
			// result is cached in next so repeated hasNext calls do not advance.
			while ((next == null)
					&& (current.hasNext() || !dirStack.isEmpty())) {
				if (!current.hasNext() && !dirStack.isEmpty()) {
					current = dirStack.pop();
				}
				if (current.hasNext()) {
					next = current.next();
					// A directory seen while its iterator still has entries is a child, so the
					// walk descends into it; when current is exhausted the directory is the
					// trailing self entry of its own listing and is returned, not entered again.
					if (isSubtree() && next.isDirectory()
							&& current.hasNext()) {
						dirStack.push(current);
						current = getDirIterator(next);
						// The child directory is not returned now; it comes back as the last entry
						// of its own iterator.
						next = null;
					}
				}
				if ((next != null) && !checkKeep(next)) {
					next = null;
				}
			}
			return next != null;
		}

		@Override
		public File next() {
			if (!hasNext())
				throw new NoSuchElementException();
			last = next;
			next = null;
			return last;
		}

		@Override
		public void remove() {
			if (last != null) {
				try {
					if (last.isDirectory()) {
						// Deletes the contents first: list(last) yields last at the very end, so
						// every entry except that final one is removed.
						for (Iterator<? extends File> del = FileUtil.list(last)
								.iterator(); del.hasNext();) {
							del.next();
							if (del.hasNext())
								del.remove();
						}
					}
					if (!last.delete()) {
						throw new IllegalStateException(new IOException(
								"Unable to delete " + last.getAbsolutePath()));
					}
				} finally {
					// Cleared even when deletion fails, so a second remove() without next() always
					// throws.
					last = null;
				}
			} else {
				throw new IllegalStateException(
						"next() not called or remove() already called.");
			}
		}
	}

	private static class DirectoryIterator extends DirectoryIteratorBase {

		DirectoryIterator(File root, boolean listSelf, boolean subtree) {
			super(root, listSelf, subtree);
		}

		@Override
		protected boolean keep(File f) {
			return true;
		}
	}

	private static class FilteredDirectoryIterator extends DirectoryIteratorBase {
		private final FileFilter filter;

		FilteredDirectoryIterator(File root, FileFilter filter,
				boolean listSelf, boolean subtree) {
			super(root, listSelf, subtree);
			this.filter = filter;
		}

		@Override
		protected boolean keep(File f) {
			// filter is never null here; the factory sends a null filter to the unfiltered
			// iterator.
			return filter.accept(f);
		}
	}

	/**
	 * Listing directory contents using a file filter
	 * 
	 * @param dir
	 *            directory to interrogate
	 * @param filter
	 *            optional filter to run on files (may be <code>null</code> to
	 *            list all files)
	 * @param listSelf
	 *            if <code>true</code>, then <code>dir</code> will be included
	 * @param traverseSubs
	 *            if <code>true</code>, then sub-dirs are recursed
	 * @return an iterator of Files within the directory
	 */
	private static Iterable<? extends File> list(final File dir,
			final FileFilter filter, final boolean listSelf,
			final boolean traverseSubs) {
		// A null filter falls back to the unfiltered listing.
		if ((filter == null) || (dir == null) || !dir.exists()) {
			return FileUtil.list(dir, listSelf, traverseSubs);
		} else if (!dir.isDirectory()) {
			return listSelf && filter.accept(dir) ? Collections
					.singleton(dir) : Collections.<File> emptyList();
		}
		return new Iterable<File>() {
			@Override
			public Iterator<File> iterator() {
				return new FilteredDirectoryIterator(dir, filter, listSelf,
						traverseSubs);
			}
		};
	}
	
	/** @return the canonical path of the given file if possible, otherwise the absolute path */
	public static String getCanonicalOrAbsolutePath(File file) {
		try {
			// getCanonicalPath resolves links and can fail on I/O; the absolute path needs no
			// file-system access.
			return file.getCanonicalPath();
		}
		catch (IOException ignored) {
			//Don't use the canonical path
		}
		
		return file.getAbsolutePath();
	}

	private static final int DEFAULT_READ_BUFFER_SIZE = 16 * 1024; // 16k
}
