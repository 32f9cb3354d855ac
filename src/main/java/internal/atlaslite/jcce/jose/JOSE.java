/*
 * Contract for a parsed or built JOSE object: protected header encoding, raw and encoded payload,
 * header access, compact serialization, JSON handling and validation. getProtectedHeader reads
 * only the header from a compact string.
 */
package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.NullJsonHandler;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;

public interface JOSE<H extends JOSEHeader> extends HasToJson, HasFromJson {

  String getProtectedHeaderEncoding() throws IOException;

  void setProtectedHeaderEncoding(String encoding)
      throws JSONParseException, JWValidationException;

  String getEncodedPayload() throws IllegalStateException, JWValidationException;

  byte[] getRawPayload() throws JWValidationException;

  void setRawPayload(byte[] payload) throws JWValidationException;

  int getPayloadChangeNumber();

  H getHeader();

  String getCompactSerialization()
      throws IllegalStateException, IOException, JWValidationException;

  @Override
  void toJson(final JSONHandler handler) throws IOException;

  @Override
  default JSONHandler getHandler() {
    // With no custom handler, NullJsonHandler is passed as the fallback.
    return getHandler(NullJsonHandler.INSTANCE);
  }

  JSONHandler getHandler(final JSONHandler customHandler);

  void validate() throws JWValidationException;

  static <H extends JOSEHeader> H getProtectedHeader(
      final String compactSerialization, final JOSEHeaderFactory<? extends H> factory)
      throws JWValidationException, JSONParseException {
    if (!StringUtil.isDefined(compactSerialization)) {
      throw new JWValidationException("Invalid compact serialization");
    }
    // The -1 limit keeps trailing empty sections, so "a.b." gives three sections and is accepted.
    final String[] sections = compactSerialization.split("\\.", -1);
    // Fewer than three sections is rejected. More sections are accepted, and in every case only
    // sections[0] is handed to the header factory.
    if (sections.length < 3) {
      throw new JWValidationException("Invalid compact serialization");
    }
    return factory.newInstance(sections[0]);
  }

}
