/*
 * Single-method contract: add an element under a DOM parent node and return it.
 */
package internal.atlaslite.jcce.xml.w3c;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface CanAppend
{
  public abstract Element append(Node parent);
}
