package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.driver.configuration.StackFilterEntry;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * StackFilterListEntry represents a single white or black list entry
 * in a stack filter configuration.
 */
public class StackFilterListEntry
    implements HasBuildString,
               StackFilterEntry
{

  /**
   * Java package (required).
   */
  private final String m_strPackage;

  /**
   * Java class (optional).
   */
  private final String m_strClassName;

  /**
   * Java method (optional).
   */
  private final String m_strMethod;

  public StackFilterListEntry(
      final StackFilterEntry entry)
  {
    // The configuration interface's names map onto the package, class and method fields
    // one-to-one.
    this(entry.getPackageName(), entry.getClassName(), entry.getMethodName());
  }

  /**
   * Default constructor.
   *
   * @param pkg package (required)
   * @param cls class (optional)
   * @param method method (optional)
   */
  public StackFilterListEntry(
      final String pkg,
      final String cls,
      final String method)
  {
    m_strPackage = pkg;
    m_strClassName = cls;
    m_strMethod = method;
  }

  /**
   * Get the Java package.
   *
   * @return the Java package
   */
  @Override
  public String getPackageName()
  { return m_strPackage; }

  /**
   * Get the Java method.
   *
   * @return the Java method
   */
  @Override
  public String getMethodName()
  { return m_strMethod; }

  /**
   * Get the Java package.
   *
   * @return the Java package
   */
  public String getPackage()
  { return getPackageName(); }

  /**
   * Get the Java class.
   *
   * @return the Java class
   */
  @Override
  public String getClassName()
  { return m_strClassName; }

  /**
   * Get the Java method.
   *
   * @return the Java method
   */
  public String getMethod()
  { return getMethodName(); }

  @Override
  public boolean equals(
      final Object o)
  {
    if (this == o)
      return true;
    if (!(o instanceof StackFilterListEntry))
      return false;

    final StackFilterListEntry l = (StackFilterListEntry) o;

    // Each field is compared with StringUtil.areReferencesEqual, and hashCode hashes the same
    // three fields so the two stay consistent.
    if (!StringUtil.areReferencesEqual(getPackage(), l.getPackage()))
      return false;
    if (!StringUtil.areReferencesEqual(getClassName(), l.getClassName()))
      return false;
    if (!StringUtil.areReferencesEqual(getMethod(), l.getMethod()))
      return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    int h = 0;

    h = HashCodeUtil.hash(h, getPackage());
    h = HashCodeUtil.hash(h, getClassName());
    h = HashCodeUtil.hash(h, getMethod());

    return h;
  }

  @Override
  public String toString()
  { return buildString(new StringBuilder(), 0).toString(); }

  @Override
  public StringBuilder buildString(
      final StringBuilder sb,
      final int indent)
  {
    // Null class or method parts print as "null", so "pkg:null:null" is what an entry with only a
    // package looks like.
    return sb.append(m_strPackage)
             .append(StackFilterConfiguration.ELEMENT_SEPARATOR)
             .append(m_strClassName)
             .append(StackFilterConfiguration.ELEMENT_SEPARATOR)
             .append(m_strMethod);
  }

}
