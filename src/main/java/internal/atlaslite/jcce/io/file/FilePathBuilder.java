/*
 * Builds a file path by chaining appends, each replacing the held File with a child of it; the
 * getters read the current path, and the absolute ones resolve it against the working directory.
 */
package internal.atlaslite.jcce.io.file;

import java.io.File;

/**
 * *rudimentary* class to mimic most of Java 7 Path/Paths/File
 *
 */
public class FilePathBuilder
{
  private File m_file;

  public FilePathBuilder(final File _path)
  {
    m_file = _path;
  }

  public FilePathBuilder(final String _path)
  {
    m_file = new File(_path);
  }

  public FilePathBuilder append(final String _elem)
  {
    m_file = new File(m_file, _elem);
    return this;
  }

  public FilePathBuilder append(final File _elem)
  {
    // Only the element's path text is joined, so an absolute element still nests beneath the
    // current path.
    m_file = new File(m_file, _elem.getPath());
    return this;
  }

  public File toFile()
  {
    return new File(m_file.getPath());
  }

  public String toPath()
  {
    return toString();
  }

  public File toAbsoluteFile()
  {
    return new File(toAbsolutePath());
  }

  public String toAbsolutePath()
  {
    return m_file.getAbsolutePath();
  }

  @Override
  public String toString()
  {
    return m_file.getPath();
  }

}
