/*
 * Header parameter names shared by JOSE headers and header factories, added on top of
 * JWDefinitions.
 */
package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.jw.JWDefinitions;

public interface JOSEDefinitions extends JWDefinitions {
  String FIELD_JWK_SET_URL = "jku";
  String FIELD_JWK = "jwk";
  String FIELD_TYPE = "typ";
  String FIELD_CONTENT_TYPE = "cty";
  String FIELD_CRITICAL = "crit";
  String FIELD_PROTECTED = "protected";
  String FIELD_HEADER = "header";

}
