package internal.atlaslite.jcce.io.file;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.Collections;

/**
 * <p>
 * FileNameFilter to only return files with the desired prefix and with an extension from the list of
 * specified extensions, and may be filtered to only match files in a specific folder and
 * filters those files specified in set of files to ignore.
 * </p>
 *
 */
public class PrefixExtensionFilenameFilter implements FilenameFilter
{
  private final File m_path;
  private final String m_strFilenamePrefix;
  private final Collection<? extends String> m_arFilenameExtensions;
  private final Collection<? extends String> m_arFilenamesToIgnore;

  /**
   * Filename filter
   * <p>
   * @param _path if not null, the respective File path to use as the parent of files to accept.
   * Files must have matching paths for the parent location.
   * @param _prexif if defined, the prefix the filename must start with
   * @param _extensions if defined, the extension(s) the file with have
   * @param _filesToIgnore set of filenames to ignore (do not accept)
   */
  public PrefixExtensionFilenameFilter(final File _path, final String _prexif,
      final Collection<? extends String> _extensions, final Collection<? extends String> _filesToIgnore)
  {
    m_path = _path;
    m_strFilenamePrefix = _prexif;
    // Null collections become empty ones, so accept can iterate without null checks.
    m_arFilenameExtensions = ( _extensions != null ? _extensions : Collections.<String> emptyList());
    m_arFilenamesToIgnore = ( _filesToIgnore != null ? _filesToIgnore : Collections.<String> emptyList());
  }

  @Override
  public boolean accept(File dir,
                        String name)
  {
    if ( null == dir || null == name )
      return false;

    // Uses File.equals, which compares the abstract paths, so a relative and an absolute form of
    // the same folder do not match.
    if ( null != m_path && !dir.equals(m_path) )
      return false;

    if ( StringUtil.isDefined(m_strFilenamePrefix) && !name.startsWith(m_strFilenamePrefix) )
      return false;

    // Ignore entries are checked against the bare name, not a path.
    if ( CollectionUtil.isObjectIn(name, m_arFilenamesToIgnore) )
      return false;

    boolean bValidExtension = false;
    // An empty extension list accepts any extension; otherwise the name must end with at least one
    // entry, compared as plain text without adding a dot.
    if ( !m_arFilenameExtensions.isEmpty() )
    {
      for ( String s : m_arFilenameExtensions )
      {
        if ( name.endsWith(s) )
          bValidExtension = true;
      }
      if ( !bValidExtension )
        return false;
    }

    return true;
  }

}
