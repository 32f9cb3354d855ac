/*
 * Deletes every file in the working folder whose name has the virtual memory file prefix and
 * extension. A null or missing folder is ignored, and failed deletions are only logged.
 */
package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.io.file.PrefixExtensionFilenameFilter;
import internal.atlaslite.jcce.logging.SystemLogger;
import internal.atlaslite.jcce.util.ArrayUtil;

import java.io.File;
import java.util.Collections;

/**
 * Utility class to scrub files supporting the virtual memory map.
 */

public class VirtualMemoryScrubber
{
	public static void deleteVirtualFiles(File workingFolder)
	{
		if ((null == workingFolder) || (!workingFolder.exists()))
			return;

		// The filter reuses VirtualMemoryFile's own name prefix and postfix, so it matches the
		// names those files are created with.
		File []arFiles = workingFolder.listFiles(new PrefixExtensionFilenameFilter(workingFolder,
			VirtualMemoryFile.FILENAME_PREFIX, Collections.singleton(VirtualMemoryFile.FILENAME_POSTFIX), null));

		for (File file : ArrayUtil.iterable(arFiles))
		{
			if (!file.delete())
				SystemLogger.getLogger().logWarning("Unable to delete " + file);
		}
	}
}
