package internal.atlaslite.jcce.logging.driver.javautil.impl;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.Collections;

/**
 * Accepts names directly inside the one directory given, starting with the prefix, not in the
 * ignore set, and ending with one of the suffixes.
 */
public class JavaUtilFilenameFilter implements FilenameFilter {

   private final File m_logFilePath;
   private final String m_filenamePrefix;
   private final Collection<? extends String> m_filenameExtensions;
   private final Collection<? extends String> m_filenamesToIgnore;

   public JavaUtilFilenameFilter(//
      File logFilePath,                                                          //
      String filenamePrefix,                                                     //
      Collection<? extends String> filenameExtensions,                           //
      Collection<? extends String> filenamesToIgnore                             //
   ) {
      m_logFilePath = logFilePath;
      m_filenamePrefix = filenamePrefix;
      // Null collections become empty: no extensions means any suffix matches, and no ignore names
      // means nothing is excluded.
      m_filenameExtensions = (null != filenameExtensions) ? filenameExtensions : Collections.emptyList();
      m_filenamesToIgnore = (null != filenamesToIgnore) ? filenamesToIgnore : Collections.emptyList();

   }// end constructor

   @Override
   public boolean accept(File dir, String fileName) {
      boolean accept = false;

      if (null != dir) {
         // Entries listed from any other directory are rejected, even if their names match.
         accept = (dir.equals(m_logFilePath));

         if (accept) {
            accept = false;

            if ((null != fileName) && (fileName.startsWith(m_filenamePrefix))) {
               // LIST OF NAMES THAT CAN NEVER BE PART OF THE FILTER.
               for (String ignoreName : m_filenamesToIgnore) {

                  // Exact whole-name match, checked before the extensions, so an ignored name is
                  // never accepted.
                  if (fileName.equals(ignoreName)) {
                     // because the file name is stated in the ignore collection,
                     // regardless of the filename extension key. Just get out.
                     return false;

                  }// end if name matched to ignore

               }// end for over names to ignore

               if (CollectionUtil.isEmpty(m_filenameExtensions)) {
                  // because the filename might have any extensions.
                  accept = true;

               } else {
                  // file name should end with something. treat those values as the full extension

                  for (String extensionToFind : m_filenameExtensions) {

                     // Plain endsWith with no dot handling, so ".gz" also matches "x.archive.gz".
                     if (fileName.endsWith(extensionToFind)) {
                        accept = true;
                        break;

                     }// end if value ends with
                  }// end for over extensions to find

               }// end; else must find filename extension

            }// end if file prefix found

         }// end if file found in path

      }// end if path name is valid

      return accept;

   }// end accept

}// end class JavaUtilFilenameFilter
