package internal.atlaslite.jcce.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Tests the {@link PasswordHash} command line, run in a process of its own.
 */
class PasswordHashTest
{
    /**
     * Runs PasswordHash.main with the given arguments and checks its exit code.
     *
     * @return the standard output.
     */
    private static String run(int exitCode, String... args) throws Exception
    {
        List<String> command = new ArrayList<String>();
        // Uses the running JVM, so the child runs on the same Java.
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        command.add("-cp");
        // The launcher's own path, plus where this class was loaded from, for runners that load
        // the tests through a class loader of their own
        command.add(System.getProperty("java.class.path") + File.pathSeparator
            + Path.of(PasswordHash.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        command.add(PasswordHash.class.getName());
        command.addAll(Arrays.asList(args));
        // Stderr is discarded so an unread pipe cannot fill and stall the child.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Stdout is read to the end before waiting, for the same reason.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        // The output is the failure message, to show what the child printed.
        assertEquals(exitCode, process.exitValue(), out);
        return out;
    }

    @Test
    void hashesAndVerifiesOnTheCommandLine() throws Exception
    {
        String data = run(0, "--silent=true", "hash", "s3cret pw");
        // In silent mode only the encoded hash is printed.
        assertTrue(data.matches("[A-Za-z0-9_-]{20,}=*"), data);

        String verified = run(0, "verify", "s3cret pw", data);
        assertTrue(verified.contains("Verified: true"), verified);

        // A failed verify exits with 2, and silent mode prints only the result.
        assertEquals("false", run(2, "--silent=true", "verify", "other pw", data));
    }
}
