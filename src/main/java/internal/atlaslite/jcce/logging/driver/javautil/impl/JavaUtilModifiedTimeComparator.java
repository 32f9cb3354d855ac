package internal.atlaslite.jcce.logging.driver.javautil.impl;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by last-modified time, oldest first, so the clean-up tasks delete from the start of
 * a sorted array and keep the newest files at its end.
 */
public class JavaUtilModifiedTimeComparator implements Comparator<File> {

   /**
    * Shared instance; the comparator holds no state.
    */
   public static final Comparator<File> INSTANCE = new JavaUtilModifiedTimeComparator();

   @Override
   public int compare(File file1, File file2) {
      // File.lastModified returns 0 for a missing or unreadable file, so such files sort first and
      // are deleted first.
      return Long.compare(file1.lastModified(), file2.lastModified());

   }// end compare

}// end class JavaUtilModifiedTimeComparator
