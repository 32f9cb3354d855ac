/*
 * Drives a java.util.logging file driver through a DriverSet named after a temporary directory,
 * then checks the files left there. The first test registers, logs, deregisters and registers
 * again, then waits for the driver's clean-up, which runs apart from the test thread, to leave one
 * new log beside one compressed copy of the first. The second test calls the archive deletion task
 * directly on hand-made archives with staged modification times.
 */
package internal.atlaslite.jcce.logging.driver.javautil.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.logging.DriverHandle;
import internal.atlaslite.jcce.logging.DriverSet;
import internal.atlaslite.jcce.logging.LoggingBase;
import internal.atlaslite.jcce.logging.NullCommonLogger;
import internal.atlaslite.jcce.logging.SimpleConfigLoggingDriver;
import internal.atlaslite.jcce.logging.driver.javautil.configuration.ConfigJavaUtilLoggingDriver;
import internal.atlaslite.jcce.util.RandomUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests the java.util.logging file driver registered by class name: it writes entries to a
 * timestamped file, starts a new file on each start, and archives and compresses older files.
 */
class JavaUtilLoggingDriverTest
{
    /**
     * JUnit gives each test method its own empty directory, so the file counts in one test never
     * see the other's files.
     */
    @TempDir
    File m_dir;

    /**
     * A caller's file driver settings: application "app", instance "inst", daily files.
     */
    private static final class FileConfig extends SimpleConfigLoggingDriver implements ConfigJavaUtilLoggingDriver
    {
        private File m_defaultPath;

        FileConfig()
        {
            super("file", Level.INFO);
        }

        @Override
        public File getDefaultLogFilePath()
        {
            return m_defaultPath;
        }

        @Override
        public void setDefaultLogFilePath(File path)
        {
            m_defaultPath = path;
        }

        @Override
        public String getApplicationName()
        {
            return "app";
        }

        @Override
        public String getInstanceName()
        {
            return "inst";
        }

        @Override
        public String getLoggerName()
        {
            return "jcce.test";
        }

        @Override
        public String getLogFilePath()
        {
            return null;
        }

        @Override
        public boolean isZipOnArchive()
        {
            return true;
        }

        @Override
        public int getMaxArchiveFilesAllowed()
        {
            // With no count or size limits, the clean-up has no reason to delete the first run's
            // archive, which the first test expects to find.
            return MAX_ARCHIVE_FILES_ALLOWED_UNLIMITED;
        }

        @Override
        public long getMaxArchiveByteSizeAllowed()
        {
            return MAX_ARCHIVE_BYTE_SIZE_ALLOWED_UNLIMITED;
        }

        @Override
        public long getMaxLogFileByteSizeAllowed()
        {
            return MAX_LOGFILE_BYTE_SIZE_ALLOWED_UNLIMITED;
        }

        @Override
        public long getLogFileCheckPeriod()
        {
            return 0;
        }

        @Override
        public int getLogFileWrapTime()
        {
            return INT_FILEWRAP_DAY;
        }
    }

    /**
     * Stops the random pools behind the driver handle ids.
     */
    @AfterAll
    static void closeRandom()
    {
        RandomUtil.close(true);
    }

    /**
     * Lists the names in the directory that end with the suffix, sorted.
     */
    private String[] names(String suffix)
    {
        // File.list gives names in no fixed order, so sorting keeps index-based checks stable; a
        // null listing from an unreadable directory would throw at the sort.
        String[] names = m_dir.list((dir, name) -> name.endsWith(suffix));
        Arrays.sort(names);
        return names;
    }

