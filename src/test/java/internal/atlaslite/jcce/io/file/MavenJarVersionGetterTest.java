/*
 * Builds throwaway jars whose manifest holds a chosen Implementation-Version and checks how
 * MavenJarVersionGetter parses it. Three numbers with an optional suffix and build time make a
 * MavenJarVersion. A missing entry, too few numbers or an unreadable time each give the shared
 * NO_VERSION object.
 */
package internal.atlaslite.jcce.io.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads the version from a jar's manifest with {@link MavenJarVersionGetter}.
 */
class MavenJarVersionGetterTest
{
    /** Folder for the jars. */
    @TempDir
    Path m_dir;

    /**
     * Write a jar whose manifest has an Implementation-Version, or none when version is null.
     */
    private File jar(String name, String version) throws IOException
    {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        if (null != version)
        {
            manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
        }
        File file = m_dir.resolve(name).toFile();
        // The JarOutputStream writes the manifest as the jar's first entry; no other entry is
        // added, and closing both streams finishes the archive.
        try (OutputStream out = Files.newOutputStream(file.toPath()); JarOutputStream jar = new JarOutputStream(out, manifest))
        {
            jar.flush();
        }
        return file;
    }

    @Test
    void versionIsReadFromTheManifest() throws Exception
    {
        // The -SNAPSHOT suffix is dropped, and the ISO-8601 time after the space becomes the build
        // Date.
        MavenJarVersion version = new MavenJarVersionGetter(jar("a.jar", "1.2.3-SNAPSHOT 2021-03-04T05:06:07.123Z")).getVersion();
        Date built = Date.from(Instant.parse("2021-03-04T05:06:07.123Z"));
        assertEquals(new MavenJarVersion(1, 2, 3, built), version);
        // A path string works as well as a File, and a version without a time equals one built
        // from the three numbers alone.
        assertEquals(new MavenJarVersion(4, 5, 6), new MavenJarVersionGetter(jar("b.jar", "4.5.6").getPath()).getVersion());

        // Versions order by number, and a version with a build time before the same one without
        assertTrue(new MavenJarVersion("1.10.0").compareTo(new MavenJarVersion("1.9.9")) > 0);
        assertTrue(version.compareTo(new MavenJarVersion(1, 2, 3)) < 0);
    }

    @Test
    void missingOrMalformedVersionsGiveNoVersion() throws Exception
    {
        assertSame(MavenJarVersionGetter.NO_VERSION, new MavenJarVersionGetter(jar("none.jar", null)).getVersion());
        // Two numbers are not enough to form a version.
        assertSame(MavenJarVersionGetter.NO_VERSION, new MavenJarVersionGetter(jar("short.jar", "1.2")).getVersion());
        // Month 13 makes the build time unreadable, and that rejects the whole version.
        assertSame(MavenJarVersionGetter.NO_VERSION, new MavenJarVersionGetter(jar("time.jar", "1.2.3 2021-13-04T00:00:00Z")).getVersion());

        File text = m_dir.resolve("text.jar").toFile();
        Files.writeString(text.toPath(), "not a jar");
        // A file that is not a zip archive fails with IOException when read.
        assertThrows(IOException.class, () -> new MavenJarVersionGetter(text).getVersion());
        // An empty path is refused by the constructor itself.
        assertThrows(IllegalArgumentException.class, () -> new MavenJarVersionGetter(""));
    }
}
