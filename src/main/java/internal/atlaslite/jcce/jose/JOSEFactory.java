/*
 * Factory contract for JOSE objects built from a compact string, a Reader or an InputStream. Each
 * input type has a short overload without a critical-parameter handler, which passes null for it.
 * The stream overloads step down through the charset form, which wraps the stream in an
 * InputStreamReader and calls the abstract Reader overload. In the end every path reaches one of
 * two abstract methods, newInstance(String, ...) or newInstance(Reader, ...), which an
 * implementation must supply. The algorithm validator and key selector are passed through
 * unchanged at every step.
 */
package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.json.HasJsonIndent;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public interface JOSEFactory<T, H extends JOSEHeader> extends HasJsonIndent {

  boolean isLikelyCompactSerialization(final String data);

  boolean isImmutable();

  boolean isValidate();

  void setValidate(final boolean validate) throws UnsupportedOperationException;

  JOSEHeaderFactory<H> getHeaderFactory();

  T newInstance();

  default T newInstance(
      final String compact, final JOSEAlgValidator validator, final JOSEKeySelector keySelector)
      throws JWValidationException, JSONParseException {
    // A null handler is passed; its meaning is left to the implementation.
    return newInstance(compact, validator, keySelector, null);
  }

  T newInstance(
      final String compact,
      final JOSEAlgValidator validator,
      final JOSEKeySelector keySelector,
      final HasCriticalParameterHandler customHander)
      throws JWValidationException, JSONParseException;

  default T newInstance(
      final Reader reader, final JOSEAlgValidator validator, final JOSEKeySelector keySelector)
      throws JWValidationException, JSONParseException {
    return newInstance(reader, validator, keySelector, null);
  }

  T newInstance(
      final Reader reader,
      final JOSEAlgValidator validator,
      final JOSEKeySelector keySelector,
      final HasCriticalParameterHandler customHander)
      throws JWValidationException, JSONParseException;

  default T newInstance(
      final InputStream stream, final JOSEAlgValidator validator, final JOSEKeySelector keySelector)
      throws JWValidationException, JSONParseException {
    return newInstance(stream, validator, keySelector, null);
  }

  default T newInstance(
      final InputStream stream,
      final JOSEAlgValidator validator,
      final JOSEKeySelector keySelector,
      final HasCriticalParameterHandler customHander)
      throws JWValidationException, JSONParseException {
    // A null charset is passed, so the next overload falls back to UTF-8.
    return newInstance(stream, null, validator, keySelector, customHander);
  }

  default T newInstance(
      final InputStream stream,
      final Charset charset,
      final JOSEAlgValidator validator,
      final JOSEKeySelector keySelector)
      throws JWValidationException, JSONParseException {
    return newInstance(stream, charset, validator, keySelector, null);
  }

  default T newInstance(
      final InputStream stream,
      final Charset charset,
      final JOSEAlgValidator validator,
      final JOSEKeySelector keySelector,
      final HasCriticalParameterHandler customHander)
      throws JWValidationException, JSONParseException {
    // The reader is created here and handed on without being closed, so closing the stream stays
    // with the caller.
    return newInstance(
        new InputStreamReader(stream, charset != null ? charset : StringUtil.UTF_8),
        validator,
        keySelector,
        customHander);
  }
}
