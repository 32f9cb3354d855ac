/*
 * Builds a VirtualMemoryFile whose file name joins the given prefix with a random identifier.
 */
package internal.atlaslite.jcce.virtual;

import java.io.File;

public class VirtualMemoryFactory
{
	public static IVirtualMemory getInstance(File workingFolder, String strLogFilePrefixInput, boolean bEncrypt)
		throws Exception
	{
		return new VirtualMemoryFile(workingFolder, strLogFilePrefixInput, bEncrypt);
	}
}
