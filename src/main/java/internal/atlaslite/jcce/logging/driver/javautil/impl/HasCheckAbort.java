/*
 * Lets long cleanup loops ask between steps whether to stop early.
 */
package internal.atlaslite.jcce.logging.driver.javautil.impl;

interface HasCheckAbort {
   boolean abort();
}
