/*
 * Static factories that build one of three implementations from the same core parameters and
 * return it only as an interface type. VMISortedList takes the base parameters.
 * VMIBufferedSortedList adds a file buffer size. VMIBufferedSortedListArray also adds a file
 * count. Any constructor exception reaches the caller unchanged.
 */
package internal.atlaslite.jcce.virtual;

import java.io.File;

public class VirtualMapFactory
{
	public static IVirtualMap getInstance(File workingFolder, String strMapId, int nEntrySizeInput,
		int nSizeBufferInput, boolean bEncrypt, boolean bValidateRecords, boolean bSupportFileDelivery)
		throws Exception
	{
		return new VMISortedList(workingFolder, strMapId, nEntrySizeInput, nSizeBufferInput, bEncrypt,
			bValidateRecords, bSupportFileDelivery);
	}

	public static IVirtualBufferedMap getBufferedInstance(File workingFolder, String strMapId,
		int nEntrySizeInput, int nSizeBufferInput, boolean bEncrypt, int nFileBufferSize,
		boolean bValidateRecords, boolean bSupportFileDelivery) throws Exception
	{
		return new VMIBufferedSortedList(workingFolder, strMapId, nEntrySizeInput, nSizeBufferInput,
			bEncrypt, nFileBufferSize, bValidateRecords, bSupportFileDelivery);
	}

	/**
	 * nFileCount is placed right after nFileBufferSize, the order the array constructor's
	 * parameters follow.
	 */
	public static IVirtualBufferedMap getBufferedArrayInstance(File workingFolder, String strMapId,
		int nEntrySizeInput, int nSizeBufferInput, boolean bEncrypt, int nFileBufferSize,
		int nFileCount, boolean bValidateRecords, boolean bSupportFileDelivery) throws Exception
	{
		return new VMIBufferedSortedListArray(workingFolder, strMapId, nEntrySizeInput, nSizeBufferInput,
			bEncrypt, nFileBufferSize, nFileCount, bValidateRecords, bSupportFileDelivery);
	}
}
