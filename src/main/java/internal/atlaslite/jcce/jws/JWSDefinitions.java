package internal.atlaslite.jcce.jws;

import internal.atlaslite.jcce.jose.JOSEDefinitions;

/**
 * JSON Web Signatures definitions.
 */
public interface JWSDefinitions extends JOSEDefinitions {

  /** Payload */
  String FIELD_PAYLOAD = "payload";
  
  /** Signatures */
  String FIELD_SIGNATURES = "signatures";
  
  /** Signature */
  String FIELD_SIGNATURE = "signature";
}
