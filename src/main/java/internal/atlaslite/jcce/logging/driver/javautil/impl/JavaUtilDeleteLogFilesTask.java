package internal.atlaslite.jcce.logging.driver.javautil.impl;

import internal.atlaslite.jcce.io.file.FilePathBuilder;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.logging.driver.javautil.configuration.JavaUtilLoggingDriverConstants;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.logging.Level;

/**
 * <p>
 * Task to archive and delete old log files.
 * </p>
 *
 */
public class JavaUtilDeleteLogFilesTask implements Runnable, HasCheckAbort {

   /**
    * Used by the public static entry points so a direct call always runs to completion.
    */
   private static final HasCheckAbort NO_ABORT = new HasCheckAbort() {

      @Override
      public boolean abort() {
         return false;

      }// end abort

   };// end new HasCheckAbort

   /**
    * Archive names on non-Windows hosts; matched as name suffixes, so both raw ".archive" files
    * and their ".gz" results count.
    */
   private static final Collection<? extends String> NIX_EXTENSIONS = CollectionUtil.finalCollection(//
      new String[] { JavaUtilLoggingDriverConstants.ARCHIVEFILE_EXTENSION, JavaUtilLoggingDriverConstants.ZIPPED_ARCHIVEFILE_EXTENSION }//
   );// end extensions

   /**
    * Windows counterpart of the suffix set, matching the ".zip" output of the compress task.
    */
   private static final Collection<? extends String> WIN_EXTENSIONS = CollectionUtil.finalCollection(//
      new String[] { JavaUtilLoggingDriverConstants.ARCHIVEFILE_EXTENSION, JavaUtilLoggingDriverConstants.WIN_ZIPPED_ARCHIVEFILE_EXTENSION }//
   );// end extensions

   private final JavaUtilLoggingDriver m_driver;
   private final int m_maxFilesAllowed;
   private final long m_maxByteSizeAllowed;
   private final String m_currentLogFile;

   public JavaUtilDeleteLogFilesTask(//
      JavaUtilLoggingDriver driver,                 //
      String currentLogFile,              //
      int maxFilesAllowed,                         //
      long maxByteSizeAllowed                           //
   ) {
      super();
      m_driver = driver;
      m_maxFilesAllowed = maxFilesAllowed;
      m_maxByteSizeAllowed = maxByteSizeAllowed;
      m_currentLogFile = currentLogFile;

   }// end constructor

   protected JavaUtilLoggingDriver getDriver() {
      return m_driver;

   }// end getDriver

   @Override
   public boolean abort() {
      // Stops the cleanup once the driver begins shutting down, so a long pass never holds up
      // shutdown.
      return getDriver().isShuttingDown();

   }// end abort

   @Override
   public void run() {

      try {
         // Clears the driver's pending reference first so a new cleanup can be scheduled while
         // this one runs.
         getDriver().setDeleteLogFilesTask(null);

         // Order matters: old logs are renamed to ".archive" first, so the count and size limits
         // below already include them.
         archiveOldLogFiles(//
            getDriver().getLogFilePath(),    //
            getDriver().getLogFilePrefix(),  //
            m_currentLogFile, //
            this//
         );// end archiveOldLogFiles()

         deleteArchiveFilesToMaxCount(//
            getDriver().getLogFilePath(),//
            getDriver().getLogFilePrefix(),//
            m_maxFilesAllowed,//
            getDriver().getPanicLogger(),//
            this//
         );// end deleteArchiveFilesToMaxCount

         deleteArchiveFilesToMaxSize(//
            getDriver().getLogFilePath(),//
            getDriver().getLogFilePrefix(),//
            m_maxByteSizeAllowed,//
            getDriver().getPanicLogger(),//
            this//
         );// end deleteArchiveFilesToMaxSize

         // Keeps only the newest lock file; older ones belong to earlier handlers.
         deleteOldLockFiles(//
            getDriver().getLogFilePath(),//
            getDriver().getLogFilePrefix(),//
            1,//
            this//
         );// end deleteOldLockFiles()

      } catch (@SuppressWarnings("unused") Throwable t) {
         // suppress all
      }// end try/catch all

   }// end run

   /**
    * Runs without abort checks.
    */
   public static void deleteArchiveFilesToMaxCount(File logFilePath, String logFilePrefix, int maxFilesAllowed, CommonLogger panicLogger) {
      deleteArchiveFilesToMaxCount(logFilePath, logFilePrefix, maxFilesAllowed, panicLogger, NO_ABORT);

   }// end deleteArchiveFilesToMaxCount

