/*
 * Compresses rolled archive log files in the driver's log directory and deletes each original once
 * its compressed copy is written. run is the task entry point: it first passes null to the
 * driver's setGzipOnRollTask, skips all work if the driver is shutting down, and then calls the
 * static zipArchiveFiles, which can also be called on its own. Each matching file is streamed into
 * a zip entry on Windows or a gzip stream elsewhere, and the output is named by appending the
 * platform's compressed extension. Failures are reported through the panic logger and do not stop
 * the remaining files.
 */
package internal.atlaslite.jcce.logging.driver.javautil.impl;

import internal.atlaslite.jcce.io.file.FilePathBuilder;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.logging.driver.javautil.configuration.JavaUtilLoggingDriverConstants;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.FileUtil;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.logging.Level;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * <p>
 * Task to archive / or compress old log files.
 * </p>
 *
 */
public class JavaUtilGZipOnRollTask implements Runnable, HasCheckAbort {
   /**
    * Never asks to stop; the public static overload uses it so a full pass runs over every listed
    * file.
    */
   private static final HasCheckAbort NO_ABORT = new HasCheckAbort() {

      @Override
      public boolean abort() {
         return false;

      }// end abort

   };// end new HasCheckAbort


   /**
    * Supplies the log directory, file prefix, panic logger and shutdown state that run reads.
    */
   private final JavaUtilLoggingDriver m_driver;

   public JavaUtilGZipOnRollTask(JavaUtilLoggingDriver driver) {
      super();
      m_driver = driver;

   }// end constructor

   protected JavaUtilLoggingDriver getDriver() {
      return m_driver;

   }// end getDriver

   @Override
   public boolean abort() {
      return getDriver().isShuttingDown();

   }// end abort

   @Override
   public void run() {

      try {
         getDriver().setGzipOnRollTask(null);

         // Shutdown is checked once here, before zipping starts.
         if (!getDriver().isShuttingDown()) {
            zipArchiveFiles(//
               getDriver().getLogFilePath(),    //
               getDriver().getLogFilePrefix(),  //
               getDriver().getPanicLogger() //
            );// end archiveFiles

         }// end if driver not shutting down

      } catch (Throwable t) {
         // Logs any throwable with its stack through the panic logger, so nothing escapes the
         // thread running the task.
         StackUtil.logThrowable("Unexpected error attempting to archive log files", t, getDriver().getPanicLogger());

      }// end try/catch all

   }// end run

   public static void zipArchiveFiles(File logFilePath, String logFilePrefix, CommonLogger panicLogger) {
      zipArchiveFiles(logFilePath, logFilePrefix, panicLogger, NO_ABORT);

   }// end zipArchiveFiles

   private static void zipArchiveFiles(File logFilePath, String logFilePrefix, CommonLogger panicLogger, HasCheckAbort actionIfAbort) {
      // Lists files in logFilePath that start with the prefix and end with the archive extension;
      // a null ignore set excludes no names.
      File[] archiveFiles = logFilePath.listFiles(//
         new JavaUtilFilenameFilter(//
            logFilePath,                              //
            logFilePrefix,                            //
            Collections.singleton(JavaUtilLoggingDriverConstants.ARCHIVEFILE_EXTENSION), //
            null                                      //
         )// end filter;
      );// end list logFiles;

      if (!actionIfAbort.abort() && (!ArrayUtil.isEmpty(archiveFiles))) {
         final String OS_NAME = System.getProperty("os.name", "");
         // Any os.name that contains "windows" in any case counts as Windows; a missing property
         // gives "" and selects the gzip path.
         final boolean IS_WINDOWS = (OS_NAME.toLowerCase().indexOf("windows") >= 0);
         final String COMPRESSED_FILE_EXTENSION = (IS_WINDOWS ? JavaUtilLoggingDriverConstants.WIN_ZIPPED_ARCHIVEFILE_EXTENSION : JavaUtilLoggingDriverConstants.ZIPPED_ARCHIVEFILE_EXTENSION);

         for (int c1 = 0; c1 < archiveFiles.length; c1++) {

            try {

               try (InputStream fis = new BufferedInputStream(new FileInputStream(archiveFiles[c1]))) {
                  final String COMPRESSED_FILE_NAME = (archiveFiles[c1].getName() + COMPRESSED_FILE_EXTENSION);

                  File compressedFile = new FilePathBuilder(logFilePath).append(COMPRESSED_FILE_NAME).toFile();

                  try (OutputStream fos = new BufferedOutputStream(new FileOutputStream(compressedFile))) {
                     // zos wraps fos but is never closed itself, so the finish() call below must
                     // write the gzip trailer or zip directory before fos is closed.
                     DeflaterOutputStream zos = (IS_WINDOWS ? new ZipOutputStream(fos) : new GZIPOutputStream(fos));

                     if (IS_WINDOWS) {
                        // Naming the entry after the source archive lets unzipping restore that
                        // file name.
                        ZipEntry entry = new ZipEntry(archiveFiles[c1].getName());
                        ZipOutputStream newZOS = (ZipOutputStream) zos;
                        newZOS.putNextEntry(entry);

                     }// end if IS_WINDOWS

                     try {
                        FileUtil.readAll(zos, fis);

                     } finally {

                        // Closes the entry even when the copy throws; the exception still reaches
                        // the outer catch and skips the delete.
                        if (IS_WINDOWS) {
                           ZipOutputStream newZOS = (ZipOutputStream) zos;
                           newZOS.closeEntry();

                        }// end if IS_WINDOWS

                     }// end try/finally


                     zos.finish();

                  }// end try getOutputStream()

               }// end try getInputStream()

               // Reached only after both streams closed without error. If the delete fails, a
               // warning is logged and the original is kept, so a later pass compresses it again
               // and FileOutputStream overwrites the earlier copy.
               if (!archiveFiles[c1].delete()) {


                  try (LogMessageBuilder messageBuilder = new LogMessageBuilder(Level.WARNING, panicLogger)) {
                     StringUtil.labelTerse(messageBuilder, "Error removing original log file after archiving", 0);
                     StringUtil.toStringTerse(messageBuilder, "File", archiveFiles[c1], 1);

                  }// end using messageBuilder

               }// end else cannot delete archive file.

            } catch (Throwable t) {
               // Caught per file so the loop goes on with the next archive.
               StackUtil.logThrowable("Error zipping log file", t, panicLogger);

            }// end try/catch all

            // Checked after every file, whether or not it was compressed.
            if (actionIfAbort.abort()) {
               return;

            }// end if it is time to abort

         }// end for over all log files in the log file path.

      }// end if any archive file exist

   }// end zipArchiveFiles

}// end class JavaUtilGZipOnRollTask
