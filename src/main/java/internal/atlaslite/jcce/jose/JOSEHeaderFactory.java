/*
 * Header factory that parses a single encoded protected-header segment, carries a critical-value
 * check flag and a trust store, and lists the field names it recognises.
 */
package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWBodyFactory;
import internal.atlaslite.jcce.jw.JWValidationException;

import java.security.KeyStore;
import java.util.Collection;

public interface JOSEHeaderFactory<T extends JOSEHeader> extends JWBodyFactory<T> {

  boolean isValidateCriticalValues();

  void setValidateCriticalValues(final boolean validateCriticalValues)
      throws UnsupportedOperationException;

  void setTrustStore(final KeyStore trustStore) throws UnsupportedOperationException;

  KeyStore getTrustStore();

  T newInstance(final String compact) throws JWValidationException, JSONParseException;

  Collection<? extends String> getHeaderFieldNames();
}
