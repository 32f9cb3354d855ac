/*
 * Formats a log record as its raw message text, with no parameter substitution, timestamp, level
 * or line ending.
 */
package internal.atlaslite.jcce.logging.driver.javautil.impl;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class JavaUtilFlowThruFormatter extends Formatter {

   @Override
   public String format(LogRecord record) {
      return record.getMessage();

   }// end format

}// end class JavaUtilFlowThruFormatter
