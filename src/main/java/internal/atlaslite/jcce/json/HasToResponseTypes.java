package internal.atlaslite.jcce.json;

import internal.atlaslite.jcce.interfaces.base.HasToText;
import internal.atlaslite.jcce.interfaces.base.HasToXmlStream;

/**
 * Implemented by objects that can be written as a JSON, XML or text response.
 */
public interface HasToResponseTypes extends HasToJson, HasToXmlStream, HasToText {
}
