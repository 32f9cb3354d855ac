package internal.atlaslite.jcce.uri;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * <p>The default implementation for {@link UriConstructorFactory}.</p>
 */
public class UriConstructorFactoryImpl implements UriConstructorFactory, HasBuildString {
  // --Instance Data--------------------------------------------------------------------------------------------------
  /**
   * <p>The base, or prototype, URI to be initially applied to new instances of constructable URIs.</p>
   */
  private final GenericURI m_baseUri;

  // --Constructors---------------------------------------------------------------------------------------------------
  /**
   * <p>Constructs a new instance of {@code UriConstructorFactoryImpl} unconfigured such that
   * new instances of {@link UriConstructor} will themselves be unconfigured.</p>
   */
  public UriConstructorFactoryImpl() {
    // The cast picks the String overload; without it a bare null would match both single-argument
    // constructors and not compile.
    this((String)null);
  }

  /**
   * <p>Constructs a new instance of {@code UriConstructorFactoryImpl} configured with the specified {@code baseUri}
   * such that all created instances of {@code UriConstructor} will be themselves configured with the specified
   * {@code baseUri}.</p>
   *
   * @param baseUri The base, or prototype, URI to be initially applied to new instances of constructable URIs.
   */
  public UriConstructorFactoryImpl(String baseUri) {
    // A null base stays null so that newInstance hands out empty GenericURI instances rather than
    // parsing null.
    m_baseUri = ((baseUri == null) ? null : new GenericURI(baseUri));
  }

  /**
   * <p>Constructs a new instance of {@code UriConstructorFactoryImpl} configured with the specified {@code baseUri}
   * such that all created instances of {@code UriConstructor} will be themselves configured with the specified
   * {@code baseUri}.</p>
   *
   * @param baseUri The base, or prototype, URI to be initially applied to new instances of constructable URIs.
   */
  public UriConstructorFactoryImpl(GenericURI baseUri) {
    // The given GenericURI is kept as passed, so a later change to that object shows up in every
    // URI this factory creates afterwards.
    m_baseUri = baseUri;
  }

  // --UriConstructorFactory Contract Methods-------------------------------------------------------------------------
  /** {@inheritDoc} */
  @Override
  public UriConstructor newInstance() {
    if(m_baseUri == null) {
      return new GenericURI();
    } else {
      // Each call builds a new GenericURI from the base, so each constructor starts from the base
      // URI as it stands at that moment.
      return new GenericURI(m_baseUri);
    }
  }

  // --Object Method Overrides----------------------------------------------------------------------------------------
  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    return HashCodeUtil.hash(0, m_baseUri);
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(Object other) {
    if(this == other)
      return true;

    // Two instances of this class compare by their base URIs; any other UriConstructorFactory
    // compares by its toString text.
    if(other instanceof UriConstructorFactoryImpl) {
      return ObjectUtil.areReferencesEqual(m_baseUri, ((UriConstructorFactoryImpl)other).m_baseUri);
    } else if(other instanceof UriConstructorFactory) {
      return StringUtil.areReferencesEqual(toString(), other.toString());
    } else {
      return false;
    }
  }

  /** {@inheritDoc} */
  @Override
  public StringBuilder buildString(StringBuilder stringBuilder, int currentDepth) {
    // A null base appends the text "null", so an unconfigured factory prints as "null".
    stringBuilder.append(m_baseUri);
    return stringBuilder;
  }

  /** {@inheritDoc} */
  @Override
  public final String toString() {
    return this.buildString(new StringBuilder(), 0).toString();
  }

}
