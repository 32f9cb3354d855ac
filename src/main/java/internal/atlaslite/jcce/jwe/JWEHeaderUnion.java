/*
 * Presents several JWE headers as one read-only header. Every query asks the HasJWEHeaders source
 * for its headers again and walks them in the order it yields them. Lookups return the first
 * non-null answer, predicates such as hasValue and isProtected are true if any header says so, and
 * name lists are merged without duplicates. Mutators throw UnsupportedOperationException, except
 * setRequiredFieldNames, which does nothing. The view therefore changes only when the underlying
 * headers, or what the source returns, change.
 */
package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.jw.value.JWValueFactory;
import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;

public class JWEHeaderUnion
  extends AbstractJWEHeader<JWEHeader, JWEHeaderFactoryImpl>
  implements JWEHeader
{
  /**
   * Supplies the headers to merge. It is called on every query, so the view follows whatever the
   * source currently returns, and the order it yields decides which header wins a lookup.
   */
  public interface HasJWEHeaders
  {
    Iterable<? extends JWEHeader> getJWEHeaders();
  }

  private final HasJWEHeaders m_headers;

  public JWEHeaderUnion(HasJWEHeaders headers)
  {
    // The singleton factory goes to the base class; the only state kept here is the source
    // reference.
    super(JWEHeaderFactoryImpl.getInstance());
    m_headers = headers;
  }

  protected Iterable<? extends JWEHeader> getHeaders()
  {
    return m_headers.getJWEHeaders();
  }

  /**
   * Collects the names that some header reports as unprotected. The
   * LinkedHashSet keeps first-seen order and drops duplicates. Example: headers with unprotected
   * {alg} and {alg, enc} give [alg, enc].
   */
  @Override
  protected Collection<? extends String> getUnprotectedFieldNames()
  {
    Collection<String> result = null;
    for (JWEHeader header: getHeaders())
      for (String name: header.getValueNames())
        if (! header.isProtected(name))
        {
          // The set is created lazily so an empty or all-protected source costs no allocation
          // and yields an immutable empty list.
          if (result == null)
            result = new LinkedHashSet<>();
          result.add(name);
        }
    return result != null? result: Collections.emptyList();
  }

  /**
   * Headers that are not AbstractJWEHeader instances are skipped, since only that type exposes
   * this check. With no headers, or none of that type, the result is true.
   */
  @Override
  protected boolean isAllUnprotected()
  {
    for (JWEHeader header: getHeaders())
      if (header instanceof AbstractJWEHeader<?, ?>)
        if (! ((AbstractJWEHeader<?, ?>) header).isAllUnprotected())
          return false;
    return true;
  }

  @Override
  public void setAllUnprotected()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean hasProtectedFields()
  {
    for (JWEHeader header: getHeaders())
      if (header.hasProtectedFields())
        return true;
    return false;
  }

  @Override
  public boolean hasUnprotectedFields()
  {
    for (JWEHeader header: getHeaders())
      if (header.hasUnprotectedFields())
        return true;
    return false;
  }

  /**
   * True if any header protects the name, so a name left unprotected in one header but protected
   * in another counts as protected here.
   */
  @Override
  public boolean isProtected(String name)
  {
    for (JWEHeader header: getHeaders())
      if (header.isProtected(name))
        return true;
    return false;
  }

  /**
   * Validates each header in turn; the first failure propagates and later headers are not checked.
   */
  @Override
  public void validate()
    throws JWValidationException
  {
    for (JWEHeader header: getHeaders())
      header.validate();
  }

  /**
   * The union asks for no required names of its own; validate relies on each header instead.
   */
  @Override
  protected Collection<? extends String> getRequiredFieldNames()
  {
      return Collections.emptyList();
  }

  /**
   * Ignored rather than rejected, unlike the other setters, so a caller setting required names on
   * the union sees no effect and no error.
   */
  @Override
  public void setRequiredFieldNames(Collection<? extends String> names)
  {
    // ignored
  }

  @Override
  public void addToCritical(String name)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setUnprotected(String name)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  protected Map<String, JWValue<?>> getValues()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void clearValue(String name)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * The first non-null answer wins. Example: if the first header lacks the name and the second
   * holds it, the second header's value is returned. The result is null only when every header
   * returns null.
   */
  @Override
  public <V> JWValue<V> getJWValue(String name, Class<? extends V> jwValueClass)
  {
    for (JWEHeader header: getHeaders())
    {
      final JWValue<V> value = header.getJWValue(name, jwValueClass);
      if (value != null)
        return value;
    }
    return null;
  }

  @Override
  public void setJWValue(String name, JWValue<?> jwValue)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  protected <E> E getValue(String name, Class<? extends E> eClass)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  protected <E> void setValue(String name, E value, JWValueFactory<E> jwValueFactory)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Only AbstractJWEHeader instances are asked, and a null or empty collection from one falls
   * through to the next. When no header has a non-empty value, an empty list is returned, never
   * null.
   */
  @Override
  public <E> Collection<? extends E> getArrayValue(String name, Class<? extends E> eClass)
  {
    for (JWEHeader header: getHeaders())
      if (header instanceof AbstractJWEHeader<?, ?>)
      {
        final Collection<? extends E> value = ((AbstractJWEHeader<?, ?>) header).getArrayValue(name, eClass);
        if (! CollectionUtil.isEmpty(value))
          return value;
    }
    return Collections.emptyList();
  }

  @Override
  protected <E> void setArrayValue(String name, Collection<? extends E> values, JWValueFactory<Collection<? extends E>> jwValueFactory)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getStringValue(String name)
  {
    for (JWEHeader header: getHeaders())
    {
      final String value = header.getStringValue(name);
      if (value != null)
        return value;
    }
    return null;
  }

  @Override
  public void setStringValue(String name, String value)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Unlike the object getters, this picks the first header that has the name at all and returns
   * that header's answer, even if the answer is the default. Later headers are not consulted. If
   * no header has the name, defaultValue is returned.
   */
  @Override
  public boolean getBooleanValue(String name, boolean defaultValue)
  {
    for (JWEHeader header: getHeaders())
      if (header.hasValue(name))
        return header.getBooleanValue(name, defaultValue);
    return defaultValue;
  }

  @Override
  public void setBooleanValue(String name, boolean value)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Uses the same first-holder rule as getBooleanValue.
   */
  @Override
  public long getLongValue(String name, long defaultValue)
  {
    for (JWEHeader header: getHeaders())
      if (header.hasValue(name))
        return header.getLongValue(name, defaultValue);
    return defaultValue;

  }

  @Override
  public void setLongValue(String name, long value)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public JWKey getJWKeyValue(String name)
  {
    for (JWEHeader header: getHeaders())
    {
      final JWKey value = header.getJWKeyValue(name);
      if (value != null)
        return value;
    }
    return null;
  }

  @Override
  public void setJWKeyValue(String name, JWKey jwKey)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public byte[] getByteArrayValue(String name)
  {
    for (JWEHeader header: getHeaders())
    {
      final byte[] value = header.getByteArrayValue(name);
      if (value != null)
        return value;
    }
    return null;
  }

  @Override
  public void setByteArrayValue(String name, byte[] value)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public MediaType getMediaTypeValue(String name)
  {
    for (JWEHeader header: getHeaders())
    {
      final MediaType value = header.getMediaTypeValue(name);
      if (value != null)
        return value;
    }
    return null;
  }

  @Override
  public void setMediaTypeValue(String name, MediaType mediaType)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getRawMediaTypeValue(String name)
  {
    for (JWEHeader header: getHeaders())
    {
      final String value = header.getRawMediaTypeValue(name);
      if (value != null)
        return value;
    }
    return null;
  }

  @Override
  public void setRawMediaTypeValue(String name, String value)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * The first header that has the name decides, even if its list is empty. When no header has the
   * name, an empty list is returned rather than null.
   */
  @Override
  public Collection<? extends String> getArrayOfStringsValue(String name)
  {
    for (JWEHeader header: getHeaders())
      if (header.hasValue(name))
        return header.getArrayOfStringsValue(name);
    return Collections.emptyList();
  }

  @Override
  public void setArrayOfStringsValue(String name, Collection<? extends String> values)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void addToArrayOfStringsValue(String name, String value)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Follows the same first-holder rule and empty-list fallback as getArrayOfStringsValue.
   */
  @Override
  public Collection<? extends X509Certificate> getArrayOfCertificatesValue(String name)
  {
    for (JWEHeader header: getHeaders())
      if (header.hasValue(name))
        return header.getArrayOfCertificatesValue(name);
    return Collections.emptyList();
  }

  @Override
  public void setArrayOfCertificatesValue(String name, Collection<? extends X509Certificate> values)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public <V extends HasToJson & HasFromJson> V getCustomValue(String name, Class<? extends V> vClass)
  {
    for (JWEHeader header: getHeaders())
    {
      final V value = header.getCustomValue(name, vClass);
      if (value != null)
        return value;
    }
    return null;
  }

  @Override
  public <V extends HasToJson & HasFromJson> void setCustomValue(String name, V customValue)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public JSONNode getGenericValue(String name)
  {
    for (JWEHeader header: getHeaders())
    {
      final JSONNode value = header.getGenericValue(name);
      if (value != null)
        return value;
    }
    return null;
  }

  @Override
  public void setGenericValue(String name, JSONNode valueNode)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Sums the headers' counters, so the total moves whenever any header's counter moves. Example:
   * counts 3 and 5 give 8.
   */
  @Override
  public int getChangeNumber()
  {
    int result = 0;
    for (JWEHeader header: getHeaders())
      result += header.getChangeNumber();
    return result;
  }

  @Override
  protected void incrementChangeNumber()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Merges names in first-seen order without duplicates. Example: [alg, enc] and [enc, kid] give
   * [alg, enc, kid]. No headers, or only empty name lists, give an immutable empty list.
   */
  @Override
  public Collection<? extends String> getValueNames()
  {
    Collection<String> result = null;
    for (JWEHeader header: getHeaders())
    {
      final Collection<? extends String> names = header.getValueNames();
      if (! CollectionUtil.isEmpty(names))
      {
        if (result == null)
          result = new LinkedHashSet<>();
        result.addAll(names);
      }
    }
    return result != null? result: Collections.emptyList();
  }

  @Override
  public boolean hasValue(String name)
  {
    for (JWEHeader header: getHeaders())
      if (header.hasValue(name))
        return true;
    return false;
  }

  /**
   * Writes each header one level deeper than the given indent, back to back, and adds nothing of
   * its own.
   */
  @Override
  public StringBuilder buildString(StringBuilder buffer, int indent)
  {
    for (JWEHeader header: getHeaders())
        header.buildString(buffer, indent + 1);
    return buffer;
  }
}
