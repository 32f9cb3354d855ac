/*
 * Contract with one method, setUnprotected, taking no arguments.
 */
package internal.atlaslite.jcce.jose;

public interface HasParseUnprotected {

  void setUnprotected();
}
