/*
 * Factory whose builders are CfgDocumentBuilder instances, configured with the SAX parser factory,
 * comment and whitespace flags, DOM features and attributes held by the base factory.
 */
package internal.atlaslite.jcce.xml.w3c;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

public class CfgDocumentBuilderFactory
  extends DocumentBuilderFactoryBase
{
  public DocumentBuilder newDocumentBuilder()
    throws ParserConfigurationException
  {
    return new CfgDocumentBuilder(
      getSaxParserFactory(), isIgnoringComments(), isIgnoringElementContentWhitespace(), getDomFactoryFeatures(), getAttributes());
  }
}