   private static void deleteArchiveFilesToMaxCount(//
      File logFilePath,       //
      String logFilePrefix,   //
      int maxFilesAllowed,    //
      CommonLogger panicLogger,       //
      HasCheckAbort actionIfAbort        //
   ) {

      // A value of -1 turns the count limit off. Zero is a real limit and removes every archive.
      if (-1 != maxFilesAllowed) {
         final String OS_NAME = System.getProperty("os.name", "");
         final boolean IS_WINDOWS = (OS_NAME.toLowerCase().indexOf("windows") >= 0);

         File[] logFiles = logFilePath.listFiles(//
            new JavaUtilFilenameFilter(//
               logFilePath,    //
               logFilePrefix,  //
               (IS_WINDOWS ? WIN_EXTENSIONS : NIX_EXTENSIONS),         //
               null    //
            )//
         );// end list logFiles;

         if (!actionIfAbort.abort() && (!ArrayUtil.isEmpty(logFiles))) {
            boolean[] deletedFiles = new boolean[logFiles.length];
            // Sorted by modified time with the comparator's order; deletion walks from index 0, so
            // the files first in that order are removed first.
            Arrays.sort(logFiles, JavaUtilModifiedTimeComparator.INSTANCE);

            if (maxFilesAllowed < logFiles.length) {
               // For example, 12 archives with a limit of 10 gives 2 deletions.
               int requiredDeleteCount = (logFiles.length - maxFilesAllowed);

               // A file that cannot be deleted is logged and skipped, and the next one is tried,
               // so the loop may end with fewer deletions if too many fail.
               for (int c1 = 0; (c1 < logFiles.length) && (0 != requiredDeleteCount); c1++) {
                  if (logFiles[c1].delete()) {
                     deletedFiles[c1] = true;
                     requiredDeleteCount--;

                  } else {

                     try (LogMessageBuilder messageBuilder = new LogMessageBuilder(Level.WARNING, panicLogger)) {
                        StringUtil.labelTerse(messageBuilder, "Error removing log archive file", 0);
                        StringUtil.toStringTerse(messageBuilder, "File", logFiles[c1], 1);

                     }// end using messageBuilder

                  }// end else not deleted

                  if (actionIfAbort.abort()) {
                     return;

                  }// end if it is time to abort

               }// end for over log files detected

            }// end if more files than allowed
         }// end if there are log files to process

      }// end; else value affecting this functionality is disabled

   }// end deleteArchiveFilesToMaxCount

   /**
    * Runs without abort checks.
    */
   public static void deleteArchiveFilesToMaxSize(File logFilePath, String logFilePrefix, long maxByteSizeAllowed, CommonLogger panicLogger) {
      deleteArchiveFilesToMaxSize(logFilePath, logFilePrefix, maxByteSizeAllowed, panicLogger, NO_ABORT);

   }// end deleteArchiveFilesToMaxSize

   private static void deleteArchiveFilesToMaxSize(//
      File logFilePath,             //
      String logFilePrefix,         //
      long maxByteSizeAllowed,      //
      CommonLogger panicLogger,   //
      HasCheckAbort actionIfAbort //
   ) {

      // Zero turns the size limit off. A negative value stays enabled and, since any total exceeds
      // it, removes every archive that can be deleted.
      if (0 != maxByteSizeAllowed) {
         final String OS_NAME = System.getProperty("os.name", "");
         final boolean IS_WINDOWS = (OS_NAME.toLowerCase().indexOf("windows") >= 0);

         File[] logFiles = logFilePath.listFiles(//
            new JavaUtilFilenameFilter(//
               logFilePath,    //
               logFilePrefix,  //
               (IS_WINDOWS ? WIN_EXTENSIONS : NIX_EXTENSIONS),         //
               null    //
            )//
         );// end list logFiles;

         if (!actionIfAbort.abort() && (!ArrayUtil.isEmpty(logFiles))) {
            boolean[] deletedFiles = new boolean[logFiles.length];
            long[] fileSizes = new long[logFiles.length];
            Arrays.sort(logFiles, JavaUtilModifiedTimeComparator.INSTANCE);

            for (int c1 = 0; (c1 < logFiles.length); c1++) {
               // Sizes are read once up front; files that change size during the pass are not
               // measured again.
               fileSizes[c1] = logFiles[c1].length();

            }// end for over all fileSizes

            boolean nothingToDo = false;

            // Each pass adds up the files not yet deleted and removes at most one file. For
            // example, files of 40, 30 and 30 bytes with a limit of 65 need two passes, ending at
            // 30 bytes.
            do {
               long totalSize = 0;

               for (int c1 = 0; c1 < logFiles.length; c1++) {

                  if (false == deletedFiles[c1]) {
                     totalSize += fileSizes[c1];

                  }// end if file present

               }// end for over all logFiles

               if (totalSize > maxByteSizeAllowed) {
                  boolean deletedAny = false;

                  for (int c1 = 0; c1 < logFiles.length; c1++) {

                     if (false == deletedFiles[c1]) {

                        if (logFiles[c1].delete()) {
                           deletedFiles[c1] = true;
                           deletedAny = true;
                           // Forces the loop to end after one successful deletion so the total is
                           // measured again before removing more.
                           c1 = logFiles.length; // stop the loop
                           continue;

                        } else {

                           try (LogMessageBuilder messageBuilder = new LogMessageBuilder(Level.WARNING, panicLogger)) {
                              StringUtil.labelTerse(messageBuilder, "Error removing log archive file", 0);
                              StringUtil.toStringTerse(messageBuilder, "File", logFiles[c1], 1);

                           }// end using messageBuilder

                        }// end else not deleted

                     }// end if file present

                  }// end for over all logFiles

                  // Without this, a directory where every remaining file refuses deletion would
                  // loop forever.
                  if (!deletedAny) {
                     // no remaining file could be removed, stop instead of retrying forever
                     nothingToDo = true;

                  }// end if nothing deleted in this pass

               } else {
                  nothingToDo = true;

               }// end else total size within limit

               if (actionIfAbort.abort()) {
                  return;

               }// end if it is time to abort

            } while (!nothingToDo);

         }// end if there are log files to process

      }// end; else value affecting this functionality is disabled

   }// end deleteArchiveFilesToMaxSize