    @Test
    void writesRollsAndArchivesLogFiles() throws Exception
    {
        // the DriverSet's default path is where the driver writes, as no path is configured
        DriverSet ds = DriverSet.getInstance(m_dir.getPath());
        LoggingBase logger = new LoggingBase(ds, ds, "PRE", "observer"){};
        DriverHandle handle = ds.register(JavaUtilLoggingDriver.class.getName(), new FileConfig());
        logger.logWarning("first run");
        Map<String, Object> data = ds.populateMonitorData(handle);
        ds.deRegister(handle);

        String[] logs = names(".log");
        assertEquals(1, logs.length);
        // The name is the application, an underscore, the instance, a 17-digit timestamp and .log.
        assertTrue(logs[0].matches("app_inst\\.\\d{17}\\.log"), logs[0]);
        assertTrue(Files.readString(new File(m_dir, logs[0]).toPath()).contains("first run"));
        // Monitor data was read before deregistering, so it still reports this driver's instance
        // and logger names and the absolute directory it wrote to.
        assertEquals("inst", data.get(JavaUtilLoggingDriver.MD_KEY_JAVAUTIL_INSTANCE_NAME));
        assertEquals("jcce.test", data.get(JavaUtilLoggingDriver.MD_KEY_JAVAUTIL_LOGGER_NAME));
        assertEquals(m_dir.getAbsolutePath(), data.get(JavaUtilLoggingDriver.MD_KEY_JAVAUTIL_LOG_FILE_PATH));

        // a new start writes a new file; its clean-up renames the old one and compresses it
        Thread.sleep(2);
        // A second registration starts a second run; the short pause before it keeps the two start
        // times apart, so the two files can get different timestamps.
        handle = ds.register(JavaUtilLoggingDriver.class.getName(), new FileConfig());
        try
        {
            logger.logWarning("second run");
            // Polls every 20 ms until a .gz exists and no .archive name is left, meaning both the
            // rename and the compression are done; after 10 seconds it gives up, so the asserts
            // below fail instead of the test hanging.
            long deadline = System.currentTimeMillis() + 10_000;
            while ((names(".gz").length == 0 || names(".archive").length > 0) && System.currentTimeMillis() < deadline)
            {
                Thread.sleep(20);
            }
            // One .log and one .gz remain, so the first run's file no longer carries a .log name.
            String[] current = names(".log");
            String[] zipped = names(".gz");
            assertEquals(1, current.length);
            assertEquals(1, zipped.length);
            // The compressed name begins with the whole first log name plus a dot, tying the
            // archive to that file.
            assertTrue(zipped[0].startsWith(logs[0] + "."), zipped[0]);
            assertTrue(Files.readString(new File(m_dir, current[0]).toPath()).contains("second run"));
            try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(new File(m_dir, zipped[0]))))
            {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("first run"));
            }
        }
        finally
        {
            // Runs even when an assertion fails; the lock-file check below depends on this
            // deregistration having closed the handler.
            ds.deRegister(handle);
        }
        // no lock file outlives its closed handler
        assertEquals(0, names(".lck").length);
    }

    @Test
    void deletesOldestArchivesFirst() throws IOException
    {
        // Archive i is (3 - i) minutes old: archive 0 three minutes, archive 1 two, archive 2 one,
        // so archive 2 is the newest.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++)
        {
            File archive = new File(m_dir, "app." + i + ".log.1.archive.gz");
            Files.writeString(archive.toPath(), "archive " + i);
            assertTrue(archive.setLastModified(now - (3 - i) * 60_000L));
        }
        // This file lacks the app. prefix; the final assert shows the task leaves it alone.
        File other = new File(m_dir, "other.0.log.1.archive");
        Files.writeString(other.toPath(), "another driver's archive");

        // With a limit of 1 and three matching archives, the two oldest, app.0 and app.1, go and
        // app.2 stays.
        JavaUtilDeleteLogFilesTask.deleteArchiveFilesToMaxCount(m_dir, "app.", 1, NullCommonLogger.INSTANCE);
        assertEquals(Arrays.asList("app.2.log.1.archive.gz", "other.0.log.1.archive"), Arrays.asList(m_dir.list()).stream().sorted().toList());
    }
}
