/*
 * Builds a virtual queue from a file location, identifier, size limits and deletion flags, passing
 * every argument straight to the VirtualQueue constructor.
 */
package internal.atlaslite.jcce.virtual;

import java.io.File;

public class VirtualQueueFactory
{
  public static IVirtualQueue getInstance(File path, String fileIdentifier, long minimumFileSize,
    long maximumFileSize, long minimumPackSize, boolean deleteExisting, boolean deleteOnDestroy)
    throws Exception
  {
    return new VirtualQueue(path, fileIdentifier, minimumFileSize, maximumFileSize, minimumPackSize,
      deleteExisting, deleteOnDestroy);
  }
}