   /**
    * Runs without abort checks.
    */
   public static void archiveOldLogFiles(File logFilePath, String logFilePrefix, String currentLogFile) {
      archiveOldLogFiles(logFilePath, logFilePrefix, currentLogFile, NO_ABORT);

   }// end archiveOldLogFiles

   private static void archiveOldLogFiles(File logFilePath, String logFilePrefix, String currentLogFile, HasCheckAbort actionIfAbort) {
      // Matches ".log" files with the prefix but leaves out the file currently being written.
      File[] logFiles = logFilePath.listFiles(//
         new JavaUtilFilenameFilter(//
            logFilePath,                              //
            logFilePrefix,                            //
            Collections.singleton(JavaUtilLoggingDriverConstants.LOGFILE_EXTENSION), //
            Collections.singleton(currentLogFile)     //
         )// end filter;
      );// end list logFiles;

      if (!actionIfAbort.abort() && (!ArrayUtil.isEmpty(logFiles))) {
         // The timestamp resolves to seconds. Two files renamed within the same second still get
         // different names because each keeps its own base name.
         SimpleDateFormat timeValue = new SimpleDateFormat("yyMMddHHmmss");

         for (int c1 = 0; c1 < logFiles.length; c1++) {
            // The time is taken at rename, not from the file's modified time.
            final String LOG_TIME = timeValue.format(new Date());
            final String ARCHIVE_FILE_NAME = (logFiles[c1].getName() + '.' + LOG_TIME + JavaUtilLoggingDriverConstants.ARCHIVEFILE_EXTENSION);

            File archiveFile = new FilePathBuilder(logFilePath).append(ARCHIVE_FILE_NAME).toFile();

            try {
               // The result of renameTo is ignored, so a file that fails to rename stays in place
               // and is tried again on the next run.
               logFiles[c1].renameTo(archiveFile);

            } catch (@SuppressWarnings("unused") Throwable t) {
               // suppress all
            }// end try/catch rename to archive file

            if (actionIfAbort.abort()) {
               return;

            }// end if it is time to abort

         }// end for over log files detected

      }// end if there are log files to process

   }// end archiveOldLogFiles

   /**
    * Runs without abort checks.
    */
   public static void deleteOldLockFiles(File logFilePath, String logFilePrefix, final int NUMBER_LOCK_FILES_TO_EXIST) {
      deleteOldLockFiles(logFilePath, logFilePrefix, NUMBER_LOCK_FILES_TO_EXIST, NO_ABORT);

   }// end deleteOldLockFiles

   private static void deleteOldLockFiles(File logFilePath, String logFilePrefix, final int NUMBER_LOCK_FILES_TO_EXIST, HasCheckAbort actionIfAbort) {
      File[] logFiles = logFilePath.listFiles(//
         new JavaUtilFilenameFilter(//
            logFilePath,                            //
            logFilePrefix,                          //
            Collections.singleton(JavaUtilLoggingDriverConstants.LOCKFILE_EXTENSION), //
            null                                    //
         )// end filter;
      );// end list logFiles;

      if (!actionIfAbort.abort() && (!ArrayUtil.isEmpty(logFiles))) {

         // With at most the allowed number of lock files present, nothing is sorted or deleted.
         if (NUMBER_LOCK_FILES_TO_EXIST < logFiles.length) {
            Arrays.sort(logFiles, JavaUtilModifiedTimeComparator.INSTANCE);

            // For example, 4 lock files with 1 allowed deletes indices 0 to 2 after sorting.
            for (int c1 = 0; c1 < (logFiles.length - NUMBER_LOCK_FILES_TO_EXIST); c1++) {

               try {
                  logFiles[c1].delete();

               } catch (@SuppressWarnings("unused") Throwable t) {
                  // suppress all
               }// end try/catch delete file if exists

               if (actionIfAbort.abort()) {
                  return;

               }// end if it is time to abort

            }// end for over log files detected

         }// end if lock file count exceeds allowed

      }// end if there are log files to process

   }// end deleteOldLockFiles

}// end class JavaUtilDeleteLogFilesTask
