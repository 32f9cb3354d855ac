package internal.atlaslite.jcce.io.file;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Extracts the Maven version from a JAR file's manifest
 */
public class MavenJarVersionGetter implements HasBuildString
{
  /**
   * Returned when no usable version is found; it compares equal to a parsed "0.0.0" with no build
   * time.
   */
  public static final MavenJarVersion NO_VERSION            = new MavenJarVersion(0, 0, 0);
  private static final String         IMPLEMENTATION_VERSION = "Implementation-Version";

  private final File                  m_file;

  /**
   * Create getter for a JAR file
   * 
   * @param _filename JAR filename
   * @throws IllegalArgumentException
   */
  public MavenJarVersionGetter(final String _filename) throws IllegalArgumentException
  {
    // A null or empty name becomes null, which the File constructor rejects.
    this(StringUtil.isDefined(_filename) ? new File(_filename) : null);
  }

  /**
   * Create getter for a JAR
   * 
   * @param _file JAR file
   * @throws IllegalArgumentException
   */
  public MavenJarVersionGetter(final File _file) throws IllegalArgumentException
  {
    if (_file == null || !StringUtil.isDefined(_file.getName()))
      throw new IllegalArgumentException("Filename may not be null or empty");

    m_file = _file;
  }

  /**
   * @return Returns the file
   */
  protected File getFile()
  {
    return m_file;
  }

  /**
   * Get the version from the Implementation-Version attribute of the JAR's manifest.
   * <p>
   * Returns NO_VERSION if there is no manifest, no such attribute, or the value is not in
   * MavenJarVersion format.
   * 
   * @return MavenJarVersion
   * 
   * @throws IOException
   */
  public MavenJarVersion getVersion() throws IOException
  {
    String sVersion = null;

    MavenJarVersion version = NO_VERSION;

    Attributes attributes = null;
    // The jar is closed before the attributes are read; the Manifest is held in memory, so reading
    // it afterwards is fine.
    try (JarFile jarFile = new JarFile(getFile()))
    {
      Manifest manifest = jarFile.getManifest();

      if (manifest != null)
        attributes = manifest.getMainAttributes();
    }

    if (attributes != null)
    {
      sVersion = attributes.getValue(IMPLEMENTATION_VERSION);
      if (StringUtil.isDefined(sVersion))
      {
        try
        {
          // Malformed version text is swallowed, so callers get NO_VERSION instead of an
          // exception; only I/O errors propagate.
          version = new MavenJarVersion(sVersion);
        }
        catch (IllegalArgumentException e)
        {
          // Ignore error
        }
      }
    }
    return version;
  }

  @Override
  public StringBuilder buildString(final StringBuilder _builder, final int _indent)
  {
    StringUtil.toStringSimpleClass(_builder, this, _indent);
    StringUtil.toString(_builder, "File", getFile(), _indent + 1);
    return _builder;
  }

  @Override
  public final String toString()
  {
    return buildString(new StringBuilder(32), 0).toString();
  }
}
