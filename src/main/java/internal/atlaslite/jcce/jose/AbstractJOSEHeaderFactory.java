/*
 * Builds JOSE header objects from the base64url-encoded protected header segment, using a table
 * that maps each registered header parameter name to the value factory that converts its JSON
 * value. Subclasses pass their own extra entries, which are merged with the shared table before it
 * reaches the base body factory. newInstance creates an empty header, decodes the segment, streams
 * the JSON through the header's own handler so each field lands in the header, and then validates
 * it if validation is on. The critical-value flag and the trust store are per-factory settings
 * that can only be changed through checkMutable.
 */
package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.jw.AbstractJWBodyFactory;
import internal.atlaslite.jcce.jw.JWJsonParserFactory;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jw.value.JWArrayOfCertificatesValueFactory;
import internal.atlaslite.jcce.jw.value.JWArrayOfStringsValueFactory;
import internal.atlaslite.jcce.jw.value.JWByteArrayValueFactory;
import internal.atlaslite.jcce.jw.value.JWKeyValueFactory;
import internal.atlaslite.jcce.jw.value.JWRawMediaTypeValueFactory;
import internal.atlaslite.jcce.jw.value.JWStringValueFactory;
import internal.atlaslite.jcce.jw.value.JWValueFactory;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.Collection;
import java.util.Map;

public abstract class AbstractJOSEHeaderFactory<T extends JOSEHeader>
    extends AbstractJWBodyFactory<T> implements JOSEHeaderFactory<T>, JOSEDefinitions {

  /**
   * Shared name-to-factory table. For example "x5t" and "x5t#S256" both become byte arrays, "typ"
   * and "cty" raw media types, and "crit" an array of strings.
   */
  private static final Map<? extends String, ? extends JWValueFactory<?>> VALUE_FACTORIES =
      CollectionUtil.finalHashMap(
          CollectionUtil.newEntry("alg", JWStringValueFactory.INSTANCE),
          CollectionUtil.newEntry(FIELD_JWK_SET_URL, JWStringValueFactory.INSTANCE),
          CollectionUtil.newEntry(FIELD_JWK, JWKeyValueFactory.INSTANCE),
          CollectionUtil.newEntry("kid", JWStringValueFactory.INSTANCE),
          CollectionUtil.newEntry("x5u", JWStringValueFactory.INSTANCE),
          CollectionUtil.newEntry("x5c", JWArrayOfCertificatesValueFactory.INSTANCE),
          CollectionUtil.newEntry("x5t", JWByteArrayValueFactory.INSTANCE),
          CollectionUtil.newEntry("x5t#S256", JWByteArrayValueFactory.INSTANCE),
          CollectionUtil.newEntry(FIELD_TYPE, JWRawMediaTypeValueFactory.INSTANCE),
          CollectionUtil.newEntry(FIELD_CONTENT_TYPE, JWRawMediaTypeValueFactory.INSTANCE),
          CollectionUtil.newEntry(FIELD_CRITICAL, JWArrayOfStringsValueFactory.INSTANCE));

  /**
   * Starts true, so critical values are checked unless a caller turns this off.
   */
  private boolean m_validateCriticalValues = true;

  /**
   * Null until setTrustStore is called; it is stored and returned as given.
   */
  private KeyStore m_trustStore;

  protected AbstractJOSEHeaderFactory(final boolean validate) {
    super(VALUE_FACTORIES, validate);
  }

  /**
   * Subclass entries are combined with VALUE_FACTORIES through merge, so subclass headers also
   * accept the shared fields.
   */
  protected AbstractJOSEHeaderFactory(
      final Map<? extends String, ? extends JWValueFactory<?>> valueFactories,
      final boolean validate) {
    super(merge(VALUE_FACTORIES, valueFactories), validate);
  }

  /**
   * Expects one encoded header segment, not the whole dotted compact form.
   */
  protected void parseProtectedInstance(final JOSEHeader header, final String serialization)
      throws JWValidationException, JSONParseException {
    if (StringUtil.isDefined(serialization)) {
      final InputStreamReader parseReader;
      try {
        // Both the base64url decode and the reader setup sit inside the try, so a bad encoding
        // surfaces as JWValidationException carrying the input text rather than
        // IllegalArgumentException.
        final MemoryInputStream input = new MemoryInputStream(Base64Url.decode(serialization));
        parseReader = new InputStreamReader(input, StringUtil.UTF_8);
      } catch (IllegalArgumentException e) {
        throw new JWValidationException(
            "The protected header value could not be decoded: " + serialization);
      }
      final JSONParser parser = JWJsonParserFactory.getInstance().newParser(parseReader);
      // The header's handler receives the parse events, which is how parsed fields are written
      // into the header.
      parser.setHandler(header.getHandler());
      try {
        parser.parse();
      } catch (JSONParseException e) {
        // A validation error raised inside the handler reaches here wrapped in a
        // JSONParseException; unwrapping it lets callers see the validation error itself, and
        // other parse errors are rethrown unchanged.
        if (e.getCause() instanceof JWValidationException) {
          throw (JWValidationException) e.getCause();
        }
        throw e;
      }
    } else {
      // A rejected (null or empty) segment throws IllegalArgumentException, not
      // JWValidationException.
      throw new IllegalArgumentException("Protected serialization may not be null or empty");
    }
  }

  @Override
  public boolean isValidateCriticalValues() {
    return m_validateCriticalValues;
  }

  @Override
  public void setValidateCriticalValues(final boolean validateCriticalValues)
      throws UnsupportedOperationException {
    // checkMutable runs before the assignment, so if it throws the old value stays.
    checkMutable();
    m_validateCriticalValues = validateCriticalValues;
  }

  @Override
  public void setTrustStore(final KeyStore trustStore) throws UnsupportedOperationException {
    checkMutable();
    m_trustStore = trustStore;
  }

  @Override
  public KeyStore getTrustStore() {
    return m_trustStore;
  }

  @Override
  public T newInstance(final String compact) throws JWValidationException, JSONParseException {
    final T body = newInstance();
    // Validation runs only after the whole segment has been parsed, and only when isValidate is
    // true.
    parseProtectedInstance(body, compact);
    if (isValidate()) {
      body.validate();
    }
    return body;
  }

  @Override
  public Collection<? extends String> getHeaderFieldNames() {
    // Field names are the keys of the factory map, so they include any entries a subclass merged
    // in.
    return getFactoriesMap().keySet();
  }
}
